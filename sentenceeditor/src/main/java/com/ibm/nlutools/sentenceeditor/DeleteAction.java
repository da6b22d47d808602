package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

/**
 * Menu action that deletes the items captured when the menu opened, through the page.
 */
class DeleteAction extends Action{

	private final Vector selectedItems;
	private final ParserContextMenuListener owner;

	DeleteAction(ParserContextMenuListener p0,Vector theseItems,String label){
		super(label);
		this.owner=p0;
		this.selectedItems=theseItems;
	}

	public void run(){
		owner.page.deleteItems(selectedItems);
	}
}
