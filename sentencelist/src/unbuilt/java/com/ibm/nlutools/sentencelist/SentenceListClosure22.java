/*
 * Collapses the sentence table tree down three levels, setting each root row, each child and each
 * grandchild to collapsed, then lowers the list's level by one unless it is already 0, undoing the
 * raise made by the expand-all action.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

class SentenceListClosure22 extends Action {

	private final SentenceList list;

	SentenceListClosure22(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		TableTreeItem[] parents = list.tabletree.getItems();
		for (int i = 0; i < parents.length; i++) {
			if (parents[i].getExpanded())
				parents[i].setExpanded(false);
			TableTreeItem[] children = parents[i].getItems();
			for (int j = 0; j < children.length; j++) {
				children[j].setExpanded(false);
				if (children[j].getItemCount() > 0) {
					TableTreeItem[] grandchildren = children[j].getItems();
					for (int k = 0; k < grandchildren.length; k++)
						grandchildren[k].setExpanded(false);
				}
			}
		}
		if (list.level != 0)
			list.level--;
	} // end collapseAll action
}
