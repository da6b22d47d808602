/*
 * Writes a dropped value into one dragged table item through the sentence list's
 * changeColumnValue, updating status columns as well. The job supplies the sentence list and the
 * dropped property name in dropValue[0]. The item written is selectedDragItems[index].
 */
package com.ibm.nlutools.sentencelist;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class ApplyDropValueRunnable implements Runnable{
    private final Vector newValue;
    private final boolean isMultiple;
    private final Item[] selectedDragItems;
    private final int index;
    private final Vector newActionCountValue;
    private final SentenceList.DnDJob job;
        
	ApplyDropValueRunnable(SentenceList.DnDJob job, Vector newValue, boolean isMultiple, Item[] selectedDragItems,
		int index, Vector newActionCountValue){
		this.job = job;
		this.newValue = newValue;
		this.isMultiple = isMultiple;
		this.selectedDragItems = selectedDragItems;
		this.index = index;
		this.newActionCountValue = newActionCountValue;
	}
    	
	public void run() {
		// Nothing is written when newValue is empty. In the multiple case, Action Count is updated
		// if that column exists and Action Status is set to EDITED, both before the value itself.
		// The value write is the only call whose last argument is true.
		if (!newValue.isEmpty() && isMultiple) {
			if (job.sentenceList.columnArray.contains("ACTION_COUNT")) {
				job.sentenceList.changeColumnValue(new Item[] { selectedDragItems[index]}, newActionCountValue, "Action Count", false);
			}
			Vector value = new Vector(1);
			value.add("EDITED");
			job.sentenceList.changeColumnValue(new Item[] { selectedDragItems[index]}, value, "Action Status", false);
			job.sentenceList.changeColumnValue(new Item[] { selectedDragItems[index]}, newValue, job.sentenceList.getPropertyLabel(job.dropValue[0]), true);
		} else if (!newValue.isEmpty()) {
			job.sentenceList.changeColumnValue(new Item[] { selectedDragItems[index]}, newValue, job.sentenceList.getPropertyLabel(job.dropValue[0]), false);
			// CDD Status is marked EDITED only after the value was written, and only when the
			// property name equals CDD ignoring case.
			if (job.dropValue[0].equalsIgnoreCase("CDD")) {
				Vector value = new Vector(1);
				value.add("EDITED");
				job.sentenceList.changeColumnValue(new Item[] { selectedDragItems[index]}, value, "CDD Status", false);
			}
		}
	}
}
