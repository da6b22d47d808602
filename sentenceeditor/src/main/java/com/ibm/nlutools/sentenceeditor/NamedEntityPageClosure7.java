package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageClosure7 extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageClosure7(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Same call as Closure8 but with false.
    owner.right(false);
  }
}
