package mivaza.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import mivaza.Main;

/**
 * One bubble of the mind map. Its location and size are in canvas units at zoom 1, before
 * scrolling; the getDrawn and getActual methods convert to and from the pixels on screen.
 */
public class Bubble implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	/**
	 * The ids of the bubbles this one is joined to by a connecting line.
	 */
	public int[] joined;
	public Shape shape;
	public String text;
	public Color textColor;
	public Font textFont;
	public BubbleFill fill;
	public BubbleBorder border;
	public Size size = new Size(150, 75);
	public Point location = new Point(0, 0);
	public boolean highlighted = false;
	/**
	 * Extra data saved with the bubble; extra[0] holds an attached file.
	 */
	public Object[] extra = new Object[1];

	public Bubble(int id, int[] joined, Shape shape, String text, Color textColor, Font textFont, BubbleFill fill,
			BubbleBorder border) {
		this.id = id;
		this.joined = joined;
		this.shape = shape;
		this.text = text;
		this.textColor = textColor;
		this.textFont = textFont;
		this.fill = fill;
		this.border = border;
	}

	/**
	 * Where the bubble is drawn: (location + scroll) * zoom.
	 */
	public int getDrawnX(double zoom, int scrollX) {
		return (int) ((location.x + scrollX) * zoom);
	}

	public int getDrawnY(double zoom, int scrollY) {
		return (int) ((location.y + scrollY) * zoom);
	}

	/**
	 * The inverse of getDrawnX for a position that has had the scroll taken off already.
	 */
	public int getActualX(int x, double zoom) {
		return (int) Math.round(x / zoom);
	}

	public int getActualY(int y, double zoom) {
		return (int) Math.round(y / zoom);
	}

	/**
	 * The top-left corners of the eight 7x7 resize handles, placed exactly where
	 * Draw.drawBubble paints them around a selected bubble.
	 */
	public Map<String, Point> getResizeButtons(int scrollX, int scrollY, double zoom, int zoomx, int zoomy) {
		int x = getDrawnX(zoom, scrollX);
		int y = getDrawnY(zoom, scrollY);
		int w = (int) (size.width * zoom);
		int h = (int) (size.height * zoom);
		int brd = (int) (border.width * zoom) / 2;
		Map<String, Point> buttons = new LinkedHashMap<String, Point>();
		buttons.put("TL", new Point(x - brd - 3, y - brd - 3));
		buttons.put("TM", new Point(x - 3 + (int) ((size.width * zoom) / 2), y - brd - 4));
		buttons.put("TR", new Point(x - 3 + w + brd, y - brd - 3));
		buttons.put("MR", new Point(x - 2 + w + brd, y - 3 + (int) ((size.height * zoom) / 2)));
		buttons.put("BR", new Point(x - 3 + w + brd, y - 3 + h + brd));
		buttons.put("BM", new Point(x - 3 + (int) ((size.width * zoom) / 2), y - 2 + h + brd));
		buttons.put("BL", new Point(x - brd - 3, y - 3 + h + brd));
		buttons.put("ML", new Point(x - brd - 4, y - 3 + (int) ((size.height * zoom) / 2)));
		return buttons;
	}

	/**
	 * An independent copy under the given id: changing the copy's fill, border, size, location,
	 * links or extra data leaves this bubble as it is.
	 */
	public Bubble clone(int id, Main app) {
		BubbleFill newFill = new BubbleFill(fill.type, fill.color1, fill.color2, fill.linear);
		newFill.image = fill.image;
		Bubble b = new Bubble(id, joined.clone(), shape, text, textColor, textFont, newFill,
				new BubbleBorder(border.color, border.width, border.style));
		b.size = new Size(size.width, size.height);
		b.location = new Point(location);
		b.highlighted = highlighted;
		b.extra = extra.clone();
		return b;
	}

	/**
	 * Adds n to this bubble's id and to every id it is joined to.
	 */
	public void offset(int n) {
		id += n;
		for (int i = 0; i < joined.length; i++) {
			joined[i] += n;
		}
	}

	/**
	 * Puts a copy of this bubble on the system clipboard, where BubbleManager.paste finds it.
	 */
	public void copyToClipboard() {
		final Bubble copy = clone(id, null);
		final DataFlavor flavor = new DataFlavor(Bubble.class, "Open Mind Bubble");
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			@Override
			public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
				if (!flavor.equals(f)) {
					throw new UnsupportedFlavorException(f);
				}
				return copy;
			}
		}, null);
	}
}
