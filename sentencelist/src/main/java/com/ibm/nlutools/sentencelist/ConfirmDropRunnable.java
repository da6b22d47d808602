package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.dialogs.ViewConfirmActionDialog;

import org.eclipse.jface.window.Window;

/**
 * Shows the drop confirmation dialog and writes the return code and the edit-as-set choice back
 * into the job.
 */
class ConfirmDropRunnable implements Runnable{
    private final String statusMsg;
    private final SentenceList.DnDJob job;

    ConfirmDropRunnable(SentenceList.DnDJob job, String statusMsg) {
        this.job = job;
        this.statusMsg = statusMsg;
    }
	public void run() {
		ViewConfirmActionDialog dialog = new ViewConfirmActionDialog(job.sentenceList.getViewSite().getShell(), statusMsg);
		dialog.setBlockOnOpen(true);
		// Opening blocks until the dialog closes. Only on the OK result is the edit-as-set choice
		// taken.
		job.returnCode = dialog.open();
		if(job.returnCode == Window.OK){
			// When the dialog is not confirmed, editValueAsSet keeps whatever value it held
			// before.
			job.editValueAsSet = dialog.isEditValueAsSet();
		}
	}
}
