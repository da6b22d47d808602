/*
 * A yes/no answer option whose yes flag is kept apart from its match text. The text is the given
 * option when non-empty, otherwise YES or NO, and matching uses only that text.
 */
package com.ibm.nlu.asm.ask;

public class YesNoAnswerOption extends AskAnswerOption implements AnswerOption {
    
    public YesNoAnswerOption(boolean isYes) {
        this(isYes, null);
    }

    public YesNoAnswerOption(boolean isYes, String yesNoOption) {
        if (isYes) {
            yesNoAttributeValue = "YES";
        } else {
            yesNoAttributeValue = "NO";
        }

        if (yesNoOption != null && yesNoOption.length() != 0) {
            this.setAnswerOption(yesNoOption);
        } else {
            this.setAnswerOption(yesNoAttributeValue);
        }
    }

    public boolean isYes() {
        return yesNoAttributeValue.equalsIgnoreCase("YES");
    }

    private String yesNoAttributeValue;
}
