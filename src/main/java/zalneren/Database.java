/*
 * Holds one JDBC connection, opened in the constructor by loading the driver class by name and
 * calling DriverManager. Connection failures are printed and swallowed, so callers must check
 * hasConnection before using it. The close, commit, rollback and auto-commit helpers return true
 * on success and false when they catch an exception. The getLastInsert helpers read a table row
 * matching MySQL's last_insert_id() through the connection of the Database they are passed.
 */
package zalneren;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import rglib.general.ConsoleLog;

public class Database {
	
	/**
	 * Stays null when loading the driver or connecting throws in either constructor, so
	 * hasConnection reports false.
	 */
	protected Connection connection = null;
	
	public static final int MYSQL_DUPLICATE_PK = 1062;
		
	protected ConsoleLog console;

	/**
	 * The console may be null; when it is set, the class name is printed with "+" on entry and "-"
	 * on exit around the connection steps.
	 */
	public Database(ConsoleLog console, String JDBC_DRIVER, String DB_URL, String DBUser, String DBPass){
		this.console = console;
		if(this.console != null)
			console.Print("+" + getClass().getName());
		try{
			if(this.console != null)this.console.Print(this.getClass().getName() +" - Registrating JDBC Driver");
			Class.forName(JDBC_DRIVER);
	
			if(this.console != null)this.console.Print(this.getClass().getName() + " - Creating Database Connection");
			connection = DriverManager.getConnection(DB_URL, DBUser, DBPass);
			if(!connection.isClosed()){
				if(this.console != null)this.console.Print(this.getClass().getName() +" - Database Connection is established");
			}
		}catch(Exception e){
			// The exception is not rethrown, so the object is still built, with connection null or
			// unopened.
			e.printStackTrace();
		}
		if(this.console != null)
			console.Print("-" + getClass().getName());
	}
	
	/**
	 * Does the same as the other constructor but prints nothing except a stack trace on failure.
	 */
	public Database(String JDBC_DRIVER, String DB_URL, String DBUser, String DBPass){
		try{
			Class.forName(JDBC_DRIVER);
			connection = DriverManager.getConnection(DB_URL, DBUser, DBPass);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Returns true for a null statement as well; it returns false only when close throws.
	 */
	public Boolean CloseStatement(Statement statement){
		try{
			if(statement != null) statement.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public Boolean CloseResultSet(ResultSet resultSet){
		try{
			if(resultSet != null) resultSet.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when no connection was ever opened, since there is then nothing to close.
	 */
	public Boolean DBCloseConnection(){
		try{
			if(connection != null) connection.close();
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	// requires a scrollable ResultSet
	public Integer getRowCount(ResultSet resultSet) throws SQLException{
		Integer size = 0;
		try{
			// With three rows, last() lands on row 3 and getRow gives 3. beforeFirst then rewinds,
			// so a following next() loop starts at row 1. An empty set gives 0. A forward-only set
			// throws here, and that also returns 0.
			resultSet.last(); // move to last row
			size = resultSet.getRow(); // getRow will return row number, which indicates row count
			resultSet.beforeFirst(); // move back before the first row
		}catch(Exception e){
			e.printStackTrace();
			return 0;
		}
		return(size);
	}
	
	public String getResultString(ResultSet resultSet, String resultName) throws SQLException{
		return resultSet.getString(resultName);
	}
	
	public Integer getResultInt(ResultSet resultSet, String resultName)throws SQLException{
		// JDBC getInt returns 0 for an SQL NULL, so a NULL column cannot be told apart from a
		// stored 0.
		return resultSet.getInt(resultName);
	}
	
	/**
	 * Catches its own SQLException and returns false, even though it declares the exception.
	 */
	public Boolean setAutoCommit(Boolean autoCommit) throws SQLException
	{
		try{
			connection.setAutoCommit(autoCommit);
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Only has an effect after setAutoCommit(false); it fails and returns false if connection is
	 * null.
	 */
	public Boolean Commit(){
		try{
			connection.commit();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
		return(true);
	}
	
	public Boolean Rollback(){
		try{
			connection.rollback();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}
		return(true);
	}
	
	public Boolean hasConnection(){
		try {
			// An isClosed failure falls through and returns false.
			if(connection != null && !connection.isClosed())return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public Connection getConnection(){
		return connection;
	}
	
	public Object getLastInsertObj(Database database, String strTable, String strColumn){
		Statement statement = null;
		try{
			statement = database.getConnection().createStatement();
			String sql = "SELECT @" + strColumn + ":=" + strColumn + " as " + strColumn + " FROM " + strTable + " WHERE " + strColumn + "=last_insert_id();";	
			System.out.println(getClass().getName() + ".getLastInsert - sql: " + sql);
			ResultSet resultSet = statement.executeQuery(sql);
			if(resultSet.next()){
				Object value = resultSet.getObject(strColumn);
				// Closing the statement also closes its result set, so the value is read before
				// this call.
				database.CloseStatement(statement);
				return value;
			}
			database.CloseStatement(statement);
		}catch(Exception e){
			e.printStackTrace();
			database.CloseStatement(statement);
		}
		return(null);	
	}
	
	/**
	 * Works like getLastInsertObj but reads the column as an int and returns 0 when no row matches
	 * or a call throws.
	 */
	public Integer getLastInsert(Database database, String strTable, String strColumn){
		Statement statement = null;
		try{
			statement = database.getConnection().createStatement();
			String sql = "SELECT @" + strColumn + ":=" + strColumn + " as " + strColumn + " FROM " + strTable + " WHERE " + strColumn + "=last_insert_id();";	
			System.out.println(getClass().getName() + ".getLastInsert - sql: " + sql);
			ResultSet resultSet = statement.executeQuery(sql);
			if(resultSet.next()){
				Integer value = resultSet.getInt(strColumn);
				database.CloseStatement(statement);
				return value;
			}
			database.CloseStatement(statement);
		}catch(Exception e){
			e.printStackTrace();
			database.CloseStatement(statement);
		}
		return(0);	
	}
	
	public Integer getParameterCount(PreparedStatement preparedStatement){
		try {
			// Returns null instead of a count if the driver throws.
			return(preparedStatement.getParameterMetaData().getParameterCount());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
