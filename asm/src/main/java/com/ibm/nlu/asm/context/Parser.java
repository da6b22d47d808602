package com.ibm.nlu.asm.context;

/**
 * Holds only an empty main method.
 */
public class Parser {

	public static void main(String[] args) {
	}
}
