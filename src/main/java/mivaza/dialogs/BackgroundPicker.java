/*
 * Edits the document's background colour and image on the working copies tmpColor and tmpImg,
 * which start from the document's current values. Every change calls apply, which redraws a 175 by
 * 160 preview in display. Only OK writes both values back, through setBackgroundColor and
 * backgroundImage, and repaints the canvas. Cancel or closing the window discards the working
 * copies.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.dialogs.colorpicker.ColorPicker;
import mivaza.utils.ImageUtils;

public class BackgroundPicker extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	Image tmpImg;
	Color tmpColor;
	Main app;
	/**
	 * Create the dialog
	 * @param app 
	 */
	public BackgroundPicker(final Main app) {
		setResizable(false);
		this.app = app;
		this.tmpImg = app.document.backgroundImage;
		this.tmpColor = app.document.background;
		final BackgroundPicker dialog = this;
		setTitle("Canvas Options");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setAlwaysOnTop(true);
		setModal(true);
		setBounds(100, 100, 396, 247);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			// display must be set before apply first runs at the end of the constructor, because
			// apply draws into it.
			display = new ImageBox(null);
			display.setBorder(new LineBorder(new Color(0, 0, 0)));
			display.setBounds(195, 11, 175, 160);
			contentPanel.add(display);
		}
		
		JButton btnSelectColor = new JButton("Select Color");
		btnSelectColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The picker starts from the working colour. Whatever getColor returns after
				// setVisible becomes the new working colour, and the preview is redrawn.
				ColorPicker picker = new ColorPicker(app, tmpColor);
				picker.setVisible(true);
				tmpColor = picker.getColor();
				apply();
			}
		});
		btnSelectColor.setBounds(10, 11, 166, 23);
		contentPanel.add(btnSelectColor);
		
		JButton btnSelectImage = new JButton("Select Image");
		btnSelectImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fileChooser = new JFileChooser();
				fileChooser.setFileFilter(new FileNameExtensionFilter("Image File (*.png, *.jpeg, *.jpg, *.gif)", "png", "jpeg", "jpg", "gif"));
				if (fileChooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
					if (fileChooser.getSelectedFile() != null) {
						try {
							// ImageIO.read returns null when no reader handles the file, which
							// leaves no image, the same as Remove Image.
							tmpImg = ImageIO.read(fileChooser.getSelectedFile());
							apply();
						} catch (IOException e1) {
							ErrorReporting.throwError(e1);
						}
					}
				} 
			}
		});
		btnSelectImage.setBounds(10, 45, 166, 23);
		contentPanel.add(btnSelectImage);
		
		JButton btnRemoveImage = new JButton("Remove Image");
		btnRemoveImage.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A null image means a plain colour background.
				tmpImg = null;
				apply();
			}
		});
		btnRemoveImage.setBounds(10, 79, 166, 23);
		contentPanel.add(btnRemoveImage);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// The colour goes through the document's setter, while the image field is
						// assigned directly.
						app.document.setBackgroundColor(tmpColor, app);
						app.document.backgroundImage = tmpImg;
						app.canvas.repaint();
						dialog.dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dialog.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Draws the first preview from the document's current values.
		apply();
	}
	ImageBox display;
	private void apply() {
		// The preview matches the display bounds of 175 by 160, and the working colour is painted
		// first so it fills any area the image leaves uncovered.
		BufferedImage img = new BufferedImage(175, 160, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.createGraphics();
		g.setColor(tmpColor);
		g.fillRect(0, 0, 175, 160);
		if (tmpImg != null) {
			// The cast requires tmpImg to be a BufferedImage, which is what ImageIO.read returns.
			BufferedImage source = (BufferedImage) tmpImg;
			BufferedImage scaled = null;
			try {
				// Shrinks each side to a fifth with integer division and then tiles the result
				// over the preview. For example, 1024 by 768 becomes 204 by 153, so one copy
				// nearly fills the box.
				scaled = ImageUtils.getScaledImage(source, source.getWidth() / 5, source.getHeight() / 5);
			} catch (IOException e) {
				ErrorReporting.throwError(e);
			}
			if (scaled != null)
				ImageUtils.repeatImage(scaled, g, 175, 160);
			// If scaling failed, the full-size image is drawn at the top left and clipped to the
			// preview.
			if (scaled == null)
				g.drawImage(tmpImg, 0, 0, null);
		}
		g.dispose();
		display.setImage(img);
	}
}
