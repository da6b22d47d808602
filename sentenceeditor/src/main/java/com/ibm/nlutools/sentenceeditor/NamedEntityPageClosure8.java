package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageClosure8 extends Action {
  
  private final NamedEntityPage owner;
  
  NamedEntityPageClosure8(NamedEntityPage owner) {
    this.owner = owner;
  }

  public void run() {
    // Same call as Closure7 but with true.
    owner.right(true);
  }
}
