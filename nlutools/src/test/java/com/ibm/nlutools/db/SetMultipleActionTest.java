/*
 * Tests that writes made through a SentenceGroup's ACTION reach the database, on a fresh sample
 * database per test. Each test reads one group with getSentences, changes it through setMultiple,
 * set, add or remove, and then usually searches again to see what was stored. A list is expected
 * where ACTION was included with RETRIEVE_MULTIPLE_AS_LIST, and a plain string where it was
 * included plainly.
 */
package com.ibm.nlutools.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ibm.nlutools.test.TestDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A classification result replaces the action of a sentence group (SentenceGroup.setMultiple, as
 * the sentence list and the editor's Properties page store it), on the sample sentences of TestSet.
 */
public class SetMultipleActionTest {

	@Test
	public void newActionReplacesTheStoredOne() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(true));
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", "what is my balance");
		// Retrieving ACTION as a list makes group.get return a List that can be compared with
		// Arrays.asList.
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		SentenceGroup group = data.getSentences(sc).get(0);
		assertEquals(Arrays.asList(new String[] { "BALANCE" }), group.get("ACTION"));

		List actions = new ArrayList();
		actions.add("LIST-FUNDS");
		// The list replaces the stored action instead of adding to it, as the reread below shows.
		group.setMultiple("ACTION", actions);

		group = data.getSentences(sc).get(0);
		assertEquals(Collections.singletonList("LIST-FUNDS"), group.get("ACTION"));
		sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", "what is my balance");
		sc.include("ACTION_COUNT", SearchCriteria.ALL);
		// ACTION_COUNT reports 1, so BALANCE was removed and not kept next to LIST-FUNDS.
		assertEquals(new Integer(1), data.getSentences(sc).get(0).get("ACTION_COUNT"));
	}

	@Test
	public void statusIsSetOnAGroupHoldingItsActionsAsAList() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(true));
		SearchCriteria sc = new SearchCriteria();
		sc.include("TEXT", "what is my balance");
		sc.include("SENT_NUM", SearchCriteria.ALL);
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		sc.include("ACTION_STATUS", SearchCriteria.ALL);
		SentenceGroup group = data.getSentences(sc).get(0);
		group.setMultiple("ACTION", Collections.singletonList("LIST-FUNDS"));
		// The status write comes after setMultiple on the same group object and must still be
		// stored.
		group.set("ACTION_STATUS", "EDITED");
		assertEquals("EDITED", data.getSentences(sc).get(0).get("ACTION_STATUS"));
	}

	@Test
	public void groupReadingTheActionAsSingleShowsTheNewOne() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(true));
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", "what is my balance");
		sc.include("ACTION", SearchCriteria.ALL);
		SentenceGroup group = data.getSentences(sc).get(0);
		group.setMultiple("ACTION", Collections.singletonList("LIST-FUNDS"));
		// Without the list option, get returns the single new action as a String, read from the
		// group without a new search.
		assertEquals("LIST-FUNDS", group.get("ACTION"));
	}

	@Test
	public void removedActionLeavesTheGroupHoldingItsActionsAsAList() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(true));
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", "what is my balance");
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		SentenceGroup group = data.getSentences(sc).get(0);
		group.add("ACTION", "LIST-FUNDS");
		group.remove("ACTION", "LIST-FUNDS");
		// The group object itself is checked first, then the reread at the next line checks the
		// stored data.
		assertEquals(Arrays.asList(new String[] { "BALANCE" }), group.get("ACTION"));
		assertEquals(Arrays.asList(new String[] { "BALANCE" }), data.getSentences(sc).get(0).get("ACTION"));
	}

	/** An action too long for its column fails the replace after BALANCE was rewritten: nothing of it is kept. */
	@Test
	public void failedReplaceKeepsTheStoredAction() throws Exception {
		Data data = TestDatabase.open(TestDatabase.create(true));
		SearchCriteria sc = new SearchCriteria();
		sc.include("CLASSED_TEXT", "what is my balance");
		sc.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		SentenceGroup group = data.getSentences(sc).get(0);
		// The first entry, LIST-FUNDS, fits, so the failure comes only on the second entry.
		char[] name = new char[129];
		Arrays.fill(name, 'X');
		try {
			group.setMultiple("ACTION", Arrays.asList(new String[] { "LIST-FUNDS", new String(name) }));
			fail("the action does not fit its column, yet the replace went through");
		} catch (DataAccessException expected) {
		}
		// The reread still shows BALANCE and no LIST-FUNDS, so the part of the replace done before
		// the failure was not kept.
		assertEquals(Arrays.asList(new String[] { "BALANCE" }), data.getSentences(sc).get(0).get("ACTION"));
	}
}
