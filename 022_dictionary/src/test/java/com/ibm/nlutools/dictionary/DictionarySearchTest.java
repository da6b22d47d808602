package com.ibm.nlutools.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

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
		data = NluDatabase.create();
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

	/** A dictionary view of the type with its groups read from the database, as the view opens. */
	private static DictionaryView dictionary(String type, String extType, SearchCriteria filter) throws Exception {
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
