/*
 * Carries one acoustic test result from the file thread to the UI thread, where run appends it to
 * the results through the thread's view.
 */
package com.ibm.nlutools.modeltesttool.views;

class AddAcFileResultRunnable implements Runnable {
    private final TestACFileThread thread;

    private final String resultString;

    AddAcFileResultRunnable(TestACFileThread t, String resultString) {

        thread = t;
        this.resultString = resultString;
    }

    public void run() {
        thread.view.addResultString(resultString);
    }
}
