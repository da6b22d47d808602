package com.ibm.nlu.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable whose values may be nested HashTree objects or HashTree arrays, addressed by dotted
 * paths such as "a.b[2].c". Hashtable rejects null keys and values, so every put here must carry
 * non-null arguments.
 */
public class HashTree extends Hashtable {

	/*************************************************
	 *
	 * This class extends a hashtable
	 *
	 *	It adds methods that provide support for hierarchical table structures
	 */

	private HashTree differences = null;
	/**
	 * Shared by every HashTree in the JVM, created lazily and never synchronized.
	 */
	private static Hashtable oldToNewValueMap = null;




	public HashTree()
	{
	}




	//
	// Constructors
	//

	public HashTree(int aSize) {
		super(aSize);
	}




	public HashTree(int aSize, float threshold) {
		super(aSize, threshold);
	}




	public HashTree(String aKey, Object aValue) {
		this();
		this.put(aKey, aValue);
	}




	//
	// Methods
	//

	public HashTree addHT(HashTree destinationTable) {

		// adds all entries of the given table to this table (in place)
		Enumeration e = destinationTable.keys();
		while (e.hasMoreElements()) {
			Object k = e.nextElement();
			// Existing keys in this table are overwritten by the argument's values; the argument
			// itself is not changed.
			this.put(k, destinationTable.get(k));
		}	// /while (e.hasMoreElements())
		return this;

	}	// /HashTree addHT(destinationTable)




	//
	// Get methods
	//

	public HashTree getDifferences() {
		// Created on first request, so callers always get a table they can write into.
		if (differences == null) {
			differences = new HashTree();
		}
		return differences;
	}




	/**
	 * Get a HashTree object from the table.
	 * @param _key	the key
	 * @return	the value.  If the value is not found, <code>HashTree</code> returns a
	 * new empty <code>HashTree</code>
	 */
	public HashTree getHT(String _key) {

		// Throws ClassCastException if the key holds something other than a HashTree.
		HashTree result = (HashTree) get(_key);
		if (result == null) {
			// The new empty table is not stored, so writes to it are lost unless it is put back.
			result = new HashTree();
		}
		return result;
	}




	public HashTree[] getHTArray(String _key) {
		// Returns a zero-length array, not null, when the key is absent; nothing is stored.
		HashTree[] result = (HashTree[]) get(_key);
		if (result == null)
			result = new HashTree[0];
		return result;
	}




	public static Hashtable getOldToNewValueMap() {
		if (oldToNewValueMap == null) {
			oldToNewValueMap = new Hashtable();
		}
		return oldToNewValueMap;
	}




	/**
	 * Get a String from the table.
	 * @param _key	the key
	 * @return	the value.  If the value is not found, <code>HashTree</code> returns an
	 * empty <code>String</code>, ""
	 */
	public String getString(String _key) {
		// An absent key yields "", which cannot be told apart from a stored empty string.
		String result = (String) get(_key);
		if (result == null)
			result = "";
		return result;
	}	// /HashTree.getString()




	/**
	 * Walks a dotted path, creating any missing intermediate tables and array slots on the way.
	 * With parentTable set, it stops before descending into the last segment, so "a.b.c" yields
	 * the table holding "c".
	 */
	public Object getSubTable(String segName, boolean parentTable)
	{
		// ----------
		// A superset of the util.segXXX methods which creates the table if it does not exist
		// A table hierarchy is implied by the name of the key
		// The key contains '.' separated sub table names.
		// ----------

		HashTree vTable = this;


		// ----------
		// The table hierarchy is implied by the name of the segment which splits on periods
		// ----------

		int numberOfSegments = Util.segCount(segName, ".");
		HashTree[] vTableArray = null;

		int index = -1;			// used to count elements
		String segName2 = "";	// used to extract elements of arrays

		// An empty path gives zero segments, skips the loop and returns null.
		for (int i=0; i < numberOfSegments; i++) {
			index = -1;
			segName2 = Util.segStr(segName, ".", i);

			// Count elements of arrays
			if (segName2.indexOf("[") >= 0) {
				// For "b[2]" this reads 2 and leaves segName2 as "b"; Util.val decides what a
				// malformed index gives.
				index = Util.val(Util.segStr(Util.segStr(segName2, "[", 1), "]", 0));
				segName2 = Util.segStr(segName2, "[", 0);
			}
			if (index >= 0) {
				// Get the array of hashtables
				vTableArray = (HashTree[]) vTable.get(segName2);
				if (vTableArray == null) {
					// Create the first element of the array of hashtables
					vTableArray = new HashTree[1];
					vTableArray[0] = new HashTree();
					vTable.put(segName2, vTableArray);
				}
				// Growing to index+1 creates a new table in every new slot; with length 1 and
				// index 3, slots 1, 2 and 3 get new tables.
				if (vTableArray.length < index+1) {
					// Increase size of the array and add new entry hashtable to the array
					HashTree[] holdArray = vTableArray;
					vTableArray = new HashTree[index+1];
					for (int j=0; j<index+1; j++)
						if (j >= holdArray.length) {
							vTableArray[j] = new HashTree();
						} else {
							vTableArray[j] = (HashTree)holdArray[j];
						}
						// The grown array replaces the old one under the same key, so outside
						// references to the old array go stale.
						vTable.put(segName2, vTableArray);
				}
				// Then, use the specific hashtable
				vTable = (HashTree)vTableArray[index];
			}

			// For an array segment in parent mode, the array that holds the element is returned.
			if (i == numberOfSegments -1	// if it is the last segment
					&& parentTable) {		// and we only want the parent table (at the second last level)
				return (index >= 0) ? (Object)vTableArray : vTable; // then return the parent table
			}

			if (index < 0) {
				// This was not an array element reference, therefore it must be
				// a hashtable
				if (vTable.get(segName2) == null) {
					// If this key has no sub-key ...
					vTable.put(segName2, new HashTree());
				}
				// A leaf value ends the walk early, even if more segments follow.
				if (!(vTable.get(segName2) instanceof HashTree)) {
					// ... if the value is not a table, return it as is
					return vTable.get(segName2);
				}
				vTable = (HashTree)vTable.get(segName2);
			}

			if (i == numberOfSegments-1) // If it is the last key name, then we are done.
				return vTable;
		}	// /for (int i = 0; i < numberOfSegments; i++)

		// Reached only when there are no segments.
		return null;

	}	// /Object getSubTable(segName, parentTable)


