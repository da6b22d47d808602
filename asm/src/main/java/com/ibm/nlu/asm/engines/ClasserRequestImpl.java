/*
 * Builds a classer request from the dialog's NLU context: feedback tags come from the ASM context,
 * the utterance from the recognizer's results.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.util.NLUUtility;

public class ClasserRequestImpl extends AbstractRequestImpl implements ClasserRequest {

	public ClasserRequestImpl(NluContext ctx) {
		super(ctx);
	}

	public String getFeedback() {
		return NLUUtility.getContext(getNluContext().getAsm());
	}

	/**
	 * The first recognized utterance, or "" when there is none.
	 */
	public String getUtterance() {
		String[] utterances = getNluContext().getReco().getUtterances();
		// With no recognized utterance the request carries "" instead of failing on the empty
		// array.
		return utterances.length > 0 ? utterances[0] : "";
	}
}
