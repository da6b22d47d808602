/*
 * Context-menu action that, when run, hands the selection captured while the menu was being built
 * to the page's groupAddingAction, reaching the page through the listener's page field.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class EntityAddingAction
extends Action {
    private final NamedEntityContextMenuListener menuListener;
    private final Vector selectedItems;

    EntityAddingAction(NamedEntityContextMenuListener menuListener, Vector selectedItems, String text) {
        super(text);
        this.menuListener = menuListener;
        this.selectedItems = selectedItems;
    }

    public void run() {
        this.menuListener.page.groupAddingAction(this.selectedItems);
    }
}
