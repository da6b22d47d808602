package com.ibm.nlutools.sentencelist;

class SentenceListClosure64 implements Runnable{
    private final SentenceList.DnDJob job;
        
    SentenceListClosure64(SentenceList.DnDJob job){
        this.job = job;
    }
    public void run() {
        // Tells the user the drag failed, through the list's message area.
        job.sentenceList.showMessage(Messages.getString("SentenceList.Drag_Operation_failed._180"));
    }
}
