/*
 * Opens the data export wizard on the sentence list's project and its current search criteria.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.wizards.DataExportWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * "Export" action
 * 
 */
class ExportToFileAction extends Action
{
  private final SentenceList sentenceList;

  ExportToFileAction(final SentenceList sentenceList)
  {
    this.sentenceList = sentenceList;
  }

  public void run()
  {
    // Open data transfer wizard
    final IWorkbench workbench = PlatformUI.getWorkbench();
    final DataExportWizard wizard = new DataExportWizard();
    // No workbench selection is passed; the data to export comes from the project and the
    // criteria.
    IStructuredSelection structuredSelection = null;
    wizard.init(workbench, structuredSelection, sentenceList.project, sentenceList.getSearchCriteria());
    final WizardDialog dlg = new WizardDialog(sentenceList.fParent.getShell(), wizard);
    // The dialog is parented to the sentence list's shell.
    dlg.open();
  }
}
