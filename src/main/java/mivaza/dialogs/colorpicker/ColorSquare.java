/*
 * Panel that paints a background image with a circular marker and turns the marker's pixel
 * position into a hue (x) and a brightness (y). Both axes are inverted, so the top-left corner
 * reads as 360 degrees and 100 percent. Setters take fractions 0 to 1 and getters return degrees
 * and percent; only a mouse drag notifies listeners.
 */
package mivaza.dialogs.colorpicker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class ColorSquare extends JPanel implements MouseMotionListener, MouseListener {
	private static final long serialVersionUID = 1L;
	private int x, y, startDragX, startDragY;
	private boolean dragging;
	private final List<ColorSquareListener> listeners = new ArrayList<>();
	public void addListener (ColorSquareListener toAdd) {listeners.add(toAdd);}
	public void valueChanged () {for (ColorSquareListener hl : listeners) hl.valueChanged();}
	public ColorSquare (double hue, double brightness) {
		// Hue 0.25 gives x = 250 - 62 = 188, which getHue reads back as 360 - 188/250*360, about
		// 89.3 degrees; the int cast loses under one pixel.
		x = 250 - (int) (250 * hue);
		y = 250 - (int) (250 * brightness);
		addMouseMotionListener(this);
		addMouseListener(this);
	}
	public void setHue (float hue) {
		x = 250 - (int) (250 * hue);
		repaint();
	}
	public void setBrightness (float brightness) {
		y = 250 - (int) (250 * brightness);
		repaint();
	}
	@Override
	public void paint (Graphics g) {
		ImageIcon img = new ImageIcon(getClass().getClassLoader().getResource("other/colorsquare.png"));
		img.paintIcon(this, g, 0, 0);
		g.setColor(Color.WHITE);
		g.drawOval(x - 4, y - 4, 8, 8);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
	public double getHue () {return 360.0 - ((x / 250.0) * 360);}
	public double getBrightness () {return 100.0 - ((y / 250.0) * 100);}
	/////////////////
	//Mouse Control//
	/////////////////
	@Override public void mouseClicked(MouseEvent e) {}
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
	@Override public void mouseMoved(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {
		if (e.getX() - 5 < 250 && e.getX() + 5 > 0) x = e.getX();
		if (e.getY() - 5 < 250 && e.getY() + 5 > 0) y = e.getY();
		startDragX = 0;
		startDragY = 0;
		dragging = true;
	}
	@Override public void mouseReleased(MouseEvent e) {dragging = false;}
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!dragging) dragging = true;
		// Only positions strictly between 0 and 250 are taken, so dragging outside the square
		// leaves the marker at its last in-range value; startDragX is always 0.
		if (e.getX() < 250 && e.getX() > 0) x = e.getX() - startDragX;
		if (e.getY() < 250 && e.getY() > 0) y = e.getY() - startDragY;
		repaint();
		valueChanged();
	}
	public interface ColorSquareListener {public void valueChanged ();}
}
