package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.widgets.Item;

/**
 * This class is used to unlock items for drag and drop operation.
 * 
 */
class UnlockItemsRunnable implements Runnable {

	UnlockItemsRunnable(ModelAccuracyTest.DnDJob _job, Item[] sDragItems ) {
		job = _job;
	    selectedDragItems = sDragItems;
	}

	public void run() {
	    // Unlocks every item in the array at once.
	    job.view.unlockItems(selectedDragItems);
	}

	private final ModelAccuracyTest.DnDJob job;
    private final Item[] selectedDragItems;

}
