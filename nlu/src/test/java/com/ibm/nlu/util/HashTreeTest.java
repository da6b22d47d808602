/*
 * Checks that myput with an indexed final path segment stores the item, so that myget on the same
 * path returns that same object.
 */
package com.ibm.nlu.util;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HashTreeTest {

	@Test
	public void myputOnAnIndexedLastSegmentSetsTheListElement() {
		HashTree root = new HashTree();
		HashTree item = new HashTree("name", "x");
		root.myput("a.b[1]", item);
		assertSame(item, root.myget("a.b[1]"));
	}
}
