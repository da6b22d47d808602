package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

/**
 * Forwards to page.right(false). Only the flag differs from NamedEntityPageRightSelectingAction.
 */
class NamedEntityPageRightAction extends Action {
  
  private final NamedEntityPage page;
  
  NamedEntityPageRightAction(NamedEntityPage page) {
    this.page = page;
  }

  public void run() {
    // Same call as NamedEntityPageRightSelectingAction but with false.
    page.right(false);
  }
}
