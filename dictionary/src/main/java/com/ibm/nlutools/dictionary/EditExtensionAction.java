/*
 * Runs the edit dialog for the selected row of the dictionary view and, after OK, refreshes the
 * view and reselects the edited row. The view's type string picks the word dialog or the phrase
 * dialog. Each dialog gets the row's data, the view's data and its current search. The row to
 * reselect is the first refreshed row whose child and parent match the values the dialog reports.
 */
package com.ibm.nlutools.dictionary;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.TableItem;

//EditExtensionAction is a wrapper for the Edit Extensions dialogs (Words and Phrases)

class EditExtensionAction extends Action {

	private final DictionaryView view;

	// Construct the edit action with its label
	EditExtensionAction(DictionaryView view, String name) {
		super(name);
		this.view = view;
	}

	// Called when the action is invoked: show the associated dialog
	public void run() {
		// Only the first selected row is used, so at least one row must be selected; with none,
		// indexing selection[0] throws.
		TableItem[] selection = view.table.getSelection();
		Object rowData = selection[0].getData();
		if (view.type.equals("Word")) {
			EditExtensionDialog dialog = new EditExtensionDialog(rowData, view.data, view.mySearch);
			dialog.open();
			// The edited values are read once open returns, but they are used only when the dialog
			// closed with OK and both are non-null.
			String editedChild = dialog.getEditedChild();
			String editedParent = dialog.getEditedParent();
			if (dialog.getReturnCode() == Window.OK) {
				view.refresh();

				if ((editedChild != null) && (editedParent != null)) {
					if (rowData instanceof ExtensionGroupOnParents) {
						// refresh table selection
						TableItem[] items = view.table.getItems();
						for (int i = 0; i < items.length; i++) {
							// Every row is cast to the clicked row's type, so all rows are assumed
							// to share it. A parents group matches when its child equals the
							// edited child and its parent list contains the edited parent.
							ExtensionGroupOnParents e = (ExtensionGroupOnParents) items[i].getData();
							if ((e.getChild().equals(editedChild)) && (e.getParents().contains(editedParent))) {
								view.table.setSelection(i);
								return;
							}
						}
					} else if (rowData instanceof ExtensionGroupOnDirection) {
						// refresh table selection
						TableItem[] items = view.table.getItems();
						for (int i = 0; i < items.length; i++) {
							ExtensionGroupOnDirection e = (ExtensionGroupOnDirection) items[i].getData();
							// A direction group has one parent, so it must equal the edited parent
							// exactly.
							if ((e.getChild().equals(editedChild)) && (e.getParent().equals(editedParent))) {
								view.table.setSelection(i);
								return;
							}
						}
					}
				}
			}
		} else if (view.type.equals("Phrase")) {
			EditPhraseExtensionDialog dialog = new EditPhraseExtensionDialog(rowData, view.data, view.mySearch);
			dialog.open();
			String editedChild = dialog.getEditedChild();
			String editedParent = dialog.getEditedParent();
			if (dialog.getReturnCode() == Window.OK) {
				view.refresh();

				if ((editedChild != null) && (editedParent != null)) {
					if (rowData instanceof PhraseExtensionGroupOnParents) {
						// refresh table selection
						TableItem[] items = view.table.getItems();
						for (int i = 0; i < items.length; i++) {
							PhraseExtensionGroupOnParents e = (PhraseExtensionGroupOnParents) items[i].getData();
							if ((e.getChild().equals(editedChild)) && (e.getParents().contains(editedParent))) {
								view.table.setSelection(i);
								return;
							}
						}
					} else if (rowData instanceof PhraseExtensionGroupOnDirection) {
						// refresh table selection
						TableItem[] items = view.table.getItems();
						for (int i = 0; i < items.length; i++) {
							PhraseExtensionGroupOnDirection e = (PhraseExtensionGroupOnDirection) items[i].getData();
							if ((e.getChild().equals(editedChild)) && (e.getParent().equals(editedParent))) {
								view.table.setSelection(i);
								return;
							}
						}
					}
				}
			}
		}
	}
}
