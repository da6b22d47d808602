/*
 * Dialog for adding a new label: addItem stores the item as type-3 PARSE_TREE vocabulary in the
 * sentence data, then records it with its description in the page's label map.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class ParserPageClosure44 extends NewItemDialog {
	private final ParserPage page;

	ParserPageClosure44(final ParserPage page, final Shell shell, final HashMap allItems, final int mode, final String label) {
		super(shell, allItems, mode, label);
		this.page = page;
	}

	public void addItem(final String itemToBeAdded, final String description) {
		try {
			this.page.parent.sentence.getData().addVocab("PARSE_TREE", itemToBeAdded, 3, description);
			// Skipped when addVocab throws, so the map holds only labels stored in the data; the
			// exception is printed.
			this.page.allLabels.put(itemToBeAdded, description);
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
