/*
 * Holds one training sample: its text, target class and weight.
 */
package com.ibm.nlu.tools.ac;

class SentenceData {
	public SentenceData (String s, String t, double w) {
		text = s;
		target = t;
		weight = w;
	}
	
	public String text;
	public String target;
	public double weight;


}
