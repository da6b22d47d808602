/*
 * Asks the user to confirm, then calls the page's revertToClassedText with null, commits the
 * change and redraws the graph. Declining the prompt leaves the page untouched.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class NamedEntityPageRevertToTextAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageRevertToTextAction(NamedEntityPage page, String text) {
        super(text);
        this.page = page;
    }

    public void run() {
        if (MessageDialog.openQuestion(this.page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Confirmation_18"), SentencePlugin.getResourceString("NamedEntityPage.Are_you_sure_you_want_to_generate_a_new_model_from_the_sentence_text__All_existing_data_will_be_lost._19"))) {
            // An exception in any of these three steps skips the ones after it and shows an error
            // dialog with a single close button instead.
            try {
                this.page.revertToClassedText(null);
                this.page.commitChange();
                this.page.drawGraph();
            }
            catch (Exception e) {
                String[] buttonLabels = new String[]{SentencePlugin.getResourceString("ClasserPage.Close_12")};
                // The error dialog uses the ClasserPage strings about reading the sentence group's
                // text, whichever step failed.
                MessageDialog errDialog = new MessageDialog(this.page.parent.getSite().getShell(), SentencePlugin.getResourceString("ClasserPage.Could_not_look_up_text_of_sentence_13"), null, SentencePlugin.getResourceString("ClasserPage.The_text_of_this_Sentence_Group_could_not_be_obtained._Please_ensure_that_this_Sentence_Group_has_a_unique_TEXT_property_by_looking_for_the_property_on_the_Properties_tab._14"), MessageDialog.ERROR, buttonLabels, 0);
                errDialog.open();
            }
        }
    }
}
