/*
 * Adds a new tag with its description to the PARSE_TREE vocabulary as a tag type, then to the
 * page's tag map rather than the label map.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewModelTagDialog extends NewItemDialog{

	private final ParserPage page;

	NewModelTagDialog(ParserPage page, Shell parent, HashMap original, int mode, String presetName){
		super(parent,original,mode,presetName);
		this.page=page;
	}

	public void addItem(String name,String description){
		try{
			page.parent.sentence.getData().addVocab("PARSE_TREE",name,SentenceItem.TYPE_TAG,description);
			// Reached only after addVocab succeeds.
			page.allTags.put(name,description);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}
