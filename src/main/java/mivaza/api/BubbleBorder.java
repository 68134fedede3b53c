package mivaza.api;

import java.awt.Color;
import java.io.Serializable;

/**
 * The outline of a bubble.
 */
public class BubbleBorder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are written into .opm and .omtheme files; the names are the ones the style combo
	 * boxes show.
	 */
	public enum BorderStyle {
		Solid,
		Dashed,
		Dotted;

		public static int getID(BorderStyle style) {
			if (style == Solid) { return 0; }
			if (style == Dashed) { return 1; }
			if (style == Dotted) { return 2; }
			return 0;
		}

		public static BorderStyle getFromID(int id) {
			if (id == 0) { return Solid; }
			if (id == 1) { return Dashed; }
			if (id == 2) { return Dotted; }
			return Solid;
		}

		public static BorderStyle getFromString(String name) {
			if (name.equalsIgnoreCase("Solid")) { return Solid; }
			if (name.equalsIgnoreCase("Dashed")) { return Dashed; }
			if (name.equalsIgnoreCase("Dotted")) { return Dotted; }
			return Solid;
		}
	}

	public Color color;
	public int width;
	public BorderStyle style;

	public BubbleBorder(Color color, int width, BorderStyle style) {
		this.color = color;
		this.width = width;
		this.style = style;
	}
}
