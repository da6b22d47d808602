package com.ibm.nlutools.dictionary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class CursorHideKeyListener extends KeyAdapter {
	private final TableCursor cursor;

	CursorHideKeyListener(final TableCursor cursor) {
		this.cursor = cursor;
	}
	/**
	 * The key code catches Shift or Ctrl pressed alone, and the state mask catches any key pressed
	 * while one of them is held.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		
		//Hide the TableCursor when the user hits the "CTRL" or "SHIFT" key. If the user
		// holds down the "CTRL" or "SHIFT" keys, they might be trying to navigate the table.
		
		if(e.keyCode == SWT.SHIFT
				|| e.keyCode == SWT.CONTROL  
				|| (e.stateMask & SWT.SHIFT) != 0
				|| (e.stateMask & SWT.CONTROL) != 0) {
			cursor.setVisible(false);
		}
	}
}
