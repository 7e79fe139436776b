package zalneren;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.dom4j.Element;

import rglib.XmlDoc;
import rglib.general.ConsoleLog;

public class SQLQuery {

	protected enum queryType {INSERT, UPDATE, DELETE};
	protected Database database = null;
	protected PreparedStatement preparedStatement = null;	
	protected SQLQueryResult[] sqlQueryResult = null;
	protected RequestQuery requestQuery = null;
	protected ConsoleLog console = null;
	
 	// runSelectStatement
 	public SQLQuery(Database database, ConsoleLog console, PreparedStatement preparedStatement, SQLQueryResult[] sqlQueryResult) {
 		this.database = database;
 		this.console = console;
 		this.preparedStatement = preparedStatement;
 		this.sqlQueryResult = sqlQueryResult;
 		
 	}
 	
 	// runAjourStatement
 	public SQLQuery(Database database, ConsoleLog console, RequestQuery requestQuery) {
 		this.database = database;
 		this.console = console;
 		this.requestQuery = requestQuery;
 	}
 	
 	public SQLQuery(Database database, ConsoleLog console) {
 		this.database = database;
 		this.console = console;
 	}
 	
	// (table, RequestQuery)
	public XmlDoc runAjourStatement(String strTable, RequestQuery requestQuery) {
		return runAjourStatement(strTable, requestQuery, false, 0);
	}
		
	// (table, RequestQuery, requireAll)
	public XmlDoc runAjourStatement(String strTable, RequestQuery requestQuery, Boolean requireAll) {
		return runAjourStatement(strTable, requestQuery, requireAll, 0);
	}
	
