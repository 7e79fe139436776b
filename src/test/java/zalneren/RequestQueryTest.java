/*
 * Drives RequestQuery with no servlet. Queries are built from an XmlDoc, params get values set by
 * hand, and checkParams is judged by the text of its first ERROR element. The tests pin the length
 * rules for VARCHAR and INTEGER and the types and minimums that skip checking. They also cover the
 * null and value helpers, and reading, adding, finding and removing params.
 */
package zalneren;

import static org.junit.Assert.*;

import java.sql.Types;

import org.junit.Test;

import rglib.XmlDoc;

public class RequestQueryTest {

	static String check(RequestQuery requestQuery) {
		XmlDoc answer = requestQuery.checkParams();
		// An empty string means checkParams raised no error.
		return answer.HasError() ? answer.selectSingleNode("//ERROR").getText() : "";
	}

	/**
	 * The single param is named P over column p, and the messages name the column, so they read "p
	 * ...".
	 */
	static String check(int charType, Integer minLength, Integer maxLength, String value) {
		RequestQueryParam param = new RequestQueryParam("P", null, "p", charType, minLength, maxLength, false);
		RequestQuery requestQuery = new RequestQuery(new XmlDoc(), new RequestQueryParam[] {param});
		// The value is set after the query is built from an empty ROWS document.
		param.setValue(value);
		return check(requestQuery);
	}

	static RequestQueryParam param(String name, Integer minLength, String value, Boolean isNull) {
		// A VARCHAR with a maximum of 9 whose column is the lowercased name; only the param named
		// A is a unique key.
		RequestQueryParam param = new RequestQueryParam(name, null, name.toLowerCase(), Types.VARCHAR, minLength, 9, name.equals("A"));
		param.setValue(value);
		param.setIsNull(isNull);
		return param;
	}

	@Test
	public void checkParamsHoldsVarcharAndIntegerToTheirLengths() {
		for (int charType : new int[] {Types.VARCHAR, Types.INTEGER}) {
			assertEquals("p is missing a value.", check(charType, 1, 3, null));
			// A freshly made empty string counts as missing, just as null does, when the minimum
			// is 1.
			assertEquals("p is missing a value.", check(charType, 1, 3, new String("")));
			// A minimum of 0 lets a null value pass.
			assertEquals("", check(charType, 0, 3, null));
			assertEquals("p length may not be less than 2 characters.", check(charType, 2, 3, "1"));
			assertEquals("p length may not be more than 3 characters.", check(charType, 1, 3, "1234"));
			assertEquals("", check(charType, 1, 3, "123"));
		}
	}

	@Test
	public void checkParamsSkipsOtherTypesAndNoMinimumAndStopsAtTheFirstFailure() {
		// DATE is not length-checked, so a 10-character value passes a maximum of 3.
		assertEquals("", check(Types.DATE, 1, 3, "2020-01-01"));
		// A minimum of -1 skips the missing check.
		assertEquals("", check(Types.VARCHAR, -1, 3, null));
		RequestQuery requestQuery = new RequestQuery(new XmlDoc("<ROWS><ROW><A>1234</A></ROW></ROWS>"), new RequestQueryParam[] {
			new RequestQueryParam("A", null, "a", Types.INTEGER, 1, 3, false), new RequestQueryParam("B", null, "b", Types.VARCHAR, 1, 3, false)});
		// A's 1234 comes from the XML. B has no element and a minimum of 1, yet only A's error is
		// reported, so checking stops at the first failure.
		assertEquals("a length may not be more than 3 characters.", check(requestQuery));
		// getHasChecked stays false after a failed check and turns true once every param passes.
		assertFalse(requestQuery.getHasChecked());
		requestQuery.getParam("A").setValue("12");
		requestQuery.getParam("B").setValue("x");
		assertEquals("", check(requestQuery));
		assertTrue(requestQuery.getHasChecked());
	}

	@Test
	public void countsNullAndValueParams() {
		// a has a value and no null flag, b has a value but is flagged null, c has neither, and d
		// is flagged null with no minimum.
		RequestQueryParam a = param("A", 1, "x", false), b = param("B", 1, "y", true), c = param("C", 1, null, false), d = param("D", null, null, true);
		RequestQueryParam[] params = {a, b, c, d};
		assertTrue(RequestQuery.GetHasNullParam(params, false));
		// Neither a nor c is flagged null.
		assertFalse(RequestQuery.GetHasNullParam(new RequestQueryParam[] {a, c}, false));
		assertFalse(RequestQuery.GetHasNullParam(params, true));
		assertTrue(RequestQuery.GetHasNullParam(new RequestQueryParam[] {b, d}, true));
		assertTrue(RequestQuery.GetHasNullParam(params, 2));
		assertFalse(RequestQuery.GetHasNullParam(params, 3));

		assertTrue(RequestQuery.GetHasValueParam(params, false));
		// b's value does not count while it is flagged null, and c has none.
		assertFalse(RequestQuery.GetHasValueParam(new RequestQueryParam[] {b, c}, false));
		// A param holding only an empty string does not count as having a value.
		assertFalse(RequestQuery.GetHasValueParam(new RequestQueryParam[] {param("E", 1, new String(""), false)}, false));
		assertFalse(RequestQuery.GetHasValueParam(params, true));
		assertTrue(RequestQuery.GetHasValueParam(new RequestQueryParam[] {a, d}, true));
		assertTrue(RequestQuery.GetHasValueParam(params, 2));
		assertFalse(RequestQuery.GetHasValueParam(params, 3));
	}

	@Test
	public void readsAndSelectsParams() {
		RequestQuery requestQuery = new RequestQuery(new XmlDoc("<ROWS><ROW><A>12</A><B>2.5</B><C></C></ROW></ROWS>"), new RequestQueryParam[] {
			param("A", 1, null, false), param("B", 1, null, false), param("C", 1, null, false)});
		assertEquals(Integer.valueOf(12), requestQuery.getIntParamValue("A"));
		assertEquals(Double.valueOf(2.5), requestQuery.getDoubleParamValue("B"));
		// An empty element reads as 0 through the int getter but as null through the double
		// getter.
		assertEquals(Integer.valueOf(0), requestQuery.getIntParamValue("C"));
		assertNull(requestQuery.getDoubleParamValue("C"));
		RequestQueryParam added = requestQuery.addParam(param("D", 1, null, false));
		// A param added after construction gets no value from the XML.
		assertNull(requestQuery.getIntParamValue("D"));
		RequestQueryParam[] params = requestQuery.getParams();
		// Only A is a unique key. The rest keep their order, with the added D last.
		assertArrayEquals(new RequestQueryParam[] {params[0]}, RequestQuery.GetUniqueKeyParams(params));
		assertArrayEquals(new RequestQueryParam[] {params[1], params[2], added}, RequestQuery.GetNotUniqueKeyParams(params));
		// C, read from an empty element, is included, but the added D is not.
		assertArrayEquals(new RequestQueryParam[] {params[0], params[1], params[2]}, RequestQuery.GetParamsWithValue(params));
		RequestQueryParam second = requestQuery.addParam(param("D", 1, "z", false));
		assertSame(second, RequestQuery.GetParam("D", requestQuery.getParams()));
		// With two params named D, both lookups return the newer one.
		assertSame(second, requestQuery.getParam("D"));
		assertTrue(requestQuery.removeParam("D"));
		// One removeParam call takes out both D params, since the second call finds none.
		assertFalse(requestQuery.removeParam("D"));
		assertNull(requestQuery.getParam("D"));
	}
}
