/*
 * Example servlet over an items table, built on GOFHttpServlet. doService reads ID, NAME and PRICE
 * params from the request. A POST hands them to SQLQuery to save one row, and any other method
 * selects every row into ITEMS/ITEM XML. The answer is left in the inherited xmlDoc field, not
 * written to the response here. start creates the table, closes that setup connection and serves
 * the class at /items on loopback; main runs it on port 8080 and blocks.
 */
package example;

import zalneren.Database;
import zalneren.GOFHttpServlet;
import zalneren.RequestQuery;
import zalneren.RequestQueryParam;
import zalneren.SQLQuery;
import zalneren.SQLQueryResult;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import rglib.general.Config;
import rglib.general.ConsoleLog;

/**
 * Example service on a table of items: POST saves an item, GET lists them.
 */
public class ItemService extends GOFHttpServlet {

	private static final long serialVersionUID = 1L;

	public void init() throws ServletException {
		// Each field is filled only when still null, so values assigned before init are kept.
		if (config == null) config = new Config("settings.conf");
		if (console == null) console = new ConsoleLog();
	}

	protected void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// ID is the unique key, NAME must hold 1 to 50 characters, and PRICE has no length bounds.
		RequestQuery requestQuery = new RequestQuery(request, new RequestQueryParam[] {
			new RequestQueryParam("ID", "items", "id", Types.INTEGER, true),
			new RequestQueryParam("NAME", "items", "name", Types.VARCHAR, 1, 50, false),
			new RequestQueryParam("PRICE", "items", "price", Types.DECIMAL, false)});
		if ("POST".equals(request.getMethod())) {
			// Returning right after the save keeps the select below for non-POST requests only.
			xmlDoc = new SQLQuery(database, console, requestQuery).runAjourStatement("items", requestQuery);
			return;
		}
		try {
			// A maxRows of -1 lists every row, and PRICE is read with getFloat, so a stored 9.50
			// comes back as 9.5.
			xmlDoc = new SQLQuery(database, console, database.getConnection().prepareStatement("SELECT * FROM items"), new SQLQueryResult[] {
				new SQLQueryResult("ID", "items", "id", "getInt"),
				new SQLQueryResult("NAME", "items", "name", "getString"),
				new SQLQueryResult("PRICE", "items", "price", "getFloat")}).runSelectStatement("ITEMS", "ITEM", -1);
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed prepare is reported as an ERROR element in the answer instead of being
			// thrown.
			xmlDoc.error("Server Error, sql error - please contact support.");
		}
	}

	/**
	 * Creates the items table when absent and serves this servlet on 127.0.0.1:port at /items.
	 */
	public static Server start(int port) throws Exception {
		Config config = new Config("settings.conf");
		Database database = new Database(config.GetOptionValue("jdbc_driver"), config.GetOptionValue("db_url"),
				config.GetOptionValue("db_user"), config.GetOptionValue("db_pass"));
		// The table is made on a connection that is closed before the server starts, so requests
		// never share it.
		database.getConnection().createStatement().execute("CREATE TABLE IF NOT EXISTS items "
				+ "(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50) NOT NULL UNIQUE, price DECIMAL(10,2))");
		database.DBCloseConnection();
		Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler();
		// Registering the class lets Jetty create the instance and call init, which loads
		// settings.conf.
		context.addServlet(ItemService.class, "/items");
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start(8080);
		System.out.println("Item service at http://127.0.0.1:8080/items");
		server.join();
	}
}
