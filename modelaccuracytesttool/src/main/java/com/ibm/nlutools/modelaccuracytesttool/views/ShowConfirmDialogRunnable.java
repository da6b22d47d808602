/*
 * Shows a blocking confirmation dialog with the status message and writes the outcome into the
 * shared DnDJob: rc always gets the return code, while editValueAsSet is copied only after OK.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.dialogs.ViewConfirmActionDialog;

import org.eclipse.jface.dialogs.IDialogConstants;

class ShowConfirmDialogRunnable implements Runnable {
	ShowConfirmDialogRunnable(ModelAccuracyTest.DnDJob _job, String _statusMsg) {
		job = _job;
		statusMsg = _statusMsg;
	}

	public void run() {
		ViewConfirmActionDialog dlg = new ViewConfirmActionDialog(job.view.getViewSite().getShell(), statusMsg);
		dlg.setBlockOnOpen(true);
		job.rc = dlg.open();
		if (job.rc == IDialogConstants.OK_ID)
			job.editValueAsSet = dlg.isEditValueAsSet();
	}

	private final ModelAccuracyTest.DnDJob job;
	private final String statusMsg;
}
