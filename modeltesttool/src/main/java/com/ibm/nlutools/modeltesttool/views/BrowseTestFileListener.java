/*
 * Lets the user pick a test file in an open dialog and puts the chosen path into the view's file
 * name combo.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class BrowseTestFileListener extends SelectionAdapter {
    private final ModelTestToolView view;

    BrowseTestFileListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        FileDialog fDialog = new FileDialog(view.getViewSite().getShell(), SWT.OPEN);
        String sFile = fDialog.open();

        // The dialog returns null when cancelled. In that case the combo is cleared and focused so
        // a path can be typed. Otherwise focus moves to the start button, ready to run.
        if (sFile != null) {
            view.fileNameCombo.setText(sFile);
            view.startButton.setFocus();
        } else {
            view.fileNameCombo.setText("");
            view.fileNameCombo.setFocus();
        }
    }
}
