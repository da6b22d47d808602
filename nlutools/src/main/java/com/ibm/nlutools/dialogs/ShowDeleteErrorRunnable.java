/*
 * Shows the cannot-delete error for the removing thread and then clears its performAction flag. It
 * runs through syncExec, so the dialog is dismissed and the flag set before that thread decides
 * whether to delete.
 */
package com.ibm.nlutools.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

class ShowDeleteErrorRunnable implements Runnable {
	private final RemoveValueThread thread;
	
	ShowDeleteErrorRunnable(RemoveValueThread removeValueThread) {
		this.thread = removeValueThread;
	}
	public void run() {
		MessageDialog
		.openError(
				thread.listener.dialog.getShell(),
				Messages.getString("NLUPropertiesDialog.Cannot_delete_value_12"), //$NON-NLS-1$
				Messages.getString("NLUPropertiesDialog.This_value_cannot_be_deleted_because_there_are_sentences_with_this_property_value._13")); //$NON-NLS-1$
		thread.performAction = false;
	}
}
