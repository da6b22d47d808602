/*
 * Runs regression test cases, loaded by class name, against a fresh database that holds TestSet's
 * sample sentences, and checks each log for the text that shows the case behaved. Every call to
 * run creates a new database, so the cases never see each other's changes. A test that calls run
 * several times, such as searchesForTreeParts, creates one database per call.
 */
package com.ibm.nlutools.test.regression;

import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.test.TestDatabase;

import org.junit.Test;

/**
 * The checks of the regression suite: each test of RegressionTest runs on the sample sentences of
 * TestSet (as resetSystem and resetData prepare them) and its log shows what the test is about.
 */
public class RegressionSuiteTest {

	/**
	 * The named class must sit in this package, have a no-argument constructor and be a TestCase;
	 * its log is read back as a String after run.
	 */
	private static String run(String test) throws Exception {
		// The sample sentences are needed, because the cases edit and search them.
		String url = TestDatabase.create(true);
		TestCase t = (TestCase) Class.forName("com.ibm.nlutools.test.regression." + test).newInstance();
		// The case gets a Data object on its own new connection to the database just created.
		t.run(TestDatabase.open(url));
		return (String) t.getLog();
	}

	private static void assertContains(String log, String expected) {
		// The failure message prints the whole log, so a missing line can be found in it.
		assertTrue("expected \"" + expected + "\" in\n" + log, log.indexOf(expected) != -1);
	}

	@Test
	public void renamingAValueToAnExistingOneFails() throws Exception {
		assertContains(run("EditExistingPropertyValueErrorTest"), "Error: class com.ibm.nlutools.db.DataAccessException");
	}

	@Test
	public void renamedValueReplacesTheOldOne() throws Exception {
		String log = run("EditPropertyValueTest");
		assertContains(log, ":FUNDINFO :FUND");
		// indexOf equals lastIndexOf only when the old context occurs at most once in the log.
		assertTrue(log, log.indexOf(":MAINMENU :MAYIHELPYOU") == log.lastIndexOf(":MAINMENU :MAYIHELPYOU"));
	}

	@Test
	public void propertyAttributesAreRead() throws Exception {
		assertContains(run("GetAttributeTest"), "This is the value of DISPLAY_IN_FILTER: true");
		String log = run("GetPropertiesTest");
		assertContains(log, "CONTEXT, DISPLAY_IN_IMPORT: YES");
		assertContains(log, "SENT_NUM, DISPLAY_IN_IMPORT: NO");
	}

	@Test
	public void newSentenceTakesOnTheActionsOfItsClassedText() throws Exception {
		String log = run("MultipleReferenceSetOnImportTest");
		// Only the log after this marker is checked; a missing marker makes indexOf return -1 and
		// substring throw.
		String after = log.substring(log.indexOf("sentence should take on previous actions"));
		// The expected text includes line breaks and two-space indents, so the log must be laid
		// out exactly this way.
		assertContains(after, "COUNT: 3\n  ACTION: [BALANCE, LIST-FUNDS]\n  CLASSED_TEXT: how about FUND");
	}

	@Test
	public void newSentenceTakesOnItsOwnSentenceQuality() throws Exception {
		String log = run("SentenceQualityReferenceSetOnImportTest");
		String after = log.substring(log.indexOf("sentence should take on new sentence quality"));
		assertContains(after, "COUNT: 2\n  CLASSED_TEXT: how about FUND\n  CONTEXT: :MAINMENU :MAYIHELPYOU\n  SENTENCE_QUALITY: GOOD");
	}

	@Test
	public void changedTextTakesOnTheStoredClassTree() throws Exception {
		String log = run("KeepExistingReferencesDependentTest");
		String after = log.substring(log.indexOf("Resulting sentence list"));
		assertContains(after, "SENT_NUM: 1\n  CONTEXT: :MAINMENU :MAYIHELPYOU\n  TEXT: how about fundX\n  CLASS_TREE: how about [FUND fundX FUND]");
	}

	@Test
	public void setMultipleReplacesTheActionsOfAGroup() throws Exception {
		String log = run("SetMultipleTest");
		String after = log.substring(log.indexOf("for the 3rd sentence group"));
		assertContains(after, "CLASSED_TEXT: what is my balance\n  ACTION: [BALANCE, LIST-FUNDS]");
	}

	@Test
	public void searchesForTreeParts() throws Exception {
		// Each run builds its own database, so these four checks run on four separate copies of
		// the sample sentences.
		assertContains(run("ExtensionVocabSearchTest"), "PARSE_TREE: how about [FUND-REF FUND FUND-REF]");
		assertContains(run("GetClassTreeExtensionsTest"), "CLASS_TREE_EXTENSION: fundX->FUND");
		assertContains(run("GetExtensionParentVocabTest"), "spelling: FUND\ncount: 2");
		String log = run("ExtensionVocabSearchTest2");
		assertContains(log, "PARSE_TREE: what is my [BAL-REF balance BAL-REF]");
	}
}
