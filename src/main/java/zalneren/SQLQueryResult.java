/*
 * Describes how one value maps from a table column into an XML node, as a tree of descriptors. A
 * leaf is built with an XML node name and a result-set get type, and gets its value later through
 * setObjectValue. A group is built with a group node name, optional item node name, child
 * descriptors, the SQL for those children and a maximum row count. Search finds a leaf among
 * siblings by its XML node name.
 */
package zalneren;

public class SQLQueryResult {
	/**
	 * Set only by the group constructors; the leaf constructor without it leaves it null.
	 */
	protected String strXmlGroupNodeName = null;
	protected String strXmlGroupItemNodeName = null;
	protected String strXmlNodeName = null;
	protected String strTableName = null;
	protected String strColumnName = null;
	protected String strResultsetGetType = null;
	/**
	 * Stays null until setObjectValue is called; no constructor sets it.
	 */
	protected Object objValue = null;
	/**
	 * Child descriptors of a group, with strChildrenSQL and childrenMaxRows describing how their
	 * rows are fetched.
	 */
	protected SQLQueryResult[] sqlQueryResultChildren = null;
	protected String strChildrenSQL = null;
	protected Integer childrenMaxRows = null;
	
	public SQLQueryResult(
			String strXmlNodeName,
			String strTableName, 
			String strColumnName,
			String strResultsetGetType) {
		
		this.strXmlNodeName = strXmlNodeName;
		this.strTableName = strTableName;
		this.strColumnName = strColumnName;
		this.strResultsetGetType = strResultsetGetType;
		
	}
	
	public SQLQueryResult(
			String strXmlGroupNodeName,
			String strXmlNodeName,
			String strTableName, 
			String strColumnName,
			String strResultsetGetType) {
		
		this.strXmlGroupNodeName = strXmlGroupNodeName;
		this.strXmlNodeName = strXmlNodeName;
		this.strTableName = strTableName;
		this.strColumnName = strColumnName;
		this.strResultsetGetType = strResultsetGetType;
		
	}
	
	/**
	 * Group form: strXmlNodeName and strResultsetGetType stay null, so a group can't be found by
	 * Search.
	 */
	public SQLQueryResult(
			String strXmlGroupNodeName,
			String strTableName, 
			String strColumnName,
			SQLQueryResult[] sqlQueryResultChildren,
			String strChildrenSQL,
			Integer childrenMaxRows) {
		
		this.strXmlGroupNodeName = strXmlGroupNodeName;
		this.strTableName = strTableName;
		this.strColumnName = strColumnName;
		this.sqlQueryResultChildren = sqlQueryResultChildren;
		this.strChildrenSQL = strChildrenSQL;
		this.childrenMaxRows = childrenMaxRows;
		
	}
	
	/**
	 * Same as the group constructor above, plus the node name for each item within the group.
	 */
	public SQLQueryResult(
			String strXmlGroupNodeName,
			String strXmlGroupItemNodeName, 
			String strTableName, 
			String strColumnName,
			SQLQueryResult[] sqlQueryResultChildren,
			String strChildrenSQL,
			Integer childrenMaxRows) {
		
		this.strXmlGroupNodeName = strXmlGroupNodeName;
		this.strXmlGroupItemNodeName = strXmlGroupItemNodeName;
		this.strTableName = strTableName;
		this.strColumnName = strColumnName;
		this.sqlQueryResultChildren = sqlQueryResultChildren;
		this.strChildrenSQL = strChildrenSQL;
		this.childrenMaxRows = childrenMaxRows;
		
	}
	
	/**
	 * @return the strXmlGroupNodeName
	 */
	public String getStrXmlGroupNodeName() {
		return strXmlGroupNodeName;
	}

	/**
	 * @return the strXmlGroupItemNodeName
	 */
	public String getStrXmlGroupItemNodeName() {
		return strXmlGroupItemNodeName;
	}
	
	/**
	 * @return the strXmlNodeName
	 */
	public String getStrXmlNodeName() {
		return strXmlNodeName;
	}

	/**
	 * @return the strTableName
	 */
	public String getStrTableName() {
		return strTableName;
	}

	/**
	 * @return the strColumnName
	 */
	public String getStrColumnName() {
		return strColumnName;
	}

	/**
	 * @return the strResultsetGetType
	 */
	public String getStrResultsetGetType() {
		return strResultsetGetType;
	}

	/**
	 * @return the objValue
	 */
	public Object getObjectValue() {
		
		return objValue;
		
	}
	
	/**
	 * @return the sqlQueryResultChildren
	 */
	public SQLQueryResult[] getSQLQueryResultChildren() {
		return sqlQueryResultChildren;
	}

	/**
	 * @return the strChildrenSQL
	 */
	public String getStrChildrenSQL() {
		return strChildrenSQL;
	}

	/**
	 * @param objValue the objValue to set
	 */
	public void setObjectValue(Object objValue) {
		this.objValue = objValue;
	}
	
	/**
	 * Linear scan that returns the first element whose XML node name equals the given one, so with
	 * duplicates the earliest wins; it returns null for an empty array or no match. The array must
	 * be non-null, and every element checked before a match must have a non-null node name, or
	 * equals throws NullPointerException; both group constructors leave that name null.
	 */
	public static SQLQueryResult Search(
			SQLQueryResult[] sqlQueryResults, 
			String aStrXmlNodeName) {
		
		for(SQLQueryResult sqlQueryResultsItem : sqlQueryResults) {
			
			if(sqlQueryResultsItem.strXmlNodeName.equals(aStrXmlNodeName)) return sqlQueryResultsItem;
			
		}
		
		return null;
		
	}
}
