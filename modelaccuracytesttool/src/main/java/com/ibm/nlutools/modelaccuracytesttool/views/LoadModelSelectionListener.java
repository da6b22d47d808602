/*
 * On any selection of the widget it is added to, asks the view to load the model, passing true.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoadModelSelectionListener extends SelectionAdapter {
    LoadModelSelectionListener(ModelAccuracyTest v) {
        view = v;
    }

    public void widgetSelected(SelectionEvent e) {
        view.loadModel(true);
    }

    private final ModelAccuracyTest view;
}
