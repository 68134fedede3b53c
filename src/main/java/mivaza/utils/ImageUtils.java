package mivaza.utils;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.imageio.ImageIO;

import mivaza.ErrorReporting;
import mivaza.Main;

/**
 * Reads the bundled pictures from the /images/ resource folder (.ico files through the ICO
 * reader that the TwelveMonkeys plug-in adds to ImageIO) and does the image work the program
 * shares.
 */
public class ImageUtils
{
    public static Icon getIcon(String name, Main app)
    {
        return new ImageIcon(getImage(name, app));
    }
    
    public static BufferedImage getImage(String name, Main app)
    {
        try {
            return ImageIO.read(ImageUtils.class.getResource("/images/" + name));
        } catch (IOException e) {
            ErrorReporting.throwError(e);
        }
        return null;
    }
    
    public static BufferedImage getPNG(String name, Main app)
    {
        return getImage(name, app);
    }
    
    /**
     * The image encoded as PNG, which ImageIO.read reads back.
     */
    public static byte[] getBytes(BufferedImage image)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            ErrorReporting.throwError(e);
        }
        return out.toByteArray();
    }
    
    /**
     * A copy of the image drawn at width by height, of the same image type where it has one.
     */
    public static BufferedImage getScaledImage(BufferedImage image, int width, int height) throws IOException
    {
        int type = image.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : image.getType();
        BufferedImage scaled = new BufferedImage(width, height, type);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }
    
    /**
     * Tiles the image from the top-left corner until width by height is covered.
     */
    public static void repeatImage(BufferedImage image, Graphics g, int width, int height)
    {
        for (int y = 0; y < height; y += image.getHeight()) {
            for (int x = 0; x < width; x += image.getWidth()) {
                g.drawImage(image, x, y, null);
            }
        }
    }
}
