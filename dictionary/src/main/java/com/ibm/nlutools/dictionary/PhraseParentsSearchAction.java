/*
 * Runs a sentence search for one phrase extension row grouped on its parents. It clones the view's
 * mySearch, includes CONTEXT and TEXT, and adds a CLASS_TREE PhraseExtensionSearch pairing the
 * child phrase with each parent. It then launches the result viewer.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.List;

import org.eclipse.jface.action.Action;

/***************************************************************************
 * Searches on a phrase extension grouped on its parents
 **************************************************************************/
class PhraseParentsSearchAction extends Action {
	private final TableContextMenuListener parent;
	private final PhraseExtensionGroupOnParents extGrp;

	PhraseParentsSearchAction(final TableContextMenuListener parent, final String label, final PhraseExtensionGroupOnParents g) {
		super(label);
		this.parent = parent;
		extGrp = g;
	}
	
	@Override
    public void run() {
		SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
		criteria.include("CONTEXT", SearchCriteria.ALL);
		criteria.include("TEXT", SearchCriteria.ALL);	
		 
		List parents = extGrp.getParents();
		// One setSearch call per parent; with an empty parents list none is made, and the launch
		// still runs with only the included fields.
		for (int p = 0; p < parents.size(); p++ )
		{			
			criteria.setSearch("CLASS_TREE", 
				new PhraseExtensionSearch(
					new PhraseSearch(extGrp.getChild()),
					new VocabSearch((String)parents.get(p),-1)
				));
		}				
		// launch the result viewer
		parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
    }	
}
