/*
 * Turns the rows selected in the dictionary table into one sentence search and opens the view's
 * result viewer with it. The class of the first selected object picks one of four branches. Each
 * branch clones the view's mySearch, includes CONTEXT and TEXT, adds a CLASS_TREE search for each
 * child–parent pair, and returns after launching. Word rows use ExtensionSearch over two
 * VocabSearch terms, and phrase rows use PhraseExtensionSearch with a PhraseSearch for the child.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.List;

import org.eclipse.jface.action.Action;

/***************************************************************************
 * Searches on multi-select from the table
 **************************************************************************/
class MultiSelectionSearchAction extends Action {
	/**
	 * Selected row data; it must be non-empty, and every element must be the same class as the
	 * first, since each branch casts all elements to that class.
	 */
	private final Object[] objects;
	private final TableContextMenuListener parent;
	MultiSelectionSearchAction(final TableContextMenuListener parent, final String label, final Object[] myObjects) {
		super(label);
		this.parent = parent;		
		objects = myObjects;
	}
	
	@Override
    public void run() {
		// Only objects[0] is tested; if it matches none of the four classes, run returns without
		// launching anything.
		if(objects[0] instanceof ExtensionGroupOnDirection)
		{
			SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
			criteria.include("CONTEXT", SearchCriteria.ALL);
			criteria.include("TEXT", SearchCriteria.ALL);	
				
			// One setSearch call per selected row, because a direction group holds a single
			// parent.
			for(int i=0;i<objects.length;i++)
			{
				ExtensionGroupOnDirection extGrpDir = (ExtensionGroupOnDirection)objects[i];	
				
				criteria.setSearch("CLASS_TREE",
					 					new ExtensionSearch(	new VocabSearch(extGrpDir.getChild(),-1), 
					 							new VocabSearch(extGrpDir.getParent(),-1), "A" ));	
			}	
			
			// launch the result viewer
			parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
			return;
		}
		if(objects[0] instanceof ExtensionGroupOnParents)
		{
			SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
			criteria.include("CONTEXT", SearchCriteria.ALL);
			criteria.include("TEXT", SearchCriteria.ALL);	
			
			// Rows grouped on parents give one setSearch call per parent, so two rows with two
			// parents each make four calls before the single launch.
			for(int i=0;i<objects.length;i++)
			{
				ExtensionGroupOnParents extGrp = (ExtensionGroupOnParents)objects[i];	 
				List parents = extGrp.getParents();
				for (int p = 0; p < parents.size(); p++ )
				{			
					criteria.setSearch("CLASS_TREE", 
										new ExtensionSearch(
												new VocabSearch(extGrp.getChild(),-1),
												new VocabSearch((String)parents.get(p),-1), "A" ));
				}	
			}
			
			// launch the result viewer
			parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
			return;			
		}	
		// if a range of phrase extensions is selected
		if(objects[0] instanceof PhraseExtensionGroupOnParents)
		{	// copy the search criteria of the view
			SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
			criteria.include("CONTEXT", SearchCriteria.ALL);
			criteria.include("TEXT", SearchCriteria.ALL);	
			
			// Same pairing as the word branch, but the child is a PhraseSearch and no extra string
			// argument is passed to the search.
			for(int i=0;i<objects.length;i++)
			{
				PhraseExtensionGroupOnParents exGrpPrnts = (PhraseExtensionGroupOnParents) objects[i];					
				List phrase_parents = exGrpPrnts.getParents();
				for (int p = 0; p < phrase_parents.size(); p++ )
				{			
					criteria.setSearch("CLASS_TREE", 
						new PhraseExtensionSearch(
								new PhraseSearch(exGrpPrnts.getChild()),
								new VocabSearch((String)phrase_parents.get(p),-1) ));
				}
			}
			// launch the result viewer
			parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
			return;
		}		
		// if a range of phrase directions is selected
		if(objects[0] instanceof PhraseExtensionGroupOnDirection)
		{	// copy the search criteria of the view
			SearchCriteria criteria = (SearchCriteria)parent.view.mySearch.clone();
			criteria.include("CONTEXT", SearchCriteria.ALL);
			criteria.include("TEXT", SearchCriteria.ALL);	
			// One call per selected row, pairing its child phrase with its single parent.
			for(int i=0;i<objects.length;i++)
			{
				PhraseExtensionGroupOnDirection extGrpDir = (PhraseExtensionGroupOnDirection) objects[i];			
				criteria.setSearch("CLASS_TREE",
										new PhraseExtensionSearch(	new PhraseSearch(extGrpDir.getChild()), 
												new VocabSearch(extGrpDir.getParent(),-1) ));
			}
			// launch the result viewer
			parent.view.launch(criteria, DictionaryPlugin.getResourceString("dictionary.getsentences.filtername"));
			return;
		}		
    }
}
