package com.ibm.nlutools.modelaccuracytesttool.views;

import org.eclipse.swt.widgets.Item;

/**
 * This class is to unlock the item at the given index.
 * 
 */
class UnlockItemRunnable implements Runnable {

	UnlockItemRunnable(ModelAccuracyTest.DnDJob _job, Item[] sDragItems, int idx) {
		job = _job;
	    selectedDragItems = sDragItems;
	    index = idx;
	}

    public void run() {
        // Unlocks only the item at index. The other drag items stay locked.
        job.view.unlockItems(new Item[] {selectedDragItems[index]});
    }

	private final ModelAccuracyTest.DnDJob job;
    private final Item[] selectedDragItems;
    private final int index;

}
