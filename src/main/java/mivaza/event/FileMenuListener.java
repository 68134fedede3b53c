package mivaza.event;

import java.awt.Color;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.awt.print.Printable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.api.Bubble;
import mivaza.api.Document;
import mivaza.api.EncryptedSaving;
import mivaza.api.Export;
import mivaza.api.Saver;
import mivaza.dialogs.PasswordDialog;
import mivaza.utils.Alerts;
import mivaza.utils.DocumentPrinter;
import mivaza.utils.OpenFileFilter;

/**
 * Static handlers for the File menu. The chosen extension picks the format: "opm" is written as
 * plain data, and any other extension goes through EncryptedSaving with app.password.
 */
public class FileMenuListener
{
	/***************************************************************************
	 * The new doc function
	 */
	public static void newDoc(Main app)
	{
		// The document is cleared only after the user confirms.
		if (Alerts.ask("Are you sure you want to create a new document?", "New Document"))
		{
			// clear the document
			app.manager.bubbles.clear();
			// Ids are reset before cloning, so the default bubble takes its id from a fresh
			// sequence.
			app.manager.resetID();
			app.manager.deselect();
			app.filename = "";
			app.password = "";
			app.setTitle("Open Mind");

			// create default bubble
			Bubble defaultBubble = app.document.defaultBubble.clone(app.manager.getNextID(), app);
			// Centres the bubble on the canvas. For example, a canvas 800 wide and a bubble 200
			// wide give x = 300.
			defaultBubble.location.x = app.canvas.getWidth() / 2 - defaultBubble.size.width / 2;
			defaultBubble.location.y = app.canvas.getHeight() / 2 - defaultBubble.size.height / 2;
			defaultBubble.textFont = new Font("Arial", Font.BOLD, 14);
			app.manager.add(defaultBubble);

			// create new document and repaint
			app.document = new Document(Color.WHITE, Document.LineStyle.Straight, Color.BLACK, 3, app.document.defaultBubble.clone(app.manager.getNextID(), app), app);
			app.canvas.repaint();
		}
	}

