package com.ibm.nlutools.wizards;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.test.TestDatabase;
import com.ibm.nlutools.test.TestProject;
import com.ibm.nlutools.util.AttributeValues;

import java.nio.file.Files;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.Before;
import org.junit.Test;

/**
 * The database work of the import wizard on the database of a project, as the project wizard
 * binds it (properties dbname, userid, password).
 */
public class DataImportDBTest {

	private IProject project;
	private DataImportDB db = new DataImportDB();

	@Before
	public void setUp() throws Exception {
		// This must come before initDBConnection, because the constructor creates the static
		// connection cache. Without it getProjectConnection returns null.
		new ConnectionMgr(); // its connection cache, which IdePlugin sets up when it starts
		String url = TestDatabase.create(false);
		project = TestProject.create("w6proj", Files.createTempDirectory("w6proj").toFile());
		// The "jdbc:db2:" prefix is stripped because ConnectionMgr adds it again when it builds
		// the URL.
		IdePlugin.setProjectConnection(project, url.substring("jdbc:db2:".length()), "user", "password");
		db.initDBConnection(project);
	}

	/** The defaults page shows a choice of values for each property the import offers. */
	@Test
	public void everyPropertyOfferedHasValuesToChooseInANewDatabase() throws Exception {
		List props = db.getProps(project);
		assertFalse(props.isEmpty());
		for (Iterator i = props.iterator(); i.hasNext();) {
			PropertyResult prop = (PropertyResult) i.next();
			db.setCurrentProperty(prop);
			// getValues reads the property set just before it, so the two calls must stay in this
			// order.
			assertNotNull(prop.getName() + " has no values to choose", db.getValues());
		}
	}

	@Test
	public void sentenceTextIsImportedOnce() throws Exception {
		AttributeValues sentence = new AttributeValues();
		sentence.setValue("SENT_NUM", null);
		sentence.setValue("CONTEXT", ":MAINMENU");
		sentence.setValue("TEXT", "what is my balance");
		assertTrue(db.isValidSentenceText("what is my balance"));
		assertTrue(DataImportDB.getErrorMsg(), db.importSentence(sentence));

		// Once the text is stored, the same text is rejected, and the error message names it.
		assertFalse(db.isValidSentenceText("what is my balance"));
		assertTrue(DataImportDB.getErrorMsg(), DataImportDB.getErrorMsg().contains("what is my balance"));
	}
}
