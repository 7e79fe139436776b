/*
 * Holds one key condition, a table, column and value, which SQLQuery.GetSQLQueryKeySQL joins with
 * other keys as "table.column=value" terms separated by AND.
 */
package zalneren;

public class SQLQueryKey {
	
	/**
	 * When null, GetSQLQueryKeySQL writes the column without a table prefix.
	 */
	protected String strTable = null;
	protected String strColumnName = null;
	protected Object objValue = null;
	
	public SQLQueryKey(String strTable, String strColumnName, Object objValue) {
		this.strTable = strTable;
		this.strColumnName = strColumnName;
		this.objValue = objValue;
	}
	
	/**
	 * Leaves objValue null.
	 */
	public SQLQueryKey(String strTable, String strColumnName) {
		this.strTable = strTable;
		this.strColumnName = strColumnName;
	}

	public String getStrTable() {
		return strTable;
	}

	public String getStrColumnName() {
		return strColumnName;
	}

	public Object getObjectValue() {
		return objValue;
	}
	
	
}