	// (table, RequestQuery, requireAll, requireAmount)
	/*
	 * If the unique key-parameters have null values (according to requireAll and requireAmount),
	 *    the action will be delete.
	 * 
	 * If there is no row with the unique key-parameters,
	 *    then there should be params with a value that is not null.
	 *    if this requirement is met the action will be insert.
	 *    
	 * If there is already a row with the unique key-parameters, 
	 * 	then the action is update.
	 * 
	 * Returns XmlDoc with the inserted id, success or error
	 */
	public XmlDoc runAjourStatement(String strTable, RequestQuery requestQuery, Boolean requireAll, Integer requireAmount) {
		XmlDoc xmlDoc = new XmlDoc();
		RequestQueryParam[] requestQueryParams = requestQuery.getParams();
		RequestQueryParam[] queryParams = RequestQuery.GetNotUniqueKeyParams(requestQueryParams);
		RequestQueryParam[] queryUniqueParams = RequestQuery.GetUniqueKeyParams(requestQueryParams);
		queryType myQueryType = null;
		String strKeySQL = null;
		// Prepare to check if its a add, update or delete-action
		
		// Get strKeySQL for search
		if (queryUniqueParams.length > 0) {

			// Check if delete is neccesary
			if (RequestQuery.GetHasNullParam(queryUniqueParams, requireAll, requireAmount)) {
				myQueryType = queryType.DELETE;
			}
			strKeySQL = "";
			for(int i = 0; i < queryUniqueParams.length; i++) {
	    		// Generate PreparedStatements for searching column.
	    		if (i > 0)
	    			strKeySQL = strKeySQL + " AND ";
	    		if (queryUniqueParams[i].getTable() != null)
	    			strKeySQL = strKeySQL + queryUniqueParams[i].getTable() + ".";
	    		strKeySQL = strKeySQL + queryUniqueParams[i].getShortName() + "=?";
			}
		}

		// Create sql to see if something is already exitists; with no unique key no row can match,
		// so the action is insert
		String strSQL = "SELECT * FROM " + strTable + " WHERE ";
		if (strKeySQL != null)
			strSQL += strKeySQL;
		else
			strSQL += "1=0";
				
		try {		
			database.setAutoCommit(false);

			if (console != null) console.Debug(getClass().getName() + " strSQL: " + strSQL);
			// Prepare the sql query
			PreparedStatement preparedStatement = database.getConnection().prepareStatement(strSQL);
			
			if (strKeySQL != null) {
				for(int i = 0; i < queryUniqueParams.length; i++) {
		    		// Insert the values for search
		    		preparedStatement.setObject(1+i, queryUniqueParams[i].getValue());
		    													   		   		 					    		
				}
			}
			
			if (console != null) console.Debug(getClass().getName() + " preparedStatement: " + preparedStatement);
			 
			// Try to find a row
			ResultSet selectResultSet = preparedStatement.executeQuery();			

			String strQuerySQL = "";
			PreparedStatement queryPreparedStatement = null;			

			if (myQueryType == queryType.DELETE) {
				// Delete
				if (strKeySQL == "" | strKeySQL == null) {
					xmlDoc.error("Server Error: delete-sqlQueryKeys");
					return xmlDoc;
				}
				
				if (database.getRowCount(selectResultSet) != 1) {
					xmlDoc.error("Error trying to delete from: " + strTable + ", data doesn't exists");
					return xmlDoc;
				}
				
				// Create query SQL for delete
				strQuerySQL = "DELETE FROM " + strTable + " WHERE ";
				strQuerySQL = strQuerySQL + strKeySQL;
				
				// Prepare delete preparedStatement.
				queryPreparedStatement = database.getConnection().prepareStatement(strQuerySQL);
				
				// Set the values for the query
				for(int i = 0; i < queryUniqueParams.length; i++) {
		    		// Insert the key values
					queryPreparedStatement.setObject(1+i, queryUniqueParams[i].getValue());	    		    													   		   		 					    		
				}
				
			} else if (database.getRowCount(selectResultSet) == 1) {
			    		    	
				if (! requestQuery.hasChecked) {
					requestQuery.checkParams(queryUniqueParams);
					if (requestQuery.getXmlDoc().HasError())
						return requestQuery.getXmlDoc();
				}
				
				if (!RequestQuery.GetHasValueParam(queryParams, 1)) {
					xmlDoc.error("You need at least 1 param with value to update");
					return xmlDoc;
				}
				
				// Update
				if (strKeySQL == "" | strKeySQL == null) {
					xmlDoc.error("Server Error: update-sqlQueryKeys");
					return xmlDoc;
				}
				
				// Set querytype to update
				myQueryType = queryType.UPDATE;
		    	
				// Create query SQL for update
				strQuerySQL = "UPDATE " + strTable + " SET ";
									
				// Counter for how many params with value there has been
				Integer objNumber = 0;
				// Add normal params for update
				for (Integer i = 0; i < queryParams.length; i++) {
					// Only update params with value that is not null.
					if (queryParams[i].getValue() != null) {
						// Check if it is the first param with value
						if ( objNumber > 0)
							strQuerySQL += ",";
												
						if (queryParams[i].getTable() != null)
							strQuerySQL += queryParams[i].getTable() + ".";		
						
						strQuerySQL += queryParams[i].getShortName();
						strQuerySQL += "=?";

						// count number of parameters with value
						objNumber += 1;
					}
				}
				// Add key params for where statement 
				strQuerySQL += " WHERE " + strKeySQL;
				
				if (console != null) console.Debug("strQuerySQL: " + strQuerySQL);

				//------ Prepare update preparedStatement ------//
				queryPreparedStatement = database.getConnection().prepareStatement(strQuerySQL);

				// reset counter
				objNumber = 0;
				
				// set column values
				for (Integer i = 0; i < queryParams.length; i++) {
					// Only update params with value that is not null.

					if (queryParams[i].getValue() != null) {
						// Start count parameters with value
						objNumber += 1;
						
						if (console != null) console.Debug("i: " + i + ", objNumber: " + objNumber);
						
						if (queryParams[i].getIsNull()) {
							queryPreparedStatement.setNull(objNumber, java.sql.Types.NULL);
						} else {
							queryPreparedStatement.setObject(objNumber, queryParams[i].getValue());							
						}
					}
				}
											
				// set key values
				for (Integer i = 0; i < queryUniqueParams.length; i++) {
					// Only search if param has value that is not null.
					if (queryUniqueParams[i].getValue() != null) {
						// Count number of params with a value
						objNumber += 1;
						
						if (console != null) console.Debug("i: " + i + ", objNumber: " + objNumber);
						if (queryUniqueParams[i].getIsNull()) {
							queryPreparedStatement.setNull(objNumber, java.sql.Types.NULL);
						} else {
							queryPreparedStatement.setObject(objNumber, queryUniqueParams[i].getValue());	
						}
					}
				}
			} else if (database.getRowCount(selectResultSet) != 0) {
				// More than one row matches the keys
				xmlDoc.error("Server Error: Invalid query");
				return xmlDoc;
			} else {
				
				// ============ Insert ========== //
				
				if (! requestQuery.hasChecked) {
					requestQuery.checkParams();
					if (requestQuery.getXmlDoc().HasError())
						return requestQuery.getXmlDoc();
				}
					
				if (!RequestQuery.GetHasValueParam(queryParams, true)) {
					xmlDoc.error("Missing params with value");
					return xmlDoc;
				}

				
				// Prepare to make the query for insertion
				// Set ajour-type
				myQueryType = queryType.INSERT;
				
				// Create query    		
				strQuerySQL = "INSERT INTO " + strTable + " (";
				
				// Select all params with value
				RequestQueryParam[] requestQueryParamsWithValue = RequestQuery.GetParamsWithValue(requestQueryParams);
				// Add keys for query
				for (Integer i = 0; i < requestQueryParamsWithValue.length; i++) {
					// Only add if value is not NULL
					if (requestQueryParamsWithValue[i].getValue() != null)
					{
						if (requestQueryParamsWithValue[i].getTable() != null & requestQueryParamsWithValue[i].getTable() != "")
							strQuerySQL += requestQueryParamsWithValue[i].getTable() + ".";
		
						strQuerySQL += requestQueryParamsWithValue[i].getShortName();
						
						if (i < requestQueryParamsWithValue.length -1)
							strQuerySQL += ",";
					}
					
				}
	    		
				if (console != null) console.Debug("strQuerySQL: " + strQuerySQL);

				strQuerySQL += ") VALUES (";
				
				for(Integer i = 0; i < requestQueryParamsWithValue.length; i++) {
					// Only add if value is not NULL
	    			if (requestQueryParamsWithValue[i].getValue() != null)
	    			{
						strQuerySQL = strQuerySQL + "?";
						
						if (i < requestQueryParamsWithValue.length -1)
							strQuerySQL += ",";
		    		}
				}
				
				strQuerySQL += ");";

				if (console != null) console.Debug("strQuerySQL: " + strQuerySQL);
				// Prepare insert preparedStatement
				queryPreparedStatement = database.getConnection().prepareStatement(strQuerySQL);

				// Reset number of params with values
				Integer objNumber = 0;
				
				// Set values in correct order
				for(Integer i = 0; i < requestQueryParams.length; i++) {
					// Only params with a value are part of the query
					if (requestQueryParams[i].getValue() != null) {
						objNumber += 1;
		    			
						if (console != null) console.Debug("i: " + i + ", objNumber: " + objNumber);

						if (requestQueryParams[i].getIsNull()) {
							queryPreparedStatement.setNull(objNumber, java.sql.Types.NULL);
						} else {
							queryPreparedStatement.setObject(objNumber, requestQueryParams[i].getValue());		
						}
					}
				}
				
			}

			if (console != null) console.Debug("strQuerySQL: " + strQuerySQL);
			
			if (strQuerySQL == null | strQuerySQL == "") {
				xmlDoc.error("Server Error: querySQL is empty");
				return xmlDoc;
			}
			
			if (console != null) console.Debug(getClass().getName() + " queryPreparedStatement: " + queryPreparedStatement);

			// Delete, update or insert
			queryPreparedStatement.execute();
			
    		// Set to return the correct inserted ID key or success.
    		Element rows = xmlDoc.selectSingleNode("//ROWS");
    		Element row = xmlDoc.addChild(rows, "ROWS");

    		if (myQueryType == queryType.DELETE) {
    			// After deletion we can now check if it was a successful query
    			ResultSet deleteSelectResultSet = preparedStatement.executeQuery();
				
    			// Check if the query was successful
    			if (database.getRowCount(deleteSelectResultSet) == 0 ) {
    				// Delete was successful()
    				xmlDoc.addChild(row, "RESPOND", "SUCCESS");
    			} else {
    				xmlDoc.error("Server Error: failed to delete");
    				database.Rollback();
    			}
    			
    		} else if (myQueryType == queryType.INSERT) { 
					
	    		// Check if the query was successful
	    		for (int i = 0; i < queryUniqueParams.length; i++) {
		  			Integer lastInsert = database.getLastInsert(database, strTable, queryUniqueParams[i].getShortName());
		  			if (console != null) console.Debug("lastInsert: " + lastInsert);
		  			if (lastInsert > 0) {	
		  				xmlDoc.addChild(row, queryUniqueParams[i].getParam(), lastInsert);
		  			} else {
		  				// No generated id for the first key: check that the row now exists
		  				if(i <= 0) {
					    		// If the select statement returns a row
					    		selectResultSet = preparedStatement.executeQuery();
					    		if (database.getRowCount(selectResultSet) == 1)	{
					    			xmlDoc.addChild(row, "RESPOND", "SUCCESS");
					    		} else {
					    			xmlDoc.error("Server Error: failed to insert");
					    			database.Rollback();
					    		}
					    		break;
		  				}
					}
				}
	    		
    		} else if (myQueryType == queryType.UPDATE) { 
	    			xmlDoc.addChild(row, "RESPOND", "SUCCESS");
	    	} else {
	    		xmlDoc.error("Server Error: invalid queryType");
	    		database.Rollback();
	    	}
    			
    		database.Commit();
    			    		
    	} catch (SQLException e)
    	{
    		database.Rollback();
    		e.printStackTrace();
    		if (e.getErrorCode() == Database.MYSQL_DUPLICATE_PK) {
    		   xmlDoc.error("Duplicated entry");
    		} else {
    			xmlDoc.error("Server Error, sql error - please contact support.");
    		}
    	}
		return xmlDoc;
	}

	
	public String GetSQLQueryKeySQL(SQLQueryKey[] sqlQueryKey) {
		String strSQL = "";
		for(Integer i = 0; i < sqlQueryKey.length; i++) {
			String strSQLItem = null;
			if (i == 0)
				strSQLItem = " ";
			else
				strSQLItem = " AND ";

			// Get table name if set
			if (sqlQueryKey[i].getStrTable() != null) {
				strSQLItem += sqlQueryKey[i].getStrTable() + ".";
			}

			strSQLItem += sqlQueryKey[i].getStrColumnName() + "=" + sqlQueryKey[i].getObjectValue();

			strSQL += strSQLItem;
		}	
		return strSQL;
	}
	
