/*
 * Reads a set of declared parameters from an XML document or a servlet request, validates their
 * lengths, and answers lookups on their values. Both value-reading constructors search the XML for
 * each parameter with a "//name" query, copy the element text into the parameter, and mark it null
 * when the element has a NULL attribute equal to TRUE in any letter case. The servlet constructor
 * first turns the request into XML through GetRequest. The params array and the xmlDoc field are
 * shared state: checkParams replaces xmlDoc with its result document, and generateCombinedXml
 * writes values into whatever xmlDoc holds at that moment.
 */
package zalneren;

import java.io.IOException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.dom4j.Element;

import rglib.XmlDoc;

public class RequestQuery {
	protected HttpServletRequest request = null; 
	protected RequestQueryParam[] params = null;
	/**
	 * Becomes true only when checkParams has gone through every parameter without an error; an
	 * early error return leaves it unchanged.
	 */
	protected Boolean hasChecked = false;
	
	/**
	 * Holds the parsed input document until checkParams runs, then the document that checkParams
	 * produced.
	 */
	public XmlDoc xmlDoc = null;
	
	/**
	 * Empty Constructor
	 */
	public RequestQuery() 
	{
		
	}
	
	/**
	 * XmlDoc-based constructor that reads the values of an array of parameters from an XML document
	 * @param xmlDoc
	 * A standard {@link XmlDoc} containing parameter values 
	 * @param requestParams
	 * An array of {@link RequestQueryParam} objects defining the parameters and their expected values
	 */
	public RequestQuery(XmlDoc xmlDoc, RequestQueryParam[] requestParams)
	{	
		this.xmlDoc = new XmlDoc();
		
		// The parameter objects in the caller's array are changed in place; if the source has no
		// document, no parameter is touched and values stay as they were.
		for (RequestQueryParam param : requestParams) {
			String value = null;
			if (xmlDoc.getDocument() != null) {
				if (xmlDoc.selectSingleNode("//" + param.getParam()) != null) {
					Element e = xmlDoc.selectSingleNode("//" + param.getParam());
					value = xmlDoc.getText(e);
					if (xmlDoc.getAttributeValue(e, "NULL") != null && xmlDoc.getAttributeValue(e, "NULL").toUpperCase().equals("TRUE")) {
						param.setIsNull(true);
					}
				} else {
					// A missing element gives an empty string here, whereas the servlet
					// constructor gives null; getIntParamValue then returns 0 for the first case
					// and null for the second.
					value = "";
				}
				param.setValue(value);
			}
		}
		
		// The caller's array itself is kept, so later changes to it show through getParams.
		this.params = requestParams;
		this.xmlDoc = xmlDoc;
		return;
	}
	
	/**
	 * Servlet-based constructor that reads the values of an array of parameters from an {@link HttpServletRequest}
	 * @param request
	 * A standard {@link HttpServletRequest}
	 * @param requestParams
	 * An array of {@link RequestQueryParam} objects defining the parameters and their expected values
	 */
	public RequestQuery(HttpServletRequest request, RequestQueryParam[] requestParams)
	{
		this.request = request;
		// The parsed request is kept in the field, as the XmlDoc constructor does.
		XmlDoc xmlDoc = GetRequest();
		this.xmlDoc = xmlDoc;
		
		for (RequestQueryParam param : requestParams) {
			String value = null;
			if (xmlDoc.getDocument() != null) {
				if (xmlDoc.selectSingleNode("//" + param.getParam()) != null) {
					Element e = xmlDoc.selectSingleNode("//" + param.getParam());
					value = xmlDoc.getText(e);
					if (xmlDoc.getAttributeValue(e, "NULL") != null && xmlDoc.getAttributeValue(e, "NULL").toUpperCase().equals("TRUE")) {
						param.setIsNull(true);
					}
				} else {
					// A null value makes GetParamsWithValue leave this parameter out.
					value = null;
				}
				param.setValue(value);
			}
		}
		this.params = requestParams;
	}
	
	/**
	 * Write the current parameter values into the matching elements of the {@link XmlDoc}
	 * @return XmlDoc
	 * The XML document holding the parameter values
	 */
	public XmlDoc generateCombinedXml()
	{
		// Only elements already present are updated; a parameter with no matching element is not
		// added to the document.
		for (RequestQueryParam param : params) {
			if (xmlDoc.getDocument() != null) {
				if (xmlDoc.selectSingleNode("//" + param.getParam()) != null) {
					Element e = xmlDoc.selectSingleNode("//" + param.getParam());
					e.setText(param.getValue());
				}
			}
		}
		return xmlDoc;
	}
	
