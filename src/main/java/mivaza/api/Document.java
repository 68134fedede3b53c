package mivaza.api;

import java.awt.Color;
import java.awt.Image;

import mivaza.Main;

/**
 * The properties of a mind map that are not bubbles: the canvas background, the connecting lines
 * and the default bubble that new bubbles are cloned from.
 */
public class Document {

	/**
	 * The ids are written into .opm and .omtheme files; the names are the ones the line style
	 * combo boxes show.
	 */
	public enum LineStyle {
		Straight,
		Curved,
		Arrow;

		public static int getID(LineStyle style) {
			if (style == Straight) { return 0; }
			if (style == Curved) { return 1; }
			if (style == Arrow) { return 2; }
			return 0;
		}

		public static LineStyle getFromID(int id) {
			if (id == 0) { return Straight; }
			if (id == 1) { return Curved; }
			if (id == 2) { return Arrow; }
			return Straight;
		}

		public static LineStyle getFromString(String name) {
			if (name.equalsIgnoreCase("Straight")) { return Straight; }
			if (name.equalsIgnoreCase("Curved")) { return Curved; }
			if (name.equalsIgnoreCase("Arrow")) { return Arrow; }
			return Straight;
		}
	}

	public Color background;
	public Image backgroundImage;
	public LineStyle lineStyle;
	public Color lineColor;
	public int lineWidth;
	public Bubble defaultBubble;

	public Document(Color background, LineStyle lineStyle, Color lineColor, int lineWidth, Bubble defaultBubble, Main app) {
		this.background = background;
		this.lineStyle = lineStyle;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.defaultBubble = defaultBubble;
	}

	/**
	 * The setters keep the colour bars of the document toolbar's Background and Bubble Lines
	 * buttons in step, then repaint the canvas.
	 */
	public void setBackgroundColor(Color color, Main app) {
		background = color;
		app.backgroundButton.setImage(IconMaker.getBackgroundIcon(app, color));
		app.canvas.repaint();
	}

	public void setBackgroundImage(Image image, Main app) {
		backgroundImage = image;
		app.canvas.repaint();
	}

	public void setLineColor(Color color, Main app) {
		lineColor = color;
		app.connectingLineButton.setImage(IconMaker.getLineIcon(app, color));
		app.canvas.repaint();
	}

	public void setLineStyle(LineStyle style, Main app) {
		lineStyle = style;
		app.canvas.repaint();
	}

	public void setLineSize(int width, Main app) {
		lineWidth = width;
		app.canvas.repaint();
	}
}
