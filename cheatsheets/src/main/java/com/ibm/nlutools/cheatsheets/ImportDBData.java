/*
 * Opens the workbench import wizard from a cheat sheet step, seeded with the active window's
 * current selection. Its remembered state lives in the workbench dialog settings section named
 * ImportResourcesAction, which any code using that section name shares.
 */
package com.ibm.nlutools.cheatsheets;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.dialogs.ImportExportWizard;

public class ImportDBData extends Action implements ICheatSheetAction {

	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

		// With no active window, as happens off the UI thread, the step quietly does nothing.
		if (window == null) return;
		window.getActivePage();

		ImportExportWizard w = new ImportExportWizard(ImportExportWizard.IMPORT);
		ISelection selection = window.getSelectionService().getSelection();
		// The empty selection stands in whenever the current selection is not structured, since
		// init requires an IStructuredSelection.
		IStructuredSelection selectionToPass = StructuredSelection.EMPTY;
		if (selection instanceof IStructuredSelection) {
			selectionToPass = (IStructuredSelection) selection;
		}
		w.init(window.getWorkbench(), selectionToPass);
		IDialogSettings workbenchSettings = WorkbenchPlugin.getDefault().getDialogSettings();
		IDialogSettings wizardSettings = workbenchSettings.getSection("ImportResourcesAction");
		// The settings section is added on first use; later runs find it and restore the wizard's
		// previous choices.
		if (wizardSettings == null) {
			wizardSettings = workbenchSettings.addNewSection("ImportResourcesAction");  //$NON-NLS-1$
		}
		w.setDialogSettings(wizardSettings);
		w.setForcePreviousAndNextButtons(true);
		
		Shell parent = window.getShell();
		WizardDialog dialog = new WizardDialog(parent, w);
		// The dialog shell only exists after create(), and the help context below is set on that
		// shell.
		dialog.create();
		WorkbenchHelp.setHelp(dialog.getShell(), "org.eclipse.ui.import_wizard_context");
		dialog.open();

	}
}
