/*
 * Checks that the classer and parser TBI resources, imported into a fresh test database, come back
 * through the export of all data, that an unparsable record is skipped without renumbering the
 * records after it, that the extensions update run in a separate JVM rebuilds the same vocabulary
 * rows, and that the driver's error names an unknown database. Each test creates its own database
 * with TestDatabase.create, runs Import.main and then reads the result through the exported XML or
 * through direct SQL. The tests share the static DAOFactory.conn, which create, open and Import
 * replace, and the nludb.dir folder that holds every generated file.
 */
package com.ibm.nlutools.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.updates.ExtensionsUpdate;
import com.ibm.nlutools.util.Export;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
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
		// Without sample sentences the database holds only what Import adds, so every exported
		// sentence comes from the two TBI files.
		String url = TestDatabase.create(false);
		// Import takes a database name, not a URL, so the prefix is cut off; the bounds 1 and 12
		// match the twelve rows of SENTENCES that must come back.
		Import.main(new String[] { url.substring("jdbc:db2:".length()), "user", "password", resource("classer.tbi"),
				resource("parser.tbi"), "1", "12", "true" });

		// A fresh connection and Data object, so the export reads the database as Import left it.
		Data data = TestDatabase.open(url);
		File xml = new File(System.getProperty("nludb.dir"), "all.xml");
		// Both filter arguments are null, so the whole database is exported into all.xml in the
		// data folder.
		Export.exportAll(data, xml.getPath(), null, null);
		String out = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);

		// Non-greedy and DOTALL, so each match spans one sentence element across line breaks and
		// stops at its own closing tag; only count="1" sentences match, in export order.
		Matcher m = Pattern.compile("<sentence count=\"1\">(.*?)</sentence>", Pattern.DOTALL).matcher(out);
		for (int i = 0; i < SENTENCES.length; i++) {
			// Each find moves to the next sentence, so the i-th match must be sentence number i +
			// 1.
			assertTrue("sentence " + (i + 1) + " missing", m.find());
			String s = m.group(1);
			assertEquals(String.valueOf(i + 1), element(s, "SENT_NUM"));
			assertEquals(SENTENCES[i][0], element(s, "CONTEXT"));
			assertEquals(SENTENCES[i][1], element(s, "CLASS_TREE"));
			// Labels and all spaces are removed from both sides: "how about <FUND>fundX</FUND>"
			// becomes "howaboutfundX", so spacing around labels in TEXT does not matter.
			assertEquals(SENTENCES[i][1].replaceAll("<[^>]*>| ", ""), element(s, "TEXT").replaceAll(" ", ""));
			assertTrue(s, s.contains("<ACTION>" + SENTENCES[i][2] + "</ACTION>"));
			// The parser model is the action name with _PARSER appended, for example
			// BALANCE_PARSER.
			assertTrue(s, s.contains("<PARSER_MODEL>" + SENTENCES[i][2] + "_PARSER</PARSER_MODEL>"));
			assertEquals("1", element(s, "ACTION_COUNT"));
		}
		// A thirteenth match would mean a sentence was added that the files do not hold.
		assertTrue("more sentences than imported", !m.find());
		assertTrue(out.contains("<FUND-REF><fund-ref>fundX</fund-ref></FUND-REF>"));

		// the initial values (InitializeValues) were added first
		String cdds = "";
		// The CDD values are joined as "A;B;" so the check below can look for each value with its
		// separator.
		for (Iterator i = data.getPropertyValues("CDD").iterator(); i.hasNext();)
			cdds += ((PropertyValueResult) i.next()).getValue() + ";";
		assertTrue(cdds, cdds.contains("INDEPENDENT;") && cdds.contains("DEPENDENT;") && cdds.contains("BOTH;"));
	}

	/** A record that fails to parse is skipped, and the records after it keep their numbers. */
	@Test
	public void recordsAfterAnUnparsableOneKeepTheirNumbers() throws Exception {
		String url = TestDatabase.create(false);
		File classer = new File(System.getProperty("nludb.dir"), "broken-classer.tbi");
		List lines = Files.readAllLines(new File(resource("classer.tbi")).toPath(), StandardCharsets.UTF_8);
		// Only the first record loses its closing bracket, so record 1 fails to parse while record
		// 2 stays intact.
		lines.set(0, ((String) lines.get(0)).replace(" !S!]", " !S!")); // no closing bracket
		Files.write(classer.toPath(), lines, StandardCharsets.UTF_8);
		// With bounds 1 and 2 and record 1 skipped, exactly one sentence should be stored.
		Import.main(new String[] { url.substring("jdbc:db2:".length()), "user", "password", classer.getPath(),
				resource("parser.tbi"), "1", "2", "true" });

		Data data = TestDatabase.open(url);
		File xml = new File(System.getProperty("nludb.dir"), "broken.xml");
		Export.exportAll(data, xml.getPath(), null, null);
		Matcher m = Pattern.compile("<sentence count=\"1\">(.*?)</sentence>", Pattern.DOTALL).matcher(
				new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8));
		// The first match must be the second record, with its text and action, which shows it kept
		// number 2 instead of moving up to 1.
		assertTrue("sentence 2 missing", m.find());
		assertEquals(SENTENCES[1][1], element(m.group(1), "CLASS_TREE"));
		assertTrue(m.group(1), m.group(1).contains("<ACTION>" + SENTENCES[1][2] + "</ACTION>"));
		assertTrue("sentence 3 imported too", !m.find());
	}

	/**
	 * The extensions update (run as the README runs it: in the folder of its scripts, on a database
	 * no other program has open) fills the tables it recreates again from the stored trees.
	 */
	@Test
	public void extensionsUpdateKeepsTheVocabularyOfTheImportedSentences() throws Exception {
		String url = TestDatabase.create(false);
		// Closes the test connection so that no other connection holds the database open while
		// Import and the update run.
		DAOFactory.conn.close();
		Import.main(new String[] { url.substring("jdbc:db2:".length()), "user", "password", resource("classer.tbi"),
				resource("parser.tbi"), "1", "9", "true" });
		// DAOFactory.conn was closed above, so this reads through the connection Import left in
		// it; it is closed again before the update.
		String before = vocabulary(DAOFactory.conn);
		// Rows read as kind, spelling and type, so "C fundX 1;" is fundX in the class tree
		// vocabulary with type 1.
		assertTrue(before, before.contains("C fundX 1;"));
		DAOFactory.conn.close();

		String dir = System.getProperty("nludb.dir");
		// Dropping and recreating the extension tables leaves them empty, so any rows found
		// afterwards come from the update.
		TestDatabase.script("dropextensions.sql");
		TestDatabase.script("createextensions.sql");
		// A separate JVM with this class path and data folder, started in the data folder where
		// script copies the SQL files; inheritIO shows its output in the test log.
		Process update = new ProcessBuilder(new String[] { new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dnludb.dir=" + dir, "-cp", System.getProperty("java.class.path"), ExtensionsUpdate.class.getName(), url, "user",
				"password" }).directory(new File(dir)).inheritIO().start();
		// A nonzero exit code fails the test before the tables are compared.
		assertEquals(0, update.waitFor());
		Connection c = DriverManager.getConnection(url, "user", "password");
		// The same row string means the update refilled the tables with exactly the rows Import
		// had written.
		assertEquals(before, vocabulary(c));
		c.close();
	}

	/** The rows of the class and parse tree vocabularies and of the phrases, in order. */
	private static String vocabulary(Connection c) throws SQLException {
		// Phrases have no type, so 0 fills the third column; ORDER BY 1, 2, 3 makes the string
		// independent of the order the database returns rows.
		ResultSet rs = c.createStatement().executeQuery("SELECT 'C', SPELLING, TYPE FROM CLASS_TREE_VOCAB UNION ALL "
				+ "SELECT 'P', SPELLING, TYPE FROM PARSE_TREE_VOCAB UNION ALL SELECT 'PH', SPELLING, 0 FROM PHRASE ORDER BY 1, 2, 3");
		StringBuffer rows = new StringBuffer();
		while (rs.next())
			rows.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getInt(3)).append(';');
		return rows.toString();
	}

	@Test
	public void unknownDatabaseIsNamedInTheError() throws Exception {
		// Used only to load the driver and set up the data folder before connecting to a name that
		// was never created.
		TestDatabase.create(false);
		try {
			DriverManager.getConnection("jdbc:db2:NOSUCHDB", "user", "password");
			fail("connected to a database that does not exist");
		} catch (SQLException e) {
			// The database name must appear in double quotes in the message.
			assertTrue(e.getMessage(), e.getMessage().contains("\"NOSUCHDB\" not found"));
		}
	}

	/** A file of this package's test resources. */
	private static String resource(String name) throws Exception {
		// The name is resolved against this class's package, and turned into a file path through
		// its URI.
		return new File(ImportExportTest.class.getResource(name).toURI()).getPath();
	}

	/**
	 * Returns the contents of the first element with that name and fails the test if there is
	 * none.
	 */
	private static String element(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		assertTrue(name + " missing in " + xml, m.find());
		return m.group(1);
	}
}
