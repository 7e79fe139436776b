/*
 * Gives the current local date and time as text, to the second.
 */
package zalneren;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Time {
	/**
	 * Now as yyyy-MM-dd HH:mm:ss.
	 */
	public static String getCurrentTimeStamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
