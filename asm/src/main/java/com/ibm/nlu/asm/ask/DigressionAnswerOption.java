package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

/**
 * Accepted only when the first pair is an abstract action naming a listed form other than the
 * current one.
 */
public class DigressionAnswerOption implements AnswerOption {

    public DigressionAnswerOption(String currentForm) {
        this(currentForm, null);
    }

    public DigressionAnswerOption(String currentForm, String[] digressionForms) {
        this.currentForm     = currentForm;
        this.digressionForms = digressionForms;
    }

    public boolean isAnsweredUsing(AV[] avPairs) {
        // Only the first pair is looked at.
        if (avPairs == null || avPairs.length == 0 || !avPairs[0].getValue().equalsIgnoreCase("abstract")) {
            return false;
        } else {
            boolean isValidDigression = false; // will be true if we have a digression.
            
            // check to see if this is a response to the current form.
            String action = avPairs[0].getAttribute();
            boolean isCurrentForm        = action.equalsIgnoreCase(currentForm);
            
            // check whether the action is one of the allowed digression forms.
            if (false == isCurrentForm && digressionForms != null) {
                
                for (int i = 0; i < digressionForms.length && !isValidDigression; i++) {
                    if (action.equalsIgnoreCase(digressionForms[i])) isValidDigression = true;
                }
            }
            
            return !isCurrentForm && isValidDigression;
        }
    }

    public int getAnswerScore(AV[] avPairs) {
        if (this.isAnsweredUsing(avPairs)) {
            return Integer.MAX_VALUE; // magic number indicating positive identity match.
        } else {
            return 0;
        }
    }

    protected String currentForm;
    protected String digressionForms[];
}
