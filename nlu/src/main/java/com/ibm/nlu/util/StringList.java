package com.ibm.nlu.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.StringTokenizer;

/**
 * This is a class to represent a list of Strings.	Can create it from a 
 * collection or array of strings, a string + separator, and give ordering via a natural ordering
 */
public class StringList extends ArrayList {
	/** separator used when joining the list into a string */
	String separator = "|";

	/** For scan'ing with first and next */
	int iterator;

	/** new StringList, with an initial capacity */
	public StringList(int len) {
		super(len);
	}

	public StringList(Collection c) {
		super(c);
	}

	/**
	 * Elements are added as given; the separator is only used when the list is joined back into a
	 * string.
	 */
	public StringList(String[] sl, String sep) {
		separator = sep;
		for (int i = 0; i < sl.length; i++) {
			this.add(sl[i]);
		}
	}

	public StringList(String[] sl) {

		for (int i = 0; i < sl.length; i++) {
			this.add(sl[i]);
		}
	}

	/** creates a new StringList with a given separator */
	public StringList(String s, String sep) {
		setList(s, sep);
	}

	/** creates a new StringList from a whitespace separated string */
	public StringList(String s) {
		setList(s);
	}

	/** creates a new empty StringList */
	public StringList() {
	}

	public String getString(int index) {
		return (String) this.get(index);
	}

	public String set(int idx, String s) {
		return (String) super.set(idx, s);
	}

	/**
   * sets up the list with a new String based on a different separator
   */
	public void setList(String s, String sep) {
		separator = sep;
		this.clear();

		// A null or empty string gives an empty list; the separator is still changed.
		if (s == null || s.length() == 0)
			return;

		// An empty separator would never advance the scan, so the whole string becomes one
		// element.
		if (sep.length() == 0) {
			this.add(s);
			return;
		}

		int pos = 0;
		int oldpos = 0;
		while ((pos = s.indexOf(sep, oldpos)) != -1) {
			String elem = s.substring(oldpos, pos);
			// An empty element is dropped only at the end of the string, e.g. "a|b|" with "|"
			// gives [a, b]; "a||b" keeps the empty middle.
			if ((oldpos == pos) && (pos >= s.length() - 1)) {
				oldpos += sep.length(); //throw away final sep
			} else {
				add(elem);
				oldpos = pos + sep.length();
			}
		}
		// The text after the last separator is added only when not empty, so "a|" adds no
		// trailing "".
		if (oldpos < s.length())
			add(s.substring(oldpos));
	}

	/**
   * sets up the list with a new String split on whitespace
   */
	public void setList(String s) {
		// Whitespace splitting drops empty entries; joining back uses a single space.
		separator = " ";
		this.clear();
		StringTokenizer st = new StringTokenizer(s);
		while (st.hasMoreTokens()) {
			add(st.nextToken());
		}
	}

	/**
   * sets up the list from an array
   */
	public void setList(String[] sl) {
		this.clear();
		for (int i = 0; i < sl.length; i++) {
			add(sl[i]);
		}
	}

	public String first() {
		iterator = 0;
		// first/next share one cursor field, so nested or concurrent scans interfere; both return
		// null when past the end.
		return iterator < size() ? (String) get(iterator) : null;
	}

	public String next() {
		iterator++;
		return iterator < size() ? (String) get(iterator) : null;
	}

	/** sorts the list in place by natural ordering */
	public StringList sort() {
		Collections.sort(this);
		return this;
	}

	/** returns the list as an array of strings */
	public String[] toStringArray() {
		return (String[]) toArray(new String[this.size()]);
	}

	public String toString(String sep) {
		// Changes the separator for all later toString calls as well.
		separator = sep;
		return this.toString();
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		String[] slist = this.toStringArray();
		int i;
		for (i = 0; i < slist.length - 1; i++) {
			buf.append(slist[i]);
			buf.append(separator);
		}
		if (i < slist.length)
			buf.append(slist[i]);
		return buf.toString();
	}

}
