/*
 * Lets the arrow and page keys scroll the virtual table; other keys are left to the table, arrows
 * scroll by one only at the first or last visible row, and page keys move the shared bar by its
 * page increment, each then refilling rows from the bar's new selection.
 */
package com.ibm.nlutools.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class VirtualTableTreeKeyHandler extends KeyAdapter {
	private final VirtualTableTree tree;

	VirtualTableTreeKeyHandler(VirtualTableTree tree) {
		this.tree = tree;
	}

	public void keyPressed(KeyEvent e) {
		boolean handle = false;

		switch (e.keyCode) {
		case SWT.PAGE_DOWN:
		case SWT.PAGE_UP:
		case SWT.ARROW_UP:
		case SWT.ARROW_DOWN:
			handle = true;
		}
		if (handle) {

			switch (e.keyCode) {

			case SWT.ARROW_UP: {
				// Scrolls only if row 0 was already selected before this press; otherwise the
				// table moves its own selection.
				if ((this.tree.currentlySelectedRow == this.tree.getTable()
						.getSelectionIndex())  
						&& this.tree.getTable().getSelectionIndex() == 0) {
					tree.setSelection(tree.current_pos-1);
					tree.fillRows(tree.getSelection(), tree.getVisibleRowCount());
				}
				break;
			}

			case SWT.ARROW_DOWN: {
				if ((this.tree.currentlySelectedRow == this.tree.getTable()
						.getSelectionIndex())  
						 && this.tree.getTable().getSelectionIndex() == this.tree
						.getVisibleRowCount() - 1) {
					tree.setSelection(tree.current_pos+1);
					tree.fillRows(tree.getSelection(), tree.getVisibleRowCount());
				}
				break;
			}

			case SWT.PAGE_DOWN: {
				// setSelection ignores targets outside the range, so near either end a page press
				// leaves the bar and rows unchanged.
				tree.setSelection(tree.sb.getVerticalBar().getSelection()
						+ tree.sb.getVerticalBar().getPageIncrement());
				tree.fillRows(tree.getSelection(), tree.getVisibleRowCount());
				break;
			}

			case SWT.PAGE_UP: {
				tree.setSelection(tree.sb.getVerticalBar().getSelection()
						- tree.sb.getVerticalBar().getPageIncrement());
				tree.fillRows(tree.getSelection(), tree.getVisibleRowCount());
				break;
			}

			default: {
			}
			}
		}
	}
}
