/*
 * Before each test, a DB2 database named build is created from the nludb, attributes and index
 * scripts, and its connection is handed to DAOFactory. Each test adds sentences through Data. It
 * then walks a DB2SentenceIterator built on a filter that includes every value of CLASSED_TEXT,
 * CONTEXT and ACTION, and checks the classed text, context and actions given for each sentence.
 */
package com.ibm.nlutools.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.util.AttributeValues;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The filter input of the build dialogs: the sentences of the project database as the trainers
 * get them.
 */
public class DB2SentenceIteratorTest {

	private Connection connection;
	private Data data;

	@Before
	public void setUp() throws Exception {
		System.setProperty("nludb.dir", Files.createTempDirectory("nludb").toString());
		// Loading the driver class registers it with DriverManager, which lets getDriver find it
		// for the jdbc:db2 URL.
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Properties create = new Properties();
		create.setProperty("create", "true");
		connection = DriverManager.getDriver("jdbc:db2:build").connect("jdbc:db2:build", create);
		Statement statement = connection.createStatement();
		String[] scripts = { "nludb.sql", "attributes.sql", "index.sql" };
		for (int i = 0; i < scripts.length; i++) {
			// Each script is split into statements at "@" and run in order, with nludb.sql first,
			// ahead of the attributes and index scripts.
			String[] commands = SystemSetup.getCommands(getClass().getResource("/" + scripts[i]).getFile(), "@");
			for (int j = 0; j < commands.length; j++)
				statement.execute(commands[j]);
		}
		statement.close();
		// DAOFactory.conn is static, so getDataDAO works on this test's connection, which tearDown
		// closes.
		DAOFactory.conn = connection;
		data = DAOFactory.getDataDAO();
	}

	@After
	public void tearDown() throws Exception {
		connection.close();
	}

	/**
	 * ACTION holds a nested AttributeValues keyed by action name, each entry mapping ACTION to
	 * that name; for "HELP" that gives {HELP: {ACTION: HELP}}. SENT_NUM is left null, and TEXT and
	 * CLASSED_TEXT are the same text.
	 */
	private void addSentence(String context, String classedText, String action) throws Exception {
		AttributeValues actions = new AttributeValues();
		AttributeValues actionValues = new AttributeValues();
		actionValues.setValue("ACTION", action);
		actions.setValue(action, actionValues);
		AttributeValues values = new AttributeValues();
		values.setValue("SENT_NUM", null);
		values.setValue("CONTEXT", context);
		values.setValue("TEXT", classedText);
		values.setValue("CLASSED_TEXT", classedText);
		values.setValue("ACTION", actions);
		data.add("SENT_NUM", null, null, values, false);
	}

	private SearchCriteria criteria() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.include("CLASSED_TEXT", SearchCriteria.ALL);
		criteria.include("CONTEXT", SearchCriteria.ALL);
		criteria.include("ACTION", SearchCriteria.ALL);
		return criteria;
	}

	@Test
	public void givesEverySentenceOfTheFilter() throws Exception {
		addSentence(":MAIN", "what is my balance", "BALANCE");
		addSentence(":MAIN", "transfer FUND", "TRANSFER");
		addSentence(":MAIN", "i need help", "HELP");

		SentenceIterator iterator = new DB2SentenceIterator(criteria(), data);
		List sentences = new ArrayList();
		// hasNext is checked before each read; the getters give the current sentence and next
		// moves on, so the first sentence is read before any call to next.
		while (iterator.hasNext()) {
			sentences.add(iterator.getClassedSentence() + "|" + iterator.getContext() + "|" + iterator.getAction()[0]);
			iterator.next();
		}
		// The test relies on no order among the three sentences, so it checks the count and one
		// entry by membership.
		assertEquals(3, sentences.size());
		assertEquals(sentences.toString(), true, sentences.contains("transfer FUND|:MAIN|TRANSFER"));
	}

	@Test
	public void givesASingleSentence() throws Exception {
		addSentence(":MAIN", "i need help", "HELP");

		SentenceIterator iterator = new DB2SentenceIterator(criteria(), data);
		assertEquals(true, iterator.hasNext());
		assertArrayEquals(new String[] { "HELP" }, iterator.getAction());
		iterator.next();
		assertFalse(iterator.hasNext());
	}

	@Test
	public void givesEachActionOfASentenceWithTwo() throws Exception {
		// One sentence carries both actions; across every sentence the iterator gives, the sorted
		// actions must be exactly BALANCE then TRANSFER.
		AttributeValues actions = new AttributeValues();
		String[] names = { "BALANCE", "TRANSFER" };
		for (int i = 0; i < names.length; i++) {
			AttributeValues actionValues = new AttributeValues();
			actionValues.setValue("ACTION", names[i]);
			actions.setValue(names[i], actionValues);
		}
		AttributeValues values = new AttributeValues();
		values.setValue("SENT_NUM", null);
		values.setValue("CONTEXT", ":MAIN");
		values.setValue("TEXT", "balance and transfer");
		values.setValue("CLASSED_TEXT", "balance and transfer");
		values.setValue("ACTION", actions);
		data.add("SENT_NUM", null, null, values, false);

		SentenceIterator iterator = new DB2SentenceIterator(criteria(), data);
		List given = new ArrayList();
		while (iterator.hasNext()) {
			given.addAll(Arrays.asList(iterator.getAction()));
			iterator.next();
		}
		Collections.sort(given);
		assertEquals(Arrays.asList(names), given);
	}

	@Test
	public void givesNoContextForASentenceWithout() throws Exception {
		// A sentence stored with a null CONTEXT comes back from getContext as null.
		addSentence(null, "i need help", "HELP");

		SentenceIterator iterator = new DB2SentenceIterator(criteria(), data);
		assertNull(iterator.getContext());
	}
}
