/*
 * Modal Swing editor for one theme, starting from a built-in "New Theme" default or from a copy
 * passed to setTheme. Colour, font and image buttons write straight into that working copy, and
 * each colour change repaints the swatch strip and button icons. Name, fill style, border and line
 * settings stay in the form controls until getTheme builds the result. OK saves the result through
 * the application's theme manager and rebuilds its menu, while Cancel only closes the dialog. A
 * caller constructs the dialog, may call setTheme, and then shows it.
 */
package mivaza.themes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import mivaza.Main;
import mivaza.api.BubbleBorder;
import mivaza.api.BubbleBorder.BorderStyle;
import mivaza.api.BubbleFill;
import mivaza.api.BubbleFill.FillType;
import mivaza.api.Document.LineStyle;
import mivaza.dialogs.ImageBox;
import mivaza.dialogs.JFontChooser;
import mivaza.dialogs.colorpicker.ColorPicker;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;
import mivaza.utils.ImageUtils;

/**
 * Because the dialog is modal, making it visible blocks the caller until OK or Cancel disposes it.
 */
public class ThemeDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private final ImageBox preview;
	/**
	 * Working copy that the colour, font and image handlers mutate. The constructor sets it to the
	 * default theme, and setTheme replaces it.
	 */
	private Theme theme;
	/**
	 * Stays null for a new theme, so OK then deletes nothing before saving.
	 */
	private File themeFile;
	private final JTextField name;
	private final Main app;
	private final JButton backgroundColorButton;
	private final JButton textColorButton;
	private final JButton borderColorButton;
	private final JButton lineColorButton;
	private final JButton fillColor1Button;
	private final JComboBox<String> lineStyle;
	private final JSpinner lineSize;
	private final JComboBox<String> fillStyle;
	private final JComboBox<String> borderStyle;
	private final JSpinner borderWidth;
	private final JButton fillColor2Button;
	/**
	 * Fill and border are rebuilt as new objects so the pickers' writes to theme.fill and
	 * theme.border cannot reach the caller's theme. Font, colours and background image are passed
	 * on as the same references, which is harmless for Color because AWT colours are immutable.
	 */
	public void setTheme(Theme theme) {
		// The dialog edits a copy, so Cancel leaves the listed theme, and the hash its menu finds it
		// by, as they were.
		this.theme = new Theme(theme.name, new BubbleFill(theme.fill.type, theme.fill.color1, theme.fill.color2, theme.fill.linear), new BubbleBorder(theme.border.color, theme.border.width, theme.border.style), theme.font, theme.textColor, theme.background, theme.backgroundImg, theme.lineColor, theme.lineStyle, theme.lineWidth);
		// The fill image is not a constructor argument, so it is carried over separately as the
		// same image object.
		this.theme.fill.image = theme.fill.image;
		// The saved file for this theme is found by its hash before editing changes it. Only the
		// OK button deletes it and writes the theme back out, under whatever hash the edited
		// values give.
		themeFile = new File(Settings.getSettingsDir()+"/Themes/"+theme.getHash()+".omtheme"); 
		// Passing false also resets every form control from the loaded theme, not only the
		// swatches.
		repaintPreview(false);
	}
	/**
	 * A throwaway 1x1 image supplies a Graphics whose default font family is reused at plain 12
	 * point. The Graphics is disposed once its name has been read.
	 */
	private Font getDefaultFont() {
		Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
		Font font = new Font(g.getFont().getName(), Font.PLAIN, 12);
		g.dispose();
		return font;
	}
	/**
	 * Repaints the preview and all six colour-button icons from the working theme. With ignoreForm
	 * true, the form controls are left alone, so a colour pick does not overwrite unsaved edits to
	 * the name, styles or widths with the working copy's older values.
	 */
	private void repaintPreview(boolean ignoreForm) {
		BufferedImage img = new BufferedImage(300, 42, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Six 50-pixel swatches fill the 300-pixel strip in the same left-to-right order as the
		// buttons below it: fill 1, fill 2, border, line, background, text. For example, the
		// border swatch covers x 100 to 149.
		g.setColor(theme.fill.color1);
		g.fillRect(0, 0, 50, 42);
		g.setColor(theme.fill.color2);
		g.fillRect(50, 0, 50, 42);
		g.setColor(theme.border.color);
		g.fillRect(100, 0, 50, 42);
		g.setColor(theme.lineColor);
		g.fillRect(150, 0, 50, 42);
		g.setColor(theme.background);
		g.fillRect(200, 0, 50, 42);
		g.setColor(theme.textColor);
		g.fillRect(250, 0, 50, 42);
		g.setColor(Color.BLACK);
		// The outline uses width-1 and height-1, so its right and bottom edges land on the last
		// pixel column and row instead of outside the image.
		g.drawRect(0, 0, 299, 41);
		g.dispose();
		preview.setImage(img);
		
		// The 48x48 fill is clipped to the 38x38 image, so the whole icon takes the colour. The
		// colorize glyph is then drawn over it at offset 11,11.
		BufferedImage icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.fill.color1);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		fillColor1Button.setIcon(new ImageIcon(icon));
		
		icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.fill.color2);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		fillColor2Button.setIcon(new ImageIcon(icon));
		
		icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.border.color);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		borderColorButton.setIcon(new ImageIcon(icon));
		
		icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.lineColor);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		lineColorButton.setIcon(new ImageIcon(icon));
		
		icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.background);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		backgroundColorButton.setIcon(new ImageIcon(icon));
		
		icon = new BufferedImage(38, 38, BufferedImage.TYPE_INT_ARGB);
		g = icon.createGraphics();
		g.setColor(theme.textColor);
		g.fillRect(0, 0, 48, 48);
		ImageUtils.getIcon("colorize.ico", app).paintIcon(null, g, 11, 11);
		g.dispose();
		textColorButton.setIcon(new ImageIcon(icon));
		
		// Each enum value selects the matching combo entry. A value matched by none of these
		// checks leaves the combo's previous selection in place.
		if(!ignoreForm) {
			if(theme.border.style==BorderStyle.Solid) borderStyle.setSelectedItem("Solid");
			if(theme.border.style==BorderStyle.Dashed) borderStyle.setSelectedItem("Dashed");
			if(theme.border.style==BorderStyle.Dotted) borderStyle.setSelectedItem("Dotted");
			
			if(theme.lineStyle==LineStyle.Straight) lineStyle.setSelectedItem("Straight");
			if(theme.lineStyle==LineStyle.Curved) lineStyle.setSelectedItem("Curved");
			if(theme.lineStyle==LineStyle.Arrow) lineStyle.setSelectedItem("Arrow");
			
			lineSize.setValue(theme.lineWidth);
			borderWidth.setValue(theme.border.width);
			
			// The fill type Image is shown under the label "Picture", and getTheme maps that label
			// back to the same type.
			if(theme.fill.type==FillType.Solid) fillStyle.setSelectedItem("Solid");
			if(theme.fill.type==FillType.Gradient) fillStyle.setSelectedItem("Gradient");
			if(theme.fill.type==FillType.Image) fillStyle.setSelectedItem("Picture");
			
			name.setText(theme.name);
		}
	}
	/**
	 * Builds a new Theme from the form controls plus the working copy's colours, font and images,
	 * without changing the working copy. Only the OK handler calls it.
	 */
	public Theme getTheme() {
		String name = this.name.getText();
		// Gradient is the fallback, so any selection other than "Solid" or "Picture" yields a
		// gradient fill. The fourth argument is always true here, whatever the working copy's fill
		// held.
		FillType fillType = FillType.Gradient;
		if(fillStyle.getSelectedItem().equals("Solid")) fillType = FillType.Solid;
		if(fillStyle.getSelectedItem().equals("Picture")) fillType = FillType.Image;
		BubbleFill fill = new BubbleFill(fillType, theme.fill.color1, theme.fill.color2, true);
		fill.image = theme.fill.image;
		// Solid is the fallback for the border style, and Straight for the line style below. The
		// strings compared must match the combo models exactly.
		BorderStyle borderStyle = BorderStyle.Solid;
		if(this.borderStyle.getSelectedItem().equals("Dotted")) borderStyle = BorderStyle.Dotted;
		if(this.borderStyle.getSelectedItem().equals("Dashed")) borderStyle = BorderStyle.Dashed;
		// The spinner value is cast from Object to int. This works because both spinner models are
		// built from Integer values.
		BubbleBorder border = new BubbleBorder(theme.border.color, (int) borderWidth.getValue(), borderStyle);
		LineStyle lineStyle = LineStyle.Straight;
		if(this.lineStyle.getSelectedItem().equals("Curved")) lineStyle = LineStyle.Curved;
		if(this.lineStyle.getSelectedItem().equals("Arrow")) lineStyle = LineStyle.Arrow;
		// The name is taken as typed, so an empty field gives an empty theme name.
		return new Theme(name, fill, border, theme.font, theme.textColor, theme.background, theme.backgroundImg, theme.lineColor, lineStyle, (int) lineSize.getValue());
	}
	/**
	 * Create the dialog.
	 */
	public ThemeDialog(final Main app) {
		this.app = app;
		// Gives the anonymous listeners a reference to the dialog, since "this" inside them means
		// the listener.
		ThemeDialog dialog = this;
		setTitle("Theme Editor");
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);
		setBounds(100, 100, 348, 414);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		{
			fillColor1Button = new JButton("");
			fillColor1Button.setToolTipText("Bubble fill colour 1");
			fillColor1Button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Colour, font and image edits go straight into the working theme, the copy
					// made by setTheme, unlike the form fields, which are only read by getTheme.
					ColorPicker p = new ColorPicker(app, theme.fill.color1);
					p.setVisible(true);
					// The picker's colour is read as soon as setVisible returns and replaces the
					// working colour. repaintPreview(true) then updates only the swatches and
					// icons.
					theme.fill.color1 = p.getColor();
					repaintPreview(true);
				}
			});
			fillColor1Button.setBounds(21, 64, 48, 48);
			contentPanel.add(fillColor1Button);
		}
		{
			preview = new ImageBox(null);
			preview.setBounds(19, 11, 300, 42);
			contentPanel.add(preview);
		}
		{
			fillColor2Button = new JButton("");
			fillColor2Button.setToolTipText("Bubble fill colour 2");
			fillColor2Button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The fill colour 2 picker follows the same pattern as fill colour 1, writing
					// theme.fill.color2.
					ColorPicker p = new ColorPicker(app, theme.fill.color2);
					p.setVisible(true);
					theme.fill.color2 = p.getColor();
					repaintPreview(true);
				}
			});
			fillColor2Button.setBounds(71, 64, 48, 48);
			contentPanel.add(fillColor2Button);
		}
		{
			borderColorButton = new JButton("");
			borderColorButton.setToolTipText("Bubble border colour");
			borderColorButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The border colour picker writes theme.border.color, which getTheme later
					// passes to the new BubbleBorder.
					ColorPicker p = new ColorPicker(app, theme.border.color);
					p.setVisible(true);
					theme.border.color = p.getColor();
					repaintPreview(true);
				}
			});
			borderColorButton.setBounds(121, 64, 48, 48);
			contentPanel.add(borderColorButton);
		}
		{
			lineColorButton = new JButton("");
			lineColorButton.setToolTipText("Connecting line colour");
			lineColorButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ColorPicker p = new ColorPicker(app, theme.lineColor);
					p.setVisible(true);
					theme.lineColor = p.getColor();
					repaintPreview(true);
				}
			});
			lineColorButton.setBounds(171, 64, 48, 48);
			contentPanel.add(lineColorButton);
		}
		{
			backgroundColorButton = new JButton("");
			backgroundColorButton.setToolTipText("Background colour");
			backgroundColorButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ColorPicker p = new ColorPicker(app, theme.background);
					p.setVisible(true);
					theme.background = p.getColor();
					repaintPreview(true);
				}
			});
			backgroundColorButton.setBounds(221, 64, 48, 48);
			contentPanel.add(backgroundColorButton);
		}
		{
			JButton btnSetFont = new JButton("Set Font");
			btnSetFont.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void actionPerformed(ActionEvent e) {
					// Font changes are not repainted because neither the preview strip nor the
					// icons show the font.
					JFontChooser fontchooser = new JFontChooser();
					fontchooser.setSelectedFont(theme.font);
					fontchooser.showDialog(dialog);
					theme.font = fontchooser.getSelectedFont();
				}
			});
			btnSetFont.setBounds(21, 123, 95, 23);
			contentPanel.add(btnSetFont);
		}
		{
			JButton btnSetFillImage = new JButton("Fill Image");
			btnSetFillImage.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = new JFileChooser();
					fc.setFileFilter(new FileNameExtensionFilter(
							"Image File (*.png, *.jpeg, *.jpg, *.gif)",
							"png", "jpeg", "jpg", "gif"));
					// The file is read only when the chooser was approved and returned a file.
					if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION
							&& fc.getSelectedFile() != null) {
						try {
							// ImageIO.read returns null rather than throwing when no installed
							// reader recognises the file. In that case fill.image becomes null
							// while the style still switches to Picture.
							theme.fill.image = ImageIO.read(fc.getSelectedFile());
							// Switching the combo makes getTheme save the fill as FillType.Image
							// without a separate choice by the user.
							fillStyle.setSelectedItem("Picture");
						} catch (IOException ex) {
							// On a read failure, fill.image and the fill style keep their previous
							// values.
							Alerts.alert("An error occured while importing the image!");
						}
					}
				}
			});
			btnSetFillImage.setBounds(117, 123, 95, 23);
			contentPanel.add(btnSetFillImage);
		}
		{
			JButton btnSetBackgroundImage = new JButton("Canvas Image");
			btnSetBackgroundImage.addActionListener(new ActionListener() {
				@SuppressWarnings("synthetic-access")
				@Override
				public void actionPerformed(ActionEvent e) {
					JFileChooser fc = new JFileChooser();
					fc.setFileFilter(new FileNameExtensionFilter(
							"Image File (*.png, *.jpeg, *.jpg, *.gif)",
							"png", "jpeg", "jpg", "gif"));
					if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION
							&& fc.getSelectedFile() != null) {
						try {
							// The canvas image is not drawn in the preview, so no repaint follows.
							// getTheme passes it through unchanged.
							theme.backgroundImg = ImageIO.read(fc.getSelectedFile());
						} catch (IOException ex) {
							Alerts.alert("An error occured while importing the image!");
						}
					}
				}
			});
			btnSetBackgroundImage.setBounds(214, 123, 105, 23);
			contentPanel.add(btnSetBackgroundImage);
		}
		{
			name = new JTextField();
			name.setBounds(89, 169, 243, 20);
			contentPanel.add(name);
			name.setColumns(10);
		}
		{
			JLabel lblThemeName = new JLabel("Theme Name:");
			lblThemeName.setBounds(10, 172, 66, 14);
			contentPanel.add(lblThemeName);
		}
		{
			// The entries must match the strings compared in repaintPreview and getTheme.
			lineStyle = new JComboBox<String>();
			lineStyle.setModel(new DefaultComboBoxModel<String>(new String[] { "Straight", "Curved", "Arrow" }));
			lineStyle.setBounds(89, 321, 243, 23);
			contentPanel.add(lineStyle);
		}
		{
			JLabel lblLineStyle = new JLabel("Line Style:");
			lblLineStyle.setBounds(10, 324, 86, 14);
			contentPanel.add(lblLineStyle);
		}
		{
			JLabel lblLineSize = new JLabel("Line Size:");
			lblLineSize.setBounds(10, 293, 86, 14);
			contentPanel.add(lblLineSize);
		}
		{
			lineSize = new JSpinner();
			// The line width ranges from 0 to 20 in steps of 1 and starts at 3, until
			// repaintPreview(false) sets it from the theme.
			lineSize.setModel(new SpinnerNumberModel(3, 0, 20, 1));
			lineSize.setBounds(89, 290, 243, 23);
			contentPanel.add(lineSize);
		}
		{
			fillStyle = new JComboBox<String>();
			fillStyle.setModel(new DefaultComboBoxModel<String>(new String[] {
					"Solid", "Gradient", "Picture" }));
			fillStyle.setBounds(89, 200, 243, 23);
			contentPanel.add(fillStyle);
		}
		{
			JLabel lblFillStyle = new JLabel("Fill Style:");
			lblFillStyle.setBounds(10, 203, 86, 14);
			contentPanel.add(lblFillStyle);
		}
		{
			borderStyle = new JComboBox<String>();
			borderStyle.setModel(new DefaultComboBoxModel<String>(new String[] {
					"Solid", "Dashed", "Dotted" }));
			borderStyle.setBounds(89, 228, 243, 23);
			contentPanel.add(borderStyle);
		}
		{
			JLabel lblBorderStyle = new JLabel("Border Style:");
			lblBorderStyle.setBounds(10, 231, 86, 14);
			contentPanel.add(lblBorderStyle);
		}
		{
			borderWidth = new JSpinner();
			// The border width has a maximum of 20 but a null minimum, so the spinner sets no
			// lower bound on it.
			borderWidth.setModel(new SpinnerNumberModel(new Integer(3), null,
					new Integer(20), new Integer(1)));
			borderWidth.setBounds(89, 259, 243, 23);
			contentPanel.add(borderWidth);
		}
		{
			JLabel lblBorderWidth = new JLabel("Border Width:");
			lblBorderWidth.setBounds(10, 262, 86, 14);
			contentPanel.add(lblBorderWidth);
		}
		
		// The text colour button is built outside a brace block but wires up the same way as the
		// other colour buttons.
		textColorButton = new JButton("");
		textColorButton.setToolTipText("Bubble text colour");
		textColorButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ColorPicker p = new ColorPicker(app, theme.textColor);
				p.setVisible(true);
				theme.textColor = p.getColor();
				repaintPreview(true);
			}
		});
		textColorButton.setBounds(271, 64, 48, 48);
		contentPanel.add(textColorButton);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The theme is assembled before anything is deleted. The old file is then
						// removed so that a theme whose edited values give a new hash does not
						// stay on disk under the old one. The return value of delete is ignored.
						Theme theme = getTheme();
						if(themeFile != null) themeFile.delete();
						// After saving, the themes are reloaded and the menu is rebuilt, so the
						// menu lists the saved theme.
						app.themeManager.saveTheme(theme);
						app.themeManager.loadThemes();
						app.createThemesMenu();
						dialog.dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter anywhere in the dialog triggers OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Cancel drops the working copy and writes nothing, so the saved file and
						// the caller's theme stay as they were.
						dialog.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// The default theme has a light-to-dark blue gradient fill, a solid border of width 3,
		// black text and lines on a white background, and no canvas image. Because themeFile is
		// still null, OK simply adds it as a new theme.
		this.theme = new Theme("New Theme", new BubbleFill(FillType.Gradient, new Color(120, 183, 255), new Color(59, 117, 252), true), new BubbleBorder(new Color(14, 55, 149), 3, BorderStyle.Solid), getDefaultFont(), Color.BLACK, Color.WHITE, null,Color.BLACK, LineStyle.Straight, 3);
		// Passing false loads these defaults into the form as well as the swatches.
		repaintPreview(false);
	}
}
