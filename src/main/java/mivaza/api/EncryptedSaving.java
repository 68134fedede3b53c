package mivaza.api;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import mivaza.ErrorReporting;
import mivaza.Main;
import mivaza.event.FileMenuListener;
import mivaza.utils.Alerts;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * The .eopm format: what a .opm file holds, encrypted with AES-GCM under a key made from the
 * password with PBKDF2. The file is the random salt, then the random IV, then the ciphertext, whose
 * GCM tag tells a wrong password or a damaged file.
 */
public class EncryptedSaving {

	private static final int SALT_LENGTH = 16;
	private static final int IV_LENGTH = 12;
	private static final int ITERATIONS = 65536;

	public static void save(File file, String password, Main app) {
		try {
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			FileMenuListener.writeOPM(new DataOutputStream(plain), app);
			SecureRandom random = new SecureRandom();
			byte[] header = new byte[SALT_LENGTH + IV_LENGTH];
			random.nextBytes(header);
			byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, password, header).doFinal(plain.toByteArray());
			FileUtils.writeByteArrayToFile(file, ArrayUtils.addAll(header, encrypted));
		} catch (IOException | GeneralSecurityException e) {
			ErrorReporting.throwError(e);
		}
	}

	/**
	 * Decrypts the file into a temporary .opm file. A wrong password or a damaged file is told to
	 * the user and gives null.
	 */
	public static File getUnencrypted(File file, String password, Main app) {
		try {
			byte[] data = FileUtils.readFileToByteArray(file);
			if (data.length > SALT_LENGTH + IV_LENGTH) {
				byte[] plain = getCipher(Cipher.DECRYPT_MODE, password, data).doFinal(data, SALT_LENGTH + IV_LENGTH,
						data.length - SALT_LENGTH - IV_LENGTH);
				File unencrypted = File.createTempFile("openmind", ".opm");
				unencrypted.deleteOnExit();
				FileUtils.writeByteArrayToFile(unencrypted, plain);
				return unencrypted;
			}
		} catch (GeneralSecurityException e) {
			// The GCM tag does not match: a wrong password or a damaged file.
		} catch (IOException e) {
			ErrorReporting.throwError(e);
			return null;
		}
		Alerts.error("The password is wrong or the file is damaged.");
		return null;
	}

	/**
	 * Opens the file as the current map, as a .opm file opens. Save then writes it back here,
	 * encrypted with the same password. A wrong password leaves everything as it was.
	 */
	public static void open(File file, String password, Main app) {
		File unencrypted = getUnencrypted(file, password, app);
		if (unencrypted == null) {
			return;
		}
		FileMenuListener.openFileRoutine(app, unencrypted);
		unencrypted.delete();
		app.filename = file.getAbsolutePath();
		app.password = password;
		app.setTitle("Open Mind - " + file.getName());
	}

	/**
	 * A cipher keyed by the password and the salt at the start of header, with the IV after it.
	 */
	private static Cipher getCipher(int mode, String password, byte[] header) throws GeneralSecurityException {
		byte[] salt = Arrays.copyOfRange(header, 0, SALT_LENGTH);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"),
				new GCMParameterSpec(128, Arrays.copyOfRange(header, SALT_LENGTH, SALT_LENGTH + IV_LENGTH)));
		return cipher;
	}
}
