/*
 * Locks every item currently selected in the job's sentence list table, as a Runnable the drag job
 * can run.
 */
package com.ibm.nlutools.sentencelist;

class LockSelectionRunnable implements Runnable{
    private final SentenceList.DnDJob job;
        
	LockSelectionRunnable(SentenceList.DnDJob job){
		this.job = job;
	}
    public void run() {
		job.sentenceList.lockItems(job.sentenceList.getTableSelection());
	}
}
