package mivaza;

import java.io.PrintWriter;
import java.io.StringWriter;

import mivaza.dialogs.ErrorDialog;

/**
 * Reports an error to the user with a dialog whose report can be saved, then lets the caller
 * carry on.
 */
public class ErrorReporting {

	public static void throwError(Throwable e) {
		e.printStackTrace();
		ErrorDialog dialog = new ErrorDialog(new ErrorReport(e));
		dialog.setVisible(true);
	}

	/**
	 * The text of a report: the exception with its stack trace, the Java version and the
	 * operating system.
	 */
	public static class ErrorReport {

		private final String report;

		public ErrorReport(Throwable e) {
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			report = trace + "\nJava version: " + System.getProperty("java.version")
					+ "\nOperating system: " + System.getProperty("os.name") + " "
					+ System.getProperty("os.version") + " (" + System.getProperty("os.arch") + ")";
		}

		public String getReport() {
			return report;
		}
	}
}
