/*
 * Reloads the named entity page from the database copy, then redraws it and tells the editor its
 * dirty state may have changed.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class NamedEntityPageRevertAction extends Action {
  
  private final NamedEntityPage page;

  NamedEntityPageRevertAction(NamedEntityPage page, String str) {
    super(str);
    this.page = page;
  }

  public void run() {
    boolean toRedraw = true;
    // A confirmation is asked for only when there are unsaved changes; declining leaves the page
    // untouched.
    if(page.isDirty()) {
      toRedraw = MessageDialog.openQuestion(page.parent.getSite().getShell(), 
          SentencePlugin.getResourceString("NamedEntityPage.Confirmation_10"), 
          SentencePlugin.getResourceString("NamedEntityPage.Are_you_sure_you_want_to_revert_to_the_database_copy__Any_unsaved_changes_will_be_lost._11"));
    }
    if(toRedraw) {
      page.dataChanged();
      page.drawGraph();
      page.parent.fireDirtyChange();
    }
  }
}
