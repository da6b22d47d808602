/*
 * Action whose run hands the named entity page a left move, calling its left method with false.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageLeftAction extends Action {
  
  private final NamedEntityPage page;
  
  NamedEntityPageLeftAction(NamedEntityPage page) {
    this.page = page;
  }

  public void run() {
    // Calls page.left with false.
    page.left(false);
  }
}
