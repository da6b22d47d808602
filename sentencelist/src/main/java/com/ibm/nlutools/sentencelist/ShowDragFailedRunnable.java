/*
 * Shows the sentence list's drag-failed message, looked up from the message bundle, as a Runnable
 * the drag job can run.
 */
package com.ibm.nlutools.sentencelist;

class ShowDragFailedRunnable implements Runnable{
    private final SentenceList.DnDJob job;
        
    ShowDragFailedRunnable(SentenceList.DnDJob job){
        this.job = job;
    }
    public void run() {
        job.sentenceList.showMessage(Messages.getString("SentenceList.Drag_Operation_failed._180"));
    }
}
