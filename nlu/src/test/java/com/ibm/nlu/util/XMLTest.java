package com.ibm.nlu.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLTest {

	private static final String APP = "<app><state id=\"s1\"><field name=\"f\">v1</field><field name=\"g\">7</field></state></app>";

	@Test
	public void getReadsAttributesTextAndFilters() {
		XML x = new XML(APP);
		assertEquals("s1", x.getString("state/@id"));
		// An attribute can also be read without the @ prefix.
		assertEquals("s1", x.getString("state/id"));
		assertEquals("v1", x.getString("state/field[name=f]/text()"));
		// With an int default, the text is returned parsed as an int.
		assertEquals(7, x.get("state/field[name=g]/text()", 0));
		assertEquals(2, x.get("state/field").length);
		// A missing path reads as an empty string.
		assertEquals("", x.getString("state/missing"));
		assertEquals("dflt", x.get("state/missing", "dflt"));
	}

	@Test
	public void setWritesValuesAndCreatesMissingNodes() {
		XML x = new XML(APP);
		x.set("state/field[name=f]/text()", "v2");
		x.set("state/@id", "s2");
		// Setting a path that does not exist creates the missing nodes.
		x.set("state/nlu/result/status", "accept");
		assertEquals("v2", x.getString("state/field[name=f]/text()"));
		assertEquals("s2", x.getString("state/@id"));
		// The status written above is read back as an attribute of result.
		assertEquals("accept", x.getString("state/nlu/result/@status"));
		// the changed tree survives printing and parsing again
		XML y = new XML(x.toString());
		assertEquals("v2", y.getString("state/field[name=f]/text()"));
		// After reparsing, the attribute is still readable without the @ prefix.
		assertEquals("accept", y.getString("state/nlu/result/status"));
	}
}
