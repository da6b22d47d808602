/*
 * Context-menu action that passes the selected items, captured when the menu was built, to the
 * page's label-adding step when the user picks it.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class LabelAddingAction extends Action{

	private final Vector selectedItems;
	private final ParserContextMenuListener menuListener;

	LabelAddingAction(ParserContextMenuListener menuListener,Vector theseItems,String label){
		super(label);
		this.menuListener=menuListener;
		this.selectedItems=theseItems;
	}

	public void run(){
		menuListener.page.labelAddingAction(selectedItems);
	}
}
