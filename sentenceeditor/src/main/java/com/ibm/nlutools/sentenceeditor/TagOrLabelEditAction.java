/*
 * Context-menu action for renaming selected tags or labels; a flag fixed at construction decides
 * which editing step of the page receives the captured selection.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class TagOrLabelEditAction extends Action{

	private final boolean selectedTags;
	private final Vector selectedItems;
	private final ParserContextMenuListener menuListener;

	TagOrLabelEditAction(ParserContextMenuListener menuListener,boolean tags,Vector theseItems,String label){
		super(label);
		this.menuListener=menuListener;
		this.selectedTags = tags;
		this.selectedItems=theseItems;
	}

	/**
	 * When the flag is false the items go to label editing.
	 */
	public void run(){
		if(selectedTags) menuListener.page.tagEditingAction(selectedItems);
		else menuListener.page.labelEditingAction(selectedItems);
	}
}
