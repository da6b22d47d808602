/*
 * Collapses the top three levels of the sentence list's table tree and steps the shared expansion
 * level down by one, never below zero.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

class CollapseAllAction extends Action {

	private final SentenceList sentenceList;

	CollapseAllAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	@Override
	public void run() {
		TableTreeItem[] items = sentenceList.tabletree.getItems();

		for (int i = 0; i < items.length; i++) {
			if (items[i].getExpanded())
				items[i].setExpanded(false);

			TableTreeItem[] subItems = items[i].getItems();
			for (int j = 0; j < subItems.length; j++) {
				subItems[j].setExpanded(false);
				if (subItems[j].getItemCount() > 0) {
					TableTreeItem[] subSubItems = subItems[j].getItems();
					for (int idx = 0; idx < subSubItems.length; idx++)
						subSubItems[idx].setExpanded(false);
				}
			}
		}

		// Pairs with ExpandAllAction, which raises level after each expand-all; this check keeps
		// level from going negative.
		if (sentenceList.level != 0)
			sentenceList.level--;
	}
}
