/*
 * Copies the view's current table selection into two caller-owned vectors: each item's sentence
 * group goes to sgToChange and the item itself to dragItems, so both stay index-aligned.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class CollectSelectionRunnable implements Runnable {

    CollectSelectionRunnable(ModelAccuracyTest.DnDJob _job, Vector s, Vector di) {
    	job = _job;
    	sgToChange = s;
    	dragItems = di;
    }

    public void run() {
        Item[] items = job.view.getTableSelection();
        for (int i = 0; i < items.length; i++) {
            sgToChange.add(job.view.getSentenceGroup(items[i].getData()));
            dragItems.add(items[i]);
        }
    }

	private final ModelAccuracyTest.DnDJob job;
	private final Vector sgToChange;
	private final Vector dragItems;

}
