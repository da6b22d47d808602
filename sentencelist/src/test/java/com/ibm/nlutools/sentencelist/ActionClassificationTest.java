package com.ibm.nlutools.sentencelist;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.dialogs.ColumnConfigurationAction;
import com.ibm.nlutools.test.SystemSetup;
import com.ibm.nlutools.util.AttributeValues;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.DriverManager;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * "Run Through > Action Classification Model" of the sentence list: every selected sentence gets
 * the model's best action, stored in the database as UNVERIFIED and shown in its row; the tree
 * list's columns, which show each value under its own header; and the list's column dialog. The
 * rows are updated on the display thread, so the test needs a display (it runs under Xvfb).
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
			// Without a display the test is skipped rather than failed.
			Assume.assumeNoException("no display", e);
		}
		shell = new Shell(display);
		// The database directory points into the temporary folder before the connection is opened.
		System.setProperty("nludb.dir", tmp.newFolder("db").getPath());
		Class.forName("COM.ibm.db2.jdbc.app.DB2Driver");
		Properties create = new Properties();
		create.setProperty("create", "true");
		// The connection is the static one that the data access objects use, and tearDown closes
		// it.
		DAOFactory.conn = DriverManager.getConnection("jdbc:db2:CLASSIFY", create);
		data = DAOFactory.getDataDAO();
		SystemSetup setup = new SystemSetup();
		// Statements in each script end with "@". Any failed statement fails setup, and the
		// script's name is the assertion message.
		for (String script : new String[] { "nludb.sql", "attributes.sql", "index.sql" })
			assertEquals(script, 0, setup.executeCommands(data, SystemSetup.getCommands(resource(script), "@")).size());
	}

	@After
	public void tearDown() throws Exception {
		// @After also runs when setUp stopped early, so the shell and the connection may still be
		// null here.
		if (shell != null)
			shell.dispose();
		if (DAOFactory.conn != null)
			DAOFactory.conn.close();
	}

	private String resource(String name) throws Exception {
		File file = new File(tmp.getRoot(), name);
		InputStream in = getClass().getClassLoader().getResourceAsStream(name);
		// A missing resource fails here, because the stream is null.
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
		criteria.include("TEXT", SearchCriteria.ALL);
		criteria.include("CLASSED_TEXT", SearchCriteria.ALL);
		// ACTION is read as a list, so its value prints as "[BALANCE]".
		criteria.includeMultiple("ACTION", SearchCriteria.ALL, SearchCriteria.RETRIEVE_MULTIPLE_AS_LIST);
		criteria.include("ACTION_STATUS", SearchCriteria.ALL);
		// Sorting by TEXT ascending puts "check my balance" at index 0 and "transfer money" at
		// index 1.
		data.setSortProperties("TEXT", true, new String[0]);
		return criteria;
	}

	/**
	 * Writes private fields of the list by reflection.
	 */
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
		// A classification model file in the engine's text format. Each word maps to action
		// weights, and the test expects BALANCE for the first sentence and TRANSFER for the
		// second.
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
		// Pairs are property name then label, kept in both directions.
		for (int i = 0; i < properties.length; i += 2) {
			labels.put(properties[i], properties[i + 1]);
			names.put(properties[i + 1], properties[i]);
		}
		set(list, "propLabelTable", labels);
		set(list, "propNameTable", names);
		list.tabletree = new TableTree(shell, SWT.MULTI);
		list.fTable = list.tabletree.getTable();
		// The first three columns are the list's own. Property columns start at index 3, so Action
		// is 4 and Action Status is 5.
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
		new ActionClassificationWorker(new RunActionModelAction(list, "classify"), groups, new Vector(), rows)
				.run(new NullProgressMonitor());

		SentenceBuffer stored = data.getSentences(criteria());
		assertEquals("check my balance", stored.get(0).get("TEXT"));
		assertEquals("[BALANCE]", stored.get(0).get("ACTION").toString());
		assertEquals("UNVERIFIED", stored.get(0).get("ACTION_STATUS"));
		assertEquals("[TRANSFER]", stored.get(1).get("ACTION").toString());
		// The group row shows the whole list, and its child row shows the single value.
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
		// Columns 0 and 1 are left out, so the check starts at Sent Count.
		String[] shown = new String[list.fTable.getColumnCount() - 2];
		for (int i = 0; i < shown.length; i++)
			shown[i] = list.fTable.getColumn(i + 2).getText() + "=" + row.getText(i + 2);
		assertEquals("[Sent Count=1, Text=check my balance, Action=[<NONE>], Action Status=UNVERIFIED]",
				Arrays.asList(shown).toString());
	}

	/**
	 * Configure Property Columns on the database the scripts make, as the list of Show All
	 * Sentences opens it: the dialog offers every property but the sentence number, which the list
	 * shows as its own SENT # column, and the columns chosen come back in the list.
	 */
	@Test
	public void columnDialogOffersEveryPropertyButTheSentenceNumber() throws Exception {
		// the view rebuilds itself on the columns handed back; here they are kept and built below
		final String[][] chosen = new String[1][];
		final SentenceList list = new SentenceList() {
			public void setColumnList(String[] columns) {
				chosen[0] = columns;
			}
		};
		list.nluData = data;
		list.mySearchCriteria = new SearchCriteria();
		list.mySearchCriteria.include("TEXT", SearchCriteria.ALL, 1);
		list.mySearchCriteria.include("SENT_NUM", SearchCriteria.ALL, 2);
		labels(list);
		TreeSet offered = new TreeSet();
		// The expected offer is worked out from the database before the dialog opens.
		for (Iterator it = data.getProperties().iterator(); it.hasNext();) {
			PropertyResult property = (PropertyResult) it.next();
			if (!property.getName().equals("SENT_NUM"))
				offered.add(property.getLabel());
		}
		showColumns(list);

		// the dialog opens over the workbench's active window: a workbench made without the platform
		// (on a registry of its own) whose window is the test's shell
		shell.setData(Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IWorkbenchWindow.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getShell") ? shell : null;
					}
				}));
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, this, this);
		RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
			public IExtensionRegistry getRegistry() {
				return registry;
			}
		});
		Constructor workbench = Workbench.class.getDeclaredConstructor(Display.class, WorkbenchAdvisor.class);
		workbench.setAccessible(true);
		workbench.newInstance(display, new WorkbenchAdvisor() {
			public String getInitialWindowPerspectiveId() {
				return null;
			}
		});

		final TreeSet shown = new TreeSet();
		// Queued before the modal dialog opens, so it runs inside the dialog's event loop. Shell 0
		// is the test's shell and shell 1 is the dialog.
		display.asyncExec(new Runnable() {
			public void run() {
				Shell dialog = display.getShells()[1];
				try {
					// The second list holds the properties on offer. "<--" moves the selected one
					// into the chosen columns.
					List properties = (List) widgets(dialog, List.class).get(1);
					shown.addAll(Arrays.asList(properties.getItems()));
					properties.setSelection(new String[] { "Class Tree Author" });
					click(dialog, "<--");
					click(dialog, "OK");
				} finally {
					// Disposing the dialog lets action.run return even when a lookup or click
					// throws.
					if (!dialog.isDisposed())
						dialog.dispose();
				}
			}
		});
		ColumnConfigurationAction action = new ColumnConfigurationAction();
		action.setSource(list);
		action.setNLUDB(data);
		action.run();

		// Sets compare the labels without regard to order.
		assertEquals(offered, shown);
		set(list, "columnList", chosen[0]);
		// setColumnList is overridden, so the chosen columns are put in place by hand before the
		// columns are built.
		assertEquals("[Text, SENT #, Class Tree Author]", Arrays.asList(showColumns(list)).toString());
	}

	/** The property columns of the list, as it builds them from its column list. */
	private String[] showColumns(SentenceList list) throws Exception {
		Method prepare = SentenceList.class.getDeclaredMethod("prepareTableColumns");
		prepare.setAccessible(true);
		prepare.invoke(list);
		list.fTable = new Table(shell, SWT.NONE);
		Method columns = SentenceList.class.getDeclaredMethod("createTableColumns", Table.class);
		columns.setAccessible(true);
		columns.invoke(list, list.fTable);
		return list.getColumnList();
	}

	/** The widgets of a type under a control, in the order they were made. */
	private static ArrayList widgets(Control control, Class type) {
		ArrayList widgets = new ArrayList();
		if (type.isInstance(control))
			widgets.add(control);
		Control[] children = control instanceof Composite ? ((Composite) control).getChildren() : new Control[0];
		for (int i = 0; i < children.length; i++)
			widgets.addAll(widgets(children[i], type));
		return widgets;
	}

	/**
	 * Clicks the first button with exactly this text. With no such button, nothing happens.
	 */
	private static void click(Control dialog, String text) {
		for (Iterator it = widgets(dialog, Button.class).iterator(); it.hasNext();) {
			Button button = (Button) it.next();
			if (button.getText().equals(text)) {
				button.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
	}

	/** Labels and names of every property of the database, as the list keeps them. */
	private void labels(SentenceList list) throws Exception {
		Hashtable labels = new Hashtable();
		Hashtable names = new Hashtable();
		for (Iterator it = data.getProperties().iterator(); it.hasNext();) {
			PropertyResult property = (PropertyResult) it.next();
			labels.put(property.getName(), property.getLabel());
			names.put(property.getLabel(), property.getName());
		}
		set(list, "propLabelTable", labels);
		set(list, "propNameTable", names);
	}

	/**
	 * The workbench around the view, as far as the list reaches it: the site's shell is the test's
	 * shell, and any other call answers null or a stand-in like this one.
	 */
	private Object workbench(Class type) {
		// Methods returning an interface answer with another such proxy, so call chains do not hit
		// null. A method returning a primitive would throw, since null cannot become a primitive.
		return Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { type, com.ibm.nlutools.IFilterNavigator.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("getShell"))
							return shell;
						return m.getReturnType().isInterface() ? workbench(m.getReturnType()) : null;
					}
				});
	}

	/**
	 * Dragging rows of a flat list (All Sentences, no Action column) onto an action in the filter
	 * navigator gives each of those sentences that action, marked EDITED.
	 */
	@Test
	public void actionDroppedOnFlatListRowsIsStored() throws Exception {
		addSentence("check my balance");
		addSentence("transfer money");
		SentenceList list = new SentenceList();
		list.init((org.eclipse.ui.IViewSite) workbench(org.eclipse.ui.IViewSite.class));
		list.nluData = data;
		list.mySearchCriteria = new SearchCriteria();
		list.mySearchCriteria.include("TEXT", SearchCriteria.ALL, 1);
		list.mySearchCriteria.include("SENT_NUM", SearchCriteria.ALL, 2);
		list.columnArray = new ArrayList(Arrays.asList(new String[] { "TEXT", "SENT_NUM" }));
		labels(list);
		list.fTable = new Table(shell, SWT.MULTI);
		String[] headers = { " ", "Sent Count", "Text", "SENT #" };
		for (int i = 0; i < headers.length; i++)
			new TableColumn(list.fTable, SWT.LEFT).setText(headers[i]);
		SentenceBuffer shown = data.getSentences(list.mySearchCriteria);
		while (shown.hasMoreElements())
			new org.eclipse.swt.widgets.TableItem(list.fTable, SWT.NONE).setData(shown.next());
		// The drop applies to the selected rows, here all of them.
		list.fTable.selectAll();

		SentenceList.DnDJob drop = list.new DnDJob("drop");
		// Property name, value and label of the dropped action.
		drop.setDropValue(new String[] { "ACTION", "TRANSFER", "Action" });
		drop.run(new NullProgressMonitor());

		SentenceBuffer stored = data.getSentences(criteria());
		for (int i = 0; i < 2; i++) {
			SentenceGroup sentence = stored.get(i);
			assertEquals("[TRANSFER]", sentence.get("ACTION").toString());
			assertEquals("EDITED", sentence.get("ACTION_STATUS"));
		}
	}

	/**
	 * A filter that includes a tree property, which no column shows, and has no columns of its
	 * own: the list shows a column for each of its other properties.
	 */
	@Test
	public void filterWithATreePropertyShowsItsOtherProperties() throws Exception {
		SentenceList list = new SentenceList();
		list.nluData = data;
		list.mySearchCriteria = new SearchCriteria();
		list.mySearchCriteria.include("TEXT", SearchCriteria.ALL, 1);
		list.mySearchCriteria.include("CLASS_TREE", SearchCriteria.ALL, 2);
		list.mySearchCriteria.include("SENT_NUM", SearchCriteria.ALL, 3);
		labels(list);
		// CLASS_TREE gets no column.
		assertEquals("[Text, SENT #]", Arrays.asList(showColumns(list)).toString());
	}

	/**
	 * Moving columns of the tree list (Action shown) with Configure Property Columns: each header
	 * moves with its values, and the sentence count keeps its column.
	 */
	@Test
	public void reorderedTreeColumnsKeepTheirValues() throws Exception {
		addSentence("check my balance");
		SentenceList list = new SentenceList();
		list.init((org.eclipse.ui.IViewSite) workbench(org.eclipse.ui.IViewSite.class));
		set(list, "project", workbench(org.eclipse.core.resources.IProject.class));
		list.nluData = data;
		list.mySearchCriteria = criteria();
		set(list, "columnList", new String[] { "Text", "Action", "Action Status" });
		labels(list);
		list.isMultipleValueView = true;
		set(list, "multPropName", "ACTION");
		Method prepare = SentenceList.class.getDeclaredMethod("prepareTableColumns");
		prepare.setAccessible(true);
		prepare.invoke(list);
		list.fParent = shell;
		list.tabletree = new TableTree(shell, SWT.MULTI);
		list.fTable = list.tabletree.getTable();
		Method columns = SentenceList.class.getDeclaredMethod("createTableColumns", Table.class);
		columns.setAccessible(true);
		columns.invoke(list, list.fTable);
		list.createTableTreeItems(new NullProgressMonitor());

		// the list moves the texts on a thread of its own, through the display
		String[] moved = { "Action Status", "Text", "Action" };
		list.setColumnList(moved);
		Field columnList = SentenceList.class.getDeclaredField("columnList");
		columnList.setAccessible(true);
		// Pumps display events for up to ten seconds, until the field holds this very array,
		// sleeping briefly when no event is waiting.
		for (long end = System.currentTimeMillis() + 10000; columnList.get(list) != moved
				&& System.currentTimeMillis() < end;)
			if (!display.readAndDispatch())
				Thread.sleep(10);

		TableTreeItem row = list.tabletree.getItems()[0];
		String[] shown = new String[list.fTable.getColumnCount() - 2];
		for (int i = 0; i < shown.length; i++)
			shown[i] = list.fTable.getColumn(i + 2).getText() + "=" + row.getText(i + 2);
		// Sent Count keeps its place, and the moved headers carry their values.
		assertEquals("[Sent Count=1, Action Status=UNVERIFIED, Text=check my balance, Action=[<NONE>]]",
				Arrays.asList(shown).toString());
	}
}
