/*
 * Holds one visual style: bubble fill, border, text font and color, document background color and
 * image, and line style, color and width. applyTheme(Main) copies the document-level values onto
 * app.document, restyles every bubble in app.manager through applyTheme(Bubble, Canvas), then
 * restyles the document's default bubble. getHash folds the fields into one string for Utils.md5,
 * and getIcon draws a small color swatch.
 */
package mivaza.themes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import mivaza.Canvas;
import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleFill;
import mivaza.api.Document;
import mivaza.utils.Utils;

/**
 * A theme.
 */
public class Theme {
	
	// Properties
	public BubbleFill fill;
	public Font font;
	public Color textColor;
	public BubbleBorder border;
	public Color background;
	public BufferedImage backgroundImg;
	public Document.LineStyle lineStyle;
	public Color lineColor;
	public int lineWidth;
	public String name;

	/**
	 * New theme.
	 */
	public Theme(String name, BubbleFill fill, BubbleBorder border, Font font, Color textColor, Color background,
			BufferedImage backgroundImg, Color lineColor, Document.LineStyle lineStyle, int lineWidth) {
		this.name = name;
		this.fill = fill;
		this.font = font;
		this.textColor = textColor;
		this.border = border;
		this.background = background;
		this.backgroundImg = backgroundImg;
		this.lineStyle = lineStyle;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
	}
	
	/**
	 * Encode a theme into a hash.
	 * 
	 * @return hash
	 */
	public String getHash() {
		// The seed joins the field strings with no separators, and backgroundImg is not part of
		// it.
		String seed = name + fill.color1 .toString() + fill.color1 .toString() + border.width + 
				border.color.toString() + border.style.name() + font.toString() + textColor.toString() + 
				background.toString() + lineStyle.name() + lineColor.toString() + 
				lineColor.toString() + lineWidth;
		return Utils.md5(seed);
	}
	
	
	
	/**
	 * Apply a theme.
	 */
	public void applyTheme(Main app) {
		// Apply to the canvas
		app.document.setBackgroundColor(background, app);
		app.document.backgroundImage = backgroundImg;
		app.document.setLineColor(lineColor, app);
		app.document.lineStyle = lineStyle;
		app.document.lineWidth = lineWidth;
		
		// Selection is cleared before the bubbles are restyled; with no bubbles, both the deselect
		// and the loop are skipped.
		if (app.manager.bubbles.size() > 0) {
			// Remove from selected bubbles
			app.manager.deselect();
			
			// Apply theme to all bubbles
			for (Bubble b : app.manager.bubbles) {
				applyTheme(b, app.canvas);
			}
		}
		
		// Repaint
		app.canvas.repaint();
		
		// Apply as default
		Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
		applyTheme(b, app.canvas);
		// The default bubble is restyled on a clone taken with the manager's next ID, and a
		// further clone with ID 0 is what gets stored.
		app.document.defaultBubble = b.clone(0, app);
	}
	
	/**
	 * Apply theme to a bubble.
	 */
	public void applyTheme(Bubble bubble, Canvas canvas){
		// Modify bubble theme
		bubble.fill = new BubbleFill(fill.type, fill.color1, fill.color2, fill.linear);
		bubble.fill.image = fill.image;
		bubble.border = new BubbleBorder(border.color, border.width, border.style);
		bubble.textFont = font;
		bubble.textColor = textColor;
	}
	
	/**
	 * Get a preview icon for this theme.
	 * 
	 * @return the icon
	 */
	public ImageIcon getIcon() {
		// Generate image
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		// Six stripes, each 2 pixels wide and 16 tall, cover x 0 to 11; columns 12 to 15 are never
		// drawn and stay transparent in the ARGB image.
		Graphics2D g = img.createGraphics();
		g.setColor(fill.color1);
		g.fillRect(0, 0, 2, 16);
		g.setColor(fill.color2);
		g.fillRect(2, 0, 2, 16);
		g.setColor(border.color);
		g.fillRect(4, 0, 2, 16);
		g.setColor(lineColor);
		g.fillRect(6, 0, 2, 16);
		g.setColor(background);
		g.fillRect(8, 0, 2, 16);
		g.setColor(textColor);
		g.fillRect(10, 0, 2, 16);
		g.dispose();
		
		// Return image
		return new ImageIcon(img);
	}
	
}
