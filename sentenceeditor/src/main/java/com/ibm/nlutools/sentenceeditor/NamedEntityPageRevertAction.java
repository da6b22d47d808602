package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.part.WorkbenchPart;

/**
 * Action that reverts the page to the database copy.
 */
class NamedEntityPageRevertAction extends Action {
  
  private final NamedEntityPage owner;

  NamedEntityPageRevertAction(NamedEntityPage owner, String str) {
    super(str);
    this.owner = owner;
  }

  public void run() {
    boolean toRedraw = true;
    // Asks first only when there are unsaved edits; a clean page reverts with no prompt.
    if(owner.isDirty()) {
      toRedraw = MessageDialog.openQuestion(((IWorkbenchSite)((WorkbenchPart)owner.parent).getSite()).getShell(), 
          SentencePlugin.getResourceString("NamedEntityPage.Confirmation_10"), 
          SentencePlugin.getResourceString("NamedEntityPage.Are_you_sure_you_want_to_revert_to_the_database_copy__Any_unsaved_changes_will_be_lost._11"));
    }
    if(toRedraw) {
      owner.dataChanged();
      owner.drawGraph();
      // Redrawn and dirty state re-announced so the editor matches the reloaded data.
      owner.parent.fireDirtyChange();
    }
  }
}
