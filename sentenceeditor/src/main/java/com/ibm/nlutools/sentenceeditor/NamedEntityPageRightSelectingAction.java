package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageRightSelectingAction extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageRightSelectingAction(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Same call as NamedEntityPageRightAction but with true.
    owner.right(true);
  }
}
