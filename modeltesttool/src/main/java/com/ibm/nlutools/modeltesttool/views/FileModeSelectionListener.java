package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for choosing the file test mode.
 */
class FileModeSelectionListener extends SelectionAdapter {
    private final ModelTestToolView view;

    FileModeSelectionListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        // when the file mode is activated
        // disable the speech and string mode widgets
        // the file name combo and browse button should become enabled
        view.micButton.setEnabled(false);
        // The acoustic checkbox is left in whatever state it is in.
        view.testStringCombo.setEnabled(false);
        // The string combo keeps its text and is only disabled; the start button is not touched
        // here.
        view.fileNameCombo.setEnabled(true);
        view.browseButton.setEnabled(true);
    }
}
