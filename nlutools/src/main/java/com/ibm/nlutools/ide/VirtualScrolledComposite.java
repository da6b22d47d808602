/*
 * Sizes the external vertical scroll bar of VirtualTableTree: whatever hints layout passes, the
 * preferred size is the bar's own width by the tree composite's current height.
 */
package com.ibm.nlutools.ide;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

class VirtualScrolledComposite extends ScrolledComposite {
	private final VirtualTableTree tree;

	VirtualScrolledComposite(VirtualTableTree tree, Composite c, int v_scroll) {
		super(c, v_scroll);
		this.tree = tree;
	}

	public Point computeSize(int wHint, int hHint, boolean flushCache) {
		return new Point(getVerticalBar().getSize().x, this.tree.c.getSize().y);
	}
}
