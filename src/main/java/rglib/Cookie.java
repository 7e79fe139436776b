// rglib.Cookie: the maker's general cookie reader, written here with only the member that zalneren calls.
package rglib;

import javax.servlet.http.HttpServletRequest;

import rglib.general.ConsoleLog;

public class Cookie {
	/**
	 * The value of the request's cookie with this name, or null when there is none.
	 */
	public static String GetCookie(ConsoleLog console, HttpServletRequest request, String name) {
		if (request.getCookies() == null) return null;
		for (javax.servlet.http.Cookie cookie : request.getCookies()) {
			if (cookie.getName().equals(name)) return cookie.getValue();
		}
		return null;
	}
}
