/*
 * Wraps an "ave" XML element, reading each "av" child as an AV and appending new children built
 * from attribute and value strings.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.util.XML;

public class AvResponseImpl implements AvResponse {

	public XML node;

	public AvResponseImpl() {
		this.node = new XML("<ave/>");		
	}
	
	public AvResponseImpl(XML node) {
		this.node = node;
	}

	public AV[] getPairs() {
		XML[] av = this.node.get("av");
		AV[] avs = new AV[av.length];
		for (int i = 0; i < avs.length; i++) {
			avs[i] = new AV(av[i]);
		}
		return avs;
	}

	public void setAvPair(String attribute, String value) {
		// Both strings are escaped because they go inside single-quoted XML attributes; a null
		// becomes the text "null" through String.valueOf.
		node.appendChild(new XML("<av attribute='" + escapeXml(attribute) + "' value='" + escapeXml(value) + "'/>"));
	}

	private static String escapeXml(String s) {
		String str = String.valueOf(s);
		StringBuffer buf = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '&': buf.append("&amp;"); break;
			case '<': buf.append("&lt;"); break;
			case '>': buf.append("&gt;"); break;
			case '\'': buf.append("&apos;"); break;
			case '"': buf.append("&quot;"); break;
			default: buf.append(ch);
			}
		}
		return buf.toString();
	}

	/**
	 * Each row must hold at least two entries: index 0 is the attribute and index 1 the value.
	 */
	public void setAvPair(String[][] avs) {
		for(int i = 0; i < avs.length; i++) {
			this.setAvPair(avs[i][0], avs[i][1]);
		}
	}
		
}
