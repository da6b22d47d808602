/*
 * Appends the file thread's latest combined result to the view on the UI thread.
 */
package com.ibm.nlutools.modeltesttool.views;

class AddTestFileResultRunnable implements Runnable {
    private final TestFileThread thread;

    AddTestFileResultRunnable(TestFileThread thread) {
        super();
        this.thread = thread;
    }

    public void run() {
        try {
            // The thread's testString field is read at run time. The thread waits in syncExec
            // until this returns, so the value is still the line just computed.
            thread.view.addResultString(thread.testString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
