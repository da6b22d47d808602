package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

/**
 * Runs at the end of a test file run.
 * Restores the start button, stores the file and refreshes the file list.
 *
 */
class TestNEFileEndUpdate implements Runnable{

		/**
		 * The thread's view and tstfile are read when run executes.
		 */
		private final TestNEFileThread thread;
		
		TestNEFileEndUpdate(TestNEFileThread t) {
			thread = t;
		}
		
		@Override
		public void run() {
			
			// The separator is added first, so it follows the last result row of the file.
			thread.view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.TestFileEndSeparator"));
			thread.view.startButton.setText(ModelTestToolPlugin.getResourceString("ModelTestTool.Start"));
			thread.view.storeFileList(thread.tstfile);
			// The combo is emptied before updateTestFile refills it, so the list is rebuilt from
			// the stored files rather than appended to.
			thread.view.fileNameCombo.removeAll();
			thread.view.updateTestFile();
			thread.view.fileNameCombo.setText(thread.tstfile);
			// Selection goes by index after the refill; indexOf returns -1 if the file is absent,
			// which leaves nothing selected.
			thread.view.fileNameCombo.select(thread.view.fileNameCombo.indexOf(thread.tstfile));
			thread.view.fileNameCombo.setFocus();
			
		}
		
		
	}
