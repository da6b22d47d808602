/*
 * Looks up text in an XML document by a slash-separated path and, when nothing is found, asks the
 * Configuration for a default. Each segment names a child element and may add "[count=N]" to pick
 * the N-th same-named child counting from 0, and "#attr" to step to that element's attribute. For
 * example, "a/b[count=1]#id" gives the id of the second b under the first a. The walk starts at
 * the document node, and a step that matches nothing ends it with null.
 */
package com.ibm.nlutools.xml;

import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//////////////////////////////////////////////////////////////////////
// DOM
// 
// this provides a wrapper interface for the usual DOM, and is 
// meant to be referenced by decoders intended to be configured 
// with it. It provides a Simple API for accessing information
// in a document based upon a simple sort of path scheme.
//////////////////////////////////////////////////////////////////////
public class DOM {

	private List items;
	private Document doc;
	private Configuration conf = new Configuration();

	/**
	 * Gets a new Configuration of its own to fall back on.
	 */
	public DOM(Document dom) {
		doc = dom;
	}

	public DOM(Document dom, Configuration conf) {
		this.conf = conf;
		doc = dom;
	}

	public String get(String path) {
		String result = null;
		result = getFromDoc(path);

		// A null conf, which the second constructor allows, skips the fallback.
		if (result == null && conf != null) {
			result = conf.getDefaultValue(path);
		}

		return result;
	}

	private String getFromDoc(String path) {
		StringTokenizer st = new StringTokenizer(path, "/");
		Node temp;
		Node current = doc;
		while (current != null && st.hasMoreTokens()) {
			String token = st.nextToken();

			String name = parseToken(token);
			int count = parseCount(token);
			if (count == -1)
				count = 0;

			String attr = parseAttribute(token);

			NodeList children = current.getChildNodes();
			int idx = -1;
			temp = null;
			for (int i = 0; i < children.getLength(); i++) {
				// && skips ++idx unless the name matches, so count picks among same-named children
				// only.
				if (children.item(i).getNodeName().equals(name) && ++idx == count) {
					temp = children.item(i);
					current = temp;
					break;
				}
				current = null;
			}
			// temp stays null when no child matches, which ends the loop and makes the lookup
			// return null.
			current = temp;

			if (attr != null && current != null) {
				Node result = current.getAttributes().getNamedItem(attr);
				current = result;
			}
		}

		// An attribute gives its value; an element gives the text of all its descendants.
		if (current == null) {
			return null;
		} else if (current.getNodeType() == Node.ATTRIBUTE_NODE) {
			return current.getNodeValue();
		} else
			return current.getTextContent();
	}

	private String parseToken(String token) {
		int index = -1;

		if ((index = token.indexOf("[")) != -1) {
			return token.substring(0, index);
		} else if ((index = token.indexOf("#")) != -1) {
			return token.substring(0, index);
		} else
			return token;
	}

	private String parseAttribute(String token) {
		if (token.indexOf("#") == -1)
			return null;
		else
			return token.substring(token.indexOf("#") + 1);
	}

	private int parseCount(String token) {
		// node[count=N]
		int start = -1;
		int stop = -1;

		// A bracket without "count=", such as "[2]", gives -1 and so the first match, while a
		// non-numeric count such as "[count=x]" makes parseInt throw NumberFormatException.
		if ((start = token.indexOf('[')) != -1 && (stop = token.indexOf(']')) != -1 && start < stop) {
			String temp = token.substring(start + 1, stop);
			int equalsign = temp.indexOf('=');
			if (equalsign == -1)
				return -1;
			if (!temp.substring(0, equalsign).trim().toLowerCase().equals("count"))
				return -1;
			else {
				return Integer.parseInt(temp.substring(equalsign + 1).trim());
			}
		} else
			return -1;
	}
}
