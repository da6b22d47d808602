package com.ibm.nlutools.sentencelist;

class SentenceListClosure61 implements Runnable{
    private final SentenceList.DnDJob job;
        
	SentenceListClosure61(SentenceList.DnDJob job){
		this.job = job;
	}
    public void run() {
		// Locks every currently selected row before the drop changes are applied.
		job.sentenceList.lockItems(job.sentenceList.getTableSelection());
	}
}
