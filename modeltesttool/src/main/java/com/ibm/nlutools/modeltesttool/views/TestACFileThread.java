/*
 * A background thread that reads a test file line by line and runs each line through the view's
 * acoustic test. Each result is posted to the UI through syncExec. At end of file, or once
 * fTesting is cleared, the end runnable resets the UI and the flag is cleared.
 */
package com.ibm.nlutools.modeltesttool.views;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.eclipse.swt.widgets.Display;

class TestACFileThread extends Thread {
    final ModelTestToolView view;
    String tstfile;

    TestACFileThread(ModelTestToolView view, String tstfile) {
        super();
        this.view = view;
        this.tstfile = tstfile;
    }

    public void run() {
        try {
            BufferedReader istr = new BufferedReader(new FileReader(tstfile));

            String testString = "";
            String resultString;

            // The next line is read before fTesting is checked, so on a stop request one more line
            // is read but not tested.
            while ((testString = istr.readLine()) != null && view.fTesting) {
                String delimiter = " ";
                testString.trim();
                resultString = view.testAC(testString);
                // syncExec waits until the UI thread has added the result, so rows appear in file
                // order.
                Display.getDefault().syncExec(new AddAcFileResultRunnable(this, resultString));
            }

            Display.getDefault().syncExec(new TestACFileEndRunnable(this));
            istr.close();
            view.fTesting = false;

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // A missing file still runs the end runnable to reset the button and combo. Clearing
            // the flag lets a new run start.
            Display.getDefault().syncExec(new TestACFileEndRunnable(this));
            view.fTesting = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
