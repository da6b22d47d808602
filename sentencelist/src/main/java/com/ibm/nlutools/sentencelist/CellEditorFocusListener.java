/*
 * Commits the value in the sentence list's cell editor whenever that editor loses focus, by
 * calling applyEditorValue on the list this listener was built with.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class CellEditorFocusListener extends FocusAdapter
{
	private final SentenceList sentenceList;

    CellEditorFocusListener(SentenceList sentenceList)
    {
        this.sentenceList = sentenceList;
    }

	public void focusLost(FocusEvent e)
	{
		sentenceList.applyEditorValue();
	}
}
