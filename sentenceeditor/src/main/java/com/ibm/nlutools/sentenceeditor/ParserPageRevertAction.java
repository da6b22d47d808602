/*
 * Reverts the page by reloading the sentence data and redrawing the graph, then clears the dirty
 * flag and tells the parent its dirty state changed.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class ParserPageRevertAction extends Action {
	private final ParserPage page;

	ParserPageRevertAction(final ParserPage page, final String text) {
		super(text);
		this.page = page;
	}

	public void run() {
		this.page.obtainSentenceData();
		this.page.drawGraph();
		this.page.DIRTY = false;
		this.page.parent.fireDirtyChange();
	}
}
