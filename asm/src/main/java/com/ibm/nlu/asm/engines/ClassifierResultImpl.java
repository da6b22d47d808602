/*
 * Holds one action and its score as children of a result XML node. The score is stored as
 * Double.toString text and read back as a double, defaulting to 0.0. A missing action reads as
 * empty.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.util.XML;

public class ClassifierResultImpl implements ClassifierResult {
	public XML node;

	public ClassifierResultImpl() {
		node = new XML("<result/>");
	}
	
	public ClassifierResultImpl(XML node) {
		this.node = node;
	}

	/**
	 * gets score
	 * @return score
	 */
	public double getScore() {
		return node.get("score", 0.0d);
	}
	
	/**
	 * gets action
	 * @return action
	 */
	public String getAction() {
		return node.get("action", "");
	}
	
	/**
	 * sets score
	 */
	public void setScore(double score) {
		node.set("score", Double.toString(score));
	}	

	/**
	 * sets action
	 */	
	public void setAction(String action) {
		node.set("action", action);
	}	
}
