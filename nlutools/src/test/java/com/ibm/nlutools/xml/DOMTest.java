/*
 * Checks that DOM.get follows a slash path with a count selector to an element and returns that
 * element's text.
 */
package com.ibm.nlutools.xml;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

/** Path look-ups of DOM. */
public class DOMTest {

	@Test
	public void pathEndingAtAnElementGivesItsText() throws Exception {
		DOM dom = new DOM(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<a><b id=\"1\">one</b><b>two</b></a>".getBytes("UTF-8"))));
		// Both b elements match a/b, and the test expects count=1 to pick the second one, whose
		// text is "two".
		assertEquals("two", dom.get("a/b[count=1]"));
	}
}
