package com.ibm.nlutools.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.test.TestDatabase;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.TreeUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The word and phrase dictionaries on the sample sentences of TestSet: (":MAINMENU :MAYIHELPYOU",
 * "what is my balance"), (":MAINMENU :MAYIHELPYOU", "how about fundX") and (":FUND-INFO :FUND",
 * "how about fundX"); both "fundX" are the class FUND in their class trees. The view's groups come
 * from its own query (refreshData); the sentence searches are built as its actions build them.
 */
public class DictionarySearchTest {

	private static Data data;

	@BeforeClass
	public static void createDatabase() throws Exception {
		data = TestDatabase.open(TestDatabase.create(true));
	}

	@Test
	public void wordDictionaryGroupsTheWordsOfTheClassTrees() throws Exception {
		DictionaryView view = dictionary("Word", "CLASS_TREE_EXTENSION", null);
		ExtensionGroupOnParents fund = (ExtensionGroupOnParents) group(view, "fundX");
		assertEquals(Arrays.asList(new String[] { "FUND" }), fund.getParents());
		assertEquals(2, fund.getCount());
		assertEquals(2, ((ExtensionGroupOnParents) group(view, "about")).getCount());
		assertEquals(1, ((ExtensionGroupOnParents) group(view, "balance")).getCount());
	}

	@Test
	public void filterCriteriaLimitTheDictionaryToTheFiltersSentences() throws Exception {
		// criteria as the filter navigator hands them on: a checked value, an unchecked property
		SearchCriteria filter = new SearchCriteria();
		filter.include("CONTEXT", ":FUND-INFO :FUND");
		filter.include("TEXT", SearchCriteria.ALL);
		DictionaryView view = dictionary("Word", "CLASS_TREE_EXTENSION", filter);
		assertEquals(1, ((ExtensionGroupOnParents) group(view, "fundX")).getCount());
		assertNull(group(view, "balance"));
	}

	@Test
	public void showSentencesFindsTheSentencesOfAWordUnderItsClass() throws Exception {
		DictionaryView view = dictionary("Word", "CLASS_TREE_EXTENSION", null);
		ExtensionGroupOnParents fund = (ExtensionGroupOnParents) group(view, "fundX");
		ExtensionGroupOnDirection onDirection = fund.getExtensionGroupOnDirection("FUND");
		assertEquals(Arrays.asList(new String[] { ":FUND-INFO :FUND", ":MAINMENU :MAYIHELPYOU" }),
				contexts(classTreeSearch(view.mySearch, onDirection.getChild(), onDirection.getParent(), "A")));

		// one direction of the extension, as the direction entries of the menu search
		String direction = ((com.ibm.nlutools.util.Extension) onDirection.getExtensions().get(0)).getDirection();
		assertEquals(2, data.getSentences(classTreeSearch(view.mySearch, "fundX", "FUND", direction)).size());

		// several rows selected: the sentences of any of them
		SearchCriteria rows = classTreeSearch(view.mySearch, "fundX", "FUND", "A");
		rows.setSearch("CLASS_TREE", new ExtensionSearch(new VocabSearch("balance", -1), new VocabSearch("ROOT", -1), "A"));
		assertEquals(3, data.getSentences(rows).size());

		// the word under another class, and within a filter of the other context
		assertEquals(0, data.getSentences(classTreeSearch(view.mySearch, "fundX", "ROOT", "A")).size());
		SearchCriteria filter = new SearchCriteria();
		filter.include("CONTEXT", ":MAINMENU :MAYIHELPYOU");
		view = dictionary("Word", "CLASS_TREE_EXTENSION", filter);
		assertEquals(Arrays.asList(new String[] { ":MAINMENU :MAYIHELPYOU" }),
				contexts(classTreeSearch(view.mySearch, "fundX", "FUND", "A")));
	}

	@Test
	public void editVocabularyFindsTheSentencesOfTheWordUnderEachParent() throws Exception {
		// the search of DictionaryView.editVocabularyWithProgress: the word as a word, the parent
		// as a label
		SearchCriteria crit = new SearchCriteria();
		crit.include("CONTEXT", SearchCriteria.ALL);
		crit.include("TEXT", SearchCriteria.ALL);
		crit.include("CLASS_TREE", new ExtensionSearch(new VocabSearch("fundX", 1), new VocabSearch("FUND", 3), "A"));
		assertEquals(2, data.getSentences(crit).size());
	}

