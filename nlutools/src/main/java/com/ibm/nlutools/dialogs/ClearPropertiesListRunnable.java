/*
 * Empties the loader dialog's property list, dropping its loading row, and re-enables the list.
 */
package com.ibm.nlutools.dialogs;

class ClearPropertiesListRunnable implements Runnable {
	private final LoadPropertiesThread loader;
	ClearPropertiesListRunnable(LoadPropertiesThread loader){
		this.loader = loader;
	}

	public void run() {
		loader.dialog.propertiesList.removeAll();
		loader.dialog.propertiesList.setEnabled(true);
	}
}
