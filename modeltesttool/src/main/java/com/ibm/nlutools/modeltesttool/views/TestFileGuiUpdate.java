package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

/**
 *  Runnable class to do GUI updates
 */
class TestFileGuiUpdate implements Runnable
{
	private final TestFileThread thread;
	
	/**
	 * Nothing is copied here; the thread's view and tstfile are read when run executes.
	 */
	TestFileGuiUpdate( TestFileThread thread)
	{
		this.thread = thread;
	}

	/**
	 * Must run on the UI thread, since it touches SWT widgets after the file test finishes.
	 */
	public void run()
	{
		// Add a separator
		this.thread.view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestFileEndSeparator") );
		// Reset the button text
		this.thread.view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
		// Store the test file in a list
		this.thread.view.storeFileList( this.thread.tstfile );
		// Clean out the file list
		this.thread.view.fileNameCombo.removeAll();
		// Update the test file list
		this.thread.view.updateTestFile();
		// Enter the test file used into the combo box
		this.thread.view.fileNameCombo.setText( this.thread.tstfile );
		// If indexOf returns -1 the select call does nothing, leaving only the typed text.
		this.thread.view.fileNameCombo.select(this.thread.view.fileNameCombo.indexOf(this.thread.tstfile));
		// Return focus to the fileNameCombo
		this.thread.view.fileNameCombo.setFocus();
	}

}
