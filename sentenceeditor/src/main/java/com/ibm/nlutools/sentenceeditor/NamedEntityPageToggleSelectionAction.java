/*
 * Flips the selection state of the focused item's figure and repaints it. It does nothing when
 * there is no focused item or the item has no figure.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

class NamedEntityPageToggleSelectionAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageToggleSelectionAction(NamedEntityPage page) {
        this.page = page;
    }

    public void run() {
        if (this.page.focusedItem != null && this.page.focusedItem.getFigure() != null) {
            this.page.focusedItem.getFigure().setSelected(!this.page.focusedItem.getFigure().isSelected());
            this.page.focusedItem.getFigure().repaint();
        }
    }
}
