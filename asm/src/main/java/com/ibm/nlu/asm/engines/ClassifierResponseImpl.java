/*
 * Wraps a classifier XML element whose result children, status and optional summary form the
 * answer that ClassifierEngineImpl fills through setStatus and setResults.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class ClassifierResponseImpl implements ClassifierResponse {
	public XML node;

	public ClassifierResponseImpl() {
		this.node = new XML("<classifier/>");
	}
	
	public ClassifierResponseImpl(XML node) {
		this.node = node;
	}
	
	/**
	 * gets classifier results
	 * @return results
	 */	
	public ClassifierResult[] getResults() {
		XML[] nodes = node.get("result");
		ClassifierResultImpl[] results = new ClassifierResultImpl[nodes.length];
		for(int i = 0; i < results.length; i++)
			results[i] = new ClassifierResultImpl(nodes[i]);
		
		return results;
	}
	
	/**
	 * sets classifier results
	 */	
	public void setResults(ClassifierResultImpl[] results) {
		// Earlier results are removed first, so a second call leaves only the new set.
		removeResults();
		for(int i = 0; i < results.length; i++)
			node.appendChild(results[i].node);
		
		// The optional field summarizes results as action:score joined by +, e.g.
		// BILLING:80.0+PAYMENT:100.0.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < results.length; i++) {
			buf.append((i > 0 ? "+" : "") + results[i].getAction() + ":" + results[i].getScore());
		}
		node.set("optional", buf.toString());
	}
	
	private void removeResults() {
		node.remove(node.get("result"));		
	}

	/**
	 * gets action of the first result
	 */	
	public String getAction() {
		// With no results, the action is the UNKNOWN status name.
		return getResults().length > 0 ? getResults()[0].getAction() : ClassifierStatus.UNKNOWN.toString();
	}

	/**
	 * gets classifier status
	 * @return status
	 */	
	public ClassifierStatus getStatus() {
		ClassifierStatus status = ClassifierStatus.getStatus(node.get("status", ""));	
		// A status text that maps to no ClassifierStatus reads as NOMATCH.
		return status == null ? ClassifierStatus.NOMATCH : status;
	}
	
	/**
	 * sets status
	 */	
	public void setStatus(ClassifierStatus status) {
		setStatus(status == null ? ClassifierStatus.UNKNOWN.toString(): status.toString());
	}
	
	/**
	 * sets status
	 */	
	public void setStatus(String status) {
		// Status is stored upper-cased, so accept reads back as ACCEPT, and null stores UNKNOWN.
		node.set("status", status == null ? ClassifierStatus.UNKNOWN.toString(): status.toUpperCase());
	}	
	
	/**
	 * overrides to string method
	 * @return string
	 */	
	public String toString() {
		return node.toString();
	}	
}
