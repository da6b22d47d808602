package com.ibm.nlutools.filternavigator;

/**
 * A saved sentence filter: its name, the database names of the properties it shows, their labels
 * and the column heads of the sentence list it opens. Null columns mean the labels are used.
 */
public class Filter {
	private String name;
	private String[] properties;
	private String[] labels;
	private String[] columns;

	public Filter(String name) {
		// A name-only filter has no properties and null columns, so its sentence list falls back
		// to the labels.
		this(name, new String[0], null);
	}

	public Filter(String name, String[] properties, String[] columns) {
		this.name = name;
		this.properties = properties;
		this.columns = columns;
	}

	/**
	 * A copy whose arrays can be changed without touching the original's.
	 */
	public Filter(Filter filter) {
		// The name is shared, but the two arrays are fresh copies, so changing one filter's arrays
		// leaves the other's unchanged.
		this(filter.name, copy(filter.properties), copy(filter.columns));
		// Labels are not a constructor argument, so they are copied separately after the chained
		// call.
		labels = copy(filter.labels);
	}

	private static String[] copy(String[] values) {
		// A null array stays null rather than becoming an empty one.
		return values == null ? null : values.clone();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getProperties() {
		return properties;
	}

	public void setProperties(String[] properties) {
		this.properties = properties;
	}

	public int getNumberofProperties() {
		// This throws if the properties were set to null.
		return properties.length;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public String[] getColumns() {
		return columns;
	}

	public void setColumns(String[] columns) {
		this.columns = columns;
	}
}
