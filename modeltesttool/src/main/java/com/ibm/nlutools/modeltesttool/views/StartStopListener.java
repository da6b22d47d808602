/*
 * Starts or stops a test run from the start button by flipping the view's shared fTesting flag.
 * The file threads check this flag before each line.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StartStopListener extends SelectionAdapter {
    private final ModelTestToolView view;

    StartStopListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent evt) {
        if (view.fTesting) {
            // Clearing the flag lets a running file thread finish its current line and leave its
            // loop. Its end runnable then resets the button to Start.
            view.fTesting = false; // set to stop on next cycle

            // The mic image and recognition are reset only when speech mode is selected.
            if (view.testWithSpeechButton.getSelection()) {
                // set mic to OFF status
                view.micButton.setImage(view.micOffImage);
                // stop reco
                view.stopReco();
            }

            // In string mode the button label is left as it is. In the other modes it switches
            // between Start and Stop.
            if (!view.testWithStringButton.getSelection()) {
                view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
            }
        } else {
            view.fTesting = true; // set to start testing

            if (!view.testWithStringButton.getSelection()) {
                view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Stop"));
            }

            view.startTest();
        }
    }
}
