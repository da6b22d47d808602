package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class EntityAddingAction
extends Action {
    private final NamedEntityContextMenuListener owner;
    private final Vector selectedItems;

    EntityAddingAction(NamedEntityContextMenuListener owner, Vector selectedItems, String text) {
        super(text);
        this.owner = owner;
        this.selectedItems = selectedItems;
    }

    /**
     * Runs groupAddingAction on the selection captured when the context menu was built.
     */
    public void run() {
        this.owner.page.groupAddingAction(this.selectedItems);
    }
}
