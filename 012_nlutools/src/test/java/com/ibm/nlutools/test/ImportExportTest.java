package com.ibm.nlutools.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.util.Export;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Sentences imported from classer and parser TBI files (test.Import, with the initial values)
 * come back whole from the export of all data (util.Export).
 */
public class ImportExportTest {

	// context, text (as exported: class labels kept) and action of the sentences of classer.tbi and
	// parser.tbi; Import gives sentence n the action FUND-INFO, LIST-FUNDS or BALANCE by n % 3
	private static final String[][] SENTENCES = {
			{ ":MAINMENU :MAYIHELPYOU", "what is my balance", "FUND-INFO" },
			{ ":MAINMENU :MAYIHELPYOU", "how about <FUND>fundX</FUND>", "LIST-FUNDS" },
			{ ":FUND-INFO :FUND", "tell me about <FUND>fundY</FUND>", "BALANCE" },
			{ ":MAINMENU :MAYIHELPYOU", "list my funds", "FUND-INFO" },
			{ ":MAINMENU :MAYIHELPYOU", "i want to hear my balance", "LIST-FUNDS" },
			{ ":FUND-INFO :FUND", "what does <FUND>fundX</FUND>invest in", "BALANCE" },
			{ ":MAINMENU :MAYIHELPYOU", "which funds do i have", "FUND-INFO" },
			{ ":MAINMENU :MAYIHELPYOU", "balance please", "LIST-FUNDS" },
			{ ":FUND-INFO :FUND", "information on <FUND>fundZ</FUND>", "BALANCE" },
			{ ":MAINMENU :MAYIHELPYOU", "show me all my funds", "FUND-INFO" },
			{ ":MAINMENU :MAYIHELPYOU", "how much money do i have", "LIST-FUNDS" },
			{ ":FUND-INFO :FUND", "details of <FUND>fundY</FUND>", "BALANCE" } };

	@Test
	public void importedSentencesAreExported() throws Exception {
		String url = TestDatabase.create(false);
		Import.main(new String[] { url.substring("jdbc:db2:".length()), "user", "password", resource("classer.tbi"),
				resource("parser.tbi"), "1", "12", "true" });

		Data data = TestDatabase.open(url);
		File xml = new File(System.getProperty("nludb.dir"), "all.xml");
		Export.exportAll(data, xml.getPath(), null, null);
		String out = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);

		Matcher m = Pattern.compile("<sentence count=\"1\">(.*?)</sentence>", Pattern.DOTALL).matcher(out);
		for (int i = 0; i < SENTENCES.length; i++) {
			assertTrue("sentence " + (i + 1) + " missing", m.find());
			String s = m.group(1);
			assertEquals(String.valueOf(i + 1), element(s, "SENT_NUM"));
			assertEquals(SENTENCES[i][0], element(s, "CONTEXT"));
			assertEquals(SENTENCES[i][1], element(s, "CLASS_TREE"));
			assertEquals(SENTENCES[i][1].replaceAll("<[^>]*>| ", ""), element(s, "TEXT").replaceAll(" ", ""));
			assertTrue(s, s.contains("<ACTION>" + SENTENCES[i][2] + "</ACTION>"));
			assertTrue(s, s.contains("<PARSER_MODEL>" + SENTENCES[i][2] + "_PARSER</PARSER_MODEL>"));
			assertEquals("1", element(s, "ACTION_COUNT"));
		}
		assertTrue("more sentences than imported", !m.find());
		assertTrue(out.contains("<FUND-REF><fund-ref>fundX</fund-ref></FUND-REF>"));

		// the initial values (InitializeValues) were added first
		String cdds = "";
		for (Iterator i = data.getPropertyValues("CDD").iterator(); i.hasNext();)
			cdds += ((PropertyValueResult) i.next()).getValue() + ";";
		assertTrue(cdds, cdds.contains("INDEPENDENT;") && cdds.contains("DEPENDENT;") && cdds.contains("BOTH;"));
	}

	@Test
	public void unknownDatabaseIsNamedInTheError() throws Exception {
		TestDatabase.create(false);
		try {
			DriverManager.getConnection("jdbc:db2:NOSUCHDB", "user", "password");
			fail("connected to a database that does not exist");
		} catch (SQLException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("\"NOSUCHDB\" not found"));
		}
	}

	/** A file of this package's test resources. */
	private static String resource(String name) throws Exception {
		return new File(ImportExportTest.class.getResource(name).toURI()).getPath();
	}

	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		assertTrue(name + " missing in " + xml, m.find());
		return m.group(1);
	}
}
