/*
 * Read-only view of a tree node: its kind, one of the three int constants, plus its text and
 * children.
 */
package com.ibm.nlutools.util;

import java.util.Vector;

public interface Tree {
	public static final int WORD = 1; // Unlabeled word
	public static final int TAG = 2; // POS-WORD
	public static final int LABEL = 3; // LABEL TAG+

	public int getType();

	public String getText();

	public Vector getChildren();
}
