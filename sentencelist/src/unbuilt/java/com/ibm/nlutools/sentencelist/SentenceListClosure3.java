/*
 * Calls the owning list's applyEditorValue whenever the control this listener is attached to loses
 * focus.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class SentenceListClosure3 extends FocusAdapter {

	private final SentenceList list;

	SentenceListClosure3(SentenceList list) {
		super();
		this.list = list;
	}

	public void focusLost(FocusEvent e) {
		list.applyEditorValue();
	}
}
