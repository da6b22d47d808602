/*
 * Unlocks the single dragged item selectedDragItems[index] in the job's sentence list. Wrapping it
 * in a one-element array lets it use the same unlockItems call as a whole selection.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.widgets.Item;

class UnlockItemRunnable implements Runnable{
    private final Item[] selectedDragItems;
    private final int index;
    private final SentenceList.DnDJob job;
        
	UnlockItemRunnable(SentenceList.DnDJob job, Item[] selectedDragItems, int index){
		this.job = job;
		this.selectedDragItems = selectedDragItems;
		this.index = index;
	}

	public void run() {
		job.sentenceList.unlockItems(new Item[] { selectedDragItems[index]});
	}
}
