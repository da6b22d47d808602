/*
 * Action that calls the page's left method with true when run, keeping no state beyond the page.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageLeftSelectingAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageLeftSelectingAction(NamedEntityPage page) {
        this.page = page;
    }

    public void run() {
        this.page.left(true);
    }
}
