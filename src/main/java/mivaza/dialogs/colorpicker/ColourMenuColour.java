package mivaza.dialogs.colorpicker;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * A colour in the colour menu
 */
public class ColourMenuColour extends JPanel implements MouseMotionListener, MouseListener {
	private static final long serialVersionUID = 1L;
	/**Colour of the tile*/
	public Color colour = Color.BLACK;
	private boolean mouseOver = false;
	private boolean clicked = false;
	private boolean selected = false;
	/**Creates a colour in the colour menu
	 * @param colour the colour
	 */
	public ColourMenuColour (Color colour) {
		this.colour = colour;
		setSize(12, 12);
		addMouseMotionListener(this);
		addMouseListener(this);
		invalidate();
	}
	@Override
	public void paint (Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(colour);
		g2.fillRect(0, 0, 12, 12);
		// Highlighted while hovered, held down or selected. The orange outer frame and light inner
		// frame both fit inside the 12 by 12 tile.
		if (mouseOver || clicked || selected) {
			g2.setColor(new Color(242, 148, 54));
			g2.drawRect(0, 0, 11, 11);
			g2.setColor(new Color(255, 226, 148));
			g2.drawRect(1, 1, 9, 9);
		}
	}
	@Override public void mouseDragged(MouseEvent e) {} //needs to be there
	@Override public void mousePressed(MouseEvent e) {clicked = true; repaint();}
	@Override public void mouseReleased(MouseEvent e) {clicked = false; repaint();}
	@Override public void mouseExited(MouseEvent e) {mouseOver = false; repaint();}
	@Override public void mouseEntered(MouseEvent e) {mouseOver = true; repaint();}
	@Override public void mouseClicked(MouseEvent e) {}
	@Override public void mouseMoved(MouseEvent e) {}
	/**Marks whether this tile is the selected one*/
	public void setSelected (boolean newSelected) {
		this.selected = newSelected;
		repaint();
	}
}
