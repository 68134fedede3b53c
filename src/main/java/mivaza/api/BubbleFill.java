package mivaza.api;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.Serializable;

/**
 * How a bubble is filled: one colour, a gradient from color1 to color2, or an image.
 */
public class BubbleFill implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The ids are written into .opm and .omtheme files, so they must not change.
	 */
	public enum FillType {
		Solid,
		Gradient,
		Image;

		public static int getID(FillType type) {
			if (type == Solid) { return 0; }
			if (type == Gradient) { return 1; }
			if (type == Image) { return 2; }
			return 0;
		}

		public static FillType getFromID(int id) {
			if (id == 0) { return Solid; }
			if (id == 1) { return Gradient; }
			if (id == 2) { return Image; }
			return Solid;
		}
	}

	public FillType type;
	public Color color1;
	public Color color2;
	/**
	 * A linear gradient when true, a radial one when false.
	 */
	public boolean linear;
	/**
	 * Not serialized: .opm files and themes store the image as PNG bytes of their own.
	 */
	public transient BufferedImage image;

	public BubbleFill(FillType type, Color color1, Color color2, boolean linear) {
		this.type = type;
		this.color1 = color1;
		this.color2 = color2;
		this.linear = linear;
	}

	public BubbleFill(FillType type, Color color1) {
		this(type, color1, color1, true);
	}
}
