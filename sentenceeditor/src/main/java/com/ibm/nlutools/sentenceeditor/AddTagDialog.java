/*
 * Adds a tag to the sentence data's PARSE_TREE vocabulary as type 2, and to the page's tag map.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class AddTagDialog extends NewItemDialog {

private final QueryModelAction action;
AddTagDialog(QueryModelAction qma, Shell shell, HashMap map, int type, String s) {
	super(shell, map, type, s);
	action = qma;
}

public void addItem(String tag, String desc) {
	try {
		action.page.parent.sentence.getData().addVocab("PARSE_TREE", 
		tag, 2, desc);
		// Reached only if addVocab succeeds, so a failed write leaves the map untouched.
		action.page.allTags.put(tag, desc);
	} catch (Exception e) { e.printStackTrace(); }
}

} // End AddTagDialog
