package com.ibm.nlutools.dictionary;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Text;

/**
 * Stores the last pressed character and hands it to a CellEditRunnable on the display thread.
 */
class CellEditKeyListener extends KeyAdapter {
	char character;
	final Text text;
	final TableCursorSelectionListener parent;
	CellEditKeyListener(final TableCursorSelectionListener parent, final Text text) {
		this.parent = parent;
		this.text = text;
	}
	@Override
	public void keyPressed(KeyEvent e) {
		character = e.character;
		// asyncExec runs the runnable after this event returns, so it gets its own copy that
		// holds the character of this key.
		final CellEditKeyListener pressed = new CellEditKeyListener(parent, text);
		pressed.character = e.character;
		parent.display.asyncExec(new CellEditRunnable(pressed));
	}
}
