package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class NamedEntityPage$26
extends Action {
    private final NamedEntityPage$23 owner;
    private final Vector selectedItems;

    NamedEntityPage$26(NamedEntityPage$23 owner, Vector selectedItems, String text) {
        super(text);
        this.owner = owner;
        this.selectedItems = selectedItems;
    }

    /**
     * Runs deleteItems on the selection captured when the context menu was built, without calling
     * okToDelete again.
     */
    public void run() {
        this.owner.page.deleteItems(this.selectedItems);
    }
}
