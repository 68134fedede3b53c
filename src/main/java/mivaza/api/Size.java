package mivaza.api;

import java.io.Serializable;

/**
 * A width and height in pixels, at zoom 1.
 */
public class Size implements Serializable {

	private static final long serialVersionUID = 1L;

	public int width;
	public int height;

	public Size(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
