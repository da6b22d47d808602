/*
 * A background thread that tests each line of a file first with the named-entity model and then
 * with the acoustic model. It keeps the latest combined row in testString for
 * AddTestFileResultRunnable. It stops at end of file or when fTesting is cleared, then runs the
 * end runnable and clears the flag.
 */
package com.ibm.nlutools.modeltesttool.views;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;

import org.eclipse.swt.widgets.Display;

class TestFileThread extends Thread {
    final ModelTestToolView view;
    String tstfile;
    String testString;

    TestFileThread(ModelTestToolView view, String tstfile) {
        super();
        this.view = view;
        this.tstfile = tstfile;
    }

    public void run() {
        try {
            BufferedReader istr = new BufferedReader(new FileReader(tstfile));
            String line;

            while ((line = istr.readLine()) != null && view.fTesting) {
                line.trim();
                // The view's contextString and one space go before each line. For context "ctx"
                // and line "hi", the input is "ctx hi".
                testString = view.testNamedEntity(view.contextString + " " + line);
                // The acoustic test takes the named-entity output, not the raw line. If the first
                // gives "A" and the second "B", the row is "A  |  B".
                testString = testString + "  |  " + view.testAC(testString);

                // The thread blocks here until the UI has read testString, so the next line cannot
                // overwrite the field first.
                Display.getDefault().syncExec(new AddTestFileResultRunnable(this));
            }

            Display.getDefault().syncExec(new TestFileEndRunnable(this));
            istr.close();
            view.fTesting = false;

        } catch (FileNotFoundException ex) {
            // Reset the UI and testing flag when the file is missing.
            Display.getDefault().syncExec(new TestFileEndRunnable(this));
            view.fTesting = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
