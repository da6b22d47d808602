package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the speech mode unavailable while the acoustic model is checked.
 */
class ACModelCheckboxListener extends SelectionAdapter {
    private final ModelTestToolView view;

    ACModelCheckboxListener(ModelTestToolView view) {
        this.view = view;
    }

    /**
     * The string button is selected before the speech button is disabled, so a checked acoustic
     * model never leaves speech as the only selected mode.
     */
    public void widgetSelected(SelectionEvent e) {
        if (view.ACModelCheckbox.getSelection()) {
            // if the user is in one of the speech options, when the
            // accoustic checkbox is selected switch back to the
            // string mode
            if (view.testWithSpeechButton.getSelection()) {
                // Unchecking the box only re-enables the speech option; the selected mode is left
                // as it is.
                view.testWithStringButton.setEnabled(true); // set it to enable just
                // in case the user chooses
                // file based mode
                view.testWithStringButton.setSelection(true);
            }
            // disable the option to choose speech mode
            view.testWithSpeechButton.setEnabled(false);

        } else {
            // when the accoustic checkbox is not selected enable the
            // option to select the speech mode
            view.testWithSpeechButton.setEnabled(true);
        }
    }

}
