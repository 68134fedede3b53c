/*
 * Vertical saturation slider that paints a gradient for the current hue and brightness and draws a
 * slider image at the pixel offset y. Hue is held in degrees and brightness in percent, but
 * setSaturation takes a fraction and getSaturation returns percent. Presses and drags move the
 * slider and notify every registered listener.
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

public class ColorStrip extends JPanel implements MouseMotionListener, MouseListener {
	private static final long serialVersionUID = 1L;
	private int y;
	private float hue, brightness;
	private int startDragY;
	private boolean dragging;
	private final List<ColorStripListener> listeners = new ArrayList<ColorStripListener>();
	public void addListener (ColorStripListener toAdd) {listeners.add(toAdd);}
	public void valueChanged () {for (ColorStripListener hl : listeners) hl.valueChanged();}
	public ColorStrip (double hue, double saturation, double brightness) {
		this.hue = (float) hue;
		this.brightness = (float) brightness;
		// Saturation 1 puts the slider at y 0 and saturation 0 at y 250; getSaturation inverts
		// this, so y 100 reads as 60 percent.
		y = 250 - (int) (250 * saturation);
		addMouseMotionListener(this);
		addMouseListener(this);
		repaint();
	}
	public void setHue (double hue) {
		this.hue = (float) hue;
		repaint();
	}
	public void setBrightness (double brightness) {
		this.brightness = (float) brightness;
		repaint();
	}
	public void setSaturation (float saturation) {
		y = 250 - (int) (250 * saturation);
		repaint();
	}
	@Override
	public void paint (Graphics g) {
		super.paint(g);
		float hue2 = hue / 360F;
		float brightness2 = brightness / 100F;
		// Draws 250 one-pixel rows from y 4 to 253; row 4 has saturation 0.996 and row 253 has
		// saturation 0, so the strip fades from full colour at the top to unsaturated at the
		// bottom.
		for (int i = 4; i != 254; i++) {
			float fr = (i - 3) / 250F;
			float sa = 1 - fr;
			g.setColor(Color.getHSBColor(hue2, sa, brightness2));
			g.fillRect(9, i, 22, 1);
		}
		g.setColor(Color.BLACK);
		g.drawRect(9, 4, 21, 249);
		// The image resource is loaded from the classpath on every paint.
		ImageIcon slider = new ImageIcon(getClass().getClassLoader().getResource("other/slider.png"));
		slider.paintIcon(this, g, 0, y);
	}
	public double getSaturation () {return 100.0 - ((y / 250.0 ) * 100);}
	/////////////////
	//Mouse Control//
	/////////////////
	@Override public void mouseClicked(MouseEvent e) {}
	@Override public void mouseEntered(MouseEvent e) {}
	@Override public void mouseExited(MouseEvent e) {}
	@Override public void mouseMoved(MouseEvent e) {}
	@Override
	public void mousePressed(MouseEvent e) {
		// A press from y 0 to 250 inclusive moves the slider at once, as a drag does.
		if (e.getY() < 251 && e.getY() > -1) y = e.getY();
		startDragY = 0;
		dragging = true;
		repaint();
		valueChanged();
	}
	@Override public void mouseReleased(MouseEvent e) {dragging = false;}
	@Override
	public void mouseDragged(MouseEvent e) {
		if (!dragging) dragging = true;
		// Uses the same 0 to 250 range as a press; outside it the slider keeps its last position
		// while listeners are still notified.
		if (e.getY() < 251 && e.getY() > -1) y = e.getY() - startDragY;
		repaint();
		valueChanged();
	}
	public interface ColorStripListener {public void valueChanged ();}
}
