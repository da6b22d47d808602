/*
 * Handles a double-click on the table tree by recording the row under the pointer as the list's
 * current item, then calling launchSentenceEditor.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class TableDoubleClickAdapter extends MouseAdapter {

	private final SentenceList sentenceList;

	TableDoubleClickAdapter(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void mouseDoubleClick(MouseEvent e) {
		final Point pt = new Point(e.x, e.y);
		// getItem returns null when no row is under the pointer, and currentItem is then set to
		// null.
		sentenceList.currentItem = sentenceList.tabletree.getItem(pt);
		sentenceList.launchSentenceEditor();
	}
}
