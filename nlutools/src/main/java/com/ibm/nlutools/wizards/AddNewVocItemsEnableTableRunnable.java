/*
 * Runnable that enables the dialog's vocabulary table once the load thread has finished adding
 * rows.
 */
package com.ibm.nlutools.wizards;

class AddNewVocItemsEnableTableRunnable implements Runnable
{
    private final AddNewVocItemsLoadThread owner;
    AddNewVocItemsEnableTableRunnable(AddNewVocItemsLoadThread owner)
    {
        this.owner = owner;
    }
	public void run() {
		owner.dialog.vocabItemsTable.setEnabled(true);
	}
	
}
