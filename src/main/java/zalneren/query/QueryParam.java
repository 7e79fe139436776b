/*
 * Describes one request parameter: the name looked up in the request XML, the short name
 * Query.processDB uses as the column name, a character type, optional length bounds, and the value
 * Query fills in. Constructors differ only in how many of these optional settings they take.
 */
package zalneren.query;

public class QueryParam {
	protected String param = null;
	protected String shortName = null;
	/**
	 * Defaults to 0 when the two-argument constructor is used; minLength and maxLength stay null
	 * unless given.
	 */
	protected int charType;
	protected Integer minLength = null;
	protected Integer maxLength = null;
	protected String value = null;
	
	public QueryParam(String param, String shortName) {
		this.param = param;
		this.shortName = shortName;
	}
	
	public QueryParam(String param, String shortName, int charType) {
		
		this.param = param;
		this.shortName = shortName;
		this.charType = charType;
		
	}
	
	public QueryParam(String param, String shortName, int charType, Integer maxLength) {
		
		this.param = param;
		this.shortName = shortName;
		this.charType = charType;
		this.maxLength = maxLength;
		
	}
	
	public QueryParam(String param, String shortName, int charType, Integer minLength, Integer maxLength) {
		
		this.param = param;
		this.shortName = shortName;
		this.charType = charType;
		this.minLength = minLength;
		this.maxLength = maxLength;
		
	}
	
	/**
	 * @return the param
	 */
	public String getParam() {
		return param;
	}
	
	/**
	 * @return the shortName
	 */
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * @return the charType
	 */
	public int getCharType() {
		return charType;
	}
	
	/**
	 * @return the minLength
	 */
	public Integer getMinLength() {
		return minLength;
	}
	
	/**
	 * @return the maxLength
	 */
	public Integer getMaxLength() {
		return maxLength;
	}
	
	/**
	 * @param value the value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * @return the value
	 */
	public String getValue() {
		return value;
	}
	
}
