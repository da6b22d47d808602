/*
 * Declares what a sentence list offers other parts: a sentence group by row and the count,
 * stepping to the next or previous group, its search criteria, and a hook for sentence changes.
 */
package com.ibm.nlutools;

import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceGroup;

import java.util.HashMap;

/** Interface for handling a sentence list. **/
public interface ISentenceList
{
    public SentenceGroup getSentenceAt(int row);

    public int size();

    public SentenceGroup moveNext();

    public SentenceGroup movePrev();
    
    public SearchCriteria getSearchCriteria();

    public void sentenceChanged(HashMap sentenceChanges);
}
