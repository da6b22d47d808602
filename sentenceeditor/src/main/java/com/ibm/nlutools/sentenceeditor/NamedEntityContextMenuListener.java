/*
 * Rebuilds the canvas context menu each time it opens. It adds fresh add, edit and remove actions
 * bound to the selected items, plus the page's shared revert, find, generate and complete actions.
 * Selection is read from the figures of page.items, and enablement depends on which item types are
 * selected. The new actions reach the page through this listener's page field.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.figures.NLUFigure;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;

class NamedEntityContextMenuListener
implements IMenuListener {
    private final FigureCanvas canvas;
    /**
     * Read by the action objects created here so they can call back into the page.
     */
    final NamedEntityPage page;

    NamedEntityContextMenuListener(NamedEntityPage page, FigureCanvas canvas) {
        this.page = page;
        this.canvas = canvas;
    }

    public void menuAboutToShow(IMenuManager mgr) {
        List items = this.canvas.getContents().getChildren();
        Point cursorLoc = new Point(this.page.mmml.getX(), this.page.mmml.getY());
        SentenceItem curItem = null;
        Vector selectedItems = new Vector();
        NLUFigure figure = null;
        boolean hasType1 = false;
        boolean hasType3 = false;
        // Counts the distinct types among selected items, looking only at types 1 and 3. Selecting
        // two type-1 items and one type-3 item gives 2.
        int typeCount = 0;
        if (this.page.items != null) {
            for (int i = 0; i < this.page.items.size(); ++i) {
                curItem = (SentenceItem)this.page.items.get(i);
                figure = curItem.getFigure();
                if (figure == null || !figure.isSelected()) continue;
                selectedItems.add(curItem);
            }
        }
        for (int i = 0; i < selectedItems.size(); ++i) {
            curItem = (SentenceItem)selectedItems.get(i);
            if (!curItem.getFigure().isSelected()) continue;
            switch (curItem.getType()) {
                case 1: {
                    if (!hasType1) {
                        ++typeCount;
                    }
                    hasType1 = true;
                    break;
                }
                case 3: {
                    if (!hasType3) {
                        ++typeCount;
                    }
                    hasType3 = true;
                    break;
                }
            }
        }
        // Type 1 items are treated as words here, so a mix of words and type-3 items (typeCount 2)
        // disables both add and edit.
        boolean wordsSelected = hasType1;
        Action classSelectedEntitiesAct = new EntityAddingAction(this, selectedItems, SentencePlugin.getResourceString("classerpage.addclass"));
        mgr.add(classSelectedEntitiesAct);
        // Adding is enabled only for a words-only selection in which no item already has a parent;
        // a single word that is already grouped disables it.
        if (typeCount == 1 && wordsSelected) {
            boolean hasParent = false;
            int i = 0;
            while (!hasParent && i < selectedItems.size()) {
                if (((SentenceItem)selectedItems.get(i)).getParent() != null) {
                    hasParent = true;
                }
                ++i;
            }
            classSelectedEntitiesAct.setEnabled(!hasParent);
        } else {
            classSelectedEntitiesAct.setEnabled(false);
        }
        mgr.add(new Separator());
        Action editSelectionAct = new EntityEditAction(this, selectedItems, SentencePlugin.getResourceString("classerpage.edit"));
        mgr.add(editSelectionAct);
        // Edit is enabled only when type 3 is the one type present among types 1 and 3.
        if (typeCount == 1 && !wordsSelected) {
            editSelectionAct.setEnabled(true);
        } else {
            editSelectionAct.setEnabled(false);
        }
        Action unclassSelectedEntitiesAct = new EntityRemovingAction(this, selectedItems, SentencePlugin.getResourceString("classerpage.unclass"));
        mgr.add(unclassSelectedEntitiesAct);
        // Whether removal is enabled is left to the page's okToDelete check on the same selection.
        if (this.page.okToDelete(selectedItems)) {
            unclassSelectedEntitiesAct.setEnabled(true);
        } else {
            unclassSelectedEntitiesAct.setEnabled(false);
        }
        mgr.add(new Separator());
        mgr.add(this.page.revertAction);
        Action findSelectionAct = this.page.findSelectedItemsAction;
        mgr.add(findSelectionAct);
        // findSelectionAct is the page's own instance, so the enabled state set here stays on that
        // object after the menu closes.
        findSelectionAct.setEnabled(selectedItems != null && selectedItems.size() > 0);
        mgr.add(new Separator());
        mgr.add(this.page.generateAction);
        Action continueAct = this.page.completeAction;
        mgr.add(continueAct);
        // The complete action is enabled again every time the menu opens.
        continueAct.setEnabled(true);
    }
}
