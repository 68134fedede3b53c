package mivaza.settings;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import mivaza.ErrorReporting;
import mivaza.Main;

/**
 * Saving utilities.
 */
public class SavingUtils {
	
	/**
	 * Save an object to a stream.
	 * 
	 * @param obj
	 *            the object to save
	 * @param os
	 *            the stream to save to
	 */
	@SuppressWarnings("resource")
	public static void saveObject(Object obj, DataOutputStream os, Main app) {
		try {
			// Each call wraps the stream in a fresh ObjectOutputStream, which writes its own
			// stream header, so every saved object must be read back by a separate loadObject
			// call.
			ObjectOutputStream oos = new ObjectOutputStream(os);
			oos.writeObject(obj);
		
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
	}
	
	/**
	 * Load an object from a stream. The stream is left open.
	 * 
	 * @param is
	 *            the stream to load from
	 * @return the loaded object, if any
	 */
	@SuppressWarnings("resource")
	public static Object loadObject(DataInputStream is, Main app) {
		try {
			// Reads one stream header plus one object, matching exactly one saveObject call.
			ObjectInputStream ois = new ObjectInputStream(is);
			return ois.readObject();
			
		} catch (ClassNotFoundException e) {
			ErrorReporting.throwError(e);
		} catch (IOException e) {
			ErrorReporting.throwError(e);
		}
		// Reached only when reading failed and the error handler returned.
		return null;
	}
	
}
