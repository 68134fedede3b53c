package mivaza.activation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import mivaza.Main;
import mivaza.settings.Settings;
import mivaza.utils.Alerts;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * The activation state of this copy. A copy is activated while the licence server accepts the
 * licence key stored by an earlier activation; otherwise a trial may be started, in which saving,
 * printing and exporting are refused.
 */
public class Activation {

	/**
	 * The licence server, on the program's own site. It answers "accepted" or "refused".
	 */
	private static final String LICENCE_SERVER = "http://bubblechart.example/licence?key=";

	private static File getKeyFile() {
		return new File(Settings.getSettingsDir() + "/licence.key");
	}

	private static File getTrialFile() {
		return new File(Settings.getSettingsDir() + "/trial");
	}

	/**
	 * True only when a key was stored and the licence server accepts it now.
	 */
	public static boolean isActivated() {
		if (!getKeyFile().exists()) {
			return false;
		}
		try {
			return isAccepted(FileUtils.readFileToString(getKeyFile(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Asks the licence server about the key and stores it when it is accepted.
	 * 
	 * @throws IOException when the licence server cannot be reached
	 */
	public static boolean activate(String key) throws IOException {
		if (!isAccepted(key)) {
			return false;
		}
		FileUtils.writeStringToFile(getKeyFile(), key, StandardCharsets.UTF_8);
		return true;
	}

	private static boolean isAccepted(String key) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(LICENCE_SERVER
				+ URLEncoder.encode(key, "UTF-8")).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		try (InputStream in = connection.getInputStream()) {
			return IOUtils.toString(in, StandardCharsets.UTF_8).trim().equals("accepted");
		}
	}

	/**
	 * Records that a trial was started on this machine.
	 */
	public static void startTrial() throws IOException {
		FileUtils.touch(getTrialFile());
	}

	public static boolean isTrial() {
		return getTrialFile().exists();
	}

	public static void informTrial(Main app) {
		Alerts.alert("This is a trial of Open Mind. Saving, printing and exporting need an activated copy.");
	}

	public static void warnTrial(Main app) {
		Alerts.alert("This needs an activated copy of Open Mind, which the trial is not.");
	}
}
