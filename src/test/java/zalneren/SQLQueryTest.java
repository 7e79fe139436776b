/*
 * Runs SQLQuery against two tables rebuilt before each test: parts, with a unique name, and notes
 * pointing at parts. The connection is closed after each test. save posts one ROW of XML through
 * the Fixtures request proxy and returns the root of runAjourStatement's answer. select turns an
 * ordered select of parts into PARTS/PART XML. The tests cover inserting, updating and deleting,
 * the choice of key, the errors for rows that can't be saved, nested sub-selects with NULL marking
 * and errors, row caps, and the text of a key condition.
 */
package zalneren;

import static org.junit.Assert.*;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SQLQueryTest {
	Database database;

	@Before
	public void setUp() throws SQLException {
		database = Fixtures.open();
		// The seed rows get ids 1 bolt, 2 nut and 3 gear (with NULL qty), so the next insert is id
		// 4. Notes 1 and 2 belong to bolt and note 3 to nut.
		Fixtures.exec(database, "DROP TABLE IF EXISTS parts", "DROP TABLE IF EXISTS notes",
				"CREATE TABLE parts (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(20) NOT NULL UNIQUE, qty INT)",
				"CREATE TABLE notes (id INT AUTO_INCREMENT PRIMARY KEY, part_id INT, text VARCHAR(20))",
				"INSERT INTO parts (name, qty) VALUES ('bolt', 5), ('nut', 5), ('gear', NULL)",
				"INSERT INTO notes (part_id, text) VALUES (1, 'steel'), (1, 'm4'), (2, 'brass')");
	}

	@After
	public void tearDown() {
		database.DBCloseConnection();
	}

	/**
	 * Saves one row of parts from the XML of its params, with the param named key as the unique key.
	 */
	String save(String key, String row) {
		List<RequestQueryParam> params = new ArrayList<RequestQueryParam>();
		// Only the ID key adds an ID param; with any other key the row carries no id column.
		if (key.equals("ID")) params.add(new RequestQueryParam("ID", "parts", "id", Types.INTEGER, true));
		params.add(new RequestQueryParam("NAME", "parts", "name", Types.VARCHAR, 1, 20, key.equals("NAME")));
		// QTY allows 0 to 3 characters, so 1000 fails on length.
		params.add(new RequestQueryParam("QTY", "parts", "qty", Types.INTEGER, 0, 3, key.equals("QTY")));
		RequestQuery requestQuery = new RequestQuery(Fixtures.post("<ROWS><ROW>" + row + "</ROW></ROWS>"), params.toArray(new RequestQueryParam[0]));
		return new SQLQuery(database, null, requestQuery).runAjourStatement("parts", requestQuery).getDocument().getRootElement().asXML();
	}

	String select(SQLQueryResult[] results, Integer maxRows) throws SQLException {
		return new SQLQuery(database, null, database.getConnection().prepareStatement("SELECT * FROM parts ORDER BY id"), results)
				.runSelectStatement("PARTS", "PART", maxRows).getDocument().getRootElement().asXML();
	}

	@Test
	public void savesARowByInsertUpdateOrDelete() throws SQLException {
		// With no ID in the row, the save inserts and answers the new id 4.
		assertEquals("<ROWS><ROWS><ID>4</ID></ROWS></ROWS>", save("ID", "<NAME>washer</NAME><QTY>9</QTY>"));
		// With ID 4 present, the row is updated and the answer is SUCCESS.
		assertEquals("<ROWS><ROWS><RESPOND>SUCCESS</RESPOND></ROWS></ROWS>", save("ID", "<ID>4</ID><NAME>ring</NAME><QTY>12</QTY>"));
		assertEquals("ring 12", Fixtures.scalar(database, "SELECT CONCAT(name, ' ', qty) FROM parts WHERE id=4"));
		// An ID flagged NULL=TRUE deletes row 4.
		assertEquals("<ROWS><ROWS><RESPOND>SUCCESS</RESPOND></ROWS></ROWS>", save("ID", "<ID NULL=\"TRUE\">4</ID>"));
		assertEquals("0", Fixtures.scalar(database, "SELECT COUNT(*) FROM parts WHERE id=4"));
		// With NAME as the key, the new part pin is stored with qty 1.
		assertEquals("<ROWS><ROWS><RESPOND>SUCCESS</RESPOND></ROWS></ROWS>", save("NAME", "<NAME>pin</NAME><QTY>1</QTY>"));
		assertEquals("1", Fixtures.scalar(database, "SELECT qty FROM parts WHERE name='pin'"));
		// With no key param, cog is still stored, but the answer is an empty ROWS.
		assertEquals("<ROWS><ROWS/></ROWS>", save("", "<NAME>cog</NAME><QTY>2</QTY>"));
		assertEquals("2", Fixtures.scalar(database, "SELECT qty FROM parts WHERE name='cog'"));
	}

	@Test
	public void refusesRowsItCannotSave() throws SQLException {
		// Deleting id 99 fails because no such row exists.
		assertEquals("<ROWS><ERROR>Error trying to delete from: parts, data doesn't exists</ERROR></ROWS>", save("ID", "<ID NULL=\"TRUE\">99</ID>"));
		// An ID alone leaves nothing to update.
		assertEquals("<ROWS><ERROR>You need at least 1 param with value to update</ERROR></ROWS>", save("ID", "<ID>1</ID>"));
		assertEquals("<ROWS><ERROR>Server Error: Invalid query</ERROR></ROWS>", save("QTY", "<QTY>5</QTY><NAME>cog</NAME>"));
		// An empty QTY beside NAME gives this error, not a length error.
		assertEquals("<ROWS><ERROR>Missing params with value</ERROR></ROWS>", save("ID", "<NAME>cog</NAME><QTY/>"));
		// 1000 has 4 characters, one more than QTY's maximum of 3.
		assertEquals("<ROWS><ERROR>qty length may not be more than 3 characters.</ERROR></ROWS>", save("ID", "<NAME>cog</NAME><QTY>1000</QTY>"));
		// bolt already exists, so the unique name is refused.
		assertEquals("<ROWS><ERROR>Duplicated entry</ERROR></ROWS>", save("ID", "<NAME>bolt</NAME><QTY>1</QTY>"));
		// None of these saves changed the table: it still holds the three seed rows.
		assertEquals("3", Fixtures.scalar(database, "SELECT COUNT(*) FROM parts"));
	}

	@Test
	public void turnsASelectIntoXml() throws SQLException {
		SQLQueryResult[] notes = {new SQLQueryResult("TEXT", "notes", "text", "getString")};
		// STOCK wraps each QTY value. NOTES runs the sub-select once per part with that part's id
		// as its ?, and puts each note row in a NOTE.
		SQLQueryResult[] results = {
			new SQLQueryResult("NAME", "parts", "name", "getString"),
			new SQLQueryResult("STOCK", "QTY", "parts", "qty", "getInt"),
			new SQLQueryResult("NOTES", "NOTE", "parts", "id", notes, "SELECT * FROM notes WHERE part_id=? ORDER BY id", -1)};
		assertEquals("<PARTS>"
				+ "<PART><NAME>bolt</NAME><STOCK><QTY>5</QTY></STOCK><NOTES><NOTE><TEXT>steel</TEXT></NOTE><NOTE><TEXT>m4</TEXT></NOTE></NOTES></PART>"
				+ "<PART><NAME>nut</NAME><STOCK><QTY>5</QTY></STOCK><NOTES><NOTE><TEXT>brass</TEXT></NOTE></NOTES></PART>"
				+ "<PART><NAME>gear</NAME><STOCK><QTY NULL=\"TRUE\"/></STOCK><NOTES/></PART></PARTS>", select(results, -1));
		// Search finds NAME, whose object value is from the last row read, gear.
		assertEquals("gear", SQLQueryResult.Search(results, "NAME").getObjectValue());
		assertNull(SQLQueryResult.Search(notes, "NAME"));
		results[2] = new SQLQueryResult("NOTES", "parts", "id", notes, "SELECT * FROM nosuch WHERE part_id=?", -1);
		// A sub-select on a missing table puts this ERROR in the answer instead of throwing.
		assertTrue(select(results, -1).contains("<ERROR>Server Error, sql error - please contact support.</ERROR>"));
	}

	@Test
	public void capsRowsAtEachLevel() throws SQLException {
		SQLQueryResult[] notes = {new SQLQueryResult("TEXT", "notes", "text", "getString")};
		SQLQueryResult[] results = {
			new SQLQueryResult("NAME", "parts", "name", "getString"),
			new SQLQueryResult("NOTES", null, "id", notes, "SELECT * FROM notes WHERE part_id=? ORDER BY id", 1)};
		// maxRows of 2 stops after nut, and the sub-select's cap of 1 keeps only each part's first
		// note. With no row name, TEXT sits directly in NOTES.
		assertEquals("<PARTS><PART><NAME>bolt</NAME><NOTES><TEXT>steel</TEXT></NOTES></PART>"
				+ "<PART><NAME>nut</NAME><NOTES><TEXT>brass</TEXT></NOTES></PART></PARTS>", select(results, 2));
	}

	@Test
	public void buildsAKeyCondition() {
		// A key with a table is written as table.column and one without as just the column; the
		// parts are joined by AND after a leading space.
		assertEquals(" parts.id=1 AND qty=5", new SQLQuery(database, null).GetSQLQueryKeySQL(new SQLQueryKey[] {
			new SQLQueryKey("parts", "id", 1), new SQLQueryKey(null, "qty", 5)}));
	}
}
