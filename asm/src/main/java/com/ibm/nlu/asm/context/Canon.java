/*
 * Wraps a canon XML node and reads its "utterance" child, passing "" as the default.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.util.XML;

public class Canon {
	public XML node;

	public Canon(XML node) {
		this.node = node;
	}

	private static final String m_sMicrophoneTranslationUtteranceTagName = "utterance";

	public String getUtterance() {
		return this.node.get(m_sMicrophoneTranslationUtteranceTagName, "");
	}

	public static void main(String[] args) {
	}

}
