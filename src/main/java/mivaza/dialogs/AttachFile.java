/*
 * Picks one file for a bubble and stores it in b.extra[0] as a two-element array. When Embed is
 * checked, the array holds the file's name and its bytes; otherwise it holds the absolute path and
 * null. Browse fills the read-only path field, shows the file's system icon and enables Insert, so
 * Insert cannot run before a file has been chosen. BubblePopupMenu reads this same layout to show
 * and open the attachment.
 */
package mivaza.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

import mivaza.ErrorReporting;
import mivaza.api.Bubble;

import org.apache.commons.io.FileUtils;

public class AttachFile extends JDialog {

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private final JTextField filePath;

	public AttachFile(final Bubble b) {
		final AttachFile dialog = this;
		setTitle("Attach a File");
		setResizable(false);
		setModal(true);
		setAlwaysOnTop(true);
		setBounds(100, 100, 283, 137);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(null);
		
		filePath = new JTextField();
		// The path can come only from the chooser, which is why Insert stays disabled until Browse
		// succeeds.
		filePath.setEditable(false);
		filePath.setBounds(10, 11, 187, 20);
		contentPanel.add(filePath);
		filePath.setColumns(10);
		
		final ImageBox icon = new ImageBox(null);
		icon.setBounds(235, 38, 32, 32);
		contentPanel.add(icon);
		
		final JCheckBox embed = new JCheckBox("Embed file in mind map");
		embed.setBounds(10, 38, 219, 23);
		contentPanel.add(embed);
		final JButton okButton = new JButton("Insert");
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				okButton.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e) {
						if (embed.isSelected()) {
							File file = new File(filePath.getText());
							Object[] data = new Object[2];
							// Only the bare name is kept, not the directory. BubblePopupMenu uses
							// it as a temp-file suffix so that the extension survives.
							data[0] = file.getName();
							byte[] fileData = null;
							try {
								// The whole file is loaded into memory and stored with the bubble.
								fileData = FileUtils.readFileToByteArray(file);
							} catch (IOException ex) {
								// If reading fails, nothing is stored and the dialog stays open.
								ErrorReporting.throwError(ex);
								return;
							}
							data[1] = fileData;
							// Replaces any earlier attachment. The bubble's extra array must
							// already exist with at least one slot.
							b.extra[0] = data;
						} else {
							String file = filePath.getText();
							Object[] data = new Object[2];
							data[0] = file;
							// A null second element marks a linked file, which is opened from its
							// path later.
							data[1] = null;
							b.extra[0] = data;
						}
						dialog.dispose();
					}
				});
				// Insert starts disabled and is enabled only by a successful Browse.
				okButton.setEnabled(false);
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
		
		JButton btnBrowse = new JButton("Browse");
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser fc = new JFileChooser();
				fc.setAcceptAllFileFilterUsed(true);
				if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
					if (fc.getSelectedFile() != null) {
						Icon i = FileSystemView.getFileSystemView().getSystemIcon(fc.getSelectedFile());
						// The system icon is painted into a 32 by 32 image to match the 32 by 32
						// bounds of the ImageBox, so a larger icon is clipped.
						BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
						i.paintIcon(dialog, img.getGraphics(), 0, 0);
						icon.setImage(img);
						okButton.setEnabled(true);
						filePath.setText(fc.getSelectedFile().getAbsolutePath());
					}
				}
			}
		});
		btnBrowse.setBounds(200, 11, 67, 24);
		contentPanel.add(btnBrowse);
	}
}
