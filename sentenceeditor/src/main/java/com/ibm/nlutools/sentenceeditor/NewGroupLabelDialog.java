package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * The label goes into the PARSE_TREE vocabulary and then the page's label map.
 */
class NewGroupLabelDialog extends NewItemDialog{

	//Dialog presented when the user wants to set the parent to a group, but the desired label does not exist
	private final LabelAddingDialog dialog;

	NewGroupLabelDialog(LabelAddingDialog dialog, Shell parent, HashMap originalLabels, int mode, String presetName){
		super(parent,originalLabels,mode,presetName);
		this.dialog=dialog;
	}

	public void addItem(String name,String description){
		try{
			dialog.page.parent.sentence.getData().addVocab("PARSE_TREE",name,SentenceItem.TYPE_LABEL,description);
			// The map is updated only after addVocab returns without throwing, so it never holds a
			// label the database rejected.
			dialog.page.allLabels.put(name,description);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
