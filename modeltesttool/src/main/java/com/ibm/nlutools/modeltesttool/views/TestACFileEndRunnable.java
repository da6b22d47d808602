/*
 * Runs on the UI thread after an acoustic file test ends. It adds the end separator, resets the
 * button to Start, stores the tested file in the view's list and rebuilds the file combo.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

class TestACFileEndRunnable implements Runnable {
    private final TestACFileThread thread;

    TestACFileEndRunnable(TestACFileThread t) {
        thread = t;
    }

    public void run() {
        thread.view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestFileEndSeparator"));
        thread.view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));

        thread.view.storeFileList(thread.tstfile);
        // The combo is emptied before updateTestFile refills it. The tested path is then restored
        // as the combo text and selected. If the path is not in the list, indexOf gives -1 and
        // select ignores it.
        thread.view.fileNameCombo.removeAll();
        thread.view.updateTestFile();
        thread.view.fileNameCombo.setText(thread.tstfile);
        thread.view.fileNameCombo.select(thread.view.fileNameCombo.indexOf(thread.tstfile));
        thread.view.fileNameCombo.setFocus();
    }
}
