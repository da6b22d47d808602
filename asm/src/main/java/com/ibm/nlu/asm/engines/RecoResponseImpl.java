/*
 * Presents a <reco> XML element as a recognition response. Each "result" child is wrapped in a
 * RecoResultImpl that holds the same node, not a copy.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class RecoResponseImpl implements RecoResponse {
	public XML node = null;

	public RecoResponseImpl() {
		node = new XML("<reco/>");
	}

	public RecoResponseImpl(XML recoXml) {
		node = recoXml;
	}

	public RecoResult[] getResults() {
		XML[] resultXmls = node.get("result");
		RecoResultImpl[] results = new RecoResultImpl[resultXmls.length];
		for (int i = 0; i < resultXmls.length; i++) {
			results[i] = new RecoResultImpl(resultXmls[i]);
		}
		return results;
	}

	public void setResults(RecoResultImpl[] results) {
		//Remove all current results
		node.remove(node.get("result"));
		for (int i = 0; i < results.length; i++) {
			node.appendChild(results[i].node);
		}
	}

}
