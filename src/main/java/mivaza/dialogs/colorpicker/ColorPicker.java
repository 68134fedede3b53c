/*
 * Modal dialog for choosing a colour with a hue/brightness square, a saturation strip, a hex field
 * and the Swing advanced chooser. Drags in the square or strip reach valueChanged through their
 * listener interfaces. valueChanged rebuilds the colour, fills the hex field and preview, and
 * copies hue and brightness onto the strip. Hex edits and the advanced chooser push a colour back
 * through the controls' setters, which repaint without firing listeners. OK stores the preview
 * colour for getColor; Cancel or closing the window keeps the starting one.
 */
package mivaza.dialogs.colorpicker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mivaza.Main;

public class ColorPicker extends JDialog implements ColorStrip.ColorStripListener, mivaza.dialogs.colorpicker.ColorSquare.ColorSquareListener {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	/**
	 * Starting colour, returned by getColor when OK was never pressed and used as the advanced
	 * chooser's initial colour.
	 */
	Color old;
	Color selected;
	JPanel colorPreview;
	ColorSquare colorSquare;
	ColorStrip colorStrip;
	private final JTextField hex;
	public ColorPicker (Main app, Color c) {
		final ColorPicker picker = this;
		setTitle("Color Picker");
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setResizable(false);
		setModal(true);
		this.setAlwaysOnTop(true);
		old = c;
		setBounds(100, 100, 423, 345);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
		colorSquare = new ColorSquare(hsb[0], hsb[2]);
		colorSquare.setBorder(new LineBorder(new Color(0, 0, 0)));
		colorSquare.setBounds(10, 10, 250, 250);
		contentPanel.add(colorSquare);
		// The strip receives fractions here, while its painting expects degrees and percent; the
		// valueChanged call at the end of this constructor overwrites its hue and brightness with
		// the square's degree and percent values.
		colorStrip = new ColorStrip(hsb[0], hsb[1], hsb[2]);
		colorStrip.setBounds(277, 6, 40, 262);
		contentPanel.add(colorStrip);
		colorPreview = new JPanel();
		colorPreview.setBorder(new LineBorder(new Color(0, 0, 0)));
		colorPreview.setBounds(327, 11, 76, 40);
		contentPanel.add(colorPreview);
		JPanel oldColorPanel = new JPanel();
		oldColorPanel.setBackground(c);
		oldColorPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
		oldColorPanel.setBounds(327, 50, 76, 40);
		contentPanel.add(oldColorPanel);
		hex = new JTextField();
		hex.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {update();}
			@Override
			public void insertUpdate(DocumentEvent e) {update();}
			@Override
			public void changedUpdate(DocumentEvent e) {update();}
			public void update () {
				try {
					if (!locked) {
						// Partial or malformed text makes decode throw, and the empty catch below
						// then leaves every control as it was.
						Color c = Color.decode("#" + hex.getText());
						float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
						colorSquare.setHue(hsb[0]);
						colorSquare.setBrightness(hsb[2]);
						colorStrip.setHue((hsb[0] * 360));
						colorStrip.setSaturation(hsb[1]);
						colorStrip.setBrightness(hsb[2] * 100);
						colorSquare.repaint();
						colorStrip.repaint();
						colorPreview.setBackground(c);
					}
				} catch (Exception e) {}
			}
		});
		hex.setBounds(337, 101, 66, 20);
		contentPanel.add(hex);
		hex.setColumns(10);
		JLabel label = new JLabel("#");
		label.setBounds(327, 104, 46, 14);
		contentPanel.add(label);
		JButton okButton = new JButton("OK");
		okButton.setBounds(287, 282, 47, 23);
		contentPanel.add(okButton);
		okButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {selected = colorPreview.getBackground(); picker.dispose();}});
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.setBounds(338, 282, 65, 23);
		contentPanel.add(cancelButton);
		cancelButton.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {picker.dispose();}});
		cancelButton.setActionCommand("Cancel");
		JButton btnAdvanced = new JButton("Advanced");
		btnAdvanced.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e) {
			Color c = JColorChooser.showDialog(picker, "Advanced Color Picker", old);
			// the chooser returns null when cancelled
			if (c == null) return;
			colorPreview.setBackground(c);
			float[] hsb = Color.RGBtoHSB(c.getRed(), c.getGreen(), c.getBlue(), null);
			colorSquare.setHue(hsb[0]);
			colorSquare.setBrightness(hsb[2]);
			colorStrip.setHue((hsb[0] * 360));
			colorStrip.setSaturation(hsb[1]);
			colorStrip.setBrightness(hsb[2] * 100);
			colorSquare.repaint();
			colorStrip.repaint();
		}});
		btnAdvanced.setActionCommand("Cancel");
		btnAdvanced.setBounds(10, 282, 87, 23);
		contentPanel.add(btnAdvanced);
		colorStrip.addListener(this);
		colorSquare.addListener(this);
		// Fills the hex field and preview from the initial positions and aligns the strip, so it
		// must run after both controls exist.
		valueChanged();
	}
	/**
	 * Set while valueChanged rewrites the hex field, so the document events fired by setText do
	 * not decode the text and push it back into the controls.
	 */
	boolean locked = false;
	@Override
	public void valueChanged () {
		locked = true;
		// Hue arrives in degrees and both percentages in 0 to 100, so each is scaled to the 0 to 1
		// range getHSBColor expects.
		Color c = Color.getHSBColor((float) colorSquare.getHue() / 360, (float) colorStrip.getSaturation() / 100, (float) colorSquare.getBrightness() / 100);
		// The mask drops the alpha byte, so opaque red, RGB 0xffff0000, becomes the text ff0000.
		hex.setText(String.format("%06x", c.getRGB() & 0xffffff));
		colorPreview.setBackground(c);
		colorStrip.setHue(colorSquare.getHue());
		colorStrip.setBrightness(colorSquare.getBrightness());
		locked = false;
	}
	/**
	 * Meant to be read after the modal dialog closes; a caller blocked in setVisible(true) resumes
	 * once OK or Cancel disposes it.
	 */
	public Color getColor () {
		if (selected == null) return old;
		return selected;
	}
}
