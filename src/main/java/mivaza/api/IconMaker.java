/*
 * Builds the small transparent pictures shown on the properties panel's buttons. The fill, border
 * and font colour icons share one 34x20 layout: a picture scaled to 15x15 at the left, a colour
 * strip beneath it, and a 5x5 down arrow at x=26. The shape icon renders the given shape with
 * fixed greys in place of the picture and strip. The background and line icons take the fill or
 * border icon without its arrow, place it on a 100x20 canvas, and add a text label and an arrow at
 * x=90.
 */
package mivaza.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import mivaza.Main;
import mivaza.utils.ImageUtils;

/**
 * Convenient class for generating custom pictures to use in the properties panel
 */

public class IconMaker {
	
	/**
	 * The colour strip shows color, and the arrow is drawn only when arrow is true; callers that
	 * need a wider layout pass false and draw their own arrow.
	 */
	public static BufferedImage getFillIcon(Main app, Color color, boolean arrow){
		BufferedImage icon = ImageUtils.getImage("draw-fill-2.ico" ,app);
		BufferedImage image = new BufferedImage(34, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(icon, 1, 0, 15, 15, null);
		if (arrow){
			g2.drawImage(ImageUtils.getImage("down_arrow.ico", app), 26, 7, 5, 5, null);
		}
		g2.setColor(color);
		// The strip covers x 0 to 17 and y 16 to 19, the last four rows of the 20-pixel image,
		// leaving row 15 clear below the 15-pixel picture.
		g2.fillRect(0, 16, 18, 4);
		g2.dispose();
		return image;
	}
	
	/**
	 * Uses the same layout and coordinates as getFillIcon, differing only in the picture loaded,
	 * so the two icons line up when shown side by side.
	 */
	public static BufferedImage getBorderIcon(Main app, Color color, boolean arrow){
		BufferedImage icon = ImageUtils.getImage("draw-path.ico" ,app);
		BufferedImage image = new BufferedImage(34, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(icon, 1, 0, 15, 15, null);
		if (arrow){
			g2.drawImage(ImageUtils.getImage("down_arrow.ico", app), 26, 7, 5, 5, null);
		}
		g2.setColor(color);
		g2.fillRect(0, 16, 18, 4);
		g2.dispose();
		return image;
	}
	
	public static BufferedImage getFontColourIcon(Main app, Color color){
		BufferedImage icon = ImageUtils.getImage("format-text-bold-5.ico" ,app);
		BufferedImage image = new BufferedImage(34, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.drawImage(icon, 1, 0, 15, 15, null);
		// Unlike the fill and border icons, this one takes no arrow flag and draws the arrow in
		// every case.
		g2.drawImage(ImageUtils.getImage("down_arrow.ico" ,app), 26, 7, 5, 5, null);
		g2.setColor(color);
		g2.fillRect(0, 16, 18, 4);
		g2.dispose();
		return image;
	}
	
	public static BufferedImage getShapeIcon(Main app, Shape shape){
		BufferedImage image = new BufferedImage(34, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		BubbleFill fill = new BubbleFill(BubbleFill.FillType.Solid, Color.LIGHT_GRAY);
		BubbleBorder border = new BubbleBorder(Color.DARK_GRAY, 1, BubbleBorder.BorderStyle.Solid);
		// The shape is painted with a light grey fill and a dark grey solid border, not the
		// bubble's own colours, so the icon shows only the outline of the shape.
		Draw.drawShape(g2, shape, fill, border, "", null, null, 1.0, 2, 1, 18, 18);
		g2.drawImage(ImageUtils.getImage("down_arrow.ico", app), 26, 7, 5, 5, null);
		g2.dispose();
		return image;
	}
	
	public static BufferedImage getBackgroundIcon(Main app, Color color){
		// Passing false leaves the inner icon's arrow area empty, because this wider icon puts its
		// arrow at x=90, after the label.
		BufferedImage icon = getFillIcon(app, color, false);
		BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        // The 34x20 icon is drawn at its own size at x=3, so its picture lands at x 4 to 19 and
        // its empty right part sits under the label that starts at x=28.
        g2.drawImage(icon, 3, 0, 34, 20, null);
		g2.setColor(Color.BLACK);
		Font font = new Font("Tahoma", Font.PLAIN, 11);
		g2.setFont(font);
		// The y value is the text baseline, so 11-point text sits about in the middle of the
		// 20-pixel height.
		g2.drawString("Background", 28, 13);
		g2.drawImage(ImageUtils.getImage("down_arrow.ico", app), 90, 7, 5, 5, null);
		g2.dispose();
		return image;
	}
	
	public static BufferedImage getLineIcon(Main app, Color color){
		// Built like getBackgroundIcon, with the border icon supplying the picture and the colour
		// strip.
		BufferedImage icon = getBorderIcon(app, color, false);
		BufferedImage image = new BufferedImage(100, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = image.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(icon, 3, 0, 34, 20, null);
		g2.setColor(Color.BLACK);
		Font font = new Font("Tahoma", Font.PLAIN, 11);
		g2.setFont(font);
		g2.drawString("Bubble Lines", 28, 13);
		g2.drawImage(ImageUtils.getImage("down_arrow.ico", app), 90, 7, 5, 5, null);
		g2.dispose();
		return image;
	}
}
