/*
 * Each test opens a new test database and works, through Data, on attributes of the ACTION and
 * CONTEXT properties.
 */
package com.ibm.nlutools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.test.TestDatabase;
import com.ibm.nlutools.util.AttributeValues;

import java.util.Iterator;

import org.junit.Test;

/**
 * Property attributes as test.PropertyAttributeTest sets and reads them, and as the filters
 * select properties by them.
 */
public class PropertyAttributesTest {

	@Test
	public void attributeValuesAreWrittenAndRead() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(false));
		assertEquals("true", data.getPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER"));

		// A value given as "no" reads back as "false", and the filter requiring DISPLAY_IN_FILTER
		// then leaves ACTION out.
		data.setPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER", "no");
		assertEquals("false", data.getPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER"));
		AttributeValues inFilter = new AttributeValues();
		inFilter.setValue("DISPLAY_IN_FILTER", true);
		assertFalse(names(data.getProperties(inFilter)).contains(";ACTION;"));

		data.setPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER", "yes");
		assertEquals("true", data.getPropertyAttributeValue("ACTION", "DISPLAY_IN_FILTER"));
		assertTrue(names(data.getProperties(inFilter)).contains(";ACTION;"));

		// DISPLAY_IN_IMPORT reads back exactly as written, so "NO" stays "NO", unlike the values
		// of DISPLAY_IN_FILTER above.
		data.setPropertyAttributeValue("CONTEXT", "DISPLAY_IN_IMPORT", "NO");
		assertEquals("NO", data.getPropertyAttributeValue("CONTEXT", "DISPLAY_IN_IMPORT"));
	}

	@Test(expected = DataAccessException.class)
	public void unknownAttributeIsRefused() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(false));
		// An attribute name the database does not know makes the setter throw DataAccessException.
		data.setPropertyAttributeValue("ACTION", "NO_SUCH_ATTRIBUTE", "yes");
	}

	/**
	 * Names are set between semicolons, so contains(";ACTION;") matches only the whole name and
	 * not a longer one that starts with ACTION.
	 */
	private static String names(java.util.Collection properties) {
		StringBuffer sb = new StringBuffer(";");
		for (Iterator i = properties.iterator(); i.hasNext();)
			sb.append(((PropertyResult) i.next()).getName()).append(';');
		return sb.toString();
	}
}