	/***************************************************************************
	 * The save function
	 */
	public static void save(Main app)
	{
		// With no filename, saveAs asks for one. If the user cancels, the name stays empty and the
		// check below writes nothing.
		if (app.filename == null || app.filename.equals(""))
			saveAs(app);

		try
		{
			if (app.filename != null && !app.filename.equals(""))
			{
				// For example, "map.opm" gives "opm". A name with no dot, or a dot only at index
				// 0, gives an empty extension and takes the encrypted branch.
				String ext = "";
				int dot = app.filename.lastIndexOf('.');
				if (dot > 0)
					ext = app.filename.substring(dot + 1);

				if (ext.equalsIgnoreCase("opm"))
				{
					DataOutputStream out = new DataOutputStream(new FileOutputStream(app.filename));

					writeOPM(out, app);

					try
					{
						out.flush();
						out.close();
					} catch (IOException e) { ErrorReporting.throwError(e); }
				}
				else
				{
					EncryptedSaving.save(new File(app.filename), app.password, app);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			ErrorReporting.throwError(e);
		}
	}

	/***************************************************************************
	 * Writes what a .opm file holds, for save and for EncryptedSaving
	 */
	public static void writeOPM(DataOutputStream out, Main app)
	{
		try
		{
			// File layout is an int version, then the header, then each bubble in
			// manager order. openFileRoutine reads the file back in this same order.
			out.writeInt(1); // version number
		} catch (IOException e1) { ErrorReporting.throwError(e1); }

		Saver.saveHeader(app.document, out, app);
		if (app.manager.bubbles.size() > 0)
			for (Bubble bubble : app.manager.bubbles)
				Saver.saveBubble(bubble, out, app);
	}

	/***************************************************************************
	 * The save as function
	 */
	public static void saveAs(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		// Only OpenFileFilter instances are offered, which keeps the cast below valid.
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(new OpenFileFilter("eopm", "Encrypted Open Mind File (*.eopm)"));
		fileChooser.setFileFilter(new OpenFileFilter("opm", "Open Mind File (*.opm)"));

		if (fileChooser.showSaveDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String file_name = fileChooser.getSelectedFile().getAbsolutePath();
				OpenFileFilter selected = (OpenFileFilter) fileChooser.getFileFilter();

				// Appends the extension when it is missing: "notes" becomes "notes.opm". The check
				// is case-sensitive, so "notes.OPM" becomes "notes.OPM.opm".
				if (!file_name.endsWith("." + selected.getExtension()))
					file_name += "." + selected.getExtension();

				app.filename = file_name;
				app.setTitle("Open Mind - " + new File(file_name).getName());

				String ext = "";
				int dot = app.filename.lastIndexOf('.');
				if (dot > 0)
					ext = app.filename.substring(dot + 1);

				if (ext.equalsIgnoreCase("eopm")) // prompts the user for a password if an eopm file
				{
					PasswordDialog d = new PasswordDialog("Enter a password:", app);
					d.setVisible(true);

					// Cancelling the dialog keeps the previous password.
					if (d.result != null)
						app.password = d.result;

				}

				// once that is done, call the save function
				save(app);
			}
	}

	/***************************************************************************
	 * The open function
	 */
	public static void open(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		// One filter accepts both formats.
		FileFilter ff = new OpenFileFilter(new String[]
		{ "opm", "eopm" }, "Open Mind File (*.opm, *.eopm)");

		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(ff);
		fileChooser.setFileFilter(ff);

		if (fileChooser.showOpenDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
				openFileRoutine(app, fileChooser.getSelectedFile());
	}

	/***************************************************************************
	 * The export image function
	 */
	public static void exportImage(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new OpenFileFilter("png", "PNG (*.png)"));
		fileChooser.addChoosableFileFilter(new OpenFileFilter("jpg", "JPEG (*.jpg)"));
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (fileChooser.showSaveDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String file_name = fileChooser.getSelectedFile().getAbsolutePath();
				OpenFileFilter selected = (OpenFileFilter) fileChooser.getFileFilter();

				if (!file_name.endsWith("." + selected.getExtension()))
					file_name += "." + selected.getExtension();

				File file = new File(file_name);
				try
				{
					// The extension ("png" or "jpg") doubles as the ImageIO format name.
					ImageIO.write(Export.getExport(app.manager, app.document), selected.getExtension(), file);
					Alerts.alert("Document has been exported as an Image");
				}
				catch (IOException e)
				{
					ErrorReporting.throwError(e);
				}
			}
	}

	/**
	 * Opens the given file as the current document, starting ids at 1
	 * 
	 * @param app
	 * @param file
	 */
	public static void openFileRoutine(Main app, File file)
	{
		openFileRoutine(app, file, 1, false);
	}

	/***************************************************************************
	 * The open routine function. Offsets bubble ids by offsetID and, when
	 * ignoreDoc is set, merges into the current document.
	 */
	public static void openFileRoutine(Main app, File file, int offsetID, boolean ignoreDoc)
	{
		String ext = "";
		int dot = file.getAbsolutePath().lastIndexOf('.');
		if (dot > 0)
			ext = file.getAbsolutePath().substring(dot + 1);

		if (ext.equalsIgnoreCase("opm"))
		{
			try (DataInputStream is = new DataInputStream(new FileInputStream(file)))
			{
				// When not merging, the manager is emptied and the filename and title change
				// before reading begins, so they change even if reading then fails.
				if (!ignoreDoc) // if not merging, then clear everything out and set the document
				{
					app.manager.reset();
					app.filename = file.getAbsolutePath();
					app.setTitle("Open Mind - " + file.getName());
				}

				is.readInt(); // version number, not yet used
				Document doc = Saver.getHeader(is, app);

				if (!ignoreDoc && doc != null) // set the document if not merging and it was read
				{
					app.document = doc;
				}

				if (!ignoreDoc) // set password if not merging
				{
					app.password = ""; // reset password
				}


				Bubble bubble; // create the bubble....

				// currentID ends as the largest id seen after offsetting. It stays at offsetID
				// when the file holds no bubbles.
				int maxID = offsetID;
				
				// getBubble returns null once the bubbles are exhausted.
				while ((bubble = Saver.getBubble(is, app)) != null)
				{
					bubble.offset(offsetID);
					if (maxID < bubble.id)
						maxID = bubble.id;

					app.manager.add(bubble); // and add it to the manager
				}

				app.manager.currentID = maxID;

				app.canvas.repaint(); // repaint the drawing canvas
			}
			catch (FileNotFoundException e)
			{
				ErrorReporting.throwError(e);
			}
			catch (IOException e)
			{
				ErrorReporting.throwError(e);
			}
		}
		else
		// encrypted eopm format
		{
			// Any extension other than "opm" is treated as encrypted. The password typed goes to
			// EncryptedSaving, which sets the filename, title and password once the file has
			// opened. A cancelled dialog leaves the result null and opens nothing.
			PasswordDialog d = new PasswordDialog("Enter the document password:", app);
			d.result = null;
			d.setVisible(true);
			String password = d.result;

			if (password != null)
				EncryptedSaving.open(file, password, app);
		}
	}

	/***************************************************************************
	 * The pdf export function
	 */
	public static void exportPDF(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new OpenFileFilter("pdf", "PDF Document (*.pdf)"));
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (fileChooser.showSaveDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String file_name = fileChooser.getSelectedFile().getAbsolutePath();
				OpenFileFilter selected = (OpenFileFilter) fileChooser.getFileFilter();

				if (!file_name.endsWith("." + selected.getExtension()))
					file_name += "." + selected.getExtension();

				File file = new File(file_name);
				Export.exportAsPDF(app.manager, app.document, file);
			}
	}

	/***************************************************************************
	 * The Powerpoint Export function
	 */
	public static void exportPPT(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new OpenFileFilter("pptx", "Powerpoint File (*.pptx)"));
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (fileChooser.showSaveDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String file_name = fileChooser.getSelectedFile().getAbsolutePath();
				OpenFileFilter selected = (OpenFileFilter) fileChooser.getFileFilter();

				if (!file_name.endsWith("." + selected.getExtension()))
					file_name += "." + selected.getExtension();

				File file = new File(file_name);
				Export.exportAsPowerpoint(app.manager, app.document, file, false);
			}
	}

