/*
 * Context-menu action that, when run, passes the selection captured at menu-build time to the
 * page's groupEditingAction through the listener's page field.
 */
package com.ibm.nlutools.sentenceeditor;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class EntityEditAction
extends Action {
    private final NamedEntityContextMenuListener menuListener;
    private final Vector selectedItems;

    EntityEditAction(NamedEntityContextMenuListener menuListener, Vector selectedItems, String text) {
        super(text);
        this.menuListener = menuListener;
        this.selectedItems = selectedItems;
    }

    public void run() {
        this.menuListener.page.groupEditingAction(this.selectedItems);
    }
}
