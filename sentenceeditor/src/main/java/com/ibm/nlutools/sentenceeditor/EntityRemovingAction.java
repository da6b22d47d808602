/*
 * Context-menu action that passes the selection captured when the menu was built to the page's
 * deleteItems. The menu listener enables it only when okToDelete accepts that same selection.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class EntityRemovingAction
extends Action {
    private final NamedEntityContextMenuListener menuListener;
    private final Vector selectedItems;

    EntityRemovingAction(NamedEntityContextMenuListener menuListener, Vector selectedItems, String text) {
        super(text);
        this.menuListener = menuListener;
        this.selectedItems = selectedItems;
    }

    public void run() {
        this.menuListener.page.deleteItems(this.selectedItems);
    }
}
