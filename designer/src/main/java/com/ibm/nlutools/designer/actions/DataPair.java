package com.ibm.nlutools.designer.actions;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attributes of one element of an imported call flow, by name.
 */
class DataPair {

	/**
	 * Keeps attributes in the order read. A repeated name keeps its last value.
	 */
	private Map pairs = new LinkedHashMap();

	void addPair(String name, String value) {
		pairs.put(name, value);
	}

	/** The value of the attribute, or "" when the element does not have it. */
	String findValue(String name) {
		String value = getValue(name);
		return (value != null) ? value : ""; //$NON-NLS-1$
	}

	/** The value of the attribute, or null when the element does not have it. */
	String getValue(String name) {
		return (String) pairs.get(name);
	}
}
