/*
 * Context-menu action that forwards the item selection captured at construction to the page's
 * tag-adding step, reached through the menu listener.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class TagAddingAction extends Action{

	private final Vector selectedItems;
	private final ParserContextMenuListener menuListener;

	TagAddingAction(ParserContextMenuListener menuListener,Vector theseItems,String label){
		super(label);
		this.menuListener=menuListener;
		this.selectedItems=theseItems;
	}

	public void run(){
		menuListener.page.tagAddingAction(selectedItems);
	}
}
