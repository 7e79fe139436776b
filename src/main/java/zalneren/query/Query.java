/*
 * Reads named parameters from an HTTP request and can store them as one table row. The constructor
 * first turns the request into an XML document: a POST body is parsed as XML, and GET parameters
 * become ROW elements. It then copies the text of the first element named after each parameter
 * into that parameter, keeping the given order. The getters look parameters up by full name, and
 * processDB inserts those that ended up with a value.
 */
package zalneren.query;

import zalneren.Database;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;

import rglib.XmlDoc;

public class Query {
	protected List<QueryParam> params = new ArrayList<QueryParam>();
	public XmlDoc xmlDoc = null;
	
	public Query(
			HttpServletRequest request,
			QueryParam[] params) {
		
		XmlDoc requestXmlDoc = CreateRequestXmlDoc (request);
		
		xmlDoc = new XmlDoc();
		
		for(QueryParam param : params) {
			
			String paramValue = null;
			
			// With no request document (empty POST body or an unreadable body), setValue is
			// skipped and each parameter keeps whatever value it already had.
			if(requestXmlDoc != null && requestXmlDoc.getDocument() != null) {
				
				// "//" matches the element anywhere in the document; when it is absent, the value
				// is set to null, overwriting any earlier value.
				if(requestXmlDoc.selectSingleNode("//" + param.getParam()) != null) {
					Element el = requestXmlDoc.selectSingleNode("//" + param.getParam()); 
							
					paramValue = requestXmlDoc.getText(el);
					
				}
				
				param.setValue(paramValue);
				
			}
			
			this.params.add(param);
			
		}
		
	}
	
	/**
	 * Inserts into strTable one row of the params that have a value, each in the column named by
	 * its short name. True when the insert succeeded.
	 */
	public Boolean processDB(String strTable, Database database) {
		
		List<QueryParam> paramsWithValue = new ArrayList<QueryParam>();
		
		for(QueryParam param : params) {
			
			if(param.getValue() != null) paramsWithValue.add(param);
			
		}
		
		// Example: values a=1, b unset, c=x on table T give INSERT INTO T (a,c) VALUES (?,?). Only
		// the values go through placeholders; table and column names are placed in the text as
		// given.
		String strSQL = "INSERT INTO " + strTable + " ("
				+ paramsWithValue.stream().map(QueryParam::getShortName).collect(Collectors.joining(","))
				+ ") VALUES (" + String.join(",", Collections.nCopies(paramsWithValue.size(), "?")) + ")";
		
		PreparedStatement preparedStatement = null;
		
		try {
			
			preparedStatement = database.getConnection().prepareStatement(strSQL);
			
			for(int i = 0; i < paramsWithValue.size(); i++) {
				
				// JDBC indices start at 1, so the i-th kept parameter binds to i + 1, in the same
				// order as the column list.
				preparedStatement.setObject(i + 1, paramsWithValue.get(i).getValue());
				
			}
			
			preparedStatement.execute();
			database.CloseStatement(preparedStatement);
			return true;
			
		} catch (SQLException e) {
			e.printStackTrace();
			// On failure the statement is closed as on success, and false is returned.
			database.CloseStatement(preparedStatement);
		}
		
		return false;
		
	}
	
	/**
	 * Returns the value of the first parameter with this full name, or null when none matches or
	 * it has no value.
	 */
	public String getParamValue(String param) {
		
		for(QueryParam queryParam : params)	{
			
			if(queryParam.getParam().equals(param)) return queryParam.getValue();
			
		}
		
		return null;
		
	}
	
	/**
	 * Both an empty and a null value give null. A value that doesn't parse, such as "4x", is
	 * caught, printed and gives null; "42" gives 42.
	 */
	public Integer getIntParamValue(String param) {
		
		try {
			
			for(QueryParam queryParam : params)	{
				
				if(queryParam.getParam().equals(param)) {
				
					if(queryParam.getValue() == null) return null;
					
					if(queryParam.getValue().equals("")) return null;
					
					return Integer.parseInt(queryParam.getValue());
				
				}
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}

		return null;
		
	}
	
	/**
	 * Returns the stored object itself, so calling setValue on it changes what processDB will
	 * insert.
	 */
	public QueryParam getParam(String param) {
		
		for(QueryParam queryParam : params)	{
			
			if(queryParam.getParam().equals(param)) return queryParam;
			
		}
		
		return null;
		
	}

	/**
	 * Builds an XML document from the request: the POST body as XML,
	 * or the GET parameters as ROW elements under ROWS.
	 */
	private XmlDoc CreateRequestXmlDoc(HttpServletRequest request) {

		XmlDoc xmlDoc = null;
        String xmlString = null; 
		
        if ("POST".equalsIgnoreCase(request.getMethod())) {
			
			try {
				
				// Lines are joined with the platform separator; an empty body returns null instead
				// of a document.
				xmlString = request
    					.getReader()
    					.lines()
    					.collect(Collectors.joining(System.lineSeparator()));
	        	if(xmlString == null || xmlString.isEmpty()) return null;
	        	xmlDoc = new XmlDoc(xmlString);
	    		
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
			
		} else if ("GET".equalsIgnoreCase(request.getMethod())) {
			
			List<String> parameterNamesList = Collections.list(request.getParameterNames());
			
			xmlDoc = new XmlDoc();
	        Element rows = xmlDoc.selectSingleNode("//ROWS");
			
	        for(String pName : parameterNamesList) {
	        	
	        	// The check uses the upper-cased name but the value is read by the original name.
	        	// So ?ID=5 gives ROWS/ROW/ID = 5, while ?name=x is skipped unless NAME is also
	        	// sent.
	        	if (request.getParameter(pName.toUpperCase()) != null) {
	        		
	        		// Each parameter gets its own ROW holding one element, named by the
	        		// upper-cased parameter name.
	        		Element row = xmlDoc.addChild(rows, "ROW");
		        	
	        		xmlDoc.addChild(row, pName.toUpperCase(), request.getParameter(pName));
        		
	        	}
	        	
	        }
	        
		} else { xmlDoc = new XmlDoc(); }

		return xmlDoc;

	}

}
