/*
 * Menu action that launches a sentence search for a single extension, on top of a clone of the
 * view's current search. The search is keyed by that extension's child, parent and direction.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.Extension;

import org.eclipse.jface.action.Action;

class ShowExtensionSentencesAction extends Action {

	private final TableContextMenuListener listener;
	private final Extension extension;

	ShowExtensionSentencesAction(TableContextMenuListener listener, String name, Extension extension) {
		super(name);
		this.listener = listener;
		this.extension = extension;
	}

	public void run() {
		SearchCriteria searchClone = (SearchCriteria) listener.view.mySearch.clone();
		searchClone.include("CONTEXT", SearchCriteria.ALL);
		searchClone.include("TEXT", SearchCriteria.ALL);
		// Passing the extension's own direction narrows the search to that one extension, where
		// the group actions pass "A".
		ExtensionSearch b = new ExtensionSearch(new VocabSearch(extension.getChild(), -1), new VocabSearch(extension.getParent(), -1), extension.getDirection());
		searchClone.setSearch("CLASS_TREE", b);
		listener.view.launch(searchClone, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
	}
}
