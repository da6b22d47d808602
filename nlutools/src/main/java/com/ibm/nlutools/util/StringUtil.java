package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////////////
// StringUtil
//
// utility package for String searching and manipulation
///////////////////////////////////////////////////////////////////////////

public class StringUtil {

	/**
	 * Occurrences are replaced left to right, and the search resumes after the inserted text, so a
	 * replacement that contains the pattern is not replaced again.
	 */
	public static String replace(String src, String pattern, String replacement) {
		int index = -1;
		int start = 0;
		while ((index = src.indexOf(pattern, start)) != -1) {
			src = src.substring(0, index) + replacement + src.substring(index + pattern.length());
			start = index + replacement.length();
		}
		return src;
	}

	/**
	 * Matches text against a pattern in which "*" stands for any run of characters. A pattern that
	 * starts with "*" tries every suffix of the text against the rest of the pattern.
	 */
	public static boolean wildCardMatch(String text, String pattern) {
		if (pattern.equals("*"))
			return true;

		int index = -1;
		if ((index = pattern.indexOf("*")) == 0) {
			// Only non-empty suffixes are tried, so a leading "*" on empty text returns false.
			for (int i = 0; i < text.length(); i++) {
				String sub = text.substring(i);
				if (wildCardMatch(sub, pattern.substring(1)))
					return true;
			}
			return false;
		} else {
			index = pattern.indexOf("*");
			String staticPart = pattern.substring(0, (index == -1) ? pattern.length() : index);
			// The literal part before the next "*" must be a prefix of the text.
			if (text.indexOf(staticPart) != 0)
				return false;

			text = text.substring(staticPart.length());
			pattern = pattern.substring(staticPart.length());
			if (pattern.length() == 0)
				return text.length() == 0;

			// Once the text is used up, only stars may be left in the pattern.
			if (text.length() == 0)
				return pattern.replaceAll("\\*", "").length() == 0;

			return wildCardMatch(text, pattern);
		}
	}

	/*
	 * add delim to the beginning and end of the comma-joined list. For
	 * example, toString( L, "]" ) -> "]m,t_u]" where L is a collection
	 * consisting of "m" and "t_u". The boolean parameter is ignored.
	 */
	public static String toString(Collection L, String delim, boolean ignoreThisParameter) {
		// Example: toString(L, "]", false) for ["m","t_u"] gives "]m,t_u]".
		return delim + toString(L, delim) + delim;
	}

	// convert a list to a comma-separated string
	public static String toString(Collection L, String delim) {
		StringBuffer result = new StringBuffer();
		Iterator iter = L.iterator();

		String token = null;

		// An empty collection gives "". Every element is cast to String, so any other element type
		// throws ClassCastException.
		if (iter.hasNext())
			token = (String) iter.next();
		else
			return "";

		while (token != null) {
			result.append(token);
			if (iter.hasNext()) {
				result.append(",");
				token = (String) iter.next();
			} else
				token = null;
		}

		return result.toString();
	}

	/*
	 * split delimited string into components
	 *
	 * for example, toList("t_u","_") -> [t,u]
	 */
	public static List toList(String text, String delim) {
		List result = new ArrayList();
		// Runs of delimiter characters count as one separator, so empty components are never
		// returned.
		StringTokenizer st = new StringTokenizer(text, delim);

		while (st.hasMoreTokens()) {
			result.add(st.nextToken());
		}

		return result;
	}

	/*
	 * function syntax has the form: name( arg1, arg2, arg3... )
	 *
	 * a return value of true indicates the passed string is of this format
	 */
	public static boolean isFunction(String s) {
		// True only if "(" appears after at least one character. A string that starts with "(" is
		// not a function.
		boolean status = (s.indexOf("(") > 0);
		return status;
	}

	public static String getFunctionName(String s) {
		int i = s.indexOf("(");
		return s.substring(0, i);
	}

	// commas nested inside () or [] do not split arguments
	public static List getFunctionArgs(String s) {
		List result = new ArrayList();
		int i = s.indexOf("(");
		int j = s.lastIndexOf(")");
		// Only the text between the first "(" and the last ")" is split.
		s = s.substring(i + 1, j);
		String arg = null;
		int depth = 0;
		for (i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == '(' || c == '[') {
				depth++;
			} else if (c == ')' || c == ']') {
				depth--;
			}

			if (c == ',' && depth == 0) {
				result.add(arg);
				arg = null;
			} else {
				// The brackets themselves stay part of the argument text.
				arg = (arg == null) ? String.valueOf(c) : arg + String.valueOf(c);
			}
		}
		// Empty argument text ends up as a null entry, so "f()" gives [null].
		result.add(arg);
		return result;
	}

	public static String escapeXML(String s) {
		// "&" must be escaped first, or the "&" in the later entities would be escaped again.
		s = replace(s, "&", "&amp;");
		s = replace(s, "<", "&lt;");
		s = replace(s, ">", "&gt;");
		s = replace(s, "'", "&apos;");
		s = replace(s, "\"", "&quot;");
		return s;
	}

	public static void main(String[] args) {
		boolean result = wildCardMatch("xy", "*a**");
		System.out.println(result);
	}
}
