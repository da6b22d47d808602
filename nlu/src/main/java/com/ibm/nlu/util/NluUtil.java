package com.ibm.nlu.util;

public class NluUtil {
	
	/**
	 * Intended to get a String[] of classes from classed text; currently
	 * always returns null.
	 * 
	 * @param text - classed text
	 * @return String[] of classes 
	 */
	public static String[] getClasses(String text){
		// Callers must handle null, since no input ever yields an array.
		return null;
	}

    public static void main(String[] args) {
    }

}
