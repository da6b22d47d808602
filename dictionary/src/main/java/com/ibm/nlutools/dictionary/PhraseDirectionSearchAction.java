/*
 * Runs a sentence search for one phrase extension row that has a single parent. It clones the
 * view's mySearch, includes CONTEXT and TEXT, and adds one CLASS_TREE PhraseExtensionSearch
 * pairing the child phrase with its parent. It then opens the result viewer under the
 * get-sentences filter name.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import org.eclipse.jface.action.Action;

/***************************************************************************
 * Searches on a phrase extension grouped on direction
 **************************************************************************/
class PhraseDirectionSearchAction extends Action {
	private final TableContextMenuListener parent;
	/**
	 * The row whose child and parent become the search terms; the constructor stores it, and run
	 * reads it each time it is invoked.
	 */
	private final PhraseExtensionGroupOnDirection extGrpDir;
	PhraseDirectionSearchAction(final TableContextMenuListener parent, String label, final PhraseExtensionGroupOnDirection g) {
		super(label);
		this.parent = parent;
		extGrpDir = g;
	}
	
	@Override
    public void run() {
		SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
		criteria.include("CONTEXT", SearchCriteria.ALL);
		criteria.include("TEXT", SearchCriteria.ALL);	
		criteria.setSearch("CLASS_TREE",
			 					new PhraseExtensionSearch(
			 								new PhraseSearch(extGrpDir.getChild()),
			 								new VocabSearch(extGrpDir.getParent(),-1) ));	
			
		// launch the result viewer
		parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
    }
}
