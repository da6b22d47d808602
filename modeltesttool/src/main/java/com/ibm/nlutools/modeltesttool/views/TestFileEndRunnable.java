/*
 * Runs on the UI thread after a combined file test ends. It adds the end separator, relabels the
 * button Start and records the tested file. It then rebuilds the file combo so the tested path is
 * shown and selected.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

class TestFileEndRunnable implements Runnable {
    private final TestFileThread thread;

    TestFileEndRunnable(TestFileThread thread) {
        super();
        this.thread = thread;
    }

    public void run() {
        thread.view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestFileEndSeparator"));
        thread.view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));

        thread.view.storeFileList(thread.tstfile);

        // The combo is cleared so that updateTestFile can refill it. If the tested path is not
        // found, select gets -1, which it ignores.
        thread.view.fileNameCombo.removeAll();
        thread.view.updateTestFile();
        thread.view.fileNameCombo.setText(thread.tstfile);
        thread.view.fileNameCombo.select(thread.view.fileNameCombo.indexOf(thread.tstfile));
        thread.view.fileNameCombo.setFocus();
    }
}
