/*
 * Carries one named-entity result line from TestNEFileThread to the UI thread for display.
 */
package com.ibm.nlutools.modeltesttool.views;

class AddNeFileResultRunnable implements Runnable {
    private final TestNEFileThread thread;

    private final String resultString;

    AddNeFileResultRunnable(TestNEFileThread t, String resultString) {
        super();

        thread = t;
        this.resultString = resultString;
    }

    public void run() {
        // An exception while appending is printed and swallowed, so syncExec returns normally and
        // the file thread goes on to its next line.
        try {
            thread.view.addResultString(resultString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
