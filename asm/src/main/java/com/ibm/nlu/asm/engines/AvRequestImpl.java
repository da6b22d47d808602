/*
 * Supplies AV engine input from the context: the action comes from the classifier's status and
 * first result, and the pairs come from the classer's first result.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.context.NluContext;

public class AvRequestImpl extends AbstractRequestImpl implements AvRequest {

	public AvRequestImpl(NluContext ctx) {
		super(ctx);
	}

	public String getAction() {
		if (ctx.getClassifier().getResponse().getStatus() == ClassifierStatus.ACCEPT) {
			return ctx.getClassifier().getResponse().getResults()[0]
					.getAction();
		} else if (ctx.getClassifier().getResponse().getStatus() == ClassifierStatus.UNKNOWN) {
			return null;
		} else {
			// Any status other than ACCEPT or UNKNOWN is passed on as the action, in its string
			// form.
			return ctx.getClassifier().getResponse().getStatus()
					.toString();
		}
	}

	public String[][] getClassWordsPairs() {
		return ctx.getClasser().getClassWordsPairs();
	}

}
