/*
 * Starts two Jetty servers once for the whole class: ItemService on 8091, and a context on 8092
 * holding small GOFHttpServlet subclasses, each given its settings by serve. The tests call them
 * over HTTP through http. They check XML answers from the database, errors for no database or no
 * service, and separate answers for overlapping requests. They also check that the database is
 * closed after an exception, that sessions are checked by cookie, that params are read from POST
 * XML or the query string, and that a simple Query is stored.
 */
package zalneren;

import static org.junit.Assert.*;

import example.ItemService;
import zalneren.query.Query;
import zalneren.query.QueryParam;
import zalneren.session.Session;
import zalneren.session.SessionController;
import zalneren.user.User;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import rglib.general.Config;

public class ServletTest {
	static Server items;
	static Server server;
	/**
	 * Shared with the secured servlet, so sessions added by a test are the ones it looks up.
	 */
	static SessionController sessionController = new SessionController();
	static Database opened;

	@BeforeClass
	public static void start() throws Exception {
		items = ItemService.start(8091);
		Database database = Fixtures.open();
		// items is emptied and queries recreated so the counts below start clean.
		Fixtures.exec(database, "DELETE FROM items", "DROP TABLE IF EXISTS queries", "CREATE TABLE queries (term VARCHAR(20), hits INT)");
		database.DBCloseConnection();

		Path down = Files.createTempFile("down", ".conf");
		// This settings file points db_url at port 1 on loopback for the /down servlet, which
		// expects no database to answer there.
		Files.write(down, "jdbc_driver=org.mariadb.jdbc.Driver\ndb_url=jdbc:mariadb://127.0.0.1:1/none\n".getBytes());
		ServletContextHandler context = new ServletContextHandler();
		// An anonymous subclass that overrides nothing, for the missing-service error.
		serve(context, "/bare", new GOFHttpServlet() {}, Fixtures.config);
		serve(context, "/down", new GOFHttpServlet() {}, new Config(down.toString()));
		GOFHttpServlet secured = new GOFHttpServlet() {
			// Turning this on makes the base refuse requests without a held session; the test
			// sends the key in a sessionKey cookie.
			public Boolean setRequireSession() {return true;}
			protected void doService(HttpServletRequest request, HttpServletResponse response) {
				xmlDoc.addChild(xmlDoc.selectSingleNode("//ROWS"), "USER", session.GetUserId());
			}
		};
		secured.sessionController = sessionController;
		serve(context, "/secured", secured, Fixtures.config);
		serve(context, "/params", new GOFHttpServlet() {
			protected void doService(HttpServletRequest request, HttpServletResponse response) {
				RequestQuery requestQuery = new RequestQuery(request, new RequestQueryParam[] {
					new RequestQueryParam("ID", null, "id", true), new RequestQueryParam("NAME", null, "name", false)});
				// NAME is upper-cased with ID's null flag appended, so the echo shows both the
				// value read and the flag.
				requestQuery.getParam("NAME").setValue(requestQuery.getParamValue("NAME").toUpperCase() + requestQuery.getParam("ID").getIsNull());
				xmlDoc = requestQuery.generateCombinedXml();
			}
		}, Fixtures.config);
		serve(context, "/query", new GOFHttpServlet() {
			protected void doService(HttpServletRequest request, HttpServletResponse response) {
				Query query = new Query(request, new QueryParam[] {new QueryParam("TERM", "term"), new QueryParam("HITS", "hits")});
				xmlDoc.addChild(xmlDoc.selectSingleNode("//ROWS"), "STORED",
						query.processDB("queries", database) + " " + query.getParamValue("TERM") + " " + query.getIntParamValue("HITS"));
			}
		}, Fixtures.config);
		serve(context, "/slow", new GOFHttpServlet() {
			protected void doService(HttpServletRequest request, HttpServletResponse response) {
				xmlDoc.addChild(xmlDoc.selectSingleNode("//ROWS"), "N", request.getParameter("N"));
				// The sleep holds the request open so the two calls in the concurrency test
				// overlap.
				try {Thread.sleep(300);} catch (InterruptedException e) {}
			}
		}, Fixtures.config);
		serve(context, "/throws", new GOFHttpServlet() {
			protected void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException {
				// Keeps the database this request used, so the test can check it was closed after
				// the throw.
				opened = database;
				throw new ServletException("failed");
			}
		}, Fixtures.config);
		server = new Server(new InetSocketAddress("127.0.0.1", 8092));
		server.setHandler(context);
		server.start();
	}

	static void serve(ServletContextHandler context, String path, GOFHttpServlet servlet, Config config) {
		// config is set before the instance is registered, and Jetty uses this very instance
		// rather than making its own.
		servlet.config = config;
		context.addServlet(new ServletHolder(servlet), path);
	}

