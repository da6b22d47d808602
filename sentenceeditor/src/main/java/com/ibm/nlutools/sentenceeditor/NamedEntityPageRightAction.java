package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageRightAction extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageRightAction(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Same call as NamedEntityPageRightSelectingAction but with false.
    owner.right(false);
  }
}
