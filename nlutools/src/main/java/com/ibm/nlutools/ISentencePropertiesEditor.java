/*
 * Declares how a sentence properties editor is given a sentence group and its position among the
 * total.
 */
package com.ibm.nlutools;

import com.ibm.nlutools.db.SentenceGroup;

public interface ISentencePropertiesEditor
{
    public void setPosition(int thisSentence, int totalSentence);

    public void setSentence(SentenceGroup sentence);
}
