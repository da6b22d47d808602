/*
 * Opens the data export wizard in a dialog on the list's shell, initialised with the workbench,
 * the list's project and the list's current search criteria.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.wizards.DataExportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

class ExportSentencesAction extends Action {

	private final SentenceList list;

	ExportSentencesAction(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		DataExportWizard dataExportWizard = new DataExportWizard();
		dataExportWizard.init(PlatformUI.getWorkbench(), null, list.project, list
				.getSearchCriteria());
		(new WizardDialog(list.fParent.getShell(), dataExportWizard)).open();
	}
}
