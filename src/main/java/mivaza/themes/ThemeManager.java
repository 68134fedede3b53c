/*
 * Keeps the list of themes stored as .omtheme files in the Themes folder under the settings
 * directory. The constructor first copies any missing bundled themes into that folder, creating it
 * if needed, and then reads every .omtheme file there into the public themes list, which getTheme
 * searches by hash. saveTheme and loadTheme share one binary layout: a version int of 1, then the
 * fields in a fixed order. Plain values go through a DataOutputStream, and fonts and colors go as
 * serialized objects through an ObjectOutputStream on the same stream. Any change to the field
 * order must be made in both methods.
 */
package mivaza.themes;

import java.awt.Color;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Document;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;
import mivaza.utils.ImageUtils;

import org.apache.commons.io.FileUtils;

public class ThemeManager
{
    /**
     * Deserialization filter for theme files: classes in java.lang, java.awt, java.awt.font,
     * java.awt.color and java.text, plus java.util.Hashtable, are allowed, and the trailing !*
     * rejects any other class.
     */
    private static final ObjectInputFilter THEME_FILTER =
        ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.Hashtable;java.awt.*;java.awt.font.*;" +
            "java.awt.color.*;java.text.*;!*");
    
    private final Main app;
    /**
     * Themes read from disk; loadThemes replaces its contents, and callers may read it directly.
     */
    public List<Theme> themes;
    
    public ThemeManager(Main app)
    {
        this.app = app;
        themes = new ArrayList<Theme>();
        // installThemes runs first so the folder exists and the bundled themes are present before
        // loadThemes lists it.
        installThemes();
        loadThemes();
    }
    
    public void loadThemes()
    {
        // Cleared before the scan so calling this again reloads from disk instead of adding
        // duplicates.
        themes.clear();
        File themeDir = new File(Settings.getSettingsDir() + "/Themes/");
        for(File file : themeDir.listFiles()) {
            // Subfolders are ignored, and the suffix test is case-sensitive, so a name ending in
            // .OMTHEME is skipped.
            if(file.isFile() && file.getName().endsWith(".omtheme")) {
                Theme theme = loadTheme(file);
                // A file that could not be read gives null and is left out.
                if(theme != null)
                    themes.add(theme);
            }
        }
    }
    
    /**
     * Writes the theme to a file named after theme.getHash(), so saving a theme with the same hash
     * overwrites the earlier file.
     */
    public void saveTheme(Theme theme)
    {
        try(DataOutputStream out = new DataOutputStream(
                new FileOutputStream(Settings.getSettingsDir() + "/Themes/" +
                                     theme.getHash() + ".omtheme")
            )) {
            ObjectOutputStream objOut = new ObjectOutputStream(out);
            
            // Format version; loadTheme rejects any value other than 1.
            out.writeInt(1);
            out.writeUTF(theme.name);
            
            objOut.writeObject(theme.font);
            objOut.writeObject(theme.textColor);
            
            // Bubble fill
            objOut.writeObject(theme.fill.color1);
            objOut.writeObject(theme.fill.color2);
            
            // Images are optional: a boolean flag, then, only when true, the byte count and the
            // bytes from ImageUtils.getBytes.
            if(theme.fill.image == null) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                
                byte[] data = ImageUtils.getBytes(theme.fill.image);
                out.writeInt(data.length);
                out.write(data);
            }
            
            out.writeBoolean(theme.fill.linear);
            // Enums are stored as integer IDs from getID and mapped back with getFromID on load.
            out.writeInt(BubbleFill.FillType.getID(theme.fill.type));
            
            // Border
            objOut.writeObject(theme.border.color);
            out.writeInt(theme.border.width);
            out.writeInt(BubbleBorder.BorderStyle.getID(theme.border.style));
            
            // Background
            objOut.writeObject(theme.background);
            if(theme.backgroundImg == null) {
                out.writeBoolean(false);
            } else {
                out.writeBoolean(true);
                
                byte[] data = ImageUtils.getBytes(theme.backgroundImg);
                out.writeInt(data.length);
                out.write(data);
            }
            
            out.writeInt(Document.LineStyle.getID(theme.lineStyle));
            objOut.writeObject(theme.lineColor);
            out.writeInt(theme.lineWidth);
            
            out.close();
            
        } catch(FileNotFoundException e) {
            ErrorReporting.throwError(e);
        } catch(IOException e) {
            ErrorReporting.throwError(e);
        }
    }

    /**
     * Reads the fields in exactly the order saveTheme writes them and builds a Theme. An
     * unsupported version shows an error dialog and gives null, and read failures are passed to
     * ErrorReporting.throwError before the method ends with null.
     */
    private Theme loadTheme(File file)
    {        
        try(DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            ObjectInputStream objIn = new ObjectInputStream(in);
            // Set before the first readObject so every object read from the file is checked
            // against THEME_FILTER.
            objIn.setObjectInputFilter(THEME_FILTER);
            
            int version = in.readInt();
            if(version != 1) {
                Alerts.error("Theme version is not supported in this " +
                             "version of Open Mind");
                
                objIn.close();
                return null;
            }
            
            String name = in.readUTF();
            Font font = (Font)objIn.readObject();
            Color textColor = (Color)objIn.readObject();
            
            // Bubble fill
            Color color1 = (Color)objIn.readObject();
            Color color2 = (Color)objIn.readObject();
            
            BufferedImage image = null;
            
            // Image block: the flag, a length, then that many bytes, which ImageIO.read decodes;
            // ImageIO.read gives null when no installed reader recognises the data.
            if(in.readBoolean()) {
                int length = in.readInt();
                byte[] imgData = new byte[length];
                // Reads one byte at a time; a stream that ends before length bytes makes readByte
                // throw EOFException, which the IOException handler catches.
                for(int i = 0; i != length; i++)
                    imgData[i] = in.readByte();
                
                ByteArrayInputStream imageStream =
                                                new ByteArrayInputStream(imgData);
                image = ImageIO.read(imageStream);
            }
            
            boolean linear = in.readBoolean();
            BubbleFill.FillType fillType = BubbleFill.FillType.getFromID(in.readInt());
            BubbleFill fill = new BubbleFill(fillType, color1, color2, linear);
            // The fill image is not a constructor argument, so it is assigned after construction.
            fill.image = image;
            
            // Border
            Color borderColor = (Color)objIn.readObject();
            int borderWidth = in.readInt();
            BubbleBorder.BorderStyle borderStyle = BubbleBorder.BorderStyle.getFromID(in.readInt());
            
            BubbleBorder border =
                          new BubbleBorder(borderColor, borderWidth, borderStyle);
            
            // Background
            Color background = (Color)objIn.readObject();
            BufferedImage backgroundImage = null;
            if(in.readBoolean()) {
                int length = in.readInt();
                byte[] imgData = new byte[length];
                for(int i = 0; i != length; i++)
                    imgData[i] = in.readByte();
                
                ByteArrayInputStream imageStream =
                                                new ByteArrayInputStream(imgData);
                backgroundImage = ImageIO.read(imageStream);
            }

            Document.LineStyle lineStyle = Document.LineStyle.getFromID(in.readInt());
            Color lineColor = (Color)objIn.readObject();
            int lineWidth = in.readInt();
                
            Theme theme = new Theme(name, fill, border, font, textColor,
                                    background, backgroundImage, lineColor,
                                    lineStyle, lineWidth);
            
            objIn.close();
            return theme;
        } catch(FileNotFoundException e) {
            ErrorReporting.throwError(e);
        } catch(IOException e) {
            ErrorReporting.throwError(e);
        } catch(ClassNotFoundException e) {
            ErrorReporting.throwError(e);
        }
        
        return null;
    }
    
    /**
     * Returns the first loaded theme whose hash equals the argument ignoring case, e.g. "ABC"
     * matches a hash "abc"; null when the list is empty or nothing matches.
     */
    public Theme getTheme(String hash)
    {
        if(themes.size() > 0) {
            for(Theme theme : themes)
                if(theme.getHash().equalsIgnoreCase(hash))
                    return theme;
            
            return null;
        } else {
            return null;
        }
    }

    /**
     * Creates the Themes folder if needed, then copies each listed bundled resource under /themes/
     * into it. A file already present keeps its contents and is not overwritten.
     */
    public void installThemes()
    {
        File themeDir = new File(Settings.getSettingsDir() + "/Themes");
        
        if(!themeDir.exists()) {
            themeDir.mkdirs();
        }
        
        // Built-in themes, copied from the bundled resources if missing
        
        String[] themeNames = {
            "2c00c6fe429e8ae095eb5c320deed74a.omtheme",
            "50da6057dd69a6e9808c08ef600b21b6.omtheme",
            "b8fc1b4b71bc57716ce0cfdf87a6027d.omtheme",
            "11d375997b779030f857925e9b59f702.omtheme",
            "555b01c6377cced8a6d076884bc42ed0.omtheme",
            "31ee31a1d376d4e0ba4f89aeab09f5e6.omtheme",
            "b57136fe8983317eadb431e97efd667d.omtheme",
            "4cf767a55dd51cdbc491d1878714a31f.omtheme",
            "9097df46902d5329d31905c940cc03ad.omtheme",
            "f0907519b39ba188ca35dd3fec3be733.omtheme",
            "0e074c57103ce5b177f4cfed979cd132.omtheme",
            "2772685510623bf9baf5284f381e8201.omtheme",
            "952f596b2aca3a6d04aa674c2aebbecf.omtheme",
            "7e637819f05ad2b64aeb1c456825660b.omtheme",
        };
        
        for(String themeFile : themeNames) {
            File target = new File(Settings.getSettingsDir() + "/Themes/" + 
                                   themeFile);
            if(!target.exists()) {
                // Looked up through the class of app; the leading slash makes the path start at
                // the class-path root rather than at that class's package.
                InputStream resource = (app.getClass()
                              .getResourceAsStream("/themes/" + themeFile));
                try {
                    FileUtils.copyInputStreamToFile(resource, target);
                } catch(IOException e) {
                    ErrorReporting.throwError(e);
                }
            }
        } 
    }
}
