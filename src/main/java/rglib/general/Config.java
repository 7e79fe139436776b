// rglib.general.Config: the maker's general settings reader, written here with only the members that zalneren calls.
package rglib.general;

import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

public class Config {
	protected Properties options = new Properties();

	/**
	 * Reads the name=value lines of the settings file at path.
	 */
	public Config(String path) {
		try (FileReader reader = new FileReader(path)) {
			options.load(reader);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String GetOptionValue(String name) {
		return options.getProperty(name);
	}
}
