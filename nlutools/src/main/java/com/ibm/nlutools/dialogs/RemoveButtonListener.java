package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.SearchCriteria;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class RemoveButtonListener implements SelectionListener {
	final NLUPropertiesDialog dialog;
	RemoveButtonListener(NLUPropertiesDialog dialog) {
		this.dialog = dialog;
	}
	
	/**
	 * Removal runs on a worker thread because it first searches the stored sentences for uses of
	 * the value.
	 */
	public void widgetSelected(SelectionEvent e) {

		int selection = dialog.valuesList.getSelectionIndex();
		if (selection == -1) {
			return;
		}
		String propertyName = dialog.selectedPR.getName();
		String value = dialog.valuesList.getItem(selection);
		
		SearchCriteria sc = new SearchCriteria();
		sc.include(propertyName, value);
		
		// The list index is captured now; the thread removes that index later, so the list must
		// not change meanwhile.
		Thread removeValue = new RemoveValueThread(this, sc, value, selection);
		removeValue.start();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
