/*
 * Help-menu actions that both do nothing without Desktop support and send IO failures to
 * ErrorReporting. openHelpFile copies the bundled documentation PDF resource into a temporary file
 * and opens it with the desktop's default viewer. visitWebsite opens the project site in the
 * browser.
 */
package mivaza.event;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import mivaza.ErrorReporting;
import mivaza.Main;

public class HelpMenuListener
{
	public static void openHelpFile(Main app)
	{
		if (Desktop.isDesktopSupported())
		{
			try (InputStream jarPdf = app.getClass().getClassLoader().getResourceAsStream("other/documentation.pdf"))
			{
				// The resource may sit inside the jar, so it is copied to a real file on disk for
				// the viewer, and the file is removed when the JVM exits.
				File pdfTemp = File.createTempFile("OMdocumentation", ".pdf");
				pdfTemp.deleteOnExit();

				try (FileOutputStream fos = new FileOutputStream(pdfTemp))
				{
					while (jarPdf.available() > 0)
					{
						fos.write(jarPdf.read());
					}
				}

				Desktop.getDesktop().open(pdfTemp);
			}
			catch (IOException e)
			{
				ErrorReporting.throwError(e);
			}
		}

	}

	public static void visitWebsite(Main app)
	{
		// Does nothing where the platform offers no Desktop support, as openHelpFile.
		if (!Desktop.isDesktopSupported())
			return;

		try
		{
			Desktop.getDesktop().browse(new URI("http://bubblechart.example"));
		}
		catch (IOException e)
		{
			ErrorReporting.throwError(e);
		}
		catch (URISyntaxException e)
		{
			ErrorReporting.throwError(e);
		}
	}
}
