package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

/**
 * Menu action that passes the selection captured when the menu opened to the page's label-adding
 * step, which serves labels and groups.
 */
class LabelAddingAction extends Action{

	private final Vector selectedItems;
	private final ParserContextMenuListener owner;

	LabelAddingAction(ParserContextMenuListener p0,Vector theseItems,String label){
		super(label);
		this.owner=p0;
		this.selectedItems=theseItems;
	}

	public void run(){
		owner.page.labelAddingAction(selectedItems);
	}
}
