package com.ibm.nlutools.dictionary;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TableCursor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Links the TableCursor to the table. Moving the cursor selects its row, and Enter opens an inline
 * Text editor on the current cell.
 */
class TableCursorSelectionListener extends SelectionAdapter {
	private final Table table;
	final TableCursor cursor;
	final Display display;
	private final ControlEditor editor;
	TableCursorSelectionListener(final Table table, final TableCursor cursor, final Display display, final ControlEditor editor) {
		this.table = table;
		this.cursor = cursor;
		this.display = display;
		this.editor = editor;
	}
	@Override
	public void widgetSelected(SelectionEvent e) {
		// keep the table selection on the row under the cursor
		table.setSelection(new TableItem[] {cursor.getRow()});
	}
	public void widgetDefaultSelected(SelectionEvent e) {
		// When the user hits "ENTER" in the TableCursor, pop up a text entry
		// "widget" so that they can change the text of the cell.
		final Text text = new Text(cursor, SWT.NONE);
		// The editor starts with the cell's current text. Its key listener later writes the text
		// back or discards it.
		TableItem row = cursor.getRow();
		int column = cursor.getColumn();
		text.setText(row.getText(column));
		
		text.addKeyListener(new CellEditKeyListener(this, text));

		// put the text box above the cursor
		editor.setEditor(text);
		text.setFocus();
	}
}
