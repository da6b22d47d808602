/*
 * Deletes the selected items on the page, falling back to the focused item when no figure is
 * selected. Deletion happens only after the page's okToDelete check approves the set.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class NamedEntityPageDeleteAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageDeleteAction(NamedEntityPage page) {
        this.page = page;
    }

    public void run() {
        Vector selectedItems = new Vector();
        for (int i = 0; i < this.page.items.size(); ++i) {
            SentenceItem curItem = (SentenceItem)this.page.items.get(i);
            NLUFigure figure = curItem.getFigure();
            if (figure == null || !figure.isSelected()) continue;
            selectedItems.add(curItem);
        }
        // With no selection and no focused item, the Vector stays empty and is still passed to
        // okToDelete.
        if (selectedItems.size() == 0 && this.page.focusedItem != null) {
            selectedItems.add(this.page.focusedItem);
        }
        if (!this.page.okToDelete(selectedItems)) {
            return;
        }
        this.page.deleteItems(selectedItems);
    }
}
