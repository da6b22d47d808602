/*
 * Handles a double click on the dictionary table by building a sentence search from a table row
 * and launching the view's result viewer. The view's extType picks the search key and the row
 * kinds. CLASS_TREE_EXTENSION and PHRASE_EXTENSION read the row under the pointer and add
 * CLASS_TREE searches. PARSE_TREE_EXTENSION reads the table's first selected row and adds
 * PARSE_TREE searches. Every path starts from a clone of the view's mySearch and ends in one
 * launch.
 */
package com.ibm.nlutools.dictionary;

import com.ibm.nlutools.db.ExtensionSearch;
import com.ibm.nlutools.db.PhraseExtensionSearch;
import com.ibm.nlutools.db.PhraseSearch;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.VocabSearch;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;

/*********************************************************************
 * performs:
 * search across all data:  search in associations displayed in the Dictionary Viewer
 * search on single selection 
 ********************************************************************/
class TableDoubleClickListener extends MouseAdapter {
	private final DictionaryView view;
	TableDoubleClickListener(DictionaryView view) {
		this.view = view;
	}
	public void mouseDoubleClick(MouseEvent event)    
		
	{   String filter_name = DictionaryPlugin.getResourceString("dictionary.getsentences.filtername");
		// Cloned once up front, so each branch adds its includes and searches to this copy, and
		// the launch at the end uses it even when no branch matched.
		SearchCriteria criteria = (SearchCriteria)view.mySearch.clone();

		if (view.extType.equals("CLASS_TREE_EXTENSION"))
		{
	      criteria.include("CONTEXT", SearchCriteria.ALL, 1);
	      criteria.include("TEXT", SearchCriteria.ALL, 2);
      
	    	List parents=new ArrayList();
	    	Point point = new Point(event.x,event.y);
	    	// getItem returns null when the click lands outside any row; the object is then null,
	    	// neither instanceof test passes, and the search launches with only CONTEXT and TEXT
	    	// added.
	    	Object disGrpObj = view.table.getItem(point) == null ? null : view.table.getItem(point).getData();
	    	if(disGrpObj instanceof ExtensionGroupOnParents)
	    	{
	    		ExtensionGroupOnParents extGrp =(ExtensionGroupOnParents)disGrpObj;
	    		parents = extGrp.getParents();
	    		// One search term per parent, so a row with parents "a" and "b" makes two
	    		// setSearch calls.
	    		for (int p = 0; p < parents.size(); p++ )
	    		{			
	    				criteria.setSearch("CLASS_TREE", 
	    						new ExtensionSearch(
	    								new VocabSearch(extGrp.getChild(),-1), 
	    								new VocabSearch((String)parents.get(p),-1), "A" ));
	    		}
	    	}
	    	else if(disGrpObj instanceof ExtensionGroupOnDirection)
	    	{
	    		ExtensionGroupOnDirection extGrp_dir =(ExtensionGroupOnDirection)disGrpObj;
	    		criteria.setSearch("CLASS_TREE",
	    				new ExtensionSearch(	new VocabSearch(extGrp_dir.getChild(),-1),
	    						new VocabSearch(extGrp_dir.getParent(),-1), "A" ));
	    	}
		}
		else if (view.extType.equals("PHRASE_EXTENSION"))
		{		
	      criteria.include("CONTEXT", SearchCriteria.ALL, 1);
	      criteria.include("TEXT", SearchCriteria.ALL, 2);

	    	List parents=new ArrayList();
	    		
			Point point = new Point(event.x,event.y);
	    	// Same null handling as the class-tree branch; phrase rows pair a PhraseSearch child
	    	// with a VocabSearch for each parent.
	    	Object disGrpObj = view.table.getItem(point) == null ? null : view.table.getItem(point).getData();		
	    	
	    	if(disGrpObj instanceof PhraseExtensionGroupOnParents)
	    	{
	    		PhraseExtensionGroupOnParents extGrp =(PhraseExtensionGroupOnParents)disGrpObj;            			
	    		parents = extGrp.getParents();
	    		for (int p = 0; p < parents.size(); p++ )
	    		{			
	    				criteria.setSearch("CLASS_TREE", 
	    						new PhraseExtensionSearch(
	    								new PhraseSearch(extGrp.getChild()),
	    								new VocabSearch((String)parents.get(p),-1) ));
	    		}
	    	}
	    	else if(disGrpObj instanceof PhraseExtensionGroupOnDirection)
	    	{
	    		PhraseExtensionGroupOnDirection extGrp_dir =(PhraseExtensionGroupOnDirection)disGrpObj;
	    		criteria.setSearch("CLASS_TREE",
	    				new PhraseExtensionSearch(
	    								new PhraseSearch(extGrp_dir.getChild()),
	    								new VocabSearch(extGrp_dir.getParent(),-1) ));
	    	}												
		}
		else if (view.extType.equals("PARSE_TREE_EXTENSION"))
		{		

	    	List parents=new ArrayList();
			// This branch reads the selection of the table that raised the event instead of the
			// click point; with nothing selected, the object stays null and no PARSE_TREE search
			// is added.
			Object disGrpObj = ((Table)event.widget).getSelectionCount() == 0 ? null : ((Table)event.widget).getSelection()[0].getData();		
			
	    	if(disGrpObj instanceof ExtensionGroupOnParents)
	    	{
	    		ExtensionGroupOnParents extGrp =(ExtensionGroupOnParents)disGrpObj;                			    	 
	    		parents = extGrp.getParents();
	    		for (int p = 0; p < parents.size(); p++ )
	    		{			
	    				criteria.setSearch("PARSE_TREE", 
	    						new ExtensionSearch(
	    								new VocabSearch(extGrp.getChild(),-1), 
	    								new VocabSearch((String)parents.get(p),-1), "A" ));
	    		}
	    	}
	    	else if(disGrpObj instanceof ExtensionGroupOnDirection)
	    	{
	    		ExtensionGroupOnDirection extGrp_dir =(ExtensionGroupOnDirection)disGrpObj;
	    		criteria.setSearch("PARSE_TREE",
	    				new ExtensionSearch(	new VocabSearch(extGrp_dir.getChild(),-1),
	    						new VocabSearch(extGrp_dir.getParent(),-1), "A" ));
	    	}
        	// These includes come after the searches, unlike in the other two branches, and TEXT
        	// is not included here.
        	criteria.include("PARSER_MODEL", SearchCriteria.ALL, 2);
			criteria.include("CONTEXT", SearchCriteria.ALL, 3);
			criteria.include("CLASSED_TEXT", SearchCriteria.ALL, 4);
		}		
		
      // Runs for every extType, including one that matches no branch, in which case the clone is
      // launched without any includes or searches added.
      view.launch(criteria, filter_name);
      // Prints each double-click event to standard output.
      System.out.println("double click event: "+event);	
	}		
	
}
