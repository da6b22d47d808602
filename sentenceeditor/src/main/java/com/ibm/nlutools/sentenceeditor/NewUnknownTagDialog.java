/*
 * Adds a tag the page does not yet know: the item is stored as type-2 PARSE_TREE vocabulary in the
 * sentence data, then put into the page's tag map with its description so later lookups find it.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewUnknownTagDialog extends NewItemDialog {
	private final QueryParseTreeModelAction action;

	NewUnknownTagDialog(final QueryParseTreeModelAction action, final Shell shell, final HashMap allItems, final int mode,
			final String label) {
		super(shell, allItems, mode, label);
		this.action = action;
	}

	public void addItem(final String itemToBeAdded, final String description) {
		try {
			this.action.page.parent.sentence.getData().addVocab("PARSE_TREE", itemToBeAdded, 2, description);
			// Reached only when addVocab did not throw, so the map gains only tags that were
			// stored in the data; on failure the exception is printed and the map stays as it was.
			this.action.page.allTags.put(itemToBeAdded, description);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every item is accepted; no validation is done.
	 */
	public boolean isValidToAddItem(final String itemToBeAdded) {
		return true;
	}
}