	/**
	 * Returns the value of the first parameter with an exactly equal name, or null when no name
	 * matches or that value is null.
	 */
	public String getParamValue(String param)
	{
		for (RequestQueryParam requestQueryParam : params) {
			if (requestQueryParam.getParam().equals(param)) {
				return requestQueryParam.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Maps a null value to null, an empty string to 0, and otherwise parses; "42" gives 42, while
	 * "4.2" throws inside the try, is printed and yields null.
	 */
	public Integer getIntParamValue(String param)
	{
		try{
			for (RequestQueryParam requestQueryParam : params) {
				if (requestQueryParam.getParam().equals(param)) {
					if (requestQueryParam.getValue() == null) {
						return null;
					} else if (requestQueryParam.getValue().equals("")) {
						return 0;
					} else {
						return Integer.parseInt(requestQueryParam.getValue());
					}
				}
			}
			return null;
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
		
	/**
	 * Keeps parameters whose uniqueKey is true; a null uniqueKey throws, is caught, and the method
	 * then returns null.
	 */
	public static RequestQueryParam[] GetUniqueKeyParams(RequestQueryParam[] params)
	{
		RequestQueryParam[] uniqueKeyParams = null;
		try{
			List<RequestQueryParam> paramsList = new ArrayList<RequestQueryParam>();
			Integer count = 0;
			for (RequestQueryParam param : params) {
				if (param.getUniqueKey().equals(true)) {
					paramsList.add(param);
					count++;
				}
			}
			uniqueKeyParams = paramsList.toArray(new RequestQueryParam[count]);
			return uniqueKeyParams;
		} catch (Exception e) {e.printStackTrace();}
		return uniqueKeyParams;
	}
	
	/**
	 * The complement of GetUniqueKeyParams for a false uniqueKey; a null uniqueKey again leads to
	 * a null result.
	 */
	public static RequestQueryParam[] GetNotUniqueKeyParams(RequestQueryParam[] params)
	{
		RequestQueryParam[] notUniqueKeyParams = null;
		try{
			List<RequestQueryParam> paramsList = new ArrayList<RequestQueryParam>();
			Integer count = 0;
			for (RequestQueryParam param : params) {
				if (param.getUniqueKey().equals(false)) {
					paramsList.add(param);
					count++;
				}
			}
			notUniqueKeyParams = paramsList.toArray(new RequestQueryParam[count]);
			return notUniqueKeyParams;
		} catch (Exception e) {e.printStackTrace();}
		return notUniqueKeyParams;
	}
	
	/**
	 * Keeps every parameter whose value is not null, empty strings included.
	 */
	public static RequestQueryParam[] GetParamsWithValue(RequestQueryParam[] params)
	{
		RequestQueryParam[] noNullParams = null;
		try{
			List<RequestQueryParam> paramsList = new ArrayList<RequestQueryParam>();
			Integer count = 0;
			for (RequestQueryParam param : params) {
				if (param.getValue() != null) {
					paramsList.add(param);
					count++;
				}
			}
			noNullParams = paramsList.toArray(new RequestQueryParam[count]);
			return noNullParams;
		} catch (Exception e) {e.printStackTrace();}
		return noNullParams;
	}
	
	public static Boolean GetHasNullParam(RequestQueryParam[] params, Boolean allNull) 
	{
		return GetHasNullParam(params, allNull, 0);
	}
	
	public static Boolean GetHasNullParam(RequestQueryParam[] params, Integer minNull) 
	{
		return GetHasNullParam(params, false, minNull);
	}
	
	/**
	 * Counts parameters marked null; allNull takes precedence and ignores minNull. With 3
	 * parameters, 2 of them null: allNull true gives false, minNull 2 gives true, and minNull 0
	 * gives true because any null suffices.
	 */
	public static Boolean GetHasNullParam(RequestQueryParam[] params, Boolean allNull, Integer minNull) 
	{
		Integer count = 0;
		for (RequestQueryParam param : params) {
			if (param.getIsNull()) {
				count++;
			}
		}
		
		if (allNull) {
			if (params.length == count) {
				return true;
			}
		} else {
			if (minNull > 0 && count >= minNull) {
				return true;
			}
			if (minNull <= 0 && count > 0) {
				return true;
			}
		}
		return false;			
	}
	
	public static Boolean GetHasValueParam(RequestQueryParam[] params, Boolean allHaveValue) 
	{
		return GetHasValueParam(params, allHaveValue, 0);
	}
	
	public static Boolean GetHasValueParam(RequestQueryParam[] params, Integer minHaveValue) 
	{
		return GetHasValueParam(params, false, minHaveValue);
	}
	
	/**
	 * Parameters without a minLength always count as having a value; the others count only when
	 * their value is non-null, non-empty and not marked null. With one such unbounded parameter
	 * and one bounded parameter holding "", the count is 1 of 2, so allHaveValue gives false and
	 * minHaveValue 1 gives true.
	 */
	public static Boolean GetHasValueParam(RequestQueryParam[] params, Boolean allHaveValue, Integer minHaveValue) 
	{
		Integer countHasValueInDb = 0;
		
		for (RequestQueryParam param : params) {
			if (param.minLength == null) {
				countHasValueInDb++;
			} else {
				Boolean hasValueInDb = (param.getValue() != null) & (!"".equals(param.getValue())) & (!param.getIsNull());
				if (hasValueInDb) {
					countHasValueInDb++;
				}
			}
		}

	
		if (allHaveValue) {
			if (params.length == countHasValueInDb) {
				return true;
			}
		} else {
			if (minHaveValue > 0) {
				if (countHasValueInDb >= minHaveValue) {
					return true;
				}
			}  else {
				if (countHasValueInDb > 0) {
					return true;
				}
			}
		}
		return false;			
	}
	
	/**
	 * Unlike getIntParamValue, an empty string gives null here rather than zero.
	 */
	public Double getDoubleParamValue(String param)
	{
		try{
			for (RequestQueryParam requestQueryParam : params) {
				if (requestQueryParam.getParam().equals(param)) {
					if (requestQueryParam.getValue() == null) {
						return null;
					} else if (requestQueryParam.getValue().equals("")) {
						return null;
					} else {
						return Double.parseDouble(requestQueryParam.getValue());
					}
				}
			}
			return null;
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Scans the whole array, so for duplicate names the last match wins, unlike getParamValue,
	 * which takes the first.
	 */
	public static RequestQueryParam GetParam(String paramStr, RequestQueryParam[] params)
	{
		RequestQueryParam foundParam = null;
		try{
			for (RequestQueryParam param : params) {
				if (param.getParam().equals(paramStr)) {
					foundParam = param;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		return foundParam;
	}
	
	public RequestQueryParam getParam(String paramStr)
	{
		RequestQueryParam foundParam = null;
		try{
			for (RequestQueryParam param : params) {
				if (param.getParam().equals(paramStr)) {
					foundParam = param;
				}
			}
		} catch (Exception e) {e.printStackTrace();}
		return foundParam;
	}
	
	public Boolean getHasChecked()
	{
		return hasChecked;
	}
	
	public RequestQueryParam[] getParams()
	{
		return params;
	}
	
	public XmlDoc getXmlDoc() 
	{
		return xmlDoc;
	}
	
	/**
	 * Rebuilds the array with the new parameter at the end; if params is null the loop throws, the
	 * error is printed and null is returned.
	 */
	public RequestQueryParam addParam(RequestQueryParam newParam)
	{
		try {
			List<RequestQueryParam> paramsList = new ArrayList<RequestQueryParam>();
			
			for (RequestQueryParam param : params) {
				paramsList.add(param);
			}
			paramsList.add(newParam);
			params = paramsList.toArray(new RequestQueryParam[paramsList.size()]);
			
			return newParam;
		} catch (Exception e) {e.printStackTrace();}
		return null;
	}
	
	/**
	 * Drops every parameter with that name; for [a, b, a], removing a leaves [b] and returns true,
	 * while an unknown name returns false.
	 */
	public Boolean removeParam(String paramToRemove)
	{
		Integer oldlength = params != null ? params.length : 0;
		
		try {
			List<RequestQueryParam> paramsList = new ArrayList<RequestQueryParam>();
			
			for (RequestQueryParam param : params) {
				if (!param.getParam().equals(paramToRemove)) {
					paramsList.add(param);
				}
			}
			params = paramsList.toArray(new RequestQueryParam[paramsList.size()]);
			
			if (oldlength > params.length) {
				return true;
			}
			
		} catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	/**
	 * Validate all parameters of this object
	 * @return XmlDoc
	 * XML document carrying an error if a parameter is invalid
	 */
	public XmlDoc checkParams() 
	{
		return checkParams(this.params);
	}
	
	/**
	 * Validate parameters within an array of {@link RequestQueryParam} objects
	 * @return XmlDoc
	 * XML document carrying an error if a parameter is invalid
	 */
	public XmlDoc checkParams(RequestQueryParam[] params)
	{
		// Stops at the first failing parameter, stores that error document in this.xmlDoc and
		// returns it; types other than VARCHAR and INTEGER are never checked.
		XmlDoc xmlDoc = new XmlDoc();
		
		try {
			for (RequestQueryParam param : params) 
			{
				switch(param.getCharType()) 
				{
					case Types.VARCHAR:
						// A minLength of null or -1 turns off the minimum check, and 0 allows an
						// empty value; with minLength 3, "ab" fails as too short.
						if (param.getMinLength() == null || param.getMinLength() == -1) {
							// skip
						} else {
							if ((param.getMinLength() != 0 && ("".equals(param.getValue()) | param.getValue() == null))) {
								xmlDoc.error(param.getShortName() + " is missing a value.");
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							} else if (param.getValue() != null && param.getValue().length() < param.getMinLength()) {
								xmlDoc.error(param.getShortName() + " length may not be less than " + param.getMinLength() + " characters."); 
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							}
						}
						// The maximum check is skipped for a null or -1 maxLength or a null value;
						// with maxLength 5, "abcdef" fails.
						if ((param.getMaxLength() == null) || (param.getMaxLength() == -1) || (param.getValue() == null)) {
							// skip
						} else {
							if (param.getValue().length() > param.getMaxLength()) {							
								xmlDoc.error(param.getShortName() + " length may not be more than " + param.getMaxLength() + " characters."); 
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							}
						}
						break;
						
					case Types.INTEGER:
						// INTEGER values are checked only by string length, the same as VARCHAR,
						// not by numeric range.
						if (param.getMinLength() == null || param.getMinLength() == -1) {
							// skip
						} else {
							if ((param.getMinLength() != 0 && ("".equals(param.getValue()) | param.getValue() == null))) {
								xmlDoc.error(param.getShortName() + " is missing a value.");
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							} else if (param.getValue() != null && param.getValue().length() < param.getMinLength()) {
								xmlDoc.error(param.getShortName() + " length may not be less than " + param.getMinLength() + " characters."); 
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							}
						}
						if ((param.getMaxLength() == null) || (param.getMaxLength() == -1) || (param.getValue() == null)) {
							// skip
						} else {
							if (param.getValue().length() > param.getMaxLength()) {							
								xmlDoc.error(param.getShortName() + " length may not be more than " + param.getMaxLength() + " characters."); 
								this.xmlDoc = xmlDoc;
								return xmlDoc;
							}
						}
						break;
						
					default:
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any runtime failure during the checks turns into this one generic error message.
			xmlDoc.error("Request Query Error");
			this.xmlDoc = xmlDoc;
			return xmlDoc;
		}
		this.hasChecked = true;
		this.xmlDoc = xmlDoc;
		return xmlDoc;	
	}
    
    /**
    * Builds an {@link XmlDoc} from the request: the XML body for POST, a ROW of parameters for GET.
    *
    * @return XmlDoc, or null if a POST body is empty
    */
    private XmlDoc GetRequest()
    {
    	XmlDoc xmlDoc = new XmlDoc();
    	String xmlString = null;
    	String strUrl = null;

		if ("POST".equalsIgnoreCase(request.getMethod())) 
		{
	    	try {
				// The body's lines are joined with the platform line separator before parsing.
				xmlString = request.getReader().lines().collect(Collectors.joining(System.lineSeparator()));
				if (xmlString == "" | xmlString == null) {
					return null;
				}
				System.out.println("xmlString: " + xmlString);
				xmlDoc = new XmlDoc(xmlString);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }

		else if ("GET".equalsIgnoreCase(request.getMethod())) 
        {
        	xmlDoc = new XmlDoc();
			
        	Element root = xmlDoc.selectSingleNode("//ROWS");
			
        	Element row = xmlDoc.addChild(root, "ROW");
        	
    		// Each query parameter becomes a child of one ROW element; a literal value NULL also
    		// gets a NULL=TRUE attribute, so the constructor marks that parameter null.
    		List<String> parameterNamesList = Collections.list(request.getParameterNames());
    		
    		String value = null;
    		
    		for (String name : parameterNamesList) {
    			if (name != null) {
    				// For a parameter sent several times, the servlet API returns only the first
    				// value.
    				value = request.getParameter(name);
    				if ("NULL".equals(value)) {
    					xmlDoc.addChild(row, name, value, "NULL", "TRUE");
    				} else {
    					xmlDoc.addChild(row, name, value);
    				}
    			}
    		}
        } else {
        	// Methods other than POST and GET give an error document rather than null.
        	xmlDoc.error("Invalid request method.");
        }
		
        return xmlDoc;
	}

}
