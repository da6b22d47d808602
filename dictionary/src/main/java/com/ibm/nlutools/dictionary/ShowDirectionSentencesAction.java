/*
 * Menu action that launches a sentence search for one direction group, on top of a clone of the
 * view's current search. The CLASS_TREE entry pairs the group's child and parent with the fixed
 * direction "A".
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import org.eclipse.jface.action.Action;

class ShowDirectionSentencesAction extends Action {

	private final TableContextMenuListener listener;
	private final ExtensionGroupOnDirection direction;

	ShowDirectionSentencesAction(TableContextMenuListener listener, String name, ExtensionGroupOnDirection direction) {
		super(name);
		this.listener = listener;
		this.direction = direction;
	}

	public void run() {
		// Cloning keeps the criteria the view already searches with, and the includes below are
		// added to the copy.
		SearchCriteria searchClone = (SearchCriteria) listener.view.mySearch.clone();
		searchClone.include("CONTEXT", SearchCriteria.ALL);
		searchClone.include("TEXT", SearchCriteria.ALL);
		ExtensionSearch b = new ExtensionSearch(new VocabSearch(direction.getChild(), -1), new VocabSearch(direction.getParent(), -1), "A");
		searchClone.setSearch("CLASS_TREE", b);
		listener.view.launch(searchClone, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
	}
}
