package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * The label goes into the PARSE_TREE vocabulary and then the owner page's label map.
 */
class NewGroupLabelDialog extends NewItemDialog{

	//Dialog presented when the user wants to set the parent to a group, but the desired label does not exist
	private final LabelAddingDialog owner;

	NewGroupLabelDialog(LabelAddingDialog p0, Shell parent, HashMap originalLabels, int mode, String presetName){
		super(parent,originalLabels,mode,presetName);
		owner=p0;
	}

	public void addItem(String name,String description){
		try{
			owner.page.parent.sentence.getData().addVocab("PARSE_TREE",name,SentenceItem.TYPE_LABEL,description);
			// The map is updated only after addVocab returns without throwing, so it never holds a
			// label the database rejected.
			owner.page.allLabels.put(name,description);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
