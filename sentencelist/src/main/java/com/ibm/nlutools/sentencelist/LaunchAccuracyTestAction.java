/*
 * Starts the plugin's accuracy model test with the first argument 1, the ID of the sentence list's
 * project and the list's current search criteria.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;

import org.eclipse.jface.action.Action;

class LaunchAccuracyTestAction extends Action
{
    private final SentenceList sentenceList;

    LaunchAccuracyTestAction(final SentenceList sentenceList)
    {
        this.sentenceList = sentenceList;
    }

	public void run()
	{
		IdePlugin.getDefault().launchAccuracyModelTest(1, 
				IdePlugin.getProjectID(sentenceList.project), this.sentenceList.mySearchCriteria);
	}

}
