/*
 * Menu action for one extension inside a parent's submenu. It clones the view's current search,
 * adds CONTEXT and TEXT, and sets a CLASS_TREE search on the extension's child, parent and
 * direction before launching.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;
import com.ibm.nlutools.util.Extension;

import org.eclipse.jface.action.Action;

class ShowParentExtensionSentencesAction extends Action {

	private final TableContextMenuListener listener;
	private final Extension extension;

	ShowParentExtensionSentencesAction(TableContextMenuListener listener, String name, Extension extension) {
		super(name);
		this.listener = listener;
		this.extension = extension;
	}

	public void run() {
		SearchCriteria searchClone = (SearchCriteria) listener.view.mySearch.clone();
		searchClone.include("CONTEXT", SearchCriteria.ALL);
		searchClone.include("TEXT", SearchCriteria.ALL);
		// The extension's own direction is used, so the result covers only this extension and not
		// the whole parent group.
		ExtensionSearch b = new ExtensionSearch(new VocabSearch(extension.getChild(), -1), new VocabSearch(extension.getParent(), -1), extension.getDirection());
		searchClone.setSearch("CLASS_TREE", b);
		listener.view.launch(searchClone, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
	}
}
