/*
 * An option that never matches: isAnsweredUsing is false for any pairs, so getAnswerScore always
 * returns 0.
 */
package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

public class NoDigressionAnswerOption implements AnswerOption {
    public NoDigressionAnswerOption(AV[] validAvPairs) {
        this.validAvPairs = validAvPairs;
    }
    
    public boolean isAnsweredUsing(AV[] avPairs) {
        return false;
    }
    
    public int getAnswerScore(AV[] avPairs) {
        if (isAnsweredUsing(avPairs)) {
            return Integer.MAX_VALUE; // magic number indicating positive identity match.
        } else {
            return 0;
        }
    }

    private AV[] validAvPairs;
}
