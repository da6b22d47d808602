/*
 * A background thread that sends each line of a test file, prefixed with the view's context, to
 * the named-entity test. Each result is posted to the UI through syncExec. At end of file, or once
 * fTesting is cleared, it runs the end runnable and clears the flag.
 */
package com.ibm.nlutools.modeltesttool.views;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.eclipse.swt.widgets.Display;

class TestNEFileThread extends Thread {
    final ModelTestToolView view;
    String tstfile;

    TestNEFileThread(ModelTestToolView view, String tstfile) {
        super();
        this.view = view;
        this.tstfile = tstfile;
    }

    public void run() {
        try {
            BufferedReader istr = new BufferedReader(new FileReader(tstfile));
            String testString = "";
            String resultString;

            // The next line is read before fTesting is checked, so a stop leaves the line just
            // read untested.
            while ((testString = istr.readLine()) != null && view.fTesting) {
                testString.trim();

                // The context, a space and the line are joined. For context "ctx" and line
                // "hello", the input is "ctx hello".
                resultString = view.testNamedEntity(view.contextString + " " + testString);
                // The thread waits here until the result row has been added, so rows keep file
                // order.
                Display.getDefault().syncExec(new AddNeFileResultRunnable(this, resultString));
            }

            Display.getDefault().syncExec(new TestNEFileEndRunnable(this));
            istr.close();
            view.fTesting = false;

        } catch (FileNotFoundException ex) {
            // Reset the UI and the testing flag so a new test can be started.
            Display.getDefault().syncExec(new TestNEFileEndRunnable(this));
            view.fTesting = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
