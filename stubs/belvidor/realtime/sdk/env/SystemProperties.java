package belvidor.realtime.sdk.env;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the switch's system properties. The switch keeps them in its database; here
 * loadFromDatabase(name, ...) reads the file name.properties in the working directory.
 */
public class SystemProperties {

	private static final Properties loaded = new Properties();

	/** Replaces what was loaded with name.properties; a missing file loads nothing. */
	public static void loadFromDatabase(String name, boolean replace) throws IOException {
		if (replace)
			loaded.clear();
		try (InputStream in = new FileInputStream(name + ".properties")) {
			loaded.load(in);
		} catch (java.io.FileNotFoundException e) {
			// nothing stored for this name
		}
	}

	/** The loaded value, else Java's system property, else default_value. */
	public static boolean getAsBoolean(String name, boolean default_value) {
		String value = loaded.getProperty(name, System.getProperty(name));
		return value == null ? default_value : Boolean.parseBoolean(value.trim());
	}
}
