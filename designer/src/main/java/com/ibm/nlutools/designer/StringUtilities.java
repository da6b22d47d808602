package com.ibm.nlutools.designer;

public class StringUtilities {
	/**
	 * Replaces the first match, or every match when global; e.g. "a.b.c", "." to "-" gives "a-b.c"
	 * or "a-b-c".
	 */
	public static String replace(String input, String from, String to, boolean global) {
	
		// An empty from would match at the same spot forever.
		if (input == null || from == null || from.length() == 0 || to == null) {
			throw new IllegalArgumentException("null or empty string"); //$NON-NLS-1$
		}
		StringBuffer buffer = null;
		int start = 0;
		
		do {
			int p = input.indexOf(from, start);
			if (p < 0) {
				break;
			}
			if (buffer == null) {
				buffer = new StringBuffer();
			}
			buffer.append(input.substring(start, p));
			buffer.append(to);
			start = p + from.length();
		} while (global);
	
		// if they're the same, just return the input;
		// no need to create a new string
		if (start == 0) {
			return input;
		}
	
		// append everything that we haven't already
		buffer.append(input.substring(start));;
		return new String(buffer);
	}
}
