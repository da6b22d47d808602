/*
 * Reverts the named-entity page to the database copy, asking for confirmation only when the page
 * has unsaved changes, then redraws the graph and reports the dirty-state change.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class RevertToDatabaseAction extends Action {
    private final NamedEntityPage page;
    RevertToDatabaseAction(NamedEntityPage page, String text) {
        super(text);
        this.page = page;
    }
    public void run() {

      // Starts true so that a clean page reverts without asking.
      boolean yorn = true;

      if (page.isDirty()){
        yorn = MessageDialog.openQuestion(page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Confirmation_10"),
            SentencePlugin.getResourceString("NamedEntityPage.Are_you_sure_you_want_to_revert_to_the_database_copy__Any_unsaved_changes_will_be_lost._11"));
      }

      if ( !yorn )
        return;

      page.dataChanged();

      page.drawGraph();

      page.parent.fireDirtyChange();
    }
}
