package zalneren;

import javax.servlet.http.HttpServletRequest;

public class GetRequestUrl {
	/**
	 * The request's URL with its query string, if it has one.
	 */
	public static String getRequestUrl(HttpServletRequest request) {
		String query = request.getQueryString();
		return request.getRequestURL() + (query == null ? "" : "?" + query);
	}
}
