/*
 * Opens the data export wizard in a dialog, initialised with the workbench, the sentence list's
 * project and the list's current search criteria.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.wizards.DataExportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

class ExportDataAction extends Action {

	private final SentenceList sentenceList;

	ExportDataAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {
		DataExportWizard exporter = new DataExportWizard();
		exporter.init(PlatformUI.getWorkbench(), null, sentenceList.project, sentenceList.getSearchCriteria());
		WizardDialog dialog = new WizardDialog(sentenceList.fParent.getShell(), exporter);
		dialog.open();
	}
}
