/*
 * Flips the selected state of the focused item's figure and repaints it; nothing happens without a
 * focused item or figure.
 */
package com.ibm.nlutools.sentenceeditor;

import org.eclipse.jface.action.Action;

/** Toggles selection status of an item. */
class ToggleSelectionAction extends Action {

private final ParserPage page;
ToggleSelectionAction(ParserPage pp) {
	page = pp;
}

public void run() {
	if ( page.focusedItem != null && page.focusedItem.getFigure() != null ) {
		page.focusedItem.getFigure().setSelected(
				!page.focusedItem.getFigure().isSelected());
		page.focusedItem.getFigure().repaint();
	}
}

} // End ToggleSelectionAction
