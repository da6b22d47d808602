package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class ClasserResponseImpl implements ClasserResponse {
	public XML node;

	public ClasserResponseImpl() {
		node = new XML("<classer/>");
	}
	
	public ClasserResponseImpl(XML node) {
		this.node = node;
	}
	
	/**
	 * gets classer results
	 * @return get classed results	
	 */	
	public ClasserResult[] getResults() {
		XML[] nodes = node.get("result");
		ClasserResult[] results = new ClasserResult[nodes.length];
		for(int i = 0; i < nodes.length; i++)
			results[i] = new ClasserResultImpl(nodes[i]);
		return results;
	}
	
	/**
	 * sets classer results
	 */		
	public void setResults(ClasserResultImpl[] results) {
		// Existing results are removed first, so calling this again replaces them instead of
		// adding to them.
		removeResults();
		for(int i = 0; i < results.length; i++)
			node.appendChild(results[i].node);
	}
	
	private void removeResults() {
		node.remove(node.get("result"));
	}
	
	/** 
	 * gets classer responses as text
	 * @return classer response as text
	 */
	public String toString() {
		return node.toString();
	}

	/**
	 * sets feedback
	 */	
	public void setFeedback(String feedback) {
		node.set("feedback", feedback);
	}
	
	/**
	 * gets feedback
	 * @return feedback
	 */	
	public String getFeedback() {
		return node.get("feedback", "");
	}	
	
	/**
	 * gets utterance classer
	 * @return utterance classer
	 */	
	public String getClassedUtterance() {
		ClasserResult[] results = getResults();
		if (results.length > 0) {
			// Only the first result counts, unstripped; with no results the value is empty.
			return results[0].getClassedUtterance(false);
		}
		return "";
	}
}
