package mivaza;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import mivaza.event.HelpMenuListener;
import mivaza.utils.Alerts;

import org.apache.commons.io.IOUtils;

/**
 * Looks for a newer version of Open Mind on the download server, without holding up the window.
 */
public class Updates {

	private static final String VERSION_URL = "http://downloads.example/version.txt";

	private final Main app;

	public Updates(Main app) {
		this.app = app;
	}

	/**
	 * The silent check at start: only a newer version is reported.
	 */
	public void checkUpdates() {
		checkUpdates(false);
	}

	/**
	 * When asked by the user, the check also says when the program is up to date or the server
	 * cannot be reached.
	 */
	public void checkUpdates(final boolean asked) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String latest = null;
				try {
					URLConnection connection = new URL(VERSION_URL).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					try (InputStream in = connection.getInputStream()) {
						latest = IOUtils.toString(in, StandardCharsets.UTF_8).trim();
					}
				} catch (IOException e) {
					// Reported below as a server that cannot be reached.
				}
				final String found = latest;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						report(found, asked);
					}
				});
			}
		}).start();
	}

	private void report(String latest, boolean asked) {
		if (latest == null || !latest.matches("\\d+(\\.\\d+)*")) {
			if (asked) {
				Alerts.error("The update server could not be reached. Check your connection and try again.");
			}
		} else if (isNewer(latest, app.om_version)) {
			if (Alerts.ask("Open Mind " + latest + " is available. Would you like to visit the website to get it?",
					"Update available")) {
				HelpMenuListener.visitWebsite(app);
			}
		} else if (asked) {
			Alerts.alert("Open Mind is up to date.");
		}
	}

	/**
	 * Compares dotted version numbers part by part, so 3.10.0 is newer than 3.9.2.
	 */
	static boolean isNewer(String latest, String current) {
		String[] l = latest.split("\\.");
		String[] c = current.split("\\.");
		for (int i = 0; i < Math.max(l.length, c.length); i++) {
			int lp = i < l.length ? Integer.parseInt(l[i]) : 0;
			int cp = i < c.length ? Integer.parseInt(c[i]) : 0;
			if (lp != cp) {
				return lp > cp;
			}
		}
		return false;
	}
}
