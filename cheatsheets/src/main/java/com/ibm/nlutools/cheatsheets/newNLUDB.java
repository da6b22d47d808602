/*
 * Cheat sheet action that opens the database administration wizard in a dialog parented to the
 * active shell.
 */
package com.ibm.nlutools.cheatsheets;

import com.ibm.nlutools.wizards.DBAdminWizard;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

public class newNLUDB extends Action implements ICheatSheetAction {
	
	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
		// Create a database administration wizard and open it
		DBAdminWizard wizard = new DBAdminWizard();
		// Display.getCurrent() is null off the UI thread, so run must be called there; the active
		// shell itself may be null, leaving the dialog without a parent.
		Shell shell = Display.getCurrent().getActiveShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
      
        // create() builds the dialog's widgets, then open() shows it.
        dialog.create();
        dialog.open();
		
	}
}