	/***************************************************************************
	 * Append to powerpoint
	 */
	public static void appendPPT(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new OpenFileFilter("pptx", "Powerpoint File (*.pptx)"));
		fileChooser.setAcceptAllFileFilterUsed(false);

		// Uses an open dialog and leaves the chosen name unchanged, since the slides are appended
		// to an existing file.
		if (fileChooser.showOpenDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				Export.exportAsPowerpoint(app.manager, app.document, fileChooser.getSelectedFile(), true);
			}
	}

	public static void exportWord(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileFilter(new OpenFileFilter("docx", "MS Word File (*.docx)"));
		fileChooser.setAcceptAllFileFilterUsed(false);

		if (fileChooser.showSaveDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String file_name = fileChooser.getSelectedFile().getAbsolutePath();
				OpenFileFilter selected = (OpenFileFilter) fileChooser.getFileFilter();

				if (!file_name.endsWith("." + selected.getExtension()))
					file_name += "." + selected.getExtension();

				File file = new File(file_name);
				Export.exportAsWord(app.manager, app.document, file);
			}
	}

	/***************************************************************************
	 * The print function
	 */
	public static void print(Main app)
	{
		// Printing happens only if the user confirms the print dialog.
		PrinterJob job = PrinterJob.getPrinterJob();
		Printable iToPrint = new DocumentPrinter(app);
		job.setPrintable(iToPrint);

		boolean doPrint = job.printDialog();

		if (doPrint)
			try
			{
				job.print();
			}
			catch (PrinterException e)
			{
				ErrorReporting.throwError(e);
			}
	}

	/***************************************************************************
	 * The import function. Merges the bubbles of another file into the
	 * current document.
	 */
	public static void importOPM(Main app)
	{
		JFileChooser fileChooser = new JFileChooser();
		FileFilter ff = new OpenFileFilter(new String[]
		{ "opm", "eopm" }, "Open Mind File (*.opm, *.eopm)");
		fileChooser.setAcceptAllFileFilterUsed(false);
		fileChooser.addChoosableFileFilter(ff);
		fileChooser.setFileFilter(ff);

		if (fileChooser.showOpenDialog(app) == JFileChooser.APPROVE_OPTION)
			if (fileChooser.getSelectedFile() != null)
			{
				String ext = "";
				int dot = fileChooser.getSelectedFile().getAbsolutePath().lastIndexOf('.');
				if (dot > 0)
					ext = fileChooser.getSelectedFile().getAbsolutePath().substring(dot + 1);

				if (ext.equalsIgnoreCase("opm"))
				{
					  // call open routine, with merge set to true
					openFileRoutine(app, fileChooser.getSelectedFile(), app.manager.currentID, true);
				}
				else
				{
					PasswordDialog d = new PasswordDialog("Enter the document password:", app);
					d.result = null; // stays null when the dialog is cancelled
					d.setVisible(true);
					String password = d.result;

					// Nothing is imported when the dialog is cancelled.
					if (password == null)
						return;

					File unencrypted = EncryptedSaving.getUnencrypted(fileChooser.getSelectedFile(), password, app);

					// Nothing is imported when no decrypted file is returned.
					if (unencrypted == null)
						return;

					try (DataInputStream is = new DataInputStream(new FileInputStream(unencrypted)))
					{
						is.readInt(); // version number, not yet used
						// The header is read only to advance the stream to the bubbles.
						Saver.getHeader(is, app); // header is skipped when importing
						Bubble bubble; // create the bubble....
						int offsetID = app.manager.currentID; // ids are offset as in openFileRoutine

						while ((bubble = Saver.getBubble(is, app)) != null) // and loop through all the bubbles and adds them to the manager
						{
							bubble.offset(offsetID);
							app.manager.currentID = Math.max(app.manager.currentID, bubble.id);
							app.manager.add(bubble); // and add it to the manager
						}

						app.canvas.repaint(); // repaint the drawing canvas
					}
					catch (FileNotFoundException e)
					{
						ErrorReporting.throwError(e);
					}
					catch (IOException e)
					{
						ErrorReporting.throwError(e);
					}
				}
			}
	}
}
