/*
 * Checks how Data.getSentences groups, filters and orders the sample sentences. setUp builds a
 * fresh database before each test. Each test fills a SearchCriteria with the properties to return
 * and the values to match, and may set sort properties on data. It then reads values and counts
 * from the SentenceGroups in the returned SentenceBuffer. Sort settings live on data, so within
 * one test they carry over to every later getSentences call. The rows helper turns each group into
 * a "first|second" string so a whole result can be compared as one list.
 */
package com.ibm.nlutools.db;

import static org.junit.Assert.assertEquals;

import com.ibm.nlutools.test.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The search criteria and sort rules of Data.getSentences, on the three sample sentences of
 * TestSet: (":MAINMENU :MAYIHELPYOU", "what is my balance", BALANCE), (":MAINMENU :MAYIHELPYOU",
 * "how about fundX", BALANCE and LIST-FUNDS), (":FUND-INFO :FUND", "how about fundX", the same
 * actions, taken over from the classed text "how about FUND").
 */
public class SentenceSearchTest {

	private Data data;

	@Before
	public void setUp() throws Exception {
		// A new database for every test keeps one test's sort settings and edits from reaching the
		// next.
		data = TestDatabase.open(TestDatabase.create(true));
	}

	@Test
	public void sortsBySortColumnThenSubSortColumns() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL);
		sc.include("TEXT", SearchCriteria.ALL);
		// Text descending puts "what is my balance" first. The two "how about fundX" rows tie on
		// text, and the CONTEXT sub-sort orders them ascending, so ":FUND-INFO :FUND" comes before
		// ":MAINMENU :MAYIHELPYOU".
		data.setSortProperties("TEXT", false, new String[] { "CONTEXT" });
		assertEquals(Arrays.asList(new String[] { "what is my balance|:MAINMENU :MAYIHELPYOU",
				"how about fundX|:FUND-INFO :FUND", "how about fundX|:MAINMENU :MAYIHELPYOU" }), rows(sc, "TEXT", "CONTEXT"));

		// a new sort column drops the earlier sub-sort columns
		data.setSubSortColumnName("TEXT");
		// The sub-sort column is set first, so the next assertion can show that setSortColumnName
		// clears it.
		data.setSortColumnName("CONTEXT");
		data.setSortDirection(false);
		assertEquals("", data.getSubSortColumnName().toString());
		// Descending context puts ":MAINMENU :MAYIHELPYOU" before ":FUND-INFO :FUND"; naming
		// CONTEXT twice simply repeats the value on both sides of the bar.
		assertEquals(":MAINMENU :MAYIHELPYOU|:MAINMENU :MAYIHELPYOU", rows(sc, "CONTEXT", "CONTEXT").get(0));
	}

	@Test
	public void sortsByCount() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL);
		// Grouped by classed text, "how about FUND" holds two sentences and "what is my balance"
		// one, so a descending count puts the count-2 group first.
		data.setSortProperties("COUNT", false, new String[0]);
		SentenceBuffer sb = data.getSentences(sc);
		assertEquals(2, sb.get(0).getCount());
		assertEquals("how about FUND", sb.get(0).get("CLASSED_TEXT"));
		// Only the direction changes, and the column set above still applies, so the count-1 group
		// now comes first.
		data.setSortDirection(true);
		assertEquals(1, data.getSentences(sc).get(0).getCount());
	}

	@Test
	public void sortColumnOutsideTheSearchIsIgnored() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL);
		// Neither PARSE_TREE nor CDD is in the criteria, yet the search still returns the two
		// distinct CONTEXT groups.
		data.setSortProperties("PARSE_TREE", true, new String[] { "CDD" });
		assertEquals(2, data.getSentences(sc).size());
	}

	@Test
	public void searchValuesFilterTheGroups() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT", SearchCriteria.ALL);
		// The TEXT value limits rows to the two fundX sentences, and their different contexts keep
		// them in separate groups, which gives 2.
		sc.include("TEXT", "how about fundX");
		assertEquals(2, data.getSentences(sc).size());

		// values given for one property in separate calls: any of them
		sc = new SearchCriteria();
		sc.include("CONTEXT", ":FUND-INFO :FUND");
		sc.include("CONTEXT", ":MAINMENU :MAYIHELPYOU");
		sc.include("TEXT", "what is my balance");
		// The two CONTEXT values are alternatives, but the TEXT value is ANDed with them, and
		// "what is my balance" exists only under :MAINMENU, which gives 1.
		assertEquals(1, data.getSentences(sc).size());

		sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL);
		// ACTION filters without being returned, so both fundX sentences fall into one
		// classed-text group with count 2.
		sc.include("ACTION", "LIST-FUNDS");
		SentenceBuffer sb = data.getSentences(sc);
		assertEquals(1, sb.size());
		assertEquals("how about FUND", sb.get(0).get("CLASSED_TEXT"));
		assertEquals(2, sb.get(0).getCount());
	}

	@Test
	public void multipleValuesRetrievedAsListMergeIntoOneGroup() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		// With RETRIEVE_MULTIPLE_AS_LIST, every action of a group comes back as one List, so there
		// is no group per action.
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST, 1);
		sc.include("CLASSED_TEXT", SearchCriteria.ALL, 2);
		SentenceBuffer sb = data.getSentences(sc);
		assertEquals(2, sb.size());
		for (int i = 0; i < sb.size(); i++) {
			SentenceGroup g = sb.get(i);
			// Only the classed "how about FUND" sentences carry LIST-FUNDS, so only that group's
			// list has two entries.
			if (g.get("CLASSED_TEXT").equals("how about FUND"))
				assertEquals(Arrays.asList(new String[] { "BALANCE", "LIST-FUNDS" }), g.get("ACTION"));
			else
				assertEquals(Arrays.asList(new String[] { "BALANCE" }), g.get("ACTION"));
		}
	}

	@Test
	public void treeSearches() throws Exception {
		// a parse tree extension: FUND-REF (a label) holding the word FUND
		SearchCriteria sc = new SearchCriteria();
		// Only the fundX sentence under :FUND-INFO matches, and its tree is printed with the label
		// wrapped around the word.
		sc.include("PARSE_TREE", new ExtensionSearch(new VocabSearch("FUND", VocabSearch.SEARCH_TYPE_WORD), new VocabSearch("FUND-REF", VocabSearch.SEARCH_TYPE_LABEL), "A"));
		SentenceBuffer sb = data.getSentences(sc);
		assertEquals(1, sb.size());
		assertEquals("how about [FUND-REF FUND FUND-REF]", sb.get(0).get("PARSE_TREE").toString());

		// a word of no tree finds nothing
		sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL);
		// A word that appears in no tree empties the result even though CLASSED_TEXT asks for all
		// values.
		sc.include("PARSE_TREE", new VocabSearch("objectives", VocabSearch.SEARCH_TYPE_WORD));
		assertEquals(0, data.getSentences(sc).size());

		// a NOT word search finds the sentences whose tree lacks the word
		sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", SearchCriteria.ALL);
		// The third argument true reverses the word search, so only the group whose tree has no
		// FUND remains.
		sc.include("PARSE_TREE", new VocabSearch("FUND", VocabSearch.SEARCH_TYPE_WORD, true));
		sb = data.getSentences(sc);
		assertEquals(1, sb.size());
		assertEquals("what is my balance", sb.get(0).get("CLASSED_TEXT"));
	}

	@Test
	public void extensionsWithTheirCountsForTheDictionary() throws Exception {
		SearchCriteria sc = new SearchCriteria();
		sc.include("CONTEXT_TEXT_COUNT_SUM", SearchCriteria.ALL);
		sc.include("CLASS_TREE_EXTENSION", SearchCriteria.ALL);
		List rows = new ArrayList();
		SentenceBuffer sb = data.getSentences(sc);
		for (int i = 0; i < sb.size(); i++)
			rows.add(sb.get(i).get("CLASS_TREE_EXTENSION") + " " + sb.get(i).getCount() + " " + sb.get(i).get("CONTEXT_TEXT_COUNT_SUM"));
		// contains is used, so row order and any other rows do not matter; the sum prints as 2.0
		// while the count prints as 2.
		assertEquals(true, rows.contains("fundX->FUND 2 2.0"));

		sc = new SearchCriteria();
		sc.include("CONTEXT_CLASSED_TEXT_COUNT", SearchCriteria.ALL);
		sc.include("PARSE_TREE_EXTENSION", SearchCriteria.ALL);
		rows = new ArrayList();
		sb = data.getSentences(sc);
		for (int i = 0; i < sb.size(); i++)
			rows.add(sb.get(i).get("PARSE_TREE_EXTENSION") + " " + sb.get(i).getCount() + " " + sb.get(i).get("CONTEXT_CLASSED_TEXT_COUNT"));
		// "how about FUND" has two actions (parser models) in each of its two contexts
		assertEquals(true, rows.contains("FUND->FUND-REF 2 2"));
		// The root extension of "how" counts four rows: two actions in each of two contexts.
		assertEquals(true, rows.contains("how->ROOT 4 4"));
	}

	/**
	 * Reads the same criteria with the current sort settings and joins the two named properties
	 * with a bar.
	 */
	private List rows(SearchCriteria sc, String first, String second) throws Exception {
		SentenceBuffer sb = data.getSentences(sc);
		List rows = new ArrayList();
		for (int i = 0; i < sb.size(); i++)
			rows.add(sb.get(i).get(first) + "|" + sb.get(i).get(second));
		return rows;
	}
}
