package com.ibm.nlutools.sentencelist;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.util.AttributeValues;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Run Through > Action Classification Model" of the sentence list: every selected sentence gets
 * the model's best action, stored in the database as UNVERIFIED and shown in its row; and the tree
 * list's columns, which show each value under its own header. The rows are updated on the display
 * thread, so the test needs a display (it runs under Xvfb).
 */
public class ActionClassificationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Display display;

	private Shell shell;

	private Data data;

	@Before
	public void setUp() throws Exception {
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			Assume.assumeNoException("no display", e);
		}
		shell = new Shell(display);
		System.setProperty("nludb.dir", tmp.newFolder("db").getPath());
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Properties create = new Properties();
		create.setProperty("create", "true");
		DAOFactory.conn = DriverManager.getConnection("jdbc:db2:CLASSIFY", create);
		data = DAOFactory.getDataDAO();
		SystemSetup setup = new SystemSetup();
		for (String script : new String[] { "nludb.sql", "attributes.sql", "index.sql" })
			assertEquals(script, 0, setup.executeCommands(data, SystemSetup.getCommands(resource(script), "@")).size());
	}

	@After
	public void tearDown() throws Exception {
		if (shell != null)
			shell.dispose();
		if (DAOFactory.conn != null)
			DAOFactory.conn.close();
	}

	private String resource(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return file.getPath();
	}

	private void addSentence(String text) throws Exception {
		data.add("SENT_NUM", null, null, new AttributeValues(new String[] { "TEXT", "CLASSED_TEXT" },
				new Object[] { text, text }), true);
	}

	/** The sentences with their actions, as the list asks for them: ACTION is multi-valued, read as a list. */
	private SearchCriteria criteria() {
		SearchCriteria criteria = new SearchCriteria();
		criteria.include("TEXT", "__CRITERIA_ALL");
		criteria.include("CLASSED_TEXT", "__CRITERIA_ALL");
		criteria.includeMultiple("ACTION", "__CRITERIA_ALL", SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		criteria.include("ACTION_STATUS", "__CRITERIA_ALL");
		data.setSortProperties("TEXT", true, new String[0]);
		return criteria;
	}

	private void set(SentenceList list, String field, Object value) throws Exception {
		Field f = SentenceList.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(list, value);
	}

	@Test
	public void selectedSentencesGetTheBestActionUnverified() throws Exception {
		addSentence("check my balance");
		addSentence("transfer money");
		File model = tmp.newFile("test.acmod");
		FileWriter w = new FileWriter(model);
		w.write("nluac   text1\nscale 2\norder 1\nstartmarker s\nendmarker e\nextract ngram\n==\n"
				+ "{balance} {BALANCE 0.5}\n{transfer} {TRANSFER 0.5}\n{money} {BALANCE 0.2 TRANSFER 0.3}\n");
		w.close();

		// the sentence list showing the two sentences: a column read as a list makes it a tree, one
		// top-level row a group, built by the list's own row loader
		SentenceList list = new SentenceList();
		list.nluData = data;
		list.mySearchCriteria = criteria();
		list.columnArray = new ArrayList(Arrays.asList(new String[] { "TEXT", "ACTION", "ACTION_STATUS" }));
		list.isMultipleValueView = true;
		set(list, "multPropName", "ACTION");
		Hashtable labels = new Hashtable();
		Hashtable names = new Hashtable();
		String[] properties = { "TEXT", "Text", "ACTION", "Action", "ACTION_STATUS", "Action Status" };
		for (int i = 0; i < properties.length; i += 2) {
			labels.put(properties[i], properties[i + 1]);
			names.put(properties[i + 1], properties[i]);
		}
		set(list, "propLabelTable", labels);
		set(list, "propNameTable", names);
		list.tabletree = new TableTree(shell, SWT.MULTI);
		list.fTable = list.tabletree.getTable();
		String[] headers = { " ", "Sent #", "Sent Count", "Text", "Action", "Action Status" };
		for (int i = 0; i < headers.length; i++)
			new TableColumn(list.fTable, SWT.LEFT).setText(headers[i]);
		list.createTableTreeItems(new NullProgressMonitor());
		TableTreeItem[] rows = list.tabletree.getItems();
		assertEquals(2, rows.length);
		Vector groups = new Vector();
		for (int i = 0; i < rows.length; i++)
			groups.add(rows[i].getData());

		list.acModel = new AC(model.getPath());
		new ActionClassificationWorker(new SentenceListClosure42(list, "classify"), groups, new Vector(), rows)
				.run(new NullProgressMonitor());

		SentenceBuffer stored = data.getSentences(criteria());
		assertEquals("check my balance", stored.get(0).get("TEXT"));
		assertEquals("[BALANCE]", stored.get(0).get("ACTION").toString());
		assertEquals("UNVERIFIED", stored.get(0).get("ACTION_STATUS"));
		assertEquals("[TRANSFER]", stored.get(1).get("ACTION").toString());
		assertEquals("[BALANCE]", rows[0].getText(4));
		assertEquals("BALANCE", rows[0].getItems()[0].getText(4));
		assertEquals("UNVERIFIED", rows[1].getText(5));
	}

	/**
	 * The list turns into a tree when Action is shown: Sentence Number then goes to the SENT # column
	 * of the sentence rows and a tree property gets no column, so every value stays under its header.
	 */
	@Test
	public void treeRowShowsEachValueUnderItsHeader() throws Exception {
		addSentence("check my balance");
		SentenceList list = new SentenceList();
		list.nluData = data;
		list.mySearchCriteria = criteria();
		set(list, "columnList", new String[] { "Text", "Sentence Number", "Action", "Parse Tree", "Action Status" });
		Hashtable labels = new Hashtable();
		Hashtable names = new Hashtable();
		String[] properties = { "TEXT", "Text", "SENT_NUM", "Sentence Number", "ACTION", "Action", "PARSE_TREE",
				"Parse Tree", "ACTION_STATUS", "Action Status" };
		for (int i = 0; i < properties.length; i += 2) {
			labels.put(properties[i], properties[i + 1]);
			names.put(properties[i + 1], properties[i]);
		}
		set(list, "propLabelTable", labels);
		set(list, "propNameTable", names);
		list.isMultipleValueView = true;
		set(list, "multPropName", "ACTION");
		Method prepare = SentenceList.class.getDeclaredMethod("prepareTableColumns");
		prepare.setAccessible(true);
		prepare.invoke(list);
		list.tabletree = new TableTree(shell, SWT.MULTI);
		list.fTable = list.tabletree.getTable();
		Method columns = SentenceList.class.getDeclaredMethod("createTableColumns", Table.class);
		columns.setAccessible(true);
		columns.invoke(list, list.fTable);
		list.createTableTreeItems(new NullProgressMonitor());

		TableTreeItem row = list.tabletree.getItems()[0];
		String[] shown = new String[list.fTable.getColumnCount() - 2];
		for (int i = 0; i < shown.length; i++)
			shown[i] = list.fTable.getColumn(i + 2).getText() + "=" + row.getText(i + 2);
		assertEquals("[Sent Count=1, Text=check my balance, Action=[<NONE>], Action Status=UNVERIFIED]",
				Arrays.asList(shown).toString());
	}
}
