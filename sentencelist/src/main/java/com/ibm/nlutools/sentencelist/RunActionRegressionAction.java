/*
 * Runs the list's ACRegressionWithProgress runnable in the workbench window, forked and
 * cancellable. Invocation and interruption exceptions are dropped without any report.
 */
package com.ibm.nlutools.sentencelist;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;

/**
 * Runs the sentence list's action classification regression with a progress dialog.
 */
class RunActionRegressionAction extends Action {

	private final SentenceList sentenceList;

	RunActionRegressionAction(SentenceList sentenceList){
		this.sentenceList = sentenceList;
	}

	public void run(){
		try{
			this.sentenceList.getSite().getWorkbenchWindow().run(true, true, this.sentenceList.ACRegressionWithProgress);
		}
		catch(InvocationTargetException e){}
		catch(InterruptedException e){}
	}
}
