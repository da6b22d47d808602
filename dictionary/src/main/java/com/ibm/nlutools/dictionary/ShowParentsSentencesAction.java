/*
 * Menu action that launches a sentence search for a child grouped over several parents, on top of
 * a clone of the view's current search. Each parent becomes a CLASS_TREE search with direction
 * "A".
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.List;

import org.eclipse.jface.action.Action;

class ShowParentsSentencesAction extends Action {

	private final TableContextMenuListener listener;
	private final ExtensionGroupOnParents group;

	ShowParentsSentencesAction(TableContextMenuListener listener, String name, ExtensionGroupOnParents group) {
		super(name);
		this.listener = listener;
		this.group = group;
	}

	public void run() {
		SearchCriteria searchClone = (SearchCriteria) listener.view.mySearch.clone();
		searchClone.include("CONTEXT", SearchCriteria.ALL);
		searchClone.include("TEXT", SearchCriteria.ALL);
		List parents = group.getParents();
		// Builds one ExtensionSearch per parent and sets each one in turn under CLASS_TREE. If the
		// group has no parents, no class-tree search is set and the search launches with only the
		// cloned criteria and the two includes.
		for (int i = 0; i < parents.size(); i++) {
			ExtensionSearch b = new ExtensionSearch(new VocabSearch(group.getChild(), -1), new VocabSearch((String) parents.get(i), -1), "A");
			searchClone.setSearch("CLASS_TREE", b);
		}
		listener.view.launch(searchClone, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
	}
}
