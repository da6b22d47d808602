/*
 * Gathers the current table selection into the caller's vectors in selection order. Each item's
 * SentenceGroup goes into sgToChange and the item itself into dragItems.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.SentenceGroup;

import java.util.Vector;

import org.eclipse.swt.widgets.Item;

class CollectDragSelectionRunnable implements Runnable{
    private final Vector sgToChange;
    private final Vector dragItems;
    private final SentenceList.DnDJob job;
    
	CollectDragSelectionRunnable(SentenceList.DnDJob job, Vector sgToChange, Vector dragItems){
		
		this.job = job;
		this.sgToChange = sgToChange;
		this.dragItems = dragItems;
	}
	public void run() {
		Item[] sls;
		SentenceGroup[] sgs = null;
		sls = job.sentenceList.getTableSelection();
		sgs = job.sentenceList.generateSentenceGroups(sls, null, false);
		for (int i = 0; i < sls.length; i++) {
			// An item without data gets the group generated at the same index, which relies on sgs
			// being in the same order as sls.
			if(sls[i].getData() == null){
				sls[i].setData(sgs[i]);
			}
			sgToChange.add((SentenceGroup)sls[i].getData());
			dragItems.add(sls[i]);
		}
	}
}
