/*
 * On mouse-up, treats the release as a double click when its time is no later than the list's
 * doubleClickExpirationTime. In that case it detaches the list's mouseListener from the control,
 * cancels any edit and hands off to the double-click handler. Otherwise it only detaches that
 * listener, and only when one is set.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Control;

class MouseUpDoubleClickDetector extends MouseAdapter {

  private final Control control;
  private final SentenceList sentenceList;

	MouseUpDoubleClickDetector(SentenceList sentenceList, Control tmpControl) {
    this.sentenceList = sentenceList;
    this.control = tmpControl;
	}

	public void mouseUp(MouseEvent e) {
		if (e.time <= sentenceList.doubleClickExpirationTime) {
			control.removeMouseListener(sentenceList.mouseListener);
			sentenceList.cancelEditing();
			sentenceList.handleDoubleClickEvent();
		} else if (sentenceList.mouseListener != null) {
			control.removeMouseListener(sentenceList.mouseListener);
		}
	}
}
