/*
 * A read-only view of a vocabulary entry: its spelling, count, numeric type and description.
 */
package com.ibm.nlutools.db;

public interface VocabResult {
	public String getSpelling();
	public int getCount();
	public int getType();
	public String getDescription();
}
