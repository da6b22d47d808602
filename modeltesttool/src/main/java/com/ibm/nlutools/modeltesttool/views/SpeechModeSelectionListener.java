package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handler for choosing the speech test mode.
 */
class SpeechModeSelectionListener extends SelectionAdapter {
    private final ModelTestToolView view;

    SpeechModeSelectionListener(ModelTestToolView view) {
        this.view = view;
    }

    // when the speech mode is activated
    // disable the string mode widgets
    // including accoustic model checkbox
    // the mic button should become enabled
    public void widgetSelected(SelectionEvent e) {
        // Input now comes from the microphone, so the typed string, the file name and the browse
        // button are switched off.
        view.testStringCombo.setEnabled(false);
        view.fileNameCombo.setEnabled(false);
        // The acoustic option is cleared and disabled, because it cannot be combined with speech
        // mode.
        view.ACModelCheckbox.setSelection(false);
        view.ACModelCheckbox.setEnabled(false);
        // The mic button is the only input control left enabled in this mode.
        view.micButton.setEnabled(true);
        view.browseButton.setEnabled(false);
    }
}
