/*
 * Applies a dropped value to one dragged row, selectedDragItems[index], by calling the view's
 * changeColumnValue; the target column label comes from the job's first drop value. An empty new
 * value changes nothing.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class ApplyDropValueRunnable implements Runnable {
	ApplyDropValueRunnable(ModelAccuracyTest.DnDJob _job, Vector nValue, boolean isM, Item[] sDragItems, int idx) {
		job = _job;
		newValue = nValue;
		isMultiple = isM;
	    selectedDragItems = sDragItems;
	    index = idx;
    }

	public void run() {
		// In multiple mode the row's "Action Status" is marked EDITED first, then the dropped
		// column is set with the last flag true; otherwise only the column is set, with the flag
		// false.
		if (!newValue.isEmpty() && isMultiple) {
			Vector status = new Vector(1);
			status.add("EDITED");
			// change action status only to edited
			job.view.changeColumnValue(new Item[]{selectedDragItems[index]},
							status, 
							"Action Status", false);
			// change the dropped column to the new value
			job.view.changeColumnValue(new Item[]{selectedDragItems[index]},
                            newValue, 
                            job.view.getPropertyLabel(job.dropValue[0]), true);
		} else if (!newValue.isEmpty()) {
			job.view.changeColumnValue(new Item[]{selectedDragItems[index]},
                            newValue, 
                            job.view.getPropertyLabel(job.dropValue[0]), false);
            // Only a drop on "CDD", matched ignoring case, also marks the row's "CDD Status" as
            // EDITED.
            if (job.dropValue[0].equalsIgnoreCase("CDD")) {
                Vector status = new Vector(1);
                status.add("EDITED");
                job.view.changeColumnValue(new Item[]{selectedDragItems[index]},
                        status, 
                        "CDD Status", false);
            }				
		}
	}

	private final ModelAccuracyTest.DnDJob job;
	private final Vector newValue;
	private final boolean isMultiple;
    private final Item[] selectedDragItems;
    private final int index;

}
