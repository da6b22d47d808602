package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class NamedEntityPage$25
extends Action {
    private final NamedEntityPage$23 owner;
    private final Vector selectedItems;

    NamedEntityPage$25(NamedEntityPage$23 owner, Vector selectedItems, String text) {
        super(text);
        this.owner = owner;
        this.selectedItems = selectedItems;
    }

    /**
     * Runs groupEditingAction on the selection captured when the context menu was built.
     */
    public void run() {
        this.owner.page.groupEditingAction(this.selectedItems);
    }
}
