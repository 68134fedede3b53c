/*
 * Modal prompt that shows a message beside an image and a masked text field, and stores the typed
 * text in result when OK is pressed. Because the dialog is modal, a caller that shows it is
 * blocked until it closes and can then read result. Cancel or closing the window leaves result as
 * the empty string.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

import mivaza.Main;
import mivaza.utils.ImageUtils;

public class PasswordDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private final JPasswordField passwordField;
	/**
	 * Stays empty unless OK is pressed, so an empty value does not tell Cancel apart from an OK
	 * with nothing typed.
	 */
	public String result = "";
	
	public PasswordDialog(String message, Main app) {
		setTitle("Password");
		final PasswordDialog dialog = this;
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);
		
		setBounds(100, 100, 339, 126);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getPassword returns the characters as an array, which is copied here into a
				// String.
				result = new String(passwordField.getPassword());
				dialog.dispose();
			}
		});
		okButton.setBounds(248, 60, 75, 23);
		contentPanel.add(okButton);
		okButton.setActionCommand("OK");
		getRootPane().setDefaultButton(okButton);
		
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				dialog.dispose();
			}
		});
		cancelButton.setBounds(163, 60, 75, 23);
		contentPanel.add(cancelButton);
		cancelButton.setActionCommand("Cancel");
		
		passwordField = new JPasswordField();
		passwordField.setBounds(52, 29, 271, 20);
		contentPanel.add(passwordField);
		
		JLabel label = new JLabel(message);
		label.setFont(new Font("Tahoma", Font.BOLD, 11));
		label.setBounds(52, 11, 252, 14);
		contentPanel.add(label);
		
		ImageBox panel = new ImageBox(ImageUtils.getImage("document-encrypt-2.ico", app));
		panel.setBounds(10, 11, 32, 32);
		contentPanel.add(panel);
	}
}
