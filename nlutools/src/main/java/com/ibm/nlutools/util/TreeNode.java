/*
 * Parses bracketed tree text into nodes and turns them back into text, words or parent-child
 * records. Each node is one of three kinds: a label "[L child ... L]" holding its name and
 * children, a tag "word_POS" holding the POS with a single word child, or a bare word. The String
 * constructor runs parseTBI, which uses parseNextNode to classify the whole string and getNextNode
 * to cut a label body into child strings, each parsed by a new TreeNode. getSentence, toString and
 * getExtensions then walk the children recursively.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TreeNode {
	public static final String WORD = "w";
	public static final String TAG = "t";
	public static final String LABEL = "l";

	private String type;
	private String value;

	/**
	 * Children in text order: empty for a word, one word for a tag.
	 */
	private List nodes = new ArrayList();

	/**
	 * Leaves type unset, so setType must be called before getSentence, toString or getExtensions,
	 * which all call type.equals.
	 */
	public TreeNode() {
	}

	public TreeNode(String TBI) {
		parseTBI(TBI);
	}

	public void setType(String t) {
		type = t;
	}

	public String getType() {
		return type;
	}

	public void setValue(String v) {
		value = v;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Joins the words under this node with single spaces, so "[S a_DT [NP b_NN NP] S]" gives "a
	 * b"; a type matching none of the three constants gives null.
	 */
	public String getSentence() {
		if (type.equals(LABEL)) {
			StringBuffer result = new StringBuffer();
			for (int i = 0; i < nodes.size(); i++) {
				result.append(((TreeNode) nodes.get(i)).getSentence());
				if (i < nodes.size() - 1)
					result.append(" ");
			}
			return result.toString();
		}

		if (type.equals(TAG)) {
			return ((TreeNode) nodes.get(0)).getSentence();
		}

		if (type.equals(WORD)) {
			return value;
		}

		return null;
	}

	/**
	 * Rebuilds the bracketed text, printing a tag as word_POS, the reverse of how parseTBI splits
	 * it.
	 */
	public String toString() {
		String result = null;

		if (type.equals(LABEL)) {
			result = "[" + value + " ";
			for (int i = 0; i < nodes.size(); i++) {
				result += ((TreeNode) nodes.get(i)).toString();

				if (i < nodes.size() - 1)
					result += " ";
			}

			result += " " + value + "]";
		} else if (type.equals(TAG)) {
			result = getNode(0).getValue() + "_" + value;
		} else if (type.equals(WORD)) {
			result = value;
		}

		return result;
	}

	public void addNode(TreeNode n) {
		nodes.add(n);
	}

	public TreeNode getNode(int i) {
		return (TreeNode) nodes.get(i);
	}

	public Collection getExtensions() {
		return getExtensions(1);
	}

	/**
	 * Lists one record per parent-child link, each child's records before the link to that child,
	 * numbered in that order from depth. For "[S a_DT [NP b_NN NP] S]" starting at 1: DT-a 1, S-DT
	 * 2, NN-b 3, NP-NN 4, S-NP 5.
	 */
	private List getExtensions(int depth) {
		if (type.equals(TAG)) {
			List result = new ArrayList();
			result.add(new Extension(value, getNode(0).getValue(), TAG, WORD, depth, "x"));
			return result;
		} else {
			List result = new ArrayList();

			for (int i = 0; i < nodes.size(); i++) {

				List subResult = ((TreeNode) nodes.get(i)).getExtensions(depth);
				// Each child's subtree gets the next number after the last extension of the
				// previous child. A WORD child returns none and leaves the number as it is.
				if (!subResult.isEmpty())
					depth = ((Extension) subResult.get(subResult.size() - 1)).getBULM() + 1;
				Extension subTree = new Extension(value, getNode(i).getValue(), LABEL, ((TreeNode) nodes.get(i)).getType(), depth, "x");

				result.addAll(subResult);
				result.add(subTree);

				// Moves past the number subTree took, so the next child starts after it.
				depth++;
			}

			return result;
		}
	}

	private void parseTBI(String TBI) {
		StringBuffer type = new StringBuffer();
		StringBuffer value = new StringBuffer();

		String node = parseNextNode(TBI, type, value);

		// A label keeps its name as value, and its body is split into child strings that are each
		// parsed recursively.
		if (type.toString().equals("LABEL")) {
			setValue(node);
			setType(LABEL);

			String remains = value.toString();
			while ((node = getNextNode(remains)) != null) {
				addNode(new TreeNode(node));

				// A child that fills the rest of the body is the last one, and cutting past it
				// would overrun the string.
				if (node.length() >= remains.length())
					return;

				// The +1 skips the single space between siblings.
				remains = remains.substring(node.length() + 1);
			}
		} else if (type.toString().equals("TAG_WORD")) {
			// Splits at the first underscore, so "t_u" gives word "t" and POS "u".
			String word = node.substring(0, node.indexOf("_"));
			String POS = node.substring(node.indexOf("_") + 1);

			TreeNode w = new TreeNode();
			w.setValue(word);
			w.setType(WORD);

			setValue(POS);
			setType(TAG);
			addNode(w);
		} else if (type.toString().equals("WORD")) {
			setValue(TBI);
			setType(WORD);
		}
	}

	private String parseNextNode(String TBI, StringBuffer type, StringBuffer value) {
		String node = null;
		// An empty string throws here, because charAt(0) has no character to read.
		if (TBI.charAt(0) == '[') {
			type.append("LABEL");
			node = TBI.substring("[".length(), TBI.indexOf(" "));
			// The body ends at the last " label]", the one closing this label, so a nested label
			// with the same name stays in the body.
			value.append(TBI.substring(TBI.indexOf(" ") + 1, TBI.lastIndexOf(" " + node + "]")));
		} else if (TBI.indexOf("_") != -1 && TBI.indexOf("_") < TBI.length()) {
			type.append("TAG_WORD");
			node = TBI;
		} else {
			type.append("WORD");
			node = TBI;
		}
		return node;
	}

	private String getNextNode(String TBI) {
		String result = null;
		String prefix = null;

		if (TBI.charAt(0) == '[') {
			prefix = TBI.substring("[".length(), TBI.indexOf(" "));
			// A nested bracket runs up to the " prefix]" that closes it: each "[prefix " opened
			// inside it before that point moves the end on to the next " prefix]".
			int end = TBI.indexOf(" " + prefix + "]");
			int open = TBI.indexOf("[" + prefix + " ", 1);
			while (open != -1 && open < end) {
				end = TBI.indexOf(" " + prefix + "]", end + 1);
				open = TBI.indexOf("[" + prefix + " ", open + 1);
			}
			// For "[NP [NP x_N NP] y_N NP] z_D" the inner "[NP " lies before the first " NP]", so
			// end moves to the outer close and the result is everything before " z_D".
			result = TBI.substring(0, end + (" " + prefix + "]").length());
		} else if (TBI.indexOf(" ") != -1) {
			result = TBI.substring(0, TBI.indexOf(" "));
		} else {
			result = TBI;
		}

		return result;
	}

	/**
	 * Record of one link: the parent and child values, their kinds, and the number getExtensions
	 * gives it.
	 */
	public class Extension {
		private String parent;
		private String child;
		private String parentType;
		private String childType;
		private int BULM;
		private String direction;

		public Extension(String parent, String child, String parentType, String childType, int BULM, String direction) {
			this.parent = parent;
			this.child = child;
			this.parentType = parentType;
			this.childType = childType;
			this.BULM = BULM;
		}

		public String getChild() {
			return child;
		}

		public String getParent() {
			return parent;
		}

		public String getChildType() {
			return childType;
		}

		public String getParentType() {
			return parentType;
		}

		public int getBULM() {
			return BULM;
		}

		public String getDirection() {
			return "x";
		}
	}
}
