package com.ibm.nlutools.util;

import java.util.Vector;

/**
 * A node of a sentence tree: a word (type 1), a tagged word (type 2, one word child) or a class
 * (type 3, any children). TreeUtil builds trees from TBI and XML text out of these nodes.
 * <p>
 * Two trees are equal when their types, texts and children are equal, so a tree read back from
 * the database equals the tree that was stored. Trees order by their TBI text.
 */
public class TreeImpl implements Tree, Comparable {

	private int type;

	private String text;

	private Vector children = new Vector();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Vector getChildren() {
		return children;
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public boolean equals(Object o) {
		if (!(o instanceof Tree))
			return false;
		Tree t = (Tree) o;
		// Any Tree implementation can equal this one. Vector.equals compares the children element
		// by element, so the check recurses through the whole tree.
		return t.getType() == type && (text == null ? t.getText() == null : text.equals(t.getText()))
				&& children.equals(t.getChildren());
	}

	public int hashCode() {
		// Uses the same three fields as equals, so equal trees hash alike. 961 is 31 squared.
		return type + 31 * (text == null ? 0 : text.hashCode()) + 961 * children.hashCode();
	}

	public int compareTo(Object o) {
		// Trees whose printed forms match compare as 0 even when equals is false.
		return toString().compareTo(o.toString());
	}

	/**
	 * A class node gives the TBI text of its children, so a whole tree prints as its sentence in
	 * TBI form; a tagged word gives word_tag and a word its text.
	 */
	public String toString() {
		if (type == LABEL)
			return TreeUtil.getTBI(this).trim();
		// A tagged word needs its word child at index 0.
		if (type == TAG)
			return ((Tree) children.get(0)).getText() + "_" + text;
		return text;
	}
}
