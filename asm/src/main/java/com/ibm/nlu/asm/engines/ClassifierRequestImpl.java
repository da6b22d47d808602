/*
 * Builds classifier input from the shared NLU context: the ASM context string as feedback, and an
 * utterance taken from the classer or the recognizer.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.util.NLUUtility;

public class ClassifierRequestImpl extends AbstractRequestImpl implements ClassifierRequest {
	/**
	 * Constructor
	 */
	public ClassifierRequestImpl(NluContext nluCtx) {
		super(nluCtx);
	}

	public String getFeedback() {
		return NLUUtility.getContext(ctx.getAsm());
	}
	
	public String getClassedUtterance() {
		// This applies only when the app parameter classify is true, ignoring case. Without
		// classer results, the first recognized utterance is used.
		if (ctx.getAsm().node.get("app/data/parameter[name=classify]/value", "").equalsIgnoreCase("true")) {
			if (ctx.getClasser().getResponse().getResults().length > 0) {
				return ctx.getClasser().getResponse().getResults()[0].getClassedUtterance(true);
			}	
			return ctx.getReco().getUtterances()[0];
		} else return ctx.getReco().getUtterances()[0];
	}	
}
