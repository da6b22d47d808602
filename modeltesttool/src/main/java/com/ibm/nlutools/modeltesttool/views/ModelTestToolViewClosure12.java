/*
 * Switches the view into string-test mode when its option is chosen: it enables the test-string
 * combo and disables the file and audio input controls.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for String test Selection button
 *
 */
class ModelTestToolViewClosure12 extends SelectionAdapter {
    private final ModelTestToolView view;

    ModelTestToolViewClosure12(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {

        // The ACModel checkbox is enabled only when ACModelName is non-null and non-empty;
        // otherwise its state is left untouched.
        if (view.ACModelName != null && view.ACModelName.length() > 0)
          view.ACModelCheckbox.setEnabled(true);
          
        view.testStringCombo.setEnabled(true);
        view.browseButton.setEnabled(false);
        view.fileNameCombo.setEnabled(false);
        view.audioBrowse.setEnabled(false);
        view.audioDelete.setEnabled(false);
        view.audioList.setEnabled(false);
           
        view.enableRunTest();
    }
}
