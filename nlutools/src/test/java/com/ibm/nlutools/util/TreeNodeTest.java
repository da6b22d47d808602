package com.ibm.nlutools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Bracketed parse trees read back by TreeNode (each label closes with its own name), and the star
 * patterns of StringUtil.wildCardMatch.
 */
public class TreeNodeTest {

	/** A label holding a label of the same name, and a child label holding one whose name ends with its own. */
	@Test
	public void nestedLabelsEndAtTheirOwnClosingTag() {
		String[] trees = { "[S [S a_T S] b_U S]", "[S [NP a_T [XNP b_U XNP] NP] c_V S]",
				"[S [NP [NP a_T NP] b_U NP] [NP c_V NP] S]" };
		String[] sentences = { "a b", "a b c", "a b c" };
		for (int i = 0; i < trees.length; i++) {
			TreeNode tree = new TreeNode(trees[i]);
			assertEquals(trees[i], tree.toString());
			assertEquals(sentences[i], tree.getSentence());
		}
	}

	@Test
	public void literalAfterAStarMustMatchAtTheEndOfTheText() {
		assertFalse(StringUtil.wildCardMatch("ab", "ab*c"));
		assertTrue(StringUtil.wildCardMatch("ab", "ab*"));
		assertTrue(StringUtil.wildCardMatch("abc", "ab*c"));
	}
}
