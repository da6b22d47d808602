/*
 * Replaces the values list contents with an error row after a failed load, then re-enables and
 * focuses the property list so another property can be picked.
 */
package com.ibm.nlutools.dialogs;

class ShowLoadErrorRunnable implements Runnable {
	private final LoadValuesThread thread;
	
	ShowLoadErrorRunnable(LoadValuesThread thread) {
		this.thread = thread;
	}
	
	public void run() {
		thread.dialog.propertiesList.setEnabled(true);
		thread.finalList.removeAll();
		thread.finalList.add(Messages
				.getString("NLUPropertiesDialog.Error_loading_values_!_19")); //$NON-NLS-1$
		thread.dialog.propertiesList.setFocus();
	}
}
