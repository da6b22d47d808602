/*
 * Opens the model-path setup dialog over the view's parent shell; setProject runs before open so
 * the preference keys exist when open builds the field editors.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import org.eclipse.jface.action.Action;

class SetupPreferenceAction extends Action {
	SetupPreferenceAction(ModelAccuracyTest v) {
		view = v;
	}

	public void run() {
		SetupPreferenceDialog dialog = new SetupPreferenceDialog(view.fParent.getShell(), ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.SetupPrefDialog.Title"));
        dialog.setProject(view.project);
        dialog.open();
	} 
	
    private final ModelAccuracyTest view;
}
