/*
 * Pairs a feature name with a float weight; the double and Flt constructors funnel into the float
 * one.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.adt.Flt;

/**
 * A generic feature / weight pair
 *
 */
public class Feature {
	public  String name;
	public float wt;
	Feature(String n, float w) {
		name = n;
		wt = w;
	}
	Feature(String n, double w) {
		this(n ,(float)w);
	}
	Feature(String n, Flt w) {
		this(n, w.v);
	}
}
