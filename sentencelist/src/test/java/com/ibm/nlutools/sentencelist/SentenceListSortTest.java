package com.ibm.nlutools.sentencelist;

import static org.junit.Assert.assertEquals;

import com.ibm.nlutools.db.Data;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The sort rule of the sentence list: a click on a column header asks the database for the list
 * sorted by that column's property, the columns to its right breaking ties; the sentence count
 * column sorts by the count, every property column breaking ties.
 */
public class SentenceListSortTest {

	private SentenceList list;

	/** The sort orders the list asked its database for: key, direction and tie-breakers. */
	private List calls = new ArrayList();

	@Before
	public void setUp() throws Exception {
		list = new SentenceList();
		// Only setSortProperties is recorded, as "key direction [tie-breakers]". Every other call
		// on the data source returns null.
		list.nluData = (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class[] { Data.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("setSortProperties"))
							calls.add(args[0] + " " + args[1] + " " + Arrays.asList((String[]) args[2]));
						return null;
					}
				});
		// Column label to property name, as the list keeps it once connected.
		Hashtable names = new Hashtable();
		names.put("Action", "ACTION");
		names.put("Text", "TEXT");
		names.put("Context", "CONTEXT");
		set("propNameTable", names);
		set("columnList", new String[] { "Action", "Text", "Context" });
	}

	private void set(String field, Object value) throws Exception {
		Field f = SentenceList.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(list, value);
	}

	@Test
	public void propertyColumnSortsFirstByItsProperty() {
		list.sortUsingDB("Text", false);
		// Text is sorted descending. Only Context, to its right, breaks ties; Action, to its left,
		// plays no part.
		assertEquals(Arrays.asList(new String[] { "TEXT false [CONTEXT]" }), calls);
	}

	@Test
	public void countColumnSortsByCountThenByEveryColumn() {
		list.sortUsingDB(Messages.getString("SentenceList.SentenceCountColumnText"), true);
		// The count column takes every property column as a tie-breaker, in column order.
		assertEquals(Arrays.asList(new String[] { "COUNT true [ACTION, TEXT, CONTEXT]" }), calls);
	}

	@Test
	public void unknownHeaderLeavesTheOrderAlone() {
		// "Sent #" is not in the column list, so no sort request reaches the data source.
		list.sortUsingDB("Sent #", true);
		assertEquals(0, calls.size());
	}
}
