package com.ibm.nlu.tools.lm;

/**
 * One training sentence for a language model: its text, its context tokens and its weight.
 */
public class SentenceData {
	public String text;
	public String context;
	/**
	 * Stored as given; no range is checked for weight.
	 */
	public double weight;

	public SentenceData(String text, String context, double weight) {
		this.text = text;
		this.context = context;
		this.weight = weight;
	}
}
