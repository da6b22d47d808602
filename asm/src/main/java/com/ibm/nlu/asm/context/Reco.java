/*
 * Reads recognition results from the "reco" element of the NluContext node and derives a
 * confidence from the first result. That result's confidence string is parsed with
 * Util.stringToDouble, and a null or empty result list gives 0.0.
 */
package com.ibm.nlu.asm.context;

import com.ibm.nlu.asm.engines.RecoResponse;
import com.ibm.nlu.asm.engines.RecoResponseImpl;
import com.ibm.nlu.asm.engines.RecoResult;
import com.ibm.nlu.util.Util;

public class Reco {
	/**
	 * The default high-confidence threshold. A response with no results has confidence 0, so it
	 * is never high confidence.
	 */
	public static final double DEFAULT_CONFIDENCE = 0.500;

	private NluContext ctx;

	public Reco(NluContext ctx) {
		this.ctx = ctx;
	}

	public RecoResponse getResponse() {
		return new RecoResponseImpl(ctx.node.get(true, true, "reco")[0]);
	}

	public double getConfidence() {
		RecoResult[] r = getResponse().getResults();
		if (r != null && r.length > 0) {
			return Util.stringToDouble(r[0].getConfidence());
		}
		return 0.0;
	}

	public boolean isHighConfidence(double threshold) {
		// The test is inclusive: with the default threshold, a confidence of exactly 0.5 counts as
		// high.
		return getConfidence() >= threshold;
	}

	public boolean isHighConfidence() {
		return isHighConfidence(DEFAULT_CONFIDENCE);
	}

	public String[] getUtterances() {
		RecoResult[] res = this.getResponse().getResults();
		// Holds one utterance per result, in result order; no results give an empty array.
		String[] s = new String[res.length];
		for (int i = 0; i < s.length; i++)
			s[i] = res[i].getUtterance();
		return s;
	}

}
