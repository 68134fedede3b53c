package mivaza.dialogs;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileSystemView;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.utils.ImageUtils;
import mivaza.utils.Utils;

import org.apache.commons.io.FileUtils;

public class BubblePopupMenu extends JPopupMenu implements ActionListener {

	private static final long serialVersionUID = 1L;
	private final Main app;
	private final Bubble b;
	public BubblePopupMenu (Main app, Bubble b) {
		super();
		this.b = b;
		this.app = app;
		// This overload loads the named icon resource through ImageUtils.getIcon.
		this.add(createMenu("Duplicate", "comments-add.ico", "DUPLICATE"));
		this.add(createMenu("Delete", "comment-delete.ico", "DELETE"));
		this.add(createMenu("Set as default", "bookmark.ico", "DEFAULT"));
		this.add(createMenu("Attach new bubble", "insert-comments.ico", "ATTACHNEW"));
		this.addSeparator();
		this.add(createMenu("Attach to bubble", "format-add-node.ico", "ATTACH"));
		this.add(createMenu("Detach from bubble", "format-remove-node.ico", "DETACH"));
		this.addSeparator();
		this.add(createMenu("Copy", "edit-copy-7.ico", "COPY"));
		this.add(createMenu("Attach file", "insert-link-3.ico", "ATTACHFILE"));
		// Requires the extra array, its first slot and the stored name all to be non-null before
		// the attachment is read.
		if (b.extra != null && b.extra[0] != null && ((Object[]) b.extra[0])[0] != null) {
			Object[] data = (Object[]) b.extra[0];
			String file = (String) data[0];
			File tmp = null;
			// An embedded file gets an empty temp file with the name as suffix, so the system icon
			// matches its extension. The temp file is removed on exit. A linked file that is gone
			// has no icon.
			if (data[1] != null)
				try {
					tmp = File.createTempFile("tmp", file);
					tmp.deleteOnExit();
				} catch (IOException ex) {
					ErrorReporting.throwError(ex);
				}
			else
				tmp = new File(file);
			try {
				// Only an embedded file's temp file is made here; a linked file is never created
				// at its stored path.
				if (data[1] != null && tmp != null)
					tmp.createNewFile();
			} catch (IOException ex) {
				ErrorReporting.throwError(ex);
			}
			// For a linked file, the stored path is used as it is, so a file that has since been
			// removed shows no icon.
			Icon i = FileSystemView.getFileSystemView().getSystemIcon(tmp);
			this.add(createMenu("Open attached file", i, "OPENATTACHED"));
		}
		if (b.text.contains("www.") || b.text.contains("http://") || b.text.contains("https://"))
			this.add(createMenu("Open link", "link-go.ico", "LINK"));
	}
	/**
	 * Every item registers this menu as its listener, so all commands are routed through
	 * actionPerformed.
	 */
	private JMenuItem createMenu(String name, Icon icon, String cmd) {
		JMenuItem i = new JMenuItem(name);
		i.setIcon(icon);
		i.setActionCommand(cmd);
		i.addActionListener(this);
		return i;
	}
	private JMenuItem createMenu(String name, String icon, String cmd) {
		return createMenu(name, ImageUtils.getIcon(icon, app), cmd);
	}
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equalsIgnoreCase("DUPLICATE")) {
			// The local copy shadows the field, so this.b is the source and the clone gets the
			// manager's next ID.
			Bubble b = this.b.clone(app.manager.getNextID(), app);
			app.manager.add(b);
		}
		if (e.getActionCommand().equalsIgnoreCase("COPY")) {
			b.copyToClipboard();
		} else if (e.getActionCommand().equalsIgnoreCase("DELETE")) {
			// Removing the bubble also clears the selection, and the canvas is repainted so the
			// bubble disappears at once.
			app.manager.bubbles.remove(b);
			app.manager.deselect();
			app.canvas.repaint();
		} else if (e.getActionCommand().equalsIgnoreCase("DEFAULT")) {
			// The template is stored with ID 0 and no joins. Bubbles made from it get fresh IDs
			// from getNextID.
			app.document.defaultBubble = this.b.clone(0, app);
			app.document.defaultBubble.joined = new int[0];
		} else if (e.getActionCommand().equalsIgnoreCase("ATTACHNEW")) {
			// The new bubble is built from the document template and joined only to this bubble's
			// ID.
			Bubble b = app.document.defaultBubble.clone(app.manager.getNextID(), app);
			b.joined = new int[]{this.b.id};
			app.manager.add(b);
			app.manager.deselect();
		} else if (e.getActionCommand().equalsIgnoreCase("ATTACH")) {
			app.canvas.attachMode = true;
			app.canvas.attachBubble = this.b;
		} else if (e.getActionCommand().equalsIgnoreCase("DETACH")) {
			app.canvas.detachMode = true;
			app.canvas.attachBubble = this.b;
		} else if (e.getActionCommand().equalsIgnoreCase("ATTACHFILE")) {
			// AttachFile is modal, so setVisible blocks until the dialog closes and then writes
			// straight into this bubble.
			AttachFile dialog = new AttachFile(b);
			dialog.setVisible(true);
		} else if (e.getActionCommand().equalsIgnoreCase("OPENATTACHED")) {
			if (b.extra != null && b.extra[0] != null && ((Object[]) b.extra[0])[0] != null) {
				Object[] data = (Object[]) b.extra[0];
				String file = (String) data[0];
				if (data[1] != null)
					try {
						// Each open writes the embedded bytes to a new temp file with the stored
						// name as its suffix, so the system picks the application for its
						// extension. The file is deleted on exit.
						File tmp = File.createTempFile("tmp", file);
						tmp.deleteOnExit();
						FileUtils.writeByteArrayToFile(tmp, (byte[]) data[1]);
						Desktop.getDesktop().open(tmp);
					} catch (IOException ex) {
						ErrorReporting.throwError(ex);
					}
				else
					try {
						// A linked file is opened from its stored path. Desktop.open throws
						// IllegalArgumentException when that file no longer exists, and this is
						// reported like an IO error.
						Desktop.getDesktop().open(new File(file));
					} catch (IOException | IllegalArgumentException ex) {
						ErrorReporting.throwError(ex);
					}
			}
		} else if (e.getActionCommand().equalsIgnoreCase("LINK")) {
			// The constructor's link test is repeated before the text is parsed.
			if (b.text.contains("www.") || b.text.contains("http://") || b.text.contains("https://")) {
				String url = Utils.getLinkFromString(b.text);
				try {
					// The extracted text goes through URL and then URI, and each parsing or
					// browsing failure is reported separately.
					Desktop.getDesktop().browse(new URL(url).toURI());
				} catch (MalformedURLException e1) {
					ErrorReporting.throwError(e1);
				} catch (IOException e1) {
					ErrorReporting.throwError(e1);
				} catch (URISyntaxException e1) {
					ErrorReporting.throwError(e1);
				}
			}
		}
	}
}
