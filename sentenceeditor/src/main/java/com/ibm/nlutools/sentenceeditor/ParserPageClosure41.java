/*
 * Menu action that, when run, asks the outer page to delete the items held in the Vector captured
 * at construction.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class ParserPageClosure41 extends Action {
	private final Vector selectedItems;

	private final ParserPage$37 owner;

	ParserPageClosure41(final ParserPage$37 owner, final String text, final Vector selectedItems) {
		super(text);
		this.owner = owner;
		this.selectedItems = selectedItems;
	}

	public void run() {
		this.owner.this$0.deleteItems(this.selectedItems);
	}
}
