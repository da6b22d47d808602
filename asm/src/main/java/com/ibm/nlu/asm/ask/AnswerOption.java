/*
 * Tests whether AV pairs answer an option, and scores the match.
 */
package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

public interface AnswerOption {
    boolean isAnsweredUsing(AV[] avPairs);
    int getAnswerScore(AV[] avPairs);
}
