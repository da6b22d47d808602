/*
 * Unlocks all the given dragged items in the job's sentence list in one call, as a Runnable the
 * drag job can run.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.widgets.Item;

class UnlockItemsRunnable implements Runnable{
    private final Item[] selectedDragItems;
    private final SentenceList.DnDJob job;
        
	UnlockItemsRunnable(SentenceList.DnDJob job, Item[] selectedDragItems){
		this.job = job;
		this.selectedDragItems = selectedDragItems;
	}
	public void run() {
		job.sentenceList.unlockItems(selectedDragItems);
	}
}
