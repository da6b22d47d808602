package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Cancels the cell editor when it loses focus, except while its own dialog has the focus.
 */
class ActionDialogFocusListener extends FocusAdapter {

	ActionDialogFocusListener(ModelAccuracyTest.ActionDialogEditor aCellEditor) {
        editor = aCellEditor;
	}

	/*
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		//If the focus is lost while the dialog is not open,
		//cancel the editor.
		if (!editor._dialogOpen)
			editor.fireCancelEditor();
	}

    private final ModelAccuracyTest.ActionDialogEditor editor;
}
