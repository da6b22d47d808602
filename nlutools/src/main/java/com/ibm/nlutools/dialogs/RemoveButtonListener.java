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
		
		// The property, value and list index are captured now; the thread removes the value from
		// that property and the row only while the list still shows it at that index.
		Thread removeValue = new RemoveValueThread(this, sc, propertyName, value, selection);
		removeValue.start();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
	}

}
