/*
 * Switches speech testing on or off from the mic button, using the view's shared fTesting flag.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MicToggleListener extends SelectionAdapter {
    private final ModelTestToolView view;

    MicToggleListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        // A press while testing is on stops the test. It clears the flag, shows the mic-off image,
        // stops recognition and relabels the start button Start. The early return keeps the start
        // path from running.
        if (view.fTesting) {
            view.fTesting = false;
            view.micButton.setImage(view.micOffImage);
            view.stopReco();
            view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
            return;
        }

        view.fTesting = true;
        view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Stop"));
        view.startTest();
    }
}
