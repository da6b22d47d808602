/*
 * Adds a new label with its description to the PARSE_TREE vocabulary, then to the page's label
 * map.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewModelLabelDialog extends NewItemDialog
{
	private final ParserPage page;

	NewModelLabelDialog(ParserPage page, Shell parent, HashMap originalLabels, int mode, String presetName)
	{
		super(parent,originalLabels,mode,presetName);
		this.page = page;
	}

	public void addItem(String name,String description)
	{
		try{
		page.parent.sentence.getData().addVocab("PARSE_TREE",name,SentenceItem.TYPE_LABEL,description);
		// Skipped when addVocab throws, which keeps the map in step with the vocabulary.
		page.allLabels.put(name,description);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
