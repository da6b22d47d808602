package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;

/**
  Represents the processed response to a question asked by the
  NLU system.  Insulates developers from the XML componentry
  around NLU attribute/value pairs.
*/
public class AskResponse {
    
    protected AV[] responseAvPairs;
    protected AnswerOption choiceAnswer;
    protected AnswerOption exitAnswer;

    public AskResponse(AV[] responseAvPairs, AnswerOption choiceOption, AnswerOption exitOption) {
        this.responseAvPairs = responseAvPairs;
        this.choiceAnswer = choiceOption;
        this.exitAnswer = exitOption;
    }

    /**
        A "lenient" definition of YES, meaning that the Nlu engine does
        not fully understand what YES means in this context, and we
        are applying this definition instead.
      */
    public boolean isYes() {
        // Lenient YES: true only when the chosen answer is a YesNoAnswerOption that reports yes;
        // any other choice type, including null, gives false.
        return (choiceAnswer instanceof YesNoAnswerOption) && ((YesNoAnswerOption)choiceAnswer).isYes();
    }
    public boolean isNo() {
        // Not simply !isYes(): a non yes/no choice or a null choice answers neither yes nor no.
        return (choiceAnswer instanceof YesNoAnswerOption) && (!((YesNoAnswerOption)choiceAnswer).isYes());
    }
    
    /**
        A "strict" definition of YES, meaning that the Nlu engine was 
        able to identify YES and use the Nlu definition in this instance.
      */
    public boolean isStrictYes() {
        // Strict YES checks the raw attribute/value pairs rather than the chosen answer, so it
        // holds only if the pairs themselves carry yes.
        return (new YesNoAnswerOption(true)).isAnsweredUsing(responseAvPairs);
    }
    /**
        A "strict" definition of NO, meaning that the Nlu engine was 
        able to identify NO and use the Nlu definition in this instance.
      */
    public boolean isStrictNo() {
        return (new YesNoAnswerOption(false)).isAnsweredUsing(responseAvPairs);
    }
    
    /**
        A "lenient" definition of YES, meaning that the Nlu engine does
        not fully understand what YES means in this context, and we
        are applying this definition instead.
     * @param blur a String that defines what YES is for this instance -- it must
     * be one of the words/phrases that may have been spoken/used for the YES value
     * of "isYes"
      */
    public boolean isBlurYes(String blur) {
        return choiceAnswer != null && choiceAnswer.equals(new YesNoAnswerOption(true, blur));
    }

    /**
        A "lenient" definition of NO, meaning that the Nlu engine does
        not fully understand what NO means in this context, and we
        are applying this definition instead.
     * @param blur a String that defines what NO is for this instance -- it must
     * be one of the words/phrases that may have been spoken/used for the NO value
     * of "isNo"
      */
    public boolean isBlurNo(String blur) {
        return choiceAnswer != null && choiceAnswer.equals(new YesNoAnswerOption(false, blur));
    }
    
    /**
     * Any exit answer counts here, whatever option it matched.
     */
    public boolean isExit() {
        return exitAnswer != null;
    }
    public boolean isExit(String exitOption) {
        if (exitAnswer==null) return false;
        // The option name is wrapped as a single pair with the value "abstract" so the exit answer
        // can match it through its usual pair check.
        return exitAnswer.isAnsweredUsing(new AV[] {new AV(exitOption, "abstract")});
    }

    public AV[] getAvPairs() {
        return responseAvPairs;
    }
    public AV[] getAttributeValuePairs() {
        return responseAvPairs;
    }
    
    /**
     * Builds a comma-separated summary: yes/no pairs contribute their upper-cased value, all
     * others their upper-cased attribute, e.g. YES-NO=yes plus PAY gives "YES,PAY". The avPairs
     * argument is ignored in favour of the field.
     */
    private String getAvPairsString(AV[] avPairs) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < responseAvPairs.length; i++) {
            if (responseAvPairs[i].getAttribute().equalsIgnoreCase("YES-NO"))
                buf.append(responseAvPairs[i].getValue().toUpperCase());
            else buf.append(responseAvPairs[i].getAttribute().toUpperCase());
            if (i < responseAvPairs.length - 1) buf.append(",");
        }
        return buf.toString();
    }
    
}
