package mivaza.activation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.utils.Alerts;

/**
 * Asks for a licence key, or starts a trial. Closing the dialog does neither, and the program
 * then exits.
 */
public class ActivationDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public ActivationDialog(Main app) {
		super(app, "Activate Open Mind", true);
		final ActivationDialog dialog = this;
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 380, 150);
		JPanel contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(null);
		setContentPane(contentPanel);

		JLabel label = new JLabel("Enter your licence key, or try Open Mind first:");
		label.setBounds(10, 11, 354, 14);
		contentPanel.add(label);

		final JTextField key = new JTextField();
		key.setBounds(10, 34, 354, 22);
		contentPanel.add(key);

		JButton activate = new JButton("Activate");
		activate.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					if (Activation.activate(key.getText().trim())) {
						dialog.dispose();
					} else {
						Alerts.error("This licence key was refused.");
					}
				} catch (IOException ex) {
					Alerts.error("The licence server could not be reached. Check your connection and try again.");
				}
			}
		});
		activate.setBounds(254, 77, 110, 23);
		contentPanel.add(activate);
		getRootPane().setDefaultButton(activate);

		JButton trial = new JButton("Start trial");
		trial.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					Activation.startTrial();
				} catch (IOException ex) {
					ErrorReporting.throwError(ex);
				}
				dialog.dispose();
			}
		});
		trial.setBounds(134, 77, 110, 23);
		contentPanel.add(trial);
	}
}
