/*
 * Runs after values load to re-enable the property list, values list and text field, re-lay out
 * the values group and focus the property list.
 */
package com.ibm.nlutools.dialogs;

class EnableControlsRunnable implements Runnable {
	private final LoadValuesThread thread;
	
	EnableControlsRunnable(LoadValuesThread thread) {
		this.thread = thread;
	}
	
	public void run() {

		thread.dialog.propertiesList.setEnabled(true);
		thread.finalList.setEnabled(true);
		thread.dialog.addText.setEnabled(true);
		thread.dialog.valuesGroup.layout();
		thread.dialog.propertiesList.setFocus();
	}
}
