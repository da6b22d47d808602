/*
 * Runs on the display thread to replace the values list's rows with the given values in iteration
 * order; one run uses up the iterator.
 */
package com.ibm.nlutools.dialogs;

class FillValuesRunnable implements Runnable {
	private final java.util.Iterator sortedValues;
	private final LoadValuesThread thread;
	
	FillValuesRunnable(LoadValuesThread thread, java.util.Iterator sortedValues) {
		this.thread = thread;
		this.sortedValues = sortedValues;
	}
	public void run() {
		thread.finalList.removeAll();
		while (sortedValues.hasNext()) {
			String val = (String) sortedValues.next();
			thread.finalList.add(val);
		}
	}
}
