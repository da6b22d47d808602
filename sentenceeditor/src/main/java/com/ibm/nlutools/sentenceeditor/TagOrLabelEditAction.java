package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

/**
 * Sends the selection to tag or label editing. A false flag means the selection is labels, since
 * the menu enables editing only for one type.
 */
class TagOrLabelEditAction extends Action{

	private final boolean selectedTags;
	private final Vector selectedItems;
	private final ParserContextMenuListener owner;

	TagOrLabelEditAction(ParserContextMenuListener p0,boolean tags,Vector theseItems,String label){
		super(label);
		this.owner=p0;
		this.selectedTags = tags;
		this.selectedItems=theseItems;
	}

	public void run(){
		if(selectedTags) owner.page.tagEditingAction(selectedItems);
		else owner.page.labelEditingAction(selectedItems);
	}
}
