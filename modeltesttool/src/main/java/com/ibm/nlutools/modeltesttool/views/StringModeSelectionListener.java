package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for choosing the string test mode.
 */
class StringModeSelectionListener extends SelectionAdapter {
    private final ModelTestToolView view;

    StringModeSelectionListener(ModelTestToolView view) {
        this.view = view;
    }

    // when the string mode is activated
    // disable the speech mode widgets
    // the string test combo should become enabled
    public void widgetSelected(SelectionEvent e) {
        // Mirrors SpeechModeSelectionListener: only the string combo stays enabled, and browsing
        // is off because no file is used.
        view.micButton.setEnabled(false);
        view.fileNameCombo.setEnabled(false);
        // Enables the acoustic option again, since speech mode may have disabled it.
        if (!view.ACModelCheckbox.isEnabled()) {
            view.ACModelCheckbox.setEnabled(true);
        }

        view.testStringCombo.setEnabled(true);
        view.browseButton.setEnabled(false);
    }
}
