/*
 * Describes one request parameter: its lookup name, table and display names, a java.sql.Types
 * code, optional length bounds and unique-key flag, plus the value and null flag that RequestQuery
 * fills in and checks.
 */
package zalneren;

public class RequestQueryParam {
	protected String param = null;
	protected String strTable = null;
	protected String shortName = null;
	/**
	 * Stays 0 when a constructor without charType is used; 0 is neither Types.VARCHAR nor
	 * Types.INTEGER, so checkParams skips such a parameter.
	 */
	protected int charType;
	/**
	 * Null or -1 turns off the minimum check; null also makes GetHasValueParam count the parameter
	 * as having a value.
	 */
	protected Integer minLength = null;
	protected Integer maxLength = null;
	protected String value = null;
	/**
	 * Only the RequestQuery constructors set this, and only to true.
	 */
	protected Boolean isNull = false;
	/**
	 * A null here makes GetUniqueKeyParams and GetNotUniqueKeyParams return null.
	 */
	protected Boolean uniqueKey = false;
	
	/**
	 * Constructor for a request parameter
	 * @param param String - Name of the parameter
	 * @param strTable String - Table name of the parameter
	 * @param shortName String - Field name of the parameter
	 * @param uniqueKey Boolean - Determines if parameter is unique in the table
	 */
	public RequestQueryParam(String param, String strTable, String shortName, Boolean uniqueKey) 
	{
		this.param = param;
		this.strTable = strTable;
		this.shortName = shortName;
		this.uniqueKey = uniqueKey;
	}
	
	public RequestQueryParam(String param, String strTable, String shortName, int charType, Boolean uniqueKey) 
	{
		this.param = param;
		this.strTable = strTable;
		this.shortName = shortName;
		this.charType = charType;
		this.uniqueKey = uniqueKey;
	}
	
	public RequestQueryParam(String param, String strTable, String shortName, int charType, Integer maxLength, Boolean uniqueKey)
	{
		this.param = param;
		this.strTable = strTable;
		this.shortName = shortName;
		this.charType = charType;
		this.maxLength = maxLength;
		this.uniqueKey = uniqueKey;
	}
	
	public RequestQueryParam(String param, String strTable, String shortName, int charType, Integer minLength, Integer maxLength, Boolean uniqueKey)
	{
		this.param = param;
		this.strTable = strTable;
		this.shortName = shortName;
		this.charType = charType;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.uniqueKey = uniqueKey;
	}
	
	public String getParam()
	{
		return param;
	}
	
	public String getTable()
	{
		return strTable;
	}
	
	public String getShortName() 
	{
		return shortName;
	}
	
	public int getCharType() 
	{
		return charType;
	}
	
	public Integer getMinLength() 
	{
		return minLength;
	}
	
	public Integer getMaxLength() 
	{
		return maxLength;
	}
	
	public void setIsNull(Boolean isNull) 
	{
		this.isNull = isNull;
	}
	
	public Boolean getIsNull() 
	{
		return isNull;
	}
	
	public Boolean getUniqueKey()
	{
		return uniqueKey;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public String getValue()
	{
		return value;
	}
	
}
