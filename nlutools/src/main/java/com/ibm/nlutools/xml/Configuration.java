/*
 * Stores default values by path for DOM to fall back on, yet getDefaultValue returns null for
 * every path without reading them. normalizePath uses parseToken to strip the count and attribute
 * parts from each path segment.
 */
package com.ibm.nlutools.xml;

import com.ibm.nlutools.util.AttributeValues;

import java.util.StringTokenizer;

///////////////////////////////////////////////////////////////////
// Configuration                                                 //
//                                                               //
// holds default values keyed by path, consulted by the DOM      //
// whenever the document has no reference for a path             //
///////////////////////////////////////////////////////////////////

public class Configuration {

	private AttributeValues defaultValues = new AttributeValues();

	public void setDefaultValue(String path, Object value) {
		defaultValues.setValue(path, value);
	}

	public String getDefaultValue(String path) {
		return null;
	}

	private String normalizePath(String path) {
		String normalizedPath = "";
		StringTokenizer st = new StringTokenizer(path, "/");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String normalizedToken = parseToken(token);
			normalizedPath += normalizedToken;
			// countTokens counts only the tokens still left, so no slash follows the last segment;
			// the tokenizer skips empty segments, so "a//b[count=1]#id/" becomes "a/b".
			if (st.countTokens() > 0)
				normalizedPath += "/";
		}

		return normalizedPath;
	}

	private String parseToken(String token) {
		int index_a = -1;
		int index_b = -1;

		// The bracket is checked first, so "b[count=1]#id" is cut at "[" and gives "b".
		if ((index_a = token.indexOf("[")) != -1) {
			return token.substring(0, index_a);
		} else if ((index_b = token.indexOf("#")) != -1) {
			return token.substring(0, index_b);
		} else
			return token;
	}
}
