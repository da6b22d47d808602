package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageClosure9 extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageClosure9(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Calls owner.left with false.
    owner.left(false);
  }
}