	@Test
	public void phraseDictionaryGroupsThePhrasesAndFindsTheirSentences() throws Exception {
		DictionaryView view = dictionary("Phrase", "PHRASE_EXTENSION", null);
		PhraseExtensionGroupOnParents fund = (PhraseExtensionGroupOnParents) group(view, "fundX");
		assertEquals(Arrays.asList(new String[] { "FUND" }), fund.getParents());
		assertEquals(2, fund.getCount());

		SearchCriteria crit = (SearchCriteria) view.mySearch.clone();
		crit.include("CONTEXT", SearchCriteria.ALL);
		crit.include("TEXT", SearchCriteria.ALL);
		crit.setSearch("CLASS_TREE", new PhraseExtensionSearch(new PhraseSearch("fundX"), new VocabSearch("FUND", -1)));
		assertEquals(Arrays.asList(new String[] { ":FUND-INFO :FUND", ":MAINMENU :MAYIHELPYOU" }), contexts(crit));
	}

	@Test
	public void showSentencesOfSeveralPhraseRowsOfAClassFindsTheirSentence() throws Exception {
		// one sentence with two phrases of two words as the class FUND
		Data twoPhrases = TestDatabase.open(TestDatabase.create(false));
		AttributeValues sentence = new AttributeValues();
		sentence.setValue("CONTEXT", ":FUND-INFO :FUND");
		sentence.setValue("TEXT", "compare fund growth with fund value");
		sentence.setValue("CLASS_TREE", TreeUtil.parseTBI("compare [FUND fund growth FUND] with [FUND fund value FUND]"));
		twoPhrases.add("SENT_NUM", null, new AttributeValues(), sentence, true);
		DictionaryView view = dictionary(twoPhrases, "Phrase", "PHRASE_EXTENSION", null);
		Object[] rows = { ((PhraseExtensionGroupOnParents) group(view, "fund growth")).getPhraseExtensionGroupOnDirection("FUND"),
				((PhraseExtensionGroupOnParents) group(view, "fund value")).getPhraseExtensionGroupOnDirection("FUND") };

		// the view launches the sentences of the search; the search it runs is kept
		final Data real = view.data;
		final List searched = new ArrayList();
		view.data = (Data) Proxy.newProxyInstance(Data.class.getClassLoader(), new Class[] { Data.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if (method.getName().equals("getSentences"))
					searched.add(args[0]);
				try {
					return method.invoke(real, args);
				} catch (InvocationTargetException e) {
					throw e.getTargetException();
				}
			}
		});
		Field plugin = pluginForResourceStrings();
		try {
			new MultiSelectionSearchAction(new TableContextMenuListener(view), "", rows).run();
		} finally {
			plugin.set(null, null);
		}
		assertEquals(1, real.getSentences((SearchCriteria) searched.get(0)).size());
	}

	@Test
	public void wordsOfTheSameCountAreListedInWordOrder() throws Exception {
		// the view's first sort: sentences, descending; the tie-breakers are total and word, ascending
		DictionaryView view = dictionary("Word", "CLASS_TREE_EXTENSION", null);
		sortOn(view, "UNIQUE[desc]");
		assertEquals(Arrays.asList(new String[] { "about", "fundX", "how", "balance", "is", "my", "what" }), children(view));
	}

	@Test
	public void findSelectsTheNextRowOfTheWordOrClassAndWrapsAround() throws Exception {
		DictionaryView view = dictionary("Word", "CLASS_TREE_EXTENSION", null);
		sortOn(view, "CHILD[asc]");
		Shell shell = new Shell();
		try {
			view.table = new Table(shell, SWT.MULTI);
			for (int i = 0; i < 4; i++) // sentences, total, word and class: the columns of the view
				new TableColumn(view.table, SWT.NONE);
			view.createRows();
			assertTrue(view.find(new Find("h", "Child")));
			assertEquals("how", view.table.getSelection()[0].getText(2));
			assertTrue(view.find(new Find("FUND", "Parent")));
			assertEquals("fundX", view.table.getSelection()[0].getText(2));
			assertTrue(view.find(new Find("b", "Child")));
			assertEquals("balance", view.table.getSelection()[0].getText(2));
			assertFalse(view.find(new Find("x", "Child")));
		} finally {
			shell.dispose();
		}
	}

	@Test
	public void simpleFindOpensOnTheViewWithTheTypedLetterAndMovesToAnotherWindow() throws Exception {
		final Shell first = new Shell(), second = new Shell();
		Field plugin = pluginForResourceStrings();
		try {
			final DictionaryView view = viewOn(first);
			final SimpleFindAction other = new SimpleFindAction(viewOn(second));
			SimpleFindAction action = new SimpleFindAction(view);
			action.init('f');
			final List seen = new ArrayList();
			// each dialog runs its own event loop: note what is open, then go on; the last step
			// closes every dialog
			final Display display = first.getDisplay();
			display.asyncExec(new Runnable() {
				public void run() {
					display.asyncExec(new Runnable() {
						public void run() {
							seen.add(first.getShells().length + " " + second.getShells().length);
							Shell[] shells = display.getShells();
							for (int i = 0; i < shells.length; i++)
								if (shells[i].getParent() != null)
									shells[i].close();
						}
					});
					seen.add(view.table.getSelection()[0].getText(2) + " " + first.getShells().length);
					other.run();
				}
			});
			action.run();
			assertEquals(Arrays.asList(new String[] { "fundX 1", "0 1" }), seen);
		} finally {
			plugin.set(null, null);
			first.dispose();
			second.dispose();
		}
	}

	/** A word dictionary view on the shell, its rows in word order, in a window with no other part. */
	private static DictionaryView viewOn(final Shell shell) throws Exception {
		final Object window = answering(IWorkbenchWindow.class, "getPartService", answering(IPartService.class));
		DictionaryView view = new DictionaryView() {
			public IWorkbenchPartSite getSite() {
				return (IWorkbenchPartSite) answering(IViewSite.class, "getShell", shell, "getWorkbenchWindow", window);
			}
			public Object getAdapter(Class type) {
				return type == IFindTarget.class ? answering(IFindTarget.class, "canPerformFind", Boolean.TRUE) : null;
			}
		};
		view.data = data;
		view.type = "Word";
		view.extType = "CLASS_TREE_EXTENSION";
		view.refreshData();
		sortOn(view, "CHILD[asc]");
		view.table = new Table(shell, SWT.MULTI);
		for (int i = 0; i < 4; i++)
			new TableColumn(view.table, SWT.NONE);
		view.createRows();
		return view;
	}

	/** An object of the interface: the named methods answer the values that follow them, any other null. */
	private static Object answering(Class type, final Object... answers) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				for (int i = 0; i + 1 < answers.length; i += 2)
					if (method.getName().equals(answers[i]))
						return answers[i + 1];
				return null;
			}
		});
	}

	/**
	 * Sets the plug-in that the resource strings are read from, made without its constructor (which
	 * needs a running workbench); the caller sets the returned field back to null.
	 */
	private static Field pluginForResourceStrings() throws Exception {
		Field plugin = DictionaryPlugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		plugin.set(null, unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), DictionaryPlugin.class));
		return plugin;
	}

	/** Sorts the view's groups on the column, as a click on its header does. */
	private static void sortOn(DictionaryView view, String column) throws Exception {
		Field sort = DictionaryView.class.getDeclaredField("sort");
		sort.setAccessible(true);
		sort.set(view, new ArrayList(Arrays.asList(new String[] { column })));
		view.sort();
	}

	private static List children(DictionaryView view) {
		List children = new ArrayList();
		for (int i = 0; i < view.groupOnParents.size(); i++)
			children.add(((ExtensionGroupOnParents) view.groupOnParents.get(i)).getChild());
		return children;
	}

	/** A dictionary view of the type with its groups read from the database, as the view opens. */
	private static DictionaryView dictionary(String type, String extType, SearchCriteria filter) throws Exception {
		return dictionary(data, type, extType, filter);
	}

	private static DictionaryView dictionary(Data data, String type, String extType, SearchCriteria filter) throws Exception {
		DictionaryView view = new DictionaryView();
		view.data = data;
		view.type = type;
		view.extType = extType;
		view.mySearch = filter;
		view.refreshData();
		return view;
	}

	private static Object group(DictionaryView view, String child) {
		for (int i = 0; i < view.groupOnParents.size(); i++) {
			Object g = view.groupOnParents.get(i);
			String c = g instanceof ExtensionGroupOnParents ? ((ExtensionGroupOnParents) g).getChild()
					: ((PhraseExtensionGroupOnParents) g).getChild();
			if (c.equals(child))
				return g;
		}
		return null;
	}

	/** The criteria of the view's show-sentences actions for a word under a class. */
	private static SearchCriteria classTreeSearch(SearchCriteria viewSearch, String child, String parent, String direction) {
		SearchCriteria crit = (SearchCriteria) viewSearch.clone();
		crit.include("CONTEXT", SearchCriteria.ALL);
		crit.include("TEXT", SearchCriteria.ALL);
		crit.setSearch("CLASS_TREE", new ExtensionSearch(new VocabSearch(child, -1), new VocabSearch(parent, -1), direction));
		return crit;
	}

	private static List contexts(SearchCriteria crit) throws Exception {
		SentenceBuffer sb = data.getSentences(crit);
		List contexts = new ArrayList();
		for (int i = 0; i < sb.size(); i++)
			contexts.add(sb.get(i).get("CONTEXT"));
		Collections.sort(contexts);
		return contexts;
	}
}
