// rglib.general.ConsoleLog: the maker's general console log, written here with only the members that zalneren calls.
package rglib.general;

public class ConsoleLog {
	public void Print(String line) {
		System.out.println(line);
	}

	public void Debug(String line) {
		System.out.println(line);
	}
}
