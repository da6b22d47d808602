/*
 * Reads a recognition result's utterance fields by path from a <result> XML element.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class RecoResultImpl implements RecoResult {

	public XML node = null;

	public RecoResultImpl() {
		node = new XML("<result/>");
	}

	public RecoResultImpl(XML resultXml) {
		node = resultXml;
	}

	public String getUtterance() {
		return node.get("utterance/text", "");
	}

	public String getConfidence() {
		// A missing confidence reads as "0.5", while a missing text reads as empty.
		return node.get("utterance/confidence", "0.5");
	}
}
