package com.ibm.nlutools.sentenceeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.IRegistryProvider;
import org.eclipse.draw2d.EventDispatcher;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.internal.Workbench;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The sentence editor's pages on a shell of their own: what the properties page saves of the values
 * typed into it, when the named entity page counts as saved, and how the parse tree page changes the
 * tree when an item is deleted or dragged.
 * The pages draw SWT widgets, so the test needs a display (it runs under Xvfb); the editor's site is
 * the test's shell, and the workbench is made without the platform.
 */
public class SentenceEditorTest {

	private static boolean workbench;

	private Display display;

	private Shell shell;

	private SentencePropertiesEditor editor;

	/** The values the pages wrote through the sentence group, by property name. */
	private final HashMap stored = new HashMap();

	/** The plug-in with its preference defaults, made without the platform. */
	static class TestPlugin extends SentencePlugin {
		IPreferenceStore store;

		TestPlugin() {
			super(null);
		}

		public IPreferenceStore getPreferenceStore() {
			return store;
		}
	}

	@Before
	public void setUp() throws Exception {
		try {
			display = Display.getDefault();
		} catch (SWTError e) {
			Assume.assumeNoException("no display", e);
		}
		shell = new Shell(display);
		// its constructor needs the platform's plug-in descriptor: made as deserialization makes objects
		Class factory = Class.forName("sun.reflect.ReflectionFactory");
		Constructor make = (Constructor) factory.getMethod("newConstructorForSerialization", Class.class, Constructor.class)
				.invoke(factory.getMethod("getReflectionFactory").invoke(null), TestPlugin.class,
						Object.class.getDeclaredConstructor());
		TestPlugin plugin = (TestPlugin) make.newInstance();
		plugin.store = new PreferenceStore();
		plugin.initializeDefaultPreferences(plugin.store);
		set(SentencePlugin.class, plugin, "resourceBundle",
				ResourceBundle.getBundle("com.ibm.nlutools.sentenceeditor.SentencePluginResources"));
		set(SentencePlugin.class, null, "plugin", plugin);
		if (!workbench) {
			final IExtensionRegistry registry = RegistryFactory.createRegistry(null, this, this);
			RegistryFactory.setDefaultRegistryProvider(new IRegistryProvider() {
				public IExtensionRegistry getRegistry() {
					return registry;
				}
			});
			Constructor create = Workbench.class.getDeclaredConstructor(Display.class, WorkbenchAdvisor.class);
			create.setAccessible(true);
			create.newInstance(display, new WorkbenchAdvisor() {
				public String getInitialWindowPerspectiveId() {
					return null;
				}
			});
			workbench = true;
		}
		final IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { IEditorSite.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						return m.getName().equals("getShell") ? shell : null;
					}
				});
		editor = new SentencePropertiesEditor() {
			public IWorkbenchPartSite getSite() {
				return site;
			}
		};
		editor.sentence = (SentenceGroup) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { SentenceGroup.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						if (m.getName().equals("set"))
							stored.put(args[0], args[1]);
						return null;
					}
				});
	}

	@After
	public void tearDown() {
		if (shell != null)
			shell.dispose();
	}

	private static void set(Class type, Object owner, String field, Object value) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(owner, value);
	}

	private static Object get(Class type, Object owner, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(owner);
	}

	// --- properties page

	/** The page with one editable text field for a property of the given type and stored value. */
	private PropertiesPage propertiesPage(final String name, final String type, Object value) {
		PropertiesPage page = new PropertiesPage(editor);
		page.createPageControls(shell);
		page.originalValues = new HashMap();
		PropertyResult property = (PropertyResult) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { PropertyResult.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) {
						String n = m.getName();
						if (n.equals("getName"))
							return name;
						if (n.equals("getType") || n.equals("getPrimitiveType"))
							return type;
						if (n.equals("editable"))
							return Boolean.TRUE;
						if (n.equals("multipleValues") || n.equals("enumerateValues"))
							return Boolean.FALSE;
						if (n.equals("getLength"))
							return new Integer(0);
						return null;
					}
				});
		new PropertyWidgetBuilder(page, false, property, name, new Vector(), new Vector(), value, true).run();
		return page;
	}

	/** The user types text into the page's field: each key press is checked by the page's key listener. */
	private Text type(PropertiesPage page, String text) {
		Text field = (Text) page.page.getChildren()[0];
		field.setText(text);
		Event e = new Event();
		e.widget = field;
		e.display = display;
		page.keyListener.keyPressed(new KeyEvent(e));
		return field;
	}

	@Test
	public void firstValueTypedIntoAnEmptyDecimalFieldIsSaved() {
		PropertiesPage page = propertiesPage("CONFIDENCE", "DECIMAL", null);
		type(page, "2.5");
		assertTrue(page.isDirty());

		page.save(null);
		assertEquals(new Double(2.5), stored.get("CONFIDENCE"));
		assertFalse(page.isDirty());
	}

	@Test
	public void decimalFieldThatCannotBeReadStaysUnsaved() {
		PropertiesPage page = propertiesPage("CONFIDENCE", "DECIMAL", new Double(1.5));
		type(page, "1,5");
		assertTrue(page.isDirty());

		page.save(null);
		assertFalse(stored.containsKey("CONFIDENCE"));
		// the edit is still there and still unsaved
		assertTrue(page.isDirty());
	}

	// --- named entity page

	@Test
	public void namedEntitiesSavedTwiceAreCleanWhenRedoneToTheSavedState() throws Exception {
		editor.propertiesPage = new PropertiesPage(editor);
		editor.propertiesPage.createPageControls(shell);
		NamedEntityPage page = new NamedEntityPage(editor);
		page.createPageControls(shell);
		page.allClasses = new HashMap();
		page.allClasses.put("CITY", "");
		SentenceItem to = word("to"), boston = word("boston");
		page.items = new Vector(Arrays.asList(new SentenceItem[] { to, boston }));
		page.focusedItem = to;
		set(NamedEntityPage.class, page, "historyPosition", new Integer(-1));
		page.commitChange();

		// group "boston" as a city and save, then take it out of the city and save again
		SentenceItem city = item("CITY", 3, new SentenceItem[] { boston });
		page.items.add(city);
		page.commitChange();
		page.save(null);
		assertFalse(page.isDirty());
		city.getChildren().clear();
		boston.setParent(null);
		page.items.remove(city);
		page.commitChange();
		assertTrue(page.isDirty());
		page.save(null);
		assertFalse(page.isDirty());

		// undo goes back to the first saved state, redo to the one saved last
		page.undo();
		assertTrue(page.isDirty());
		page.redo();
		assertFalse(page.isDirty());
	}

	// --- find dialogs

	/** The dialog is shown and the user clicks the NOT column of its first row. */
	private void markFirstRowNot(org.eclipse.jface.dialogs.Dialog dialog, Class type) throws Exception {
		dialog.create();
		Table table = (Table) get(type, dialog, "criteriaTable");
		Event e = new Event();
		e.x = table.getColumn(0).getWidth() + table.getColumn(1).getWidth() + 10;
		e.y = table.getItem(0).getBounds(2).y + 2;
		table.notifyListeners(SWT.MouseDown, e);
	}

	private static VocabSearch firstSearch(SearchCriteria query, String key) {
		return (VocabSearch) ((List) ((List) query.getSearchValue(key)).get(0)).get(0);
	}

	@Test
	public void rowsMarkedNotAreSearchedNegated() throws Exception {
		Vector items = new Vector(Arrays.asList(new SentenceItem[] { word("boston") }));
		Vector words = new Vector(Arrays.asList(new String[] { "boston" }));
		FindDialog find = new FindDialog(shell, new SearchCriteria(), items, words, new HashSet(), new HashSet());
		markFirstRowNot(find, FindDialog.class);
		find.okPressed();
		VocabSearch search = firstSearch(find.getQuery(), "PARSE_TREE");
		assertEquals("boston", search.getSpelling());
		assertTrue(search.isNot());

		NamedEntityPageFindDialog entities = new NamedEntityPageFindDialog(shell, new SearchCriteria(), items, words,
				new Vector());
		markFirstRowNot(entities, NamedEntityPageFindDialog.class);
		entities.okPressed();
		search = firstSearch(entities.getQuery(), "CLASS_TREE");
		assertEquals("boston", search.getSpelling());
		assertTrue(search.isNot());
	}

	// --- parse tree page

	private SentenceItem item(String text, int type, SentenceItem[] children) {
		SentenceItem item = new SentenceItem(text);
		item.setType(type);
		for (int i = 0; i < children.length; i++) {
			item.getChildren().add(children[i]);
			children[i].setParent(item);
		}
		return item;
	}

	private SentenceItem word(String text) {
		return item(text, 1, new SentenceItem[0]);
	}

	private SentenceItem tag(String text, SentenceItem word) {
		return item(text, 2, new SentenceItem[] { word });
	}

	/** The page showing the items (words first, then tags, then labels, as a loaded tree gives them). */
	private ParserPage parserPage(SentenceItem[] items) throws Exception {
		ParserPage page = new ParserPage(editor);
		page.createPageControls(shell);
		page.items = new Vector(Arrays.asList(items));
		page.focusedItem = items[0];
		// as after loading: the loaded tree is the first state in the undo history
		set(ParserPage.class, page, "historyPosition", new Integer(-1));
		page.commitChange();
		page.drawGraph();
		return page;
	}

	@Test
	public void deletedTagLeavesItsLabelAndItsWordTakesItsPlace() throws Exception {
		SentenceItem to = word("to"), boston = word("boston");
		SentenceItem prep = tag("PREP", to), city = tag("CITY", boston);
		SentenceItem dest = item("DEST", 3, new SentenceItem[] { prep, city });
		ParserPage page = parserPage(new SentenceItem[] { to, boston, prep, city, dest });

		page.deleteItems(new Vector(Arrays.asList(new SentenceItem[] { prep })));
		assertEquals(Arrays.asList(new SentenceItem[] { to, city }), dest.getChildren());
		assertSame(dest, to.getParent());
		assertEquals(Arrays.asList(new SentenceItem[] { to, boston, city, dest }), page.items);
	}

	private MouseEvent mouse(IFigure source, NLUFigure over) throws Exception {
		Rectangle r = ((IFigure) over).getBounds();
		Constructor c = MouseEvent.class.getDeclaredConstructor(int.class, int.class, EventDispatcher.class,
				IFigure.class, int.class, int.class);
		c.setAccessible(true);
		MouseEvent e = (MouseEvent) c.newInstance(new Integer(0), new Integer(0), null, source, new Integer(1),
				new Integer(0));
		e.x = r.x + r.width / 2;
		e.y = r.y + r.height / 2;
		return e;
	}

	@Test
	public void tagReleasedOverALabelThatRefusesItStaysWhereItWas() throws Exception {
		SentenceItem a = word("fly"), b = word("to"), c = word("boston"), d = word("today");
		SentenceItem ta = tag("VERB", a), tb = tag("PREP", b), tc = tag("CITY", c), td = tag("DATE", d);
		SentenceItem l1 = item("ACT", 3, new SentenceItem[] { ta, tb });
		SentenceItem l2 = item("DEST", 3, new SentenceItem[] { tc });
		SentenceItem l3 = item("WHEN", 3, new SentenceItem[] { td });
		ParserPage page = parserPage(new SentenceItem[] { a, b, c, d, ta, tb, tc, td, l1, l2, l3 });
		assertTrue(page.canDragInto(tb, l2));
		assertFalse(page.canDragInto(tb, l3));

		ParserDragDropTracker tracker = (ParserDragDropTracker) get(ParserPage.class, page, "dragListener");
		IFigure source = (IFigure) tb.getFigure();
		tracker.mousePressed(mouse(source, tb.getFigure()));
		tracker.mouseDragged(mouse(source, l2.getFigure()));
		assertTrue(l2.getFigure().isDragTarget());
		// on to the label that refuses the tag: the label passed over is no target any more
		tracker.mouseDragged(mouse(source, l3.getFigure()));
		assertFalse(l2.getFigure().isDragTarget());
		tracker.mouseReleased(mouse(source, l3.getFigure()));

		assertSame(l1, tb.getParent());
		assertEquals(Arrays.asList(new SentenceItem[] { ta, tb }), l1.getChildren());
		assertEquals(Arrays.asList(new SentenceItem[] { tc }), l2.getChildren());
	}
}
