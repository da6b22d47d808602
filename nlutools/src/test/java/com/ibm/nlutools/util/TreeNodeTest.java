package com.ibm.nlutools.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Bracketed parse trees read back by TreeNode (each label closes with its own name), word edits on
 * TreeUtil trees, and the star patterns of StringUtil.wildCardMatch.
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
	public void untaggedWordUnderALabelGivesItsLabelExtension() {
		assertEquals(3, new TreeNode("[S a b_U S]").getExtensions().size());
	}

	/** Only whole words change, not a word or tag that ends the same way. */
	@Test
	public void editWordAndPhraseMatchWholeWords() {
		Tree tree = TreeUtil.parseTBI("foo x_oo oo [OO oo OO]");
		assertEquals("foo x_oo ee [OO ee OO]", TreeUtil.getTBI(TreeUtil.editWord(tree, "oo", "ee")).trim());
		assertEquals("afoo bar x", TreeUtil.getTBI(TreeUtil.editPhrase(TreeUtil.parseTBI("afoo bar foo bar"), "foo bar", "x")).trim());
	}

	@Test
	public void literalAfterAStarMustMatchAtTheEndOfTheText() {
		assertFalse(StringUtil.wildCardMatch("ab", "ab*c"));
		assertTrue(StringUtil.wildCardMatch("ab", "ab*"));
		assertTrue(StringUtil.wildCardMatch("abc", "ab*c"));
	}
}
