package com.ibm.nlutools.sentencelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.ide.RowData;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewSite;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 032 parts of the list: "Run Through > Parser Model" (ParseTreeTask), which reparses every
 * selected sentence that has a parse tree, and the virtual table's row buffer
 * (SentenceListVirtualTableTree), which serves the rows the table is scrolled to. The rows are widgets,
 * so the test needs a display (it runs under Xvfb).
 */
public class ReparseAndScrollTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Shell shell;

	@Before
	public void setUp() {
		try {
			shell = new Shell(Display.getDefault());
		} catch (SWTError e) {
			Assume.assumeNoException("no display", e);
		}
	}

	@After
	public void tearDown() {
		System.clearProperty("voicetools.plugins");
		if (shell != null)
			shell.dispose();
	}

	/** A sentence group holding the given properties, as the database hands it to the list. */
	private static SentenceGroup group(final Map properties) {
		return (SentenceGroup) Proxy.newProxyInstance(SentenceGroup.class.getClassLoader(),
				new Class[] { SentenceGroup.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("get"))
							return properties.get(args[0]);
						if (m.getName().equals("set"))
							properties.put(args[0], args[1]);
						return null;
					}
				});
	}

	private static void set(SentenceList list, String field, Object value) throws Exception {
		Field f = SentenceList.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(list, value);
	}

	/**
	 * Three selected sentences, the first without a parse tree: the other two are still reparsed
	 * and get their new tree, UNVERIFIED, each result at its sentence's position.
	 */
	@Test
	public void sentencesAfterOneWithoutATreeAreReparsed() throws Exception {
		// the parser engine (the stand-in) where the parser finds it, and a parser model folder
		File plugins = tmp.newFolder("plugins");
		File engine = new File(plugins, "com.ibm.nlutools.utilities/bin/win32/jniparser.dll");
		engine.getParentFile().mkdirs();
		Files.copy(new File("../stubs/target/native/libjniparser.so").toPath(), engine.toPath());
		System.setProperty("voicetools.plugins", plugins.getPath());
		final String model = tmp.newFolder("parser").getPath();

		SentenceList list = new SentenceList();
		list.project = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class[] { IProject.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getPersistentProperty") ? model : null;
					}
				});
		Hashtable labels = new Hashtable();
		labels.put("PARSE_TREE", "Parse Tree");
		set(list, "propLabelTable", labels);
		list.isMultipleValueView = true;
		list.tabletree = new TableTree(shell, SWT.MULTI);
		list.fTable = list.tabletree.getTable();

		String[] texts = { null, "check my balance", "transfer money" };
		Vector groups = new Vector();
		TableTreeItem[] rows = new TableTreeItem[texts.length];
		for (int i = 0; i < texts.length; i++) {
			Map properties = new HashMap();
			properties.put("CONTEXT", ":MAIN");
			properties.put("PARSER_MODEL", "bank");
			properties.put("PARSE_TREE", texts[i] == null ? null : TreeUtil.parseDirtyTBI(texts[i]));
			groups.add(group(properties));
			rows[i] = new TableTreeItem(list.tabletree, SWT.NONE);
		}
		Vector results = new Vector();
		new ParseTreeTask(new ReparseSelectionAction(list, "parse"), groups, results, rows)
				.run(new NullProgressMonitor());

		assertNull(((SentenceGroup) groups.get(0)).get("PARSE_TREE_STATUS"));
		for (int i = 1; i < texts.length; i++) {
			SentenceGroup group = (SentenceGroup) groups.get(i);
			assertEquals("UNVERIFIED", group.get("PARSE_TREE_STATUS"));
			assertEquals(texts[i], TreeUtil.getTBI((Tree) group.get("PARSE_TREE")).trim());
			assertEquals(group.get("PARSE_TREE"), results.get(i));
		}
	}

	/**
	 * A selected row that holds no sentence (the first, after a failed load) keeps its place: each
	 * "Run Through" action collects one group per row, so its results go to their own rows.
	 */
	@Test
	public void rowWithoutASentenceKeepsTheOtherGroupsInPlace() throws Exception {
		SentenceList list = new SentenceList();
		list.init((IViewSite) Proxy.newProxyInstance(IViewSite.class.getClassLoader(),
				new Class[] { IViewSite.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getShell") ? shell : null;
					}
				}));
		list.isMultipleValueView = true;
		list.tabletree = new TableTree(shell, SWT.MULTI);
		TableTreeItem[] rows = new TableTreeItem[3];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = new TableTreeItem(list.tabletree, SWT.NONE);
			rows[i].setData(i == 0 ? null : group(new HashMap()));
		}

		Vector[] groups = { new Vector(), new Vector(), new Vector(), new Vector(), new Vector() };
		IRunnableWithProgress[] collectors = {
				new ParseGroupCollector(new ReparseSelectionAction(list, "parse"), rows, groups[0]),
				new ParseTreeGroupCollector(new RunParserModelAction(list, "parse"), rows, groups[1]),
				new ActionGroupCollector(new RunActionModelAction(list, "classify"), rows, groups[2]),
				new CddGroupCollector(new RunContextDependenceModelAction(list, "cdd"), rows, groups[3]),
				new ClassifyQueryRunnable(new RunNamedEntityModelAction(list, "classes"), rows, groups[4]) };
		for (int i = 0; i < collectors.length; i++) {
			collectors[i].run(new NullProgressMonitor());
			assertEquals(rows.length, groups[i].size());
			for (int j = 0; j < rows.length; j++)
				assertSame(rows[j].getData(), groups[i].get(j));
		}
	}

	/**
	 * Scrolled to row 11 of 30 with 5 rows showing, the buffer (filled with all the rows) hands
	 * rows 11 to 15 to the table.
	 */
	@Test
	public void scrolledTableGetsTheRowsItIsScrolledTo() throws Exception {
		final List sentences = new ArrayList();
		for (int i = 1; i <= 30; i++) {
			Map properties = new HashMap();
			properties.put("TEXT", "sentence " + i);
			sentences.add(group(properties));
		}
		SentenceList list = new SentenceList();
		list.nluData = (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class[] { Data.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (!m.getName().equals("getSentences"))
							return null;
						final Iterator it = sentences.iterator();
						return Proxy.newProxyInstance(SentenceBuffer.class.getClassLoader(),
								new Class[] { SentenceBuffer.class }, new InvocationHandler() {
									public Object invoke(Object proxy, Method m, Object[] args) {
										if (m.getName().equals("hasMoreElements"))
											return Boolean.valueOf(it.hasNext());
										return m.getName().equals("next") ? it.next() : null;
									}
								});
					}
				});
		list.mySearchCriteria = new SearchCriteria();
		list.mySearchCriteria.include("TEXT", SearchCriteria.ALL);

		SentenceListVirtualTableTree table = new SentenceListVirtualTableTree(list, shell, SWT.NONE);
		table.setRange(0, 29);
		List shown = table.bufferLoad(10, 5);

		assertEquals(5, shown.size());
		for (int i = 0; i < 5; i++) {
			RowData row = (RowData) shown.get(i);
			assertEquals(String.valueOf(11 + i), row.values[0]);
			assertEquals("sentence " + (11 + i), row.values[1]);
		}
	}
}
