package mivaza.settings;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.utils.Utils;

import org.apache.commons.io.FileUtils;

/**
 * Settings manager.
 */
public class Settings {
	
	/**
	 * Stays null until the first get() runs load(); set() and save() work on the map that load()
	 * built.
	 */
	private static Map<String, Property> settings;
	/**
	 * Codes returned by getOS(); any unrecognised system is reported as UNIX.
	 */
	public static int WINDOWS = 0;
	public static int UNIX = 1;
	public static int MAC = 2;
	
	/**
	 * Define settings and their default values.
	 */
	private static void defineSettings(Main app) {
		Map<String, Object> defaults = new HashMap<String, Object>();
		
		// System
		defaults.put("settings-version", 2);
		
		// Dictionary
		defaults.put("spelling-language", "English (United States)");
		defaults.put("recent-searches", Utils.convertArrayToString(new String[] {" "}));
		
		// Color history
		Color[] colorHistory = new Color[9];
		// All nine history slots share one Color instance.
		Arrays.fill(colorHistory, new Color(254, 254, 254));
		defaults.put("color-history", colorHistory);
		
		// Copy missing to loaded settings
		copyDefaults(defaults, app);
	}
	
	/**
	 * Copy missing default values.
	 */
	private static void copyDefaults(Map<String, Object> defaults, Main app) {
		boolean resave = false;
		
		// Check for each default value
		Iterator<String> iterator = defaults.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// Only missing keys are added, so values already loaded from disk win over defaults.
			if (!settings.containsKey(key)) {
				settings.put(key, new Property(defaults.get(key)));
				resave = true;
			}
		}
		