	@AfterClass
	public static void stop() throws Exception {
		items.stop();
		server.stop();
	}

	static String http(String portAndPath, String body, String cookie) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + portAndPath).openConnection();
		if (cookie != null) connection.setRequestProperty("Cookie", cookie);
		// Writing a body makes HttpURLConnection send a POST; without one it sends a GET.
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Every answer, errors included, must be text/xml.
		assertTrue(connection.getContentType().startsWith("text/xml"));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void answersPostAndGetThroughTheDatabase() throws IOException {
		String answer = http("8091/items", "<ROWS><ROW><NAME>lamp</NAME><PRICE>9.50</PRICE></ROW></ROWS>", null);
		// Pulls the new id out of the insert answer; if there is none, the whole answer is left
		// and printed by the failing assert.
		String id = answer.replaceAll("(?s).*<ID>(\\d+)</ID>.*", "$1");
		assertTrue(answer, id.matches("\\d+"));
		assertTrue(http("8091/items", null, null).contains("<ITEM><ID>" + id + "</ID><NAME>lamp</NAME><PRICE>9.5</PRICE></ITEM>"));
	}

	@Test
	public void answersErrorsForNoDatabaseAndNoService() throws IOException {
		assertTrue(http("8092/down", null, null).contains("<ERROR>Not Able to connect to db</ERROR>"));
		assertTrue(http("8092/bare", "<ROWS/>", null).contains("<ERROR>Missing server service action</ERROR>"));
	}

	@Test
	public void keepsEachRequestApartAndClosesItsDatabase() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		Future<String> a = pool.submit(() -> http("8092/slow?N=a", null, null));
		Thread.sleep(100);
		// b starts 100 ms into a's 300 ms sleep, so both run at once and each answer must hold
		// only its own N.
		Future<String> b = pool.submit(() -> http("8092/slow?N=b", null, null));
		assertTrue(a.get().contains("<ROWS><N>a</N></ROWS>"));
		assertTrue(b.get().contains("<ROWS><N>b</N></ROWS>"));
		pool.shutdown();
		// The thrown ServletException is expected to come back as status 500, and the database
		// that request held must then be closed.
		assertEquals(500, ((HttpURLConnection) new URL("http://127.0.0.1:8092/throws").openConnection()).getResponseCode());
		assertFalse(opened.hasConnection());
	}

	@Test
	public void requiresAHeldSession() throws Exception {
		Session held = new Session("127.0.0.1", new User(7), "key7");
		sessionController.AddSession(held);
		Timestamp before = held.getLastAction();
		// The short sleep lets the last-action time move past before.
		Thread.sleep(5);
		assertTrue(http("8092/secured", null, "sessionKey=key7").contains("<USER>7</USER>"));
		assertTrue(held.getLastAction().after(before));
		assertTrue(http("8092/secured", null, null).contains("<ERROR>You are not logged in</ERROR>"));
		// A missing cookie and an unknown key are both refused.
		assertTrue(http("8092/secured", null, "sessionKey=other").contains("<ERROR>You are not logged in</ERROR>"));
	}

	@Test
	public void readsParamsFromPostAndGet() throws IOException {
		// The NULL attribute stays in the echoed XML and sets ID's null flag to true.
		assertTrue(http("8092/params", "<ROWS><ROW><ID NULL=\"TRUE\">3</ID><NAME>pen</NAME></ROW></ROWS>", null)
				.contains("<ROW><ID NULL=\"TRUE\">3</ID><NAME>PENtrue</NAME></ROW>"));
		// In a query string, the value NULL marks the param null.
		assertTrue(http("8092/params?ID=NULL&NAME=pen", null, null).contains("<ID NULL=\"TRUE\">NULL</ID>"));
		assertTrue(http("8092/params?ID=4&NAME=pen", null, null).contains("<NAME>PENfalse</NAME>"));
	}

	@Test
	public void readsAndStoresASimpleQuery() throws Exception {
		assertTrue(http("8092/query?TERM=pens&HITS=3", null, null).contains("<STORED>true pens 3</STORED>"));
		// HITS is absent from the POST XML, so it reads as null and is stored as NULL, which
		// IFNULL below shows as empty.
		assertTrue(http("8092/query", "<ROWS><TERM>cups</TERM></ROWS>", null).contains("<STORED>true cups null</STORED>"));
		Database database = Fixtures.open();
		assertEquals("cups-,pens-3", Fixtures.scalar(database, "SELECT GROUP_CONCAT(term, '-', IFNULL(hits, '') ORDER BY term) FROM queries"));
		database.DBCloseConnection();
	}
}
