/*
 * Runs one Database through its whole life against the configured server. It opens, rebuilds a
 * marks table, and turns auto-commit off so that one insert can be rolled back and another
 * committed. It then checks both last-insert helpers against the committed id, counts the
 * parameters and rows of a prepared query, and closes the result set, statement and connection in
 * turn.
 */
package zalneren;

import static org.junit.Assert.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.Test;

import rglib.general.ConsoleLog;

public class DatabaseTest {

	@Test
	public void connectsCommitsRollsBackCountsAndCloses() throws SQLException {
		Database database = new Database(new ConsoleLog(), Fixtures.config.GetOptionValue("jdbc_driver"), Fixtures.config.GetOptionValue("db_url"),
				Fixtures.config.GetOptionValue("db_user"), Fixtures.config.GetOptionValue("db_pass"));
		assertTrue(database.hasConnection());
		Fixtures.exec(database, "DROP TABLE IF EXISTS marks", "CREATE TABLE marks (id INT AUTO_INCREMENT PRIMARY KEY, mark VARCHAR(9))");
		assertTrue(database.setAutoCommit(false));
		Fixtures.exec(database, "INSERT INTO marks (mark) VALUES ('lost')");
		// The 'lost' row is undone, so the query below matching 'kept' or 'lost' finds just one
		// row.
		assertTrue(database.Rollback());
		Fixtures.exec(database, "INSERT INTO marks (mark) VALUES ('kept')");
		assertTrue(database.Commit());
		String id = Fixtures.scalar(database, "SELECT id FROM marks WHERE mark='kept'");
		assertEquals(id, database.getLastInsert(database, "marks", "id").toString());
		assertEquals(id, database.getLastInsertObj(database, "marks", "id").toString());

		PreparedStatement preparedStatement = database.getConnection().prepareStatement("SELECT * FROM marks WHERE mark=? OR mark=?");
		assertEquals(Integer.valueOf(2), database.getParameterCount(preparedStatement));
		preparedStatement.setString(1, "kept");
		preparedStatement.setString(2, "lost");
		ResultSet resultSet = preparedStatement.executeQuery();
		// getRowCount is asked before any next(), and the cursor must still be able to step onto
		// the first row afterwards.
		assertEquals(Integer.valueOf(1), database.getRowCount(resultSet));
		assertTrue(resultSet.next());
		assertEquals("kept", database.getResultString(resultSet, "mark"));
		assertTrue(database.CloseResultSet(resultSet));
		assertTrue(database.CloseStatement(preparedStatement));
		assertTrue(database.DBCloseConnection());
		assertFalse(database.hasConnection());
	}
}