	public XmlDoc runSelectStatement(String strRootNode, String strItemNode, Integer maxRows) {
		XmlDoc xmlDoc = new XmlDoc("<" + strRootNode + "/>");
		// Get the xml root element
		Element rootNode = xmlDoc.selectSingleNode("//" + strRootNode);
		
		try {			
			// Exectute the statement and set resultset
			ResultSet resultSet = preparedStatement.executeQuery();
	    	
			// Running the statement
			runSelectStatementChildren(sqlQueryResult, xmlDoc, resultSet, rootNode, maxRows, strItemNode);
			
			// close the resultset
			database.CloseResultSet(resultSet);
			
			// return the xmlDoc containing our data
			return xmlDoc;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}	      
	}
	
	
	
	// (sqlQueryResultsChildren, xmlDoc, resultSet, element, maxRows, strItemNode)
	// Adds an item node per row; results with a get type are added as values, results with child SQL run it and add their children
	private XmlDoc runSelectStatementChildren(SQLQueryResult[] sqlQueryResultsChildren, XmlDoc xmlDoc, ResultSet resultSet, Element element, Integer maxRows, String strItemNode) {
		Integer rowCounted = 0;	
		try {	
			if ( database.getRowCount(resultSet) > 0 ) {
				while (resultSet.next() & (maxRows.equals(-1) | rowCounted < maxRows)) {
					rowCounted += 1;
					Element itemNode = xmlDoc.addChild(element,strItemNode);
					
					// Iterate trough each column of the returned data
					for (SQLQueryResult sqlQueryResultsItem: sqlQueryResultsChildren ) {
						
						Element groupElement = null;
						// If there is a group item, create the group item if new and use group item as element.
						if ( sqlQueryResultsItem.getStrXmlGroupNodeName() != null) {
							if (xmlDoc.selectSingleNode(itemNode, sqlQueryResultsItem.getStrXmlGroupNodeName()) == null) {
								groupElement = xmlDoc.addChild(itemNode, sqlQueryResultsItem.getStrXmlGroupNodeName());
							} else {
								groupElement = xmlDoc.selectSingleNode(itemNode, sqlQueryResultsItem.getStrXmlGroupNodeName());
							}
						} else {
							groupElement = itemNode;
						}
						
						// If resultSetGetType not null then add the result from data instead of adding more children
						if (sqlQueryResultsItem.getStrColumnName() != null & sqlQueryResultsItem.getStrXmlNodeName() != null & sqlQueryResultsItem.getStrResultsetGetType() != null) {
							if (GetResult(resultSet, sqlQueryResultsItem.getStrResultsetGetType(), xmlDoc, groupElement, sqlQueryResultsItem.getStrXmlNodeName(), sqlQueryResultsItem.getStrTableName(), sqlQueryResultsItem.getStrColumnName()) == false) {
								xmlDoc.error("Server error - failed to set object, please contact support.");
							}

							// Set column value
							sqlQueryResultsItem.setObjectValue(resultSet.getObject(sqlQueryResultsItem.getStrColumnName()));
						}
						// Children objects: run the child SQL with the value of this row's column
						else if (sqlQueryResultsItem.getSQLQueryResultChildren() != null & sqlQueryResultsItem.getStrChildrenSQL() != null){
		
							if (console != null) console.Debug("Running sqlQueryResultsItem ChildSQL");
							// Get value for column 
							String strStatementColumn = null;
							if (sqlQueryResultsItem.getStrTableName() != null && !sqlQueryResultsItem.getStrTableName().equals("")) {
								strStatementColumn = sqlQueryResultsItem.getStrTableName() + "." + sqlQueryResultsItem.getStrColumnName(); 
							} else {
								strStatementColumn = sqlQueryResultsItem.getStrColumnName();
							}							
							Object statementColumnValue = resultSet.getObject(strStatementColumn);
							
							if (console != null) console.Debug("Object-statementColumnValue: " + statementColumnValue);

							// Prepare the statement
							PreparedStatement childPreparedStatement = database.getConnection().prepareStatement(sqlQueryResultsItem.getStrChildrenSQL());
							childPreparedStatement.setObject(1, statementColumnValue);
							// Run the statement and loop the children
							ResultSet childResultSet = childPreparedStatement.executeQuery();
							runSelectStatementChildren(sqlQueryResultsItem.getSQLQueryResultChildren(), xmlDoc, childResultSet, groupElement, sqlQueryResultsItem.childrenMaxRows, sqlQueryResultsItem.getStrXmlGroupItemNodeName());
							
							// close the resultset and its statement
							database.CloseResultSet(childResultSet);
							database.CloseStatement(childPreparedStatement);
						}
					}
				}
			}
			// close the resultset
			database.CloseResultSet(resultSet);
			
			// return the xmlDoc containing our data
			return xmlDoc;
		} catch (SQLException e) {
			e.printStackTrace();
			xmlDoc.error("Server Error, sql error - please contact support.");
			return null;
		}
	}
	
