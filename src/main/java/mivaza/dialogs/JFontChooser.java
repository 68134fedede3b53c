package mivaza.dialogs;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;

import javax.swing.SwingUtilities;

import org.drjekyll.fontchooser.FontDialog;

/**
 * Asks the user for a font in a modal dialog. Cancel keeps the font that was set.
 */
public class JFontChooser {

	private Font font;

	public void setSelectedFont(Font font) {
		this.font = font;
	}

	public Font getSelectedFont() {
		return font;
	}

	public void showDialog(Component parent) {
		Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		FontDialog dialog = new FontDialog(owner, "Select Font", Dialog.ModalityType.APPLICATION_MODAL);
		if (font != null) {
			dialog.setSelectedFont(font);
		}
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		if (!dialog.isCancelSelected()) {
			font = dialog.getSelectedFont();
		}
		dialog.dispose();
	}
}
