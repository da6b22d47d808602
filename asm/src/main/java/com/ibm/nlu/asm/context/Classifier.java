/*
 * Exposes the classifier's response, stored under the "classifier" element of the NluContext node,
 * along with its engine and request. getAction prefers the first result's action.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.asm.engines.ClassifierEngine;
import com.ibm.nlu.asm.engines.ClassifierRequest;
import com.ibm.nlu.asm.engines.ClassifierResponse;
import com.ibm.nlu.asm.engines.ClassifierResponseImpl;
import com.ibm.nlu.asm.engines.ClassifierResult;
import com.ibm.nlu.asm.engines.ClassifierStatus;
import com.ibm.nlu.asm.util.NLUUtility;

public class Classifier {

	private NluContext ctx;

	private ClassifierRequest req;

	private ClassifierEngine engine;

	Classifier(NluContext ctx) {
		this.ctx = ctx;
	}

	public ClassifierRequest getRequest() {
		return req;
	}

	public void setRequestImpl(ClassifierRequest req) {
		this.req = req;
	}

	public void setEngine(ClassifierEngine engine) {
        this.engine = engine;
    }

    public ClassifierEngine getEngine() {
        return this.engine;
    }

	public ClassifierResponse getResponse() {
		return new ClassifierResponseImpl(ctx.node.get(true, true,
				"classifier")[0]);
	}

	public String getAction() {
		ClassifierResult[] results = getResponse().getResults();
		if (results.length > 0)
			return results[0].getAction();
		else {
			// With no results, the action falls back to the "id" string of the form focus that
			// NLUUtility finds for the context's ASM.
			return NLUUtility.getFormFocus(ctx.asm).getString("id");
		}
	}

	public ClassifierStatus getStatus() {
		return getResponse().getStatus();
	}

}
