/*
 * File-chooser filter that accepts directories plus files with one extension, or with any of a
 * list of extensions, and shows a fixed description.
 */
package mivaza.utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.filechooser.FileFilter;

public class OpenFileFilter extends FileFilter
{
    String description = "";
    String fileExt = "";
    List<String> extensions;
    
    /**
     * Single-extension mode: extensions stays null and the description is empty.
     */
    public OpenFileFilter(String extension)
    {
        fileExt = extension;
    }
    
    public OpenFileFilter(String extension, String typeDescription)
    {
        this.fileExt = extension;
        this.description = typeDescription;
    }
    
    public OpenFileFilter(String[] extensions, String typeDescription)
    {
        // The first array entry becomes the value getExtension returns.
        this.fileExt = extensions[0];
        this.extensions = Arrays.asList(extensions);
        this.description = typeDescription;
    }
    
    public String getExtension()
    {
        return fileExt;
    }
    
    @Override
    public boolean accept(File f) {
        // Directories always pass so the user can move between folders.
        if(f.isDirectory()) {
            return true;
        }
        
        if(extensions == null) {
            // Only the file name is lowercased, so fileExt must be lower case to match;
            // "Notes.TXT" matches "txt" or ".txt".
            return f.getName().toLowerCase().endsWith(fileExt);
        } else {
            // List mode takes the text after the last dot of the full path, without the dot, and
            // compares it case-sensitively: "/a/b.PNG" gives "PNG", which does not match "png"; a
            // path without a dot gives "".
            String ext = "";
            int dotIndex = f.getAbsolutePath().lastIndexOf('.');
            if(dotIndex > 0)
                ext = f.getAbsolutePath().substring(dotIndex + 1);
            
            return extensions.contains(ext);
        }
    }

    @Override
    public String getDescription()
    {
        return description;
    }
    
}
