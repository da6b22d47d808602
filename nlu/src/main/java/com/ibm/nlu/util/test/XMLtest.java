/*
 * JUnit 3 tests for the XML wrapper class. The tests with bodies parse small documents from
 * strings and assert on XPath selection of text nodes, string output, parent lookup, removal by
 * attribute filter and attribute setting. Each test builds its own XML objects, so the tests share
 * no state and can run in any order.
 */
package com.ibm.nlu.util.test;

import com.ibm.nlu.util.XML;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Extending TestCase makes JUnit run every public no-argument method whose name starts with test.
 */
public class XMLtest extends TestCase {

	public XMLtest() {
		super();
	}

	public void testCompareTo() {
	}

	public void testGetTheOnly() {
	}

	public void testCheckForUpdates() {
	}

	public void testXMLString() {
	}

	public void testXMLStringStringString() {
	}

	public void testValidate() {
	}

	public void testProcessOverrides() {
	}

	public void testProcessIncludes() {
	}

	public void testReloadString() {
	}

	public void testReloadStringboolean() {
	}

	public void testReloadStringXML() {
	}

	public void testReplace() {
		
	}

	public void testGetOwnerDocument() {
	}

	public void testXMLNode() {
	}

	public void testXML() {
	}

	public void testGetNode() {
	}

	public void testSetNode() {
	}

	public void testWrapNode() {
	}

	public void testGetString() {
		// Mixed content: the text children are "this is" and "a test", split by the node element,
		// so text() is expected to yield 2.
		XML x = new XML("<x>this is<node/>a test</x>");
		XML text[] = x.get("text()");
		Assert.assertEquals(2, text.length);
		x = new XML("<y><x>this is<node/>a test</x></y>");
		// The descendant axis must reach the same two text nodes, now nested inside x one level
		// below y.
		text = x.get(".//text()");
		Assert.assertEquals("recursive text() get", 2, text.length);
	}

	public void testGetStringArray() {
	}

	public void testGetCollection() {
	}

	public void testGetStringint() {
	}

	public void testGetStringintboolean() {
	}

	public void testGetStringdouble() {
	}

	public void testGetStringString() {
	}

	public void testGetStringStringboolean() {
	}

	public void testGetStringArrayString() {
	}

	public void testGetStringArrayStringString() {
	}

	public void testGetStringArrayXMLArray() {
	}

	public void testGetStringArrayXMLArrayString() {
	}

	public void testGetStringboolean() {
	}

	public void testAppendChildString() {
	}

	public void testAppendChildXMLArray() {
	}

	public void testAppendChildXML() {
	}

	public void testAppendChildXMLboolean() {
	}

	public void testHas() {
	}

	public void testGetbooleanbooleanString() {
	}

	public void testGetNodeName() {
	}

	public void testGetNodeValue() {
	}

	public void testGetParent() {
		XML x = new XML("<x/>");
		// Even the single root element is expected to have a non-null parent.
		Assert.assertNotNull(x.getParent());
	}

	public void testGetParentElement() {
		
	}

	public void testGetRoot() {
	}

	public void testGetPath() {
	}

	public void testGetSimplePath() {
	}

	public void testGetXPath() {
	}

	public void testGetMarkup() {		
	}

	public void testGetStringString1() {
		XML x = new XML("<emma:interpretation><context>:MAINMENU :MAYIHELPYOU</context><utterance>sell SHARES of FUND</utterance></emma:interpretation>");
		// For an element path, getString is expected to return the element's markup with its tags
		// included.
		String text = x.getString("context");
		Assert.assertEquals("<context>:MAINMENU :MAYIHELPYOU</context>", text);
		// Selecting node() under context returns only the child text, without the surrounding
		// tags.
		text = x.getString("context/node()");
		Assert.assertEquals(":MAINMENU :MAYIHELPYOU", text);
	}

	public void testGetValue() {
		XML x = new XML("<x>some words</x>");
		XML text[] = x.get("text()");
		Assert.assertEquals(1, text.length);
		// The selected node must be a text node, and getValue must return its character data
		// unchanged.
		Assert.assertTrue(text[0].isText());
		String s = text[0].getValue();
		Assert.assertEquals("some words", s);
	}

	public void testRemoveChild() {
	}

	public void testRemoveString() {
		 XML x = new XML("<x><entity name=\"test\"/></x>");
		 // The three blocks repeat the removal with a single-quoted, a double-quoted and an
		 // unquoted value in the predicate; each must leave an empty x element, compared through
		 // toString output.
		 x.remove("entity[@name='test']");
		 Assert.assertEquals("Test filter remove", x.toString(), new XML("<x/>").toString());
		 x = new XML("<x><entity name=\"test\"/></x>");
		 x.remove("entity[@name=\"test\"]");
		 Assert.assertEquals("Test filter remove 2", x.toString(), new XML("<x/>").toString());
		 x = new XML("<x><entity name=\"test\"/></x>");
		 x.remove("entity[@name=test]");
		 Assert.assertEquals("Test filter remove 3", x.toString(), new XML("<x/>").toString());
	}

	public void testRemoveXMLArray() {
		
	}

	public void testSetXML() {
	}

	public void testSetStringString() {
	}

	public void testSetStringStringboolean() {
	}

	public void testSetStringXML() {
	}

	public void testSetStringXMLArray() {
	}

	public void testSetString() { 
		String text = "val";
		XML x = new XML("<test/>");
		// Setting @attr on an empty element must add that attribute, checked by comparing the
		// serialized strings.
		x.set("@attr", text);
		XML x2 = new XML("<test attr=\"val\"/>");
		Assert.assertEquals(x.toString(), x2.toString());
		x = new XML("<test/>");
		// @text is handled as an ordinary attribute name rather than as element content, even on
		// an element that already has text, as the third case checks.
		x.set("@text", text);
		x2 = new XML("<test text=\"val\"/>");
		Assert.assertEquals(x.toString(), x2.toString());
		x = new XML("<av name=\"ZIPCODE\">two two two two two</av>");
		x.set("@text", text);
		x2 = new XML("<av name=\"ZIPCODE\" text=\"val\">two two two two two</av>");
		Assert.assertEquals(x.toString(), x2.toString());
	}

	public void testToString() {
	}

	public void testCloneboolean() {
	}

	public void testInsertChild() {
	}

	public void testGetNumChildren() {
	}

	public void testGetChildren() {
	}

	public void testGetChildrenStartingWith() {
		
	}

	public void testGetChildrenByAttributeValue() {
		
	}

	public void testIsValidAttributeValue() {
		
	}

	public void testHasNodeInTree() {
	}

	public void testGetNextSibling() {
	}

	public void testIsRoot() {
	}

	public void testIsText() {
	}

	public void testIsAttribute() {
	}

	public void testMain() {
	}

	public void testGetDeltaGroup() {
	}

	public void testAddDelta() {
	}

	public void testAddDeltaGroup() {
	}

	public void testUndo() {
	}

	public void testRedo() {
	}

	public void testGetSparseTree() {
	}

	public void testIsNodeInTree() {
	}

	public void testIs() {		
	}

	public void testGetSimplePathString() {
	}

	public void testSerialize() {
	}

	public void testGetFilePath() {
	}

	public void testGetChildrenByAttributeStartingWith() {
		
	}

}
