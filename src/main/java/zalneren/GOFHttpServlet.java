/*
 * Handles every GET and POST in a fixed order: subclass hooks, a new Database built from config
 * options, an optional check of the sessionKey cookie against the SessionController, then
 * doService. Whatever doService leaves in xmlDoc is appended to the response after the connection
 * is closed. Early failures write an error into xmlDoc and return before doService runs.
 */
package zalneren;

import zalneren.session.Session;
import zalneren.session.SessionController;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import rglib.Cookie;
import rglib.XmlDoc;
import rglib.general.Config;
import rglib.general.ConsoleLog;

/**
 * Base servlet. Subclasses override init, setRequireSession, setHeader and doService. Each request
 * opens its own Database and answers with xmlDoc as the body. Requests share these fields, so one
 * instance serves one request at a time.
 */
public class GOFHttpServlet extends HttpServlet {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Read without a null check on each request, so it must be set by init before the first
	 * request arrives.
	 */
	public Config config = null;
	public ConsoleLog console = null;
	/**
	 * When null, every request that requires a session is refused as not logged in.
	 */
	public SessionController sessionController = null;
	public XmlDoc xmlDoc = null;
	public Database database = null;
	/**
	 * Holds the session matched by the latest successful checkSession.
	 */
	public Session session = null;
	
	protected Boolean requireSession = false;

	public void init() throws ServletException {}
	public Boolean setRequireSession(){return false;}
	public void setHeader(HttpServletResponse response){response.setHeader("Content-Type", "text/xml; charset=UTF-8");}
	
	protected synchronized void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{	
		// The container's init(ServletConfig) also calls this no-argument init, and doGet calls it
		// again on every request.
		init();
		requireSession = setRequireSession();
		setHeader(response);
		if(console != null) console.Print(getClass().getName() + " request method = " + request.getMethod());
		if(console != null) console.Print(getClass().getName() + " request URL = " + GetRequestUrl.getRequestUrl(request));
		xmlDoc = new XmlDoc();

		database = new Database(config.GetOptionValue("jdbc_driver"),
				config.GetOptionValue("db_url"),
				config.GetOptionValue("db_user"),
				config.GetOptionValue("db_pass"));
		// No connection is open on this path, so it returns without calling DBCloseConnection.
		if(database.hasConnection() == false){
			if(console != null){
				console.Debug("no db connection");
			}
			xmlDoc.error("Not Able to connect to db");
			if(console != null) console.Print(getClass().getName() + " Respond xmlDoc = " + xmlDoc.asXML());
			response.getWriter().append(xmlDoc.asXML());
			return;
		}
		
		if(requireSession){
			String sessionKey = Cookie.GetCookie(console, request, "sessionKey");
			if(!checkSession(sessionKey)){
				xmlDoc.error("You are not logged in");
				// The connection is closed here because the finally block below is never reached
				// on this path.
				database.DBCloseConnection();
				if(console != null) console.Print(getClass().getName() + " Respond xmlDoc = " + xmlDoc.asXML());
				response.getWriter().append(xmlDoc.asXML());
				return;
			}
		}

		// The body written below is xmlDoc, so doService reports results through it. The connection
		// is closed even when doService throws.
		try {
			doService(request, response);
		} finally {
			database.DBCloseConnection();
		}
		if(console != null) console.Print(getClass().getName() + " Respond xmlDoc = " + xmlDoc.asXML());
		response.getWriter().append(xmlDoc.asXML());
	}
	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		// Both methods take the same path, including the synchronized lock in doGet.
		doGet(request, response);
	}
	
	protected void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	{
		xmlDoc.error("Missing server service action");
	}
	
	/**
	 * Fails for a null key, a missing controller or a key the controller does not know. On success
	 * it updates the session's last action time and stores it in the session field for doService.
	 */
	public Boolean checkSession(String sessionKey)
	{
		if(sessionKey == null){
			return false;
		}
		if(sessionController == null){
			if(console != null) console.Print("Invalid SessionController");
			return false;
		}
		Session session = sessionController.getSession(sessionKey);
		if(session == null){
			return false;
		}
		session.setLastAction();
		this.session = session;
		return true;
	}
}
