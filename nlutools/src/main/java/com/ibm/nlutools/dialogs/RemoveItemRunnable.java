package com.ibm.nlutools.dialogs;

/**
 * Removes the row at the index captured when Remove was pressed, unless another property was
 * chosen since or the list was refilled without the value at that index.
 */
class RemoveItemRunnable implements Runnable {
	private final RemoveValueThread thread;
	
	RemoveItemRunnable(RemoveValueThread removeValueThread) {
		this.thread = removeValueThread;
	}
	public void run() {
		NLUPropertiesDialog dialog = thread.listener.dialog;
		if (thread.property.equals(dialog.selectedPR.getName())
				&& dialog.valuesList.indexOf(thread.value) == thread.selected)
			dialog.valuesList.remove(thread.selected);
	}
}
