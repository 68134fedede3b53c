package mivaza.settings;

import java.awt.Color;

/**
 * One stored setting value.
 */
public class Property {
	
	private final Object value;
	
	public Property(Object value) {
		this.value = value;
	}
	
	public Object getRaw() {
		return value;
	}
	
	public String getString() {
		return (String) value;
	}
	
	/**
	 * String arrays are stored either as they are or joined with "||"
	 * (Utils.convertArrayToString); both are returned as an array.
	 */
	public String[] getStringArray() {
		if (value instanceof String) {
			return ((String) value).split("\\|\\|");
		}
		return (String[]) value;
	}
	
	public Color[] getColorArray() {
		return (Color[]) value;
	}
	
}
