package com.ibm.nlutools.wizards;

/**
 * Runs on the display thread once loading is done, and re-enables the table that was disabled
 * while it showed the loading row.
 */
class AddNewVocItemsClosure7 implements Runnable
{
    private final AddNewVocItemsClosure5 owner;
    AddNewVocItemsClosure7(AddNewVocItemsClosure5 owner)
    {
        this.owner = owner;
    }
	public void run() {
		owner.dialog.vocabItemsTable.setEnabled(true);
	}
	
}
