/*
 * Chooses between grouping and editing from the kinds of figures selected on the page. A selection
 * of only WordFigures goes to groupAddingAction and only EntityFigures to groupEditingAction,
 * while a mix or neither does nothing. With nothing selected, the focused item stands in when it
 * is in page.items and has a figure.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.EntityFigure;
import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;
import com.ibm.nlutools.sentenceeditor.figures.WordFigure;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class NamedEntityPageGroupOrEditAction
extends Action {
    private final NamedEntityPage page;

    NamedEntityPageGroupOrEditAction(NamedEntityPage page) {
        this.page = page;
    }

    public void run() {
        boolean containsWordFigure = false;
        boolean containsEntityFigure = false;
        Vector selectedItems = new Vector();
        for (int i = 0; i < this.page.items.size(); ++i) {
            SentenceItem curItem = (SentenceItem)this.page.items.get(i);
            NLUFigure figure = curItem.getFigure();
            if (figure == null || !figure.isSelected()) continue;
            if (figure instanceof EntityFigure) {
                containsEntityFigure = true;
            }
            if (figure instanceof WordFigure) {
                containsWordFigure = true;
            }
            selectedItems.add(curItem);
        }
        // The fallback sets both flags from the focused figure alone; a figure that is neither
        // kind leaves both false, so no branch below runs.
        if (selectedItems.size() == 0 && this.page.focusedItem != null && this.page.items != null && this.page.items.contains(this.page.focusedItem)) {
            NLUFigure figure = this.page.focusedItem.getFigure();
            if (figure == null) {
                return;
            }
            selectedItems.add(this.page.focusedItem);
            if (figure instanceof WordFigure) {
                containsWordFigure = true;
                containsEntityFigure = false;
            } else if (figure instanceof EntityFigure) {
                containsEntityFigure = true;
                containsWordFigure = false;
            }
        }
        // Example: two selected WordFigures set only containsWordFigure and get grouped; one
        // WordFigure plus one EntityFigure sets both flags, so nothing runs.
        if (containsWordFigure && !containsEntityFigure) {
            this.page.groupAddingAction(selectedItems);
        } else if (containsEntityFigure && !containsWordFigure) {
            this.page.groupEditingAction(selectedItems);
        }
    }
}