	/**
	 * Return a list of the keys in a hashtable.
	 * @param aHashtable	a hashtable
	 * @return	a list of the names of the keys in hashtable
	 */
	public static Vector keyNames(Hashtable aHashtable) {
		Vector itemNames = new Vector();
		Enumeration myKeys = aHashtable.keys();
		while (myKeys.hasMoreElements()) {
			// Keys are converted with toString, so non-String keys appear as their text form.
			String myKeyName = myKeys.nextElement().toString();
			itemNames.addElement(myKeyName);
		}
		return itemNames;
	}	// /static keyNames(aHashtable)




	public Object myget(String segName) {

		return getSubTable(segName, false);

	}	// /Object myget(segName)




	public HashTree[] mygetArray(String segName) {

		// Intermediate tables are created as a side effect even for a read.
		Object result = getSubTable(segName, false);
		if (result == null)
			return new HashTree[0];
		else
			try {
				// A single HashTree is wrapped in a one-element array; any other leaf type fails
				// the cast inside the catch with ClassCastException.
				return (HashTree[])result;
			} catch (Exception e) {
				HashTree[] result2 = new HashTree[1];
				result2[0] = (HashTree)result;
				return result2;
			}
	}	// /HashTree[] mygetArray(String segName)




	public void myput(String segName, Object anObject) {

		// Creates the path down to the parent, then stores under the last segment's name, or, for
		// an indexed last segment such as "b[2]", into that element of the array.
		Object vTable = getSubTable(segName, true);

		// Parent table name is the second last one
		if (vTable instanceof HashTree) {
			((HashTree)vTable).put(Util.segStr(segName, ".",
					Util.segCount(segName, ".")-1),
					anObject);
		} else if (vTable instanceof HashTree[]) {
			String lastName = Util.segStr(segName, ".", Util.segCount(segName, ".")-1);
			((HashTree[])vTable)[Util.val(Util.segStr(Util.segStr(lastName, "[", 1), "]", 0))] = (HashTree)anObject;
		}
	} 	// /void myput(String segName, Object anObject)




	//
	// Put methods
	//

	/**
	 * Put an item in the hashtable.  This version always puts a new item into the hashtable,
	 * deleting an existing item if necessary.  No test is done to determine if the new object is
	 * equivalent it the old object.
	 * @param _key	the key
	 * @param _value	the object.
	 * @return	the HashTree
	 */
	public HashTree put(String _key, Object _value) {
		// A null value is logged, but Hashtable.put still throws NullPointerException after
		// logging.
		if ((_value == null)) 	{
			Log.logError(null, "HashTree.put(): Error: " + _key + " is null");
		}
		// A null key throws NullPointerException from Hashtable.
		super.put(_key, _value);
		return this;
	}	// /HashTree.put()




	public HashTree put2(String _key, Object _value)
	{
		// Unlike put, a null value is logged and skipped, leaving any earlier value in place.
		if (_value != null) {
			super.put(_key, _value);
		} else {
			Log.logError(null, "HashTree.put(): Error: " + _key + " is null");
		}
		return this;
	}	// /HashTree.put2()




	/**
	 * Put an HashTree object in the table.
	 * @param _key	the key
	 * @param _value	the object.  If <code>_value</code> is null, <code>putHT</code> removes the key from
	 * the table.
	 */
	public HashTree putHT(String _key, Object _value) {
		// A null value removes the key rather than storing anything.
		if (_value == null) {
			this.remove(_key);
		} else {
			put(_key, _value);
		}
		return this;
	}	// /HashTree.putHT()
















	//
	// Set methods
	//

	public void setDifferences(HashTree differences)
	{
		this.differences = differences;
	}




	public static void setOldToNewValueMap(Hashtable oldToNewValueMap) {
		HashTree.oldToNewValueMap = oldToNewValueMap;
	}




	/**
	 * Return a printable string representation of this HashTree.  See <code>hashTreeToString()</code>
	 * @return the string.
	 */
	public String toString () {
		// Nested trees are rendered recursively by Util.hashTreeToString starting at depth 0.
		return Util.hashTreeToString(this, 0);
	}	// /HashTree.toString()




}	// /class HashTree
