package com.ibm.nlu.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * StringList provides a way to manipulate a pretty long string into a list of smaller components
 * separated by the <code>String</code> <code>seperator</code>.  <code>StringList</code> is implemented
 * as an <code>ArrayList</code>, where each element of the <code>ArrayList</code> is one of these smaller
 * substrings.
 * Typically the substrings are separated by a vertical bar, ("|").
 */
public class StringList extends ArrayList{


	/** Holds the string which marks boundaries between elements. */
	String seperator = "|";


	/** position in the string list */
	int iterator;




	/**
	 * Construct a String list with capacity <code>size</code>
	 * @param size	the size of the string list
	 */
	public StringList(int size) {
		// size is the initial capacity; the list starts empty.
		super(size);
	}	// /StringList(size)

	public StringList(Collection c)
	{
		super(c);
	}




	/**
	 * Construct a StringList from an array of <code>String</code>, using <code>sep</code>.
	 * @param sl	the array of strings
	 * @param sep	the string that separates elements in the list.
	 */
	public StringList(String[] sl, String sep) {
		// Elements are copied as they are; none is split by sep.
		this.seperator = sep;
		for (int i=0; i<sl.length; i++)
			add(sl[i]);
	}	// /StringList(sl, sep)




	/**
	 * Construct a StringList from an array of <code>String</code>, using the default <code>seperator</code>,
	 * vertical bar ("|")
	 * @param sl	the array of strings
	 */
	public StringList(String[] sl) {
		for (int i=0; i<sl.length; i++)
			add(sl[i]);
	}




	/**
	 * Construct a String list from a string <code>listStr</code>, using <code>seperator</code> as the
	 * string which separates elements.
	 * @param listStr	the string
	 * @param seperator	the string which separates elements
	 */
	public StringList(String listStr, String seperator) {
		this.setList(listStr, seperator);
	}	// /StringList(listStr, seperator)




	/**
	 * Construct a default length String list
	 */
	public StringList() {
	}	// /StringList()




	/**
	 * Get a component of the String list.
	 * @param index	the position of the component
	 * @return	the string component
	 */
	public String getString(int index) {
		return (String)this.get(index);
	}	// /StringList.getString()




	/**
	 * Set a component of the String list.
	 * @param idx	the point to replace.
	 * @param s	the string to replace with.
	 * @return	the string which was replaced.
	 */
	public String set(int idx, String s) {
		return (String)super.set(idx, s);
	}	// /StringList.set()




	/**
	 * Fill the <code>StringList</code> using <code>_listStr</code>, and <code>_seperator</code> as the string
	 * which separates elements.
	 * @param _listStr	the string
	 * @param _seperator	the string which separates elements.
	 */
	public void setList(String _listStr, String _seperator) {
		this.seperator = _seperator;
		int pos=0;
		int oldPos=0;

		clear();
		if (_listStr == null || _listStr.length() == 0)
			return;
		// An empty separator keeps the whole string as one element.
		if (_seperator.length() == 0)
			add(_listStr);

		else {
			int len = _seperator.length();
			while ((pos = _listStr.indexOf(_seperator, oldPos)) != -1) {

				String elem = _listStr.substring(oldPos, pos);

				// An empty piece is skipped only when it is empty and also at the last character,
				// e.g. "a|" yields "a" then "" from the tail add.
				if ((oldPos != pos) ||
						(pos < _listStr.length()-1)) {
					// add element except for the last element which is null
					this.add(elem);
				}

				// Advancing by the full separator length lets multi-character separators work.
				oldPos = pos + len;
			}
			// The text after the last separator is always added, even if it is empty.
			this.add(_listStr.substring(oldPos));
		}
	}	// /setList(_listStr, _seperator)




	/**
	 * Create a StringList from a String array <code>sl[]</code>
	 * @param sl	the array of strings
	 */
	public void setList(String[] sl) {
		this.clear();
		for (int i=0; i<sl.length; i++)
			this.add(sl[i]);
	}	// /setList(sl)




	/**
	 * Get the first entry of the list
	 * @return	the first entry of the list
	 */
	public String first() {
		iterator = 0;
		// first and next share one cursor, so nested or concurrent walks disturb each other.
		return iterator < size() ? (String)get(iterator) : null;
	}	// /first()




	/**
	 * Get the next entry of the list
	 * @return	the next entry of the list
	 */
	public String next() {
		iterator++;
		return iterator < size() ? (String)get(iterator) : null;
	}	// /next()




	/**
	 * Convert a StringList to an equivalent unseparated array of Strings.
	 * @return	the list
	 */
	public String[] toStringArray() {
		return (String[])toArray(new String[size()]);
	}	// /StringList.toStringArray()


	/**
	 * Convert a StringList to an string delimited by the string <code>seperator</code>.
	 * Examples:
	 * ', ' creates a printable list like 'apple, cold, car'
	 * '|' creates a string list '12|apple|cold|car'
	 * @param _seperator	the string that is used to delimit list elements.
	 * @return	the string
	 */
	public String toString(String _seperator) {
		// The separator is kept for later plain toString calls.
		this.seperator = _seperator;
		return this.toString();
	}	// /StringList.toString()




	/**
	 * Convert a StringList to an string delimited by the current separator (default "|")
	 * @return	the string
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();
		String[] slist = toStringArray();
		int i;
		for (i = 0; i < slist.length - 1; i++) {
			// No separator follows the last element; an empty list gives "".
			buf.append(slist[i] + seperator);			// append strings
		}
		if (i < slist.length) {							// append last string
			buf.append(slist[i]);
		}
		return buf.toString();
	}	// /StringList.toString()




}	// /StringList
