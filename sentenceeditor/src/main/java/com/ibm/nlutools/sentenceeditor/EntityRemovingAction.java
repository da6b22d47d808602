package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class EntityRemovingAction
extends Action {
    private final NamedEntityContextMenuListener owner;
    private final Vector selectedItems;

    EntityRemovingAction(NamedEntityContextMenuListener owner, Vector selectedItems, String text) {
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
