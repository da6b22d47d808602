package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

/**
 * Forwards to page.right(true). Only the flag differs from NamedEntityPageRightAction.
 */
class NamedEntityPageRightSelectingAction extends Action {
  
  private final NamedEntityPage page;
  
  NamedEntityPageRightSelectingAction(NamedEntityPage page) {
    this.page = page;
  }

  public void run() {
    // Same call as NamedEntityPageRightAction but with true.
    page.right(true);
  }
}
