/*
 * Cancels a sentence list action dialog editor when the control loses focus, unless the editor's
 * _dialogOpen flag is set.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ActionDialogEditorFocusListener extends FocusAdapter {
	private final SentenceList.ActionDialogEditor editor;

	/**
	 * Constructor for ActionDialogEditorFocusListener.
	 */
	ActionDialogEditorFocusListener(final SentenceList.ActionDialogEditor editor) {
		super();
		this.editor = editor;
	}

	/**
	 * @see FocusListener#focusLost(FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		// While _dialogOpen is true, losing focus leaves the editor running.
		if (!editor._dialogOpen) {
			editor.fireCancelEditor();
		}
	}
}
