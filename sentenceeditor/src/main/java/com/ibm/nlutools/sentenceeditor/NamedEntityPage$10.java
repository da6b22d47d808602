package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPage$10
extends Action {
    private final NamedEntityPage page;

    /**
     * Action that calls left(true) on the owning page.
     */
    NamedEntityPage$10(NamedEntityPage page) {
        this.page = page;
    }

    public void run() {
        this.page.left(true);
    }
}
