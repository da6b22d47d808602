/*
 * Runs on the UI thread after a named-entity file test ends. It adds the end separator, relabels
 * the button Start and stores the tested file in the view's list. It then rebuilds the combo with
 * the tested path selected.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

class TestNEFileEndRunnable implements Runnable {
    private final TestNEFileThread thread;

    TestNEFileEndRunnable(TestNEFileThread t) {
        super();
        thread = t;
    }

    public void run() {
        thread.view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestFileEndSeparator"));
        thread.view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));

        thread.view.storeFileList(thread.tstfile);
        // The combo is emptied before updateTestFile refills it. The tested path is then restored
        // and selected, and focus returns to the combo for the next run.
        thread.view.fileNameCombo.removeAll();
        thread.view.updateTestFile();
        thread.view.fileNameCombo.setText(thread.tstfile);
        thread.view.fileNameCombo.select(thread.view.fileNameCombo.indexOf(thread.tstfile));
        thread.view.fileNameCombo.setFocus();
    }
}
