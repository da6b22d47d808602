package com.ibm.nlutools.dialogs;

/**
 * Removes the row at the index captured when Remove was pressed.
 */
class RemoveItemRunnable implements Runnable {
	private final RemoveValueThread thread;
	
	RemoveItemRunnable(RemoveValueThread removeValueThread) {
		this.thread = removeValueThread;
	}
	public void run() {
		thread.listener.dialog.valuesList.remove(thread.selected);
	}
}
