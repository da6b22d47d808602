/*
 * Splits prompt text into trimmed pieces: each plain-text run, and each group that opens with < or
 * ( and closes once the bracket depth falls back to zero. validatePrompt repeats the same scan and
 * only reports whether the depth ends at zero.
 */
package com.ibm.nlutools.designer;

import java.util.Vector;

public class PromptSplitter {

	
	/**
	 * For "Hello <name> (pause)" this returns "Hello", "<name>" and "(pause)"; runs of only
	 * whitespace are dropped.
	 */
	public static Vector getSplices(String prompt) {
		
		int tag_flag = 0;
		Vector vector = new Vector();
		StringBuffer buffer = new StringBuffer();

		for (int i=0; i < prompt.length(); i++) {
			char c = prompt.charAt(i);
			if (c == '<' || c == '(') {
				if (tag_flag == 0) {
					if (buffer.toString().trim().length() > 0)
						vector.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}
				++tag_flag;   
			}
			buffer.append(c);
			if (c == '>' || c == ')') {
				--tag_flag;
				if (tag_flag == 0) {
					if (buffer.toString().trim().length() > 0)
						vector.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}
			}
		}
		
		if (buffer.toString().trim().length() > 0)
			vector.add(buffer.toString().trim());
	
		return vector;
	}

	

	public static boolean validatePrompt(String prompt) {
		
		int tag_flag = 0;
		Vector vector = new Vector();
		StringBuffer buffer = new StringBuffer();

		for (int i=0; i < prompt.length(); i++) {
			char c = prompt.charAt(i);
			if (c == '<' || c == '(') {
				if (tag_flag == 0) {
					if (buffer.toString().trim().length() > 0)
						vector.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}
				++tag_flag;
			}
			buffer.append(c);
			if (c == '>' || c == ')') {
				--tag_flag;
				if (tag_flag == 0) {
					if (buffer.toString().trim().length() > 0)
						vector.add(buffer.toString().trim());
					buffer = new StringBuffer();
				}
			}
		}
		
		if (buffer.toString().trim().length() > 0)
			vector.add(buffer.toString().trim());
	
		// A stray closer leaves the depth below zero and an unclosed opener leaves it above; both
		// give false, as in "a)" or "<a".
		return (tag_flag == 0);
	}
	
	
}
