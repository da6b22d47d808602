/*
 * Queries a parser model for parse trees of the page's current items and loads one into the page.
 * The first run finds the model location from the sentence's PARSER_MODEL type, loads the model
 * and caches all results on the page. Later runs step through that cache. The chosen tree replaces
 * the page items and parentless ROOT items are dropped. Unknown labels and tags prompt
 * AddLabelDialog or AddTagDialog, and then the graph is redrawn.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.models.Parser;
import com.ibm.nlutools.models.ParserResult;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;
import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeUtil;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/** Queries the specified model for its parse. */
class QueryModelAction extends Action {

/**
 * Shared with AddLabelDialog and AddTagDialog, which reach the sentence data and vocabulary maps
 * through it.
 */
final ParserPage page;

QueryModelAction(ParserPage sp, String label) {
	super(label);
	this.page = sp;
}

public void run() {
	// Get the model of the appropriate type
	if ( page.parserModel == null ) {
		String type = null;
		try { type = (String) page.parent.sentence.getByKeys("PARSER_MODEL"); }
		catch (DataAccessException e) {}
		// A missing PARSER_MODEL value or a failed lookup ends the action silently.
		if ( type == null ) return;
		page.parserModel = IdePlugin.getProjectProperty(page.parent.input.getProject(),
														"parserLocation-"+type);
	}
	if ( page.parserModel == null ) return;
	if ( page.modelIndex == -1 || page.modelResults == null
			|| page.modelResults.size() == 0 ) {
		if ( !Parser.loadModel(page.parserModel) ) return;
		String input = TreeUtil.getTBI(page.makeTree(page.items));
		// The query text is the page context, a space, then the TBI form of the tree built from
		// the current items.
		page.modelResults = Parser.queryModel(page.context+" "+input);
		page.modelIndex = 0;
	}
	else {
		// If the results have been found already, just grab the next one.
		page.modelIndex++;
		// Wraps around: with 3 results, index 2 advances to 3 and resets to 0.
		if ( page.modelIndex >= page.modelResults.size() ) page.modelIndex = 0;
	}
	
	// Update with the current result
	if ( page.modelResults == null || page.modelResults.size() == 0 ) {
		String [] o = {SentencePlugin.getResourceString("ClasserPage.Close_12")};
		MessageDialog md = new MessageDialog(page.parent.getSite().getShell(), 
									 SentencePlugin.getResourceString("ParserPage.Error_querying_model_40"),
									 null, SentencePlugin.getResourceString("ParserPage.A_problem_occured_while_querying_the_Parse_Tree_model._41"),
        		 						 MessageDialog.ERROR,o, 0);
		md.open();
		return;
	}
	Tree t = ((ParserResult) page.modelResults.get(page.modelIndex)).tree;
	Vector items = new Vector(), nodes = new Vector();
	
	page.addWords(t, items, nodes);
	page.addTagLabel(t, items, nodes);
	
	// Saved and restored around commitChange so the next run can still step to the following
	// cached result.
	Vector savedResults = page.modelResults;
	int saveIndex = page.modelIndex;
	page.commitChange();// to wipe everything else out
	page.modelResults = savedResults;
	page.modelIndex = saveIndex;
	
	page.items = items;
	if ( page.items == null ) page.items = new Vector();
	if ( page.items.size() > 0 ) {
		page.focusedItem = (SentenceItem) page.items.get(0);
		page.setFocusTo(page.focusedItem);
	}

	// Get rid of any ROOT that may have gotten in there
	Iterator<SentenceItem> it = items.iterator();
	// items is the same Vector as page.items, so removing here also removes from the page.
	while(it.hasNext()) {
		SentenceItem si = it.next();
		// Only a parentless item reading ROOT is removed; its children are detached first so they
		// become top-level items.
		if ( si.getText().equals("ROOT") && si.getParent() == null ) {
			Vector kids = si.getChildren();
			for (int i=0;i<kids.size();i++)
				((SentenceItem) kids.get(i)).setParent(null);
			kids.clear();
			it.remove();
		}
	}
	
	// Offer to add any labels or tags the database doesn't know yet
	for (int i = 0; i < page.items.size(); i++) {
		SentenceItem item = (SentenceItem) page.items.get(i);
		// Type 3 items are labels checked against allLabels; type 2 items are tags checked against
		// allTags.
		if(item.getType() == 3) {
			String label = item.getText();
			if(!page.allLabels.containsKey(label)) {
				if(MessageDialog.openQuestion(
						page.parent.getSite().getShell(), 
						"Add unknown label to database", 
						"The model returned the label \"" + label +
							"\" which does not appear in the database. Would you like to add it now?")) {
					// The dialog's addItem puts the label into allLabels, which the containsKey
					// check above reads for later items.
					AddLabelDialog ald = new AddLabelDialog(this, 
							page.parent.getSite().getShell(), page.allLabels, 
							ItemChoosingDialog.LABEL_MODE, label);
					ald.open();
				}
			}
		}
		else if(item.getType() == 2) {
			String tag = item.getText();
			if(!page.allTags.containsKey(tag)) {
				if(MessageDialog.openQuestion(
						page.parent.getSite().getShell(), 
						"Add unknown tag to database", 
						"The model returned the tag \"" + tag +
							"\" which does not appear in the database. Would you like to add it now?")) {
					AddTagDialog atd = new AddTagDialog(this, 
							page.parent.getSite().getShell(), page.allTags, 
							ItemChoosingDialog.TAG_MODE, tag);
					atd.open();
				}
			}
		}
	}

	// Update the graph
	page.drawGraph();
}

} // End QueryModelAction
