/*
 * Menu action that launches a sentence search for one child–parent direction group. It builds its
 * criteria from scratch instead of from the view's current search.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import org.eclipse.jface.action.Action;

class ShowDirectionGroupSentencesAction extends Action {

	private final TableContextMenuListener listener;
	private final ExtensionGroupOnDirection direction;

	ShowDirectionGroupSentencesAction(TableContextMenuListener listener, String name, ExtensionGroupOnDirection direction) {
		super(name);
		this.listener = listener;
		this.direction = direction;
	}

	public void run() {
		// This is a new SearchCriteria rather than a clone of view.mySearch, so none of the view's
		// current criteria are carried into this search.
		SearchCriteria searchClone = new SearchCriteria();
		searchClone.include("CONTEXT", SearchCriteria.ALL);
		searchClone.include("TEXT", SearchCriteria.ALL);
		// The child and parent are paired with the fixed direction "A", not the direction of any
		// single extension.
		ExtensionSearch b = new ExtensionSearch(new VocabSearch(direction.getChild(), -1), new VocabSearch(direction.getParent(), -1), "A");
		searchClone.setSearch("CLASS_TREE", b);
		listener.view.launch(searchClone, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
	}
}
