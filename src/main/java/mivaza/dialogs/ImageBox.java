package mivaza.dialogs;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel that shows one image at its top-left corner, or nothing when the image is null.
 */
public class ImageBox extends JPanel {

	private static final long serialVersionUID = 1L;

	private BufferedImage image;

	public ImageBox(BufferedImage image) {
		this.image = image;
	}

	public void setImage(BufferedImage image) {
		this.image = image;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			g.drawImage(image, 0, 0, null);
		}
	}
}
