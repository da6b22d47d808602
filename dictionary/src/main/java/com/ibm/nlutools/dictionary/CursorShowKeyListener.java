package com.ibm.nlutools.dictionary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

// To make the Table usable by keyboard
// When a key is released (other than Ctrl/Shift combinations), the TableCursor is
// placed on the selected item (or the top item) and made visible again.
class CursorShowKeyListener extends KeyAdapter {

	private final Table table;
	private final TableCursor cursor;

	CursorShowKeyListener(Table t, TableCursor c) {
		super();
		table = t;
		cursor = c;
	}

	public void keyReleased(KeyEvent e) {
		// Releasing Ctrl or Shift while the other modifier is held is ignored, so modifier chords
		// never move the cursor.
		if ((e.keyCode == SWT.CTRL) && ((e.stateMask & SWT.SHIFT) != 0))
			return;
		if ((e.keyCode == SWT.SHIFT) && ((e.stateMask & SWT.CTRL) != 0))
			return;
		// Any key released with Ctrl or Shift held is ignored, leaving multi-selection gestures to
		// the table.
		if ((e.keyCode != SWT.CTRL) && ((e.stateMask & SWT.CTRL) != 0))
			return;
		if ((e.keyCode != SWT.SHIFT) && ((e.stateMask & SWT.SHIFT) != 0))
			return;
		// nothing to put the cursor on in an empty table
		if (table.getItemCount() == 0)
			return;
		TableItem[] selection = table.getSelection();
		TableItem topItem = null;
		if (selection.length == 0) {
			// With no selection the cursor goes to the first visible row, so it never jumps away
			// from the scrolled view.
			topItem = table.getItem(table.getTopIndex());
		} else {
			topItem = selection[0];
		}
		// Scrolls first, so the row is on screen when the cursor is placed on it.
		table.showItem(topItem);
		// The cursor always lands on column 0 of the chosen row.
		cursor.setSelection(topItem, 0);
		cursor.setVisible(true);
		// Focus moves to the cursor, so the next keys go to it rather than to the table.
		cursor.setFocus();
	}
}