		// Resave if out of date
		if (resave) save(app);
	}
	
	/**
	 * Get a value.
	 */
	public static Property get(String name, Main app) {
		// Loading happens lazily on the first lookup.
		if (settings == null) load(app);
		
		if (settings.containsKey(name)) {
			return settings.get(name);
		} else {
			// Unknown names give null, not a default.
			return null;
		}
	}
	
	/**
	 * Set a value.
	 */
	public static void set(String name, Object value, Main app) {
		// Every set rewrites the whole settings file.
		settings.remove(name);
		settings.put(name, new Property(value));
		save(app);
	}
	
	/**
	 * Load settings.
	 */
	private static void load(Main app) {
		settings = new HashMap<String, Property>();
		
		// Create the settings directory
		if (!(new File(getSettingsDir() + "/")).exists()) {
			new File(getSettingsDir() + "/").mkdirs();
		}
	
		// Check to see if the settings file exists
		if (!(new File(getSettingsDir() + "/settings.db")).exists()) {
			// With no settings.db, convertLegacy (or defineSettings inside it) ends in save(),
			// which creates the file opened next.
			convertLegacy(app);
		}
		
		// Open up settings file for reading
		try (DataInputStream is = new DataInputStream(new FileInputStream(getSettingsDir() + "/settings.db"))) {
			
			// Load each object: key and value
			while (is.available() > 0) {
				String key = (String) SavingUtils.loadObject(is, app);
				Property property = new Property(SavingUtils.loadObject(is, app));
				
				// Save to the settings map
				settings.put(key, property);
			}
		} catch (FileNotFoundException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
		
		// Update default settings
		defineSettings(app);
	}
	
	/**
	 * Save settings.
	 */
	private static void save(Main app) {
		try {
			// Create the database
			DataOutputStream os = new DataOutputStream(new FileOutputStream(getSettingsDir() + "/settings.db"));

			// Loop through all the settings
			for (String key : settings.keySet()) {
				// Save
				SavingUtils.saveObject(key, os, app);
				// Key then value, the same order load() reads them.
				SavingUtils.saveObject(settings.get(key).getRaw(), os, app);
			}
			
			// Close stream
			os.close();
			
		} catch (FileNotFoundException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
	}
	
	/**
	 * Convert and remove the legacy settings format.
	 */
	private static void convertLegacy(Main app) {
		// Check if already no old file
		if (!(new File(getSettingsDir() + "/settings.settings")).exists()) {
			// No legacy file: defineSettings fills defaults into the empty map and saves it.
			defineSettings(app);
			return;
		}
		
		// Initialize
		settings = new HashMap<String, Property>();
		
		// Load
		try {
			DataInputStream is = new DataInputStream(new FileInputStream(getSettingsDir() + "/settings.settings"));
			
			// Read data
			while (is.available() > 0) {
				// Legacy records are two UTF strings each; a later record overwrites an earlier
				// one.
				settings.put("spelling-language", new Property(is.readUTF()));
				// The pipes are escaped because split takes a regex; "a||b" becomes ["a", "b"].
				settings.put("recent-searches", new Property(is.readUTF().split("\\|\\|")));
			}
			
			// Close file
			is.close();
			
		} catch (FileNotFoundException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
		
		// Delete old file
		File f = new File(getSettingsDir() + "/settings.settings");
		// Removed after reading so conversion happens only once.
		f.delete();
		
		// Save to new
		save(app);
	}
	
	/**
	 * Get the directory where settings should go.
	 * 
	 * @return the path to the settings directory
	 */
	public static String getSettingsDir() {
		String OS = (System.getProperty("os.name")).toUpperCase();
		// Case-insensitive substring match on os.name; getOS() uses the same tests and must stay
		// in step.
		if (OS.contains("WIN")) {
			// Windows
			return System.getenv("APPDATA") + "/.mivaza";
		} else if (OS.contains("MAC")) {
			// Mac
			return System.getProperty("user.home") + "/Library/Application/.mivaza";
		} else if (OS.contains("NUX")) {
			// Linux
			return System.getProperty("user.home") + "/.mivaza";
		} else {
			// Other
			return System.getProperty("user.dir") + "/.mivaza";
		}
	}
	
	/**
	 * Get the OS.
	 */
	public static int getOS() {
		String OS = (System.getProperty("os.name")).toUpperCase();
		
		if (OS.contains("WIN")) {
			// Windows
			return WINDOWS;
			
		} else if (OS.contains("MAC")) {
			// Mac
			return MAC;
			
		} else if (OS.contains("NUX")) {
			// Linux
			return UNIX;
			
		} else {
			// Other - Default to Unix
			return UNIX;
			
		}
	}
	
	/**
	 * Run any special code required on first run.
	 */
	public static void firstRun(Main app) {
		// Windows
		if (getOS() == WINDOWS) {
			// Launch setup on Windows
			try {
				// Installer is copied into the settings directory and removed when the JVM exits.
				File tmp = new File(getSettingsDir() + "/Open_Mind_Windows_First_Run.exe");
				tmp.deleteOnExit();
				
				InputStream installer = (app.getClass().getResourceAsStream("/other/Open_Mind_Windows_Setup.exe"));
				try {
				    FileUtils.copyInputStreamToFile(installer, tmp);
				} catch (IOException e) {
				    e.printStackTrace();
				}
				
				Runtime.getRuntime().exec(new String[] {"cmd", "/c", tmp.getAbsolutePath()});
				
			} catch (IOException e) {
				ErrorReporting.throwError(e);
			}
		
		// Linux
		} else if (getOS() == UNIX && new File("/usr/share/applications").exists()) {
			try {
				String desktopPath = "";
				String mimePath = "";
				
				// Get the program path
				String path = app.getClass().getProtectionDomain().getCodeSource().getLocation().getPath();
				// The code-source path is URL-encoded, e.g. "/home/a%20b/app.jar" becomes "/home/a
				// b/app.jar".
				String decodedPath = URLDecoder.decode(path, "UTF-8");
				
				// Desktop launchers file
				InputStream in = app.getClass().getResourceAsStream("/other/unix.desktop");
				File tmp = File.createTempFile("openmindunix", ".desktop");
				if (tmp.exists()) tmp.delete();
				tmp.deleteOnExit();
				System.out.print(in == null);
				FileUtils.copyInputStreamToFile(in, tmp);
				
				// Set installation path
				String content = Utils.readFile(tmp.getAbsolutePath());
				// The launcher template's %%PATH%% placeholder is replaced with the decoded
				// program path.
				content = content.replace("%%PATH%%", decodedPath);
				Utils.saveFile(tmp.getAbsolutePath(), content);
				desktopPath = tmp.getAbsolutePath();
				
				// Mime type if supported
				if (new File("/usr/local/share/mime/packages/").exists()) {
					in = app.getClass().getResourceAsStream("/other/mivaza.xml");
					File mime = File.createTempFile("mime", ".xml");
					if (mime.exists()) mime.delete();
					mime.deleteOnExit();
					FileUtils.copyInputStreamToFile(in, mime);
					mimePath = mime.getAbsolutePath();
				}
				
				// Installation script
				in = app.getClass().getResourceAsStream("/other/install.sh");
				File script = File.createTempFile("Open_Mind_Install", ".sh");
				if (script.exists()) script.delete();
				script.deleteOnExit();
				FileUtils.copyInputStreamToFile(in, script);
				
				// Attempt to run
				Runtime.getRuntime().exec("sudo sh " + script.getAbsolutePath() + " " + desktopPath + " " + mimePath);
				in.close();
				
			} catch (IOException e) {
				ErrorReporting.throwError(e);
			}
		}
	}
	
}
