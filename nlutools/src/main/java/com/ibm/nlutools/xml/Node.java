package com.ibm.nlutools.xml;

import com.ibm.nlutools.util.AttributeValues;

/**
 * An XML element as Export.formatXML writes it: a name, its attributes and its child elements.
 */
public interface Node {

	/**
	 * DOM.java imports org.w3c.dom.Node, which hides this type inside that file.
	 */
	public String getName();

	public AttributeValues getAttributes();

	public Node[] getNodes();
}
