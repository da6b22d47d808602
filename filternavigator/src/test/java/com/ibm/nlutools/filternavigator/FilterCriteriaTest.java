package com.ibm.nlutools.filternavigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.test.TestDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filters of the navigator on the sample sentences of TestSet (contexts ":MAINMENU
 * :MAYIHELPYOU" twice and ":FUND-INFO :FUND"; actions BALANCE, and LIST-FUNDS on "how about
 * fundX"): the filter's tree as the project node builds it from the database, and the sentence
 * list criteria as the navigator builds them from the checked values and the filter's columns.
 */
public class FilterCriteriaTest {

	private static Data data;

	@BeforeClass
	public static void createDatabase() throws Exception {
		// Opened once for the class. Every test reads the same three sample sentences.
		data = TestDatabase.open(TestDatabase.create(true));
	}

	@Test
	public void filterTreeHoldsThePropertiesAndTheirValues() throws Exception {
		Filter filter = new Filter("CDD Build", ProjectTreeParent.CDDBDefault, ProjectTreeParent.CDDBDefaultColumns);
		FilterTreeParent node = new FilterTreeParent(filter, data);
		TreeObject[] properties = node.getChildren();
		assertEquals(2, properties.length);
		assertEquals("CONTEXT", ((PropertyTreeParent) properties[0]).getDBName());
		assertEquals("Context", properties[0].getName());
		// containsAll lets the check hold whatever order the values come back in.
		assertTrue(names((TreeParent) properties[0]).containsAll(Arrays.asList(new String[] { ":FUND-INFO :FUND", ":MAINMENU :MAYIHELPYOU" })));
		assertEquals("CDD", ((PropertyTreeParent) properties[1]).getDBName());
		assertEquals(Arrays.asList(new String[] { "Context", "CDD" }), Arrays.asList(filter.getLabels()));

		PropertyTreeParent action = (PropertyTreeParent) new FilterTreeParent(new Filter("AC Build",
				ProjectTreeParent.ACBDefault, ProjectTreeParent.ACBDefaultColumns), data).getChildren()[0];
		assertTrue(action.isMultipleValues());
		assertTrue(names(action).containsAll(Arrays.asList(new String[] { "BALANCE", "LIST-FUNDS" })));
	}

	@Test
	public void aPropertyTheDatabaseLacksKeepsItsPlaceSoRefreshFillsEachNodeWithItsOwnValues() throws Exception {
		// a saved filter that names a property this database does not have, before one it has
		FilterTreeParent node = new FilterTreeParent(new Filter("Old", new String[] { "NO_SUCH_PROPERTY", "CONTEXT" },
				null), data);
		ProjectTreeParent project = new ProjectTreeParent();
		// The node refreshes under a project, so the project's data field is filled by reflection
		// rather than through the UI.
		Field projectData = ProjectTreeParent.class.getDeclaredField("data");
		projectData.setAccessible(true);
		projectData.set(project, data);
		project.addChild(node);
		node.refresh();
		TreeObject[] properties = node.getChildren();
		assertEquals(2, properties.length);
		// The known property stays second, the place it has in the saved filter, not first after
		// the missing one is dropped.
		assertEquals("CONTEXT", ((PropertyTreeParent) properties[1]).getDBName());
		assertTrue(names((TreeParent) properties[1]).containsAll(Arrays.asList(new String[] { ":FUND-INFO :FUND", ":MAINMENU :MAYIHELPYOU" })));
		// The missing property keeps its database name as its label, since no database label maps
		// to it.
		assertEquals(Arrays.asList(new String[] { "NO_SUCH_PROPERTY", "Context" }), Arrays.asList(node.getFilter().getLabels()));
	}

	@Test
	public void checkedValuesSelectTheFiltersSentences() throws Exception {
		FilterTreeParent cdd = new FilterTreeParent(new Filter("CDD Build", ProjectTreeParent.CDDBDefault,
				ProjectTreeParent.CDDBDefaultColumns), data);
		SearchCriteria sc = criteria(cdd, new String[] { ":FUND-INFO :FUND" });
		assertEquals(Arrays.asList(new String[] { ":FUND-INFO :FUND" }), values(sc, "CONTEXT"));

		// no value checked: the property does not restrict
		sc = criteria(cdd, new String[0]);
		assertEquals(Arrays.asList(new String[] { ":FUND-INFO :FUND", ":MAINMENU :MAYIHELPYOU" }), values(sc, "CONTEXT"));

		// a property of several values per sentence
		FilterTreeParent ac = new FilterTreeParent(new Filter("AC Build", ProjectTreeParent.ACBDefault,
				ProjectTreeParent.ACBDefaultColumns), data);
		sc = criteria(ac, new String[] { "LIST-FUNDS" });
		SentenceBuffer sb = data.getSentences(sc);
		assertEquals(1, sb.size());
		// Only the "how about fundX" sentence carries LIST-FUNDS. Its classed text shows the class
		// FUND instead of the fund name.
		assertEquals("how about FUND", sb.get(0).get("CLASSED_TEXT"));
	}

	@Test
	public void allSentencesOfTheProject() throws Exception {
		// the criteria of the navigator's "Show All Sentences"
		SearchCriteria sc = new SearchCriteria();
		sc.include("TEXT", SearchCriteria.ALL, 1);
		sc.include("SENT_NUM", SearchCriteria.ALL, 2);
		// Two ":MAINMENU :MAYIHELPYOU" sentences plus one ":FUND-INFO :FUND" sentence give 3.
		assertEquals(3, data.getSentences(sc).size());
	}

	/**
	 * The criteria of FilterNavigator.fillSearchCriteria: a property with checked values includes
	 * those, any other property includes all its values (multiple-valued ones as lists), and each
	 * column of the filter is included by its database name.
	 */
	private static SearchCriteria criteria(FilterTreeParent filter, String[] checked) throws Exception {
		SearchCriteria sc = new SearchCriteria();
		List checkedValues = Arrays.asList(checked);
		TreeObject[] properties = filter.getChildren();
		for (int i = 0; i < properties.length; i++) {
			PropertyTreeParent property = (PropertyTreeParent) properties[i];
			// A property without value nodes adds nothing here. A column may still include it
			// below.
			if (!property.hasChildren())
				continue;
			List values = names(property);
			// Keeps only the checked values that belong to this property, so values checked under
			// another property do not leak in.
			values.retainAll(checkedValues);
			// Nothing checked for this property means it does not restrict, which is the same as
			// including ALL.
			if (values.isEmpty())
				values.add(SearchCriteria.ALL);
			for (Iterator it = values.iterator(); it.hasNext();) {
				if (property.isMultipleValues())
					sc.includeMultiple(property.getDBName(), it.next(), 1, 1);
				else
					sc.include(property.getDBName(), it.next());
			}
		}
		String[] columns = filter.getFilter().getColumns();
		for (int i = 0; i < columns.length; i++) {
			String name = propertyName(columns[i]);
			// Columns already included through a property are skipped so they are not included
			// twice.
			if (!sc.getIncludedProperties().contains(name))
				sc.include(name, SearchCriteria.ALL);
		}
		return sc;
	}

	/** The database name of a property label, as the project node maps it. */
	private static String propertyName(String label) throws Exception {
		for (Iterator it = data.getProperties().iterator(); it.hasNext();) {
			PropertyResult pr = (PropertyResult) it.next();
			if (pr.getLabel().equals(label))
				return pr.getName();
		}
		// An unknown label gives null, which the caller then includes as a property name.
		return null;
	}

	private static List names(TreeParent parent) {
		List names = new ArrayList();
		TreeObject[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
			names.add(children[i].getName());
		return names;
	}

	private static List values(SearchCriteria sc, String property) throws Exception {
		SentenceBuffer sb = data.getSentences(sc);
		// The TreeSet drops duplicates and sorts, so the two MAINMENU sentences give one entry and
		// the result compares equal to a sorted list.
		Set values = new TreeSet();
		for (int i = 0; i < sb.size(); i++)
			values.add(sb.get(i).get(property));
		return new ArrayList(values);
	}
}
