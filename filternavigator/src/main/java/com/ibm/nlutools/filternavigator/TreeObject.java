package com.ibm.nlutools.filternavigator;

/**
 * A named node of the filter navigator tree. The label provider shows it by its name.
 */
public class TreeObject {
	/**
	 * TreeParent.addChild sets the parent and removeChild clears it to null.
	 */
	private String name;
	private TreeParent parent;

	public TreeObject(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public TreeParent getParent() {
		return parent;
	}

	/**
	 * Viewers that fall back to toString show the node's name, which is null for an unnamed node.
	 */
	public String toString() {
		return getName();
	}
}
