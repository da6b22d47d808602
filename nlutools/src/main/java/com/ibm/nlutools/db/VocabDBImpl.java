/*
 * Holds one vocabulary entry: its spelling, numeric type, description and count. Package-private
 * setters fill the first three, and a public setter fills the count. toString prints one labelled
 * field per line, showing null for unset strings and 0 for unset numbers.
 */
package com.ibm.nlutools.db;

class VocabDBImpl implements VocabResult {

	private String spelling;
	private int type;
	/**
	 * Stays 0 until setCount is called.
	 */
	private int count = 0;
	private String description;

	public VocabDBImpl() {
	}

	public int getType() {
		return this.type;
	}

	void setType(int type) {
		this.type = type;
	}

	public String getSpelling() {
		return this.spelling;
	}

	void setSpelling(String spelling) {
		this.spelling = spelling;
	}

	public String getDescription() {
		return this.description;
	}

	void setDescription(String description) {
		this.description = description;
	}

	public String toString() {
		StringBuffer output = new StringBuffer();
		output.append("SPELLING: " + this.getSpelling() + "\n");
		output.append("TYPE: " + this.getType() + "\n");
		output.append("DESCRIPTION: " + this.getDescription() + "\n");
		output.append("COUNT: " + this.getCount() + "\n");
		return output.toString();
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

}
