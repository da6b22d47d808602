/*
 * Keeps child nodes in the order they were added and links each one back to this node. A child's
 * parent link is cleared only when a removal actually finds that child.
 */
package com.ibm.nlutools.filternavigator;

import java.util.ArrayList;

/**
 * A tree node with children, kept in the order they were added.
 */
public class TreeParent extends TreeObject {
	private ArrayList children = new ArrayList();

	public TreeParent() {
		this(null);
	}

	public TreeParent(String name) {
		super(name);
	}

	public void addChild(TreeObject child) {
		children.add(child);
		child.setParent(this);
	}

	public void removeChild(TreeObject child) {
		if (children.remove(child))
			child.setParent(null);
	}

	public void removeChildren() {
		// The loop walks a copied array, so removing children does not disturb the list being
		// iterated.
		TreeObject[] all = getChildren();
		for (int i = 0; i < all.length; i++)
			removeChild(all[i]);
	}

	public TreeObject[] getChildren() {
		return (TreeObject[]) children.toArray(new TreeObject[children.size()]);
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}
}
