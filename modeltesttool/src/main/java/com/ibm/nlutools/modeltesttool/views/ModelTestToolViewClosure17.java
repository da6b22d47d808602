/*
 * Lets the user pick a test file through an open dialog and copies the chosen path into the view's
 * file name combo.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Listener for test file browse button
 *
 */
class ModelTestToolViewClosure17 extends SelectionAdapter {
    private final ModelTestToolView view;

    ModelTestToolViewClosure17(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {

        FileDialog fd = new FileDialog(view.getViewSite().getShell(), SWT.OPEN);
           
        String f = fd.open();
        
        // A null result means the dialog was cancelled; the combo is then cleared and focused so
        // the user can type a path.
        if ( f != null ) {
            view.fileNameCombo.setText( f );
            view.startButton.setFocus();
        } else {
            view.fileNameCombo.setText( "" );
            view.fileNameCombo.setFocus();
        }
        view.enableRunTest();
    }
}
