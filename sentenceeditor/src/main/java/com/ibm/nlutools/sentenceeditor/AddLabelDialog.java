/*
 * Adds a label to the sentence data's PARSE_TREE vocabulary as type 3, and to the page's label
 * map.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class AddLabelDialog extends NewItemDialog {

private final QueryModelAction action;
AddLabelDialog(QueryModelAction qma, Shell shell, HashMap map, int type, String s) {
	super(shell, map, type, s);
	action = qma;
}

public void addItem(String label, String desc) {
	try {
		action.page.parent.sentence.getData().addVocab("PARSE_TREE", 
		label, 3, desc);
		// Reached only if addVocab succeeds, so a failed write leaves the map untouched.
		action.page.allLabels.put(label, desc);
	} catch (Exception e) { e.printStackTrace(); }
}

} // End AddLabelDialog
