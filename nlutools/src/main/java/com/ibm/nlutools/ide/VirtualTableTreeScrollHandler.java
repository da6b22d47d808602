package com.ibm.nlutools.ide;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class VirtualTableTreeScrollHandler extends SelectionAdapter {
	private final VirtualTableTree tree;

	VirtualTableTreeScrollHandler(VirtualTableTree tree) {
		this.tree = tree;
	}

	public void widgetSelected(SelectionEvent e) {

		tree.sb.setToolTipText(tree.generateScrollToolTip());
			
		// While dragging, only the tooltip is updated; rows are refilled when the drag ends.
		if (e.detail != SWT.DRAG) { // on a drag, don't redraw until the user
									// releases !
			// guard against scrolling past the end of the table
			if (tree.getSelection()
					+ tree.getVisibleRowCount() > tree.getMaximum()) {
				// Pulls the top back so the last visible row is max.
				tree
						.setSelection(tree.getMaximum()
								- tree.getVisibleRowCount() + 1);
			}

			tree.fillRows(tree.getSelection(), tree
					.getVisibleRowCount());

		}
	}
}
