package zalneren;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;

import rglib.general.Config;

/**
 * Test helpers: the settings, a connection to the local MariaDB and plain SQL on it.
 */
public class Fixtures {
	public static final Config config = new Config("settings.conf");

	public static Database open() {
		return new Database(config.GetOptionValue("jdbc_driver"), config.GetOptionValue("db_url"),
				config.GetOptionValue("db_user"), config.GetOptionValue("db_pass"));
	}

	public static void exec(Database database, String... sqls) throws SQLException {
		Statement statement = database.getConnection().createStatement();
		for (String sql : sqls) statement.execute(sql);
		statement.close();
	}

	/**
	 * A POST request whose body is xml, for the RequestQuery that a servlet would build.
	 */
	public static HttpServletRequest post(String xml) {
		return (HttpServletRequest) Proxy.newProxyInstance(Fixtures.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
				(proxy, method, args) -> method.getName().equals("getMethod") ? "POST" : new BufferedReader(new StringReader(xml)));
	}

	public static String scalar(Database database, String sql) throws SQLException {
		ResultSet resultSet = database.getConnection().createStatement().executeQuery(sql);
		resultSet.next();
		return resultSet.getString(1);
	}
}
