package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageLeftAction extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageLeftAction(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Calls owner.left with false.
    owner.left(false);
  }
}