	private Boolean GetResult(ResultSet resultSet, String getType, XmlDoc xmlDoc, Element element, String strXmlNodeName, String strTableName, String strColumnName) {
		if (strTableName == null)
			strTableName = "";
		
		if (!strTableName.equals("")) 
			strTableName += ".";
			
		try {		
			if (resultSet.getObject(strTableName + strColumnName) == null) {
				xmlDoc.addChild(element, strXmlNodeName, null, "NULL", "TRUE");
				
			} else {

				switch (getType)
				{		
					case "getString":			xmlDoc.addChild(element, strXmlNodeName, resultSet.getString(strTableName+strColumnName)); break;
					
					case "getDate":				xmlDoc.addChild(element, strXmlNodeName, resultSet.getDate(strTableName+strColumnName)); break;
					case "getFloat":			xmlDoc.addChild(element, strXmlNodeName, resultSet.getFloat(strTableName+strColumnName)); break;
					case "getInt":				xmlDoc.addChild(element, strXmlNodeName, resultSet.getInt(strTableName+strColumnName)); break;
					case "getTimestamp":		xmlDoc.addChild(element, strXmlNodeName, resultSet.getTimestamp(strTableName+strColumnName)); break;
					// default if nothing else
					default: 					xmlDoc.addChild(element, strXmlNodeName, resultSet.getObject(strTableName+strColumnName)); break;
				}
		
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}			
	}

}
