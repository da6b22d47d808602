/*
 * Wraps a user's response: its AV pairs, the choice option it matched and any exit option it
 * matched. The yes/no queries either inspect the matched choice or re-test the raw pairs against
 * new YesNoAnswerOption objects.
 */
package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

public class AskResponse {
    public AskResponse(AV[] responseAvPairs, AnswerOption choiceOption, AnswerOption exitOption) {
        this.responseAvPairs = responseAvPairs;
        this.choiceAnswer    = choiceOption;
        this.exitAnswer      = exitOption;
    }
    
    public boolean isYes() {
        // Both isYes and isNo are false when the choice is null or not a YesNoAnswerOption.
        return choiceAnswer instanceof YesNoAnswerOption && ((YesNoAnswerOption) choiceAnswer).isYes();
    }
    public boolean isNo() {
        return choiceAnswer instanceof YesNoAnswerOption && !((YesNoAnswerOption) choiceAnswer).isYes();
    }
    public boolean isStrictYes() {
        // Passes only for exactly one pair that names YES, either as its attribute or as a YES-NO
        // value.
        return new YesNoAnswerOption(true).isAnsweredUsing(responseAvPairs);
    }
    public boolean isStrictNo() {
        return new YesNoAnswerOption(false).isAnsweredUsing(responseAvPairs);
    }
    public boolean isBlurYes(String blur) {
        // Equality uses option text only, so this holds when the choice's text equals blur (or YES
        // when blur is empty), whatever the choice's yes flag.
        return choiceAnswer != null && choiceAnswer.equals(new YesNoAnswerOption(true, blur));
    }
    public boolean isBlurNo(String blur) {
        return choiceAnswer != null && choiceAnswer.equals(new YesNoAnswerOption(false, blur));
    }
    
    public boolean isExit() {
        return exitAnswer != null;
    }
    public boolean isExit(String exitOption) {
        if (exitAnswer == null) {
            return false;
        } else {
            // Tests a single pair named exitOption with value abstract, so an exit option HELP
            // accepts isExit("help").
            return exitAnswer.isAnsweredUsing(new AV[] {new AV(exitOption, "abstract")});
        }
    }
    public AV[] getAvPairs() {
        return responseAvPairs;
    }
    public AV[] getAttributeValuePairs() {
        return responseAvPairs;
    }

    private String getAvPairsString(AV[] avPairs) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < responseAvPairs.length; i++) {
            if (responseAvPairs[i].getAttribute().equalsIgnoreCase("YES-NO")) {
                buf.append(responseAvPairs[i].getValue().toUpperCase());
            } else {
                buf.append(responseAvPairs[i].getAttribute().toUpperCase());
            }
            if (i < responseAvPairs.length - 1) buf.append(",");
        }
        return buf.toString();
    }
    
    /**
     * The getters return this array itself.
     */
    public AV[] responseAvPairs; // AV[]
    public AnswerOption choiceAnswer; //YesNoAnswerOption || AskAnswerOption
    public AnswerOption exitAnswer; // ExitAnswerOption
}
