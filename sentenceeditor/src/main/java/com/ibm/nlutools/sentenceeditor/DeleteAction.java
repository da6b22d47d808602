/*
 * Context-menu action that, when run, hands the items captured at construction to the page,
 * reached through the menu listener, for deletion.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class DeleteAction extends Action{

	private final Vector selectedItems;
	private final ParserContextMenuListener menuListener;

	DeleteAction(ParserContextMenuListener menuListener,Vector theseItems,String label){
		super(label);
		this.menuListener=menuListener;
		this.selectedItems=theseItems;
	}

	public void run(){
		menuListener.page.deleteItems(selectedItems);
	}
}
