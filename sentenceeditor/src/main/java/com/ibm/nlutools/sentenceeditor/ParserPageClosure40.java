/*
 * Menu action that passes the Vector captured at construction to the outer page's tag editing or
 * label editing.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class ParserPageClosure40 extends Action {
	private final boolean selectedTags;

	private final Vector selectedItems;

	private final ParserPage$37 owner;

	ParserPageClosure40(final ParserPage$37 owner, final String text, final boolean selectedTags, final Vector selectedItems) {
		super(text);
		this.owner = owner;
		this.selectedTags = selectedTags;
		this.selectedItems = selectedItems;
	}

	public void run() {
		// The route is fixed when the action is built: true goes to tag editing and false to label
		// editing, with the same selection either way.
		if (this.selectedTags) {
			this.owner.this$0.tagEditingAction(this.selectedItems);
		} else {
			this.owner.this$0.labelEditingAction(this.selectedItems);
		}
	}
}
