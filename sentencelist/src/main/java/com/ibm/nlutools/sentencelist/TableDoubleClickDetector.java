package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

/**
 * This class functions to trigger for the doubleClick event on the table.
 * It allows the combination of inlineEditing and doubleClick Editing.
 */
 // Supporting class
class TableDoubleClickDetector extends MouseAdapter {
	/**
	 * A mouseDown whose event time is at or before the list's doubleClickExpirationTime counts as
	 * the second click of a double-click. Both branches detach the list's pending mouseListener
	 * from the control.
	 */
	private final SentenceList sentenceList;
	private final Control control;

	/**
	 * The control is the one this listener and sentenceList.mouseListener are attached to.
	 */
	TableDoubleClickDetector(SentenceList sl, Control control) {
		sentenceList = sl;
		this.control = control;
	}

	/**
	 * @see MouseListener#mouseDown(MouseEvent)
	 */
	public void mouseDown(MouseEvent e) {
		// See if the mouse was double-clicked
		if (e.time <= sentenceList.doubleClickExpirationTime) { // See if it was because of a double-click
			// Cancel
			control.removeMouseListener(sentenceList.mouseListener);

			/* End the Editor in case is active...make sure my listeners 
			 * are still alive*/
			sentenceList.cancelEditing();
			// The editor is cancelled first, so double-click handling never runs with an inline
			// edit still open.
			sentenceList.handleDoubleClickEvent();
		} else {
			// Outside the double-click window the pending listener may already be gone, hence the
			// null check.
			if (sentenceList.mouseListener != null) {
				control.removeMouseListener(sentenceList.mouseListener);
			}
		}
	}
}
