package com.ibm.nlutools.modelaccuracytesttool.views;

/**
 * This class is to lock the selected items.
 * 
 */
class LockItemsRunnable implements Runnable {

	LockItemsRunnable(ModelAccuracyTest.DnDJob _job) {
		job = _job;
	}

    public void run() {
       // Locks whatever is selected when this runs, not when it was created.
       job.view.lockItems(job.view.getTableSelection());
    }

	private final ModelAccuracyTest.DnDJob job;
}
