package com.ibm.nlu.asm.ask;

/**
 * An AskAnswerOption built from an exit option's text.
 */
public class ExitAnswerOption extends AskAnswerOption implements AnswerOption {

    public ExitAnswerOption(String exitOption) {
        setAnswerOption(exitOption);
    }
}
