package com.ibm.nlutools.wizards;

/**
 * Fills the table off the UI thread: the loading row is removed, then the tags, labels and classes
 * are added in that order, and the table is enabled again.
 */
class AddNewVocItemsLoadThread extends Thread
{
    final AddNewVocItems dialog;
    AddNewVocItemsLoadThread(AddNewVocItems dialog)
    {
        this.dialog = dialog;
    }
	public void run() {
		dialog.thisDisplay.syncExec(new Runnable() {
			public void run() {
				// Clearing first removes the loading row, so once loading completes close() never
				// files it as a class.
				dialog.vocabItemsTable.removeAll();
			}
		});
		// type is set before each list because addListToTable reads it for every row it adds.
		dialog.type = Messages.getString("AddNewVocItems.tag_3"); //$NON-NLS-1$
		dialog.addListToTable(dialog.tagList);
		dialog.type = Messages.getString("AddNewVocItems.label_4"); //$NON-NLS-1$
		dialog.addListToTable(dialog.labelList);
		dialog.type = Messages.getString("AddNewVocItems.class"); //$NON-NLS-1$
		dialog.addListToTable(dialog.classList);
		dialog.thisDisplay.syncExec(new AddNewVocItemsEnableTableRunnable(this));
	}
}
