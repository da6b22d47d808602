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

	@Test
	public void labelHoldingALabelOfTheSameName() {
		TreeNode tree = new TreeNode("[S [S a_T S] b_U S]");
		assertEquals("[S [S a_T S] b_U S]", tree.toString());
		assertEquals("a b", tree.getSentence());
	}

	@Test
	public void childHoldingALabelWhoseNameEndsWithItsOwn() {
		TreeNode tree = new TreeNode("[S [NP a_T [XNP b_U XNP] NP] c_V S]");
		assertEquals("[S [NP a_T [XNP b_U XNP] NP] c_V S]", tree.toString());
		assertEquals("a b c", tree.getSentence());
	}

	@Test
	public void childHoldingALabelOfTheSameName() {
		TreeNode tree = new TreeNode("[S [NP [NP a_T NP] b_U NP] [NP c_V NP] S]");
		assertEquals("[S [NP [NP a_T NP] b_U NP] [NP c_V NP] S]", tree.toString());
		assertEquals("a b c", tree.getSentence());
	}

	@Test
	public void literalAfterAStarMustMatchAtTheEndOfTheText() {
		assertFalse(StringUtil.wildCardMatch("ab", "ab*c"));
		assertTrue(StringUtil.wildCardMatch("ab", "ab*"));
		assertTrue(StringUtil.wildCardMatch("abc", "ab*c"));
	}
}
