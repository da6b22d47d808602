package com.ibm.nlutools.dictionary;

import org.eclipse.swt.SWT;

/**
 * Acts on the listener's character at run time, then disposes the Text once the edit ends.
 */
class CellEditRunnable implements Runnable {
	private final CellEditKeyListener listener;
	CellEditRunnable(final CellEditKeyListener listener) {
		this.listener = listener;
	}
	public void run() {
		// commit the edit when the return key was pressed
		if(listener.character == SWT.CR) {
			// update the text in the cell
			listener.parent.cursor.getRow().setText(listener.parent.cursor.getColumn(), listener.text.getText());
			listener.text.dispose();
		}	
		// Escape discards the edit without writing the cell, and any other key leaves the editor
		// open.
		if (listener.character == SWT.ESC) {
			listener.text.dispose();	
		}
	}
}
