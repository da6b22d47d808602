/*
 * Cheat sheet action that starts the NLU new-project wizard in a dialog on the active shell,
 * initialised with the workbench and an empty selection so the wizard ignores whatever is
 * currently selected.
 */
package com.ibm.nlutools.cheatsheets;

import com.ibm.nlutools.wizards.NewProjectResourceWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

public class newNLUProject extends Action implements ICheatSheetAction {
	
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		// Create a project resource wizard and open it
		NewProjectResourceWizard wizard = new NewProjectResourceWizard();
		// init has to come before the dialog is created, because creating the dialog is what adds
		// the wizard's pages.
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection());
		// As with the other actions, this needs the UI thread for Display.getCurrent() to return a
		// display.
		Shell shell = Display.getCurrent().getActiveShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
      
        dialog.create();
        dialog.open();
		
	}
}
