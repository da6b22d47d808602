package com.ibm.nlu.asm.ask;

/**
 * An AskAnswerOption whose option text is fixed at construction.
 */
public class ExclusiveAnswerOption extends AskAnswerOption {

    public ExclusiveAnswerOption(String answerOption) {
        setAnswerOption(answerOption);
    }
}
