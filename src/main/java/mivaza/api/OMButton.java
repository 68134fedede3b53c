package mivaza.api;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A flat toolbar button: its image centred over the backgroundFill colour. Callers add the mouse
 * listener that makes it act.
 */
public class OMButton extends JPanel {

	private static final long serialVersionUID = 1L;

	public Color backgroundFill;
	private BufferedImage image;

	public OMButton(BufferedImage image) {
		this.image = image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (backgroundFill != null) {
			g.setColor(backgroundFill);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (image != null) {
			g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, null);
		}
	}
}
