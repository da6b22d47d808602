/*
 * Tree node that passes a property's label to TreeParent as its name, keeps the database name
 * separately, and flags whether the property holds multiple values.
 */
package com.ibm.nlutools.filternavigator;

public class PropertyTreeParent extends TreeParent{
	String nameInDatabase;
	private boolean multipleValues = false;
	
	/**
	 * Leaves nameInDatabase null, so getDBName returns null until another constructor is used.
	 */
	public PropertyTreeParent(){}
	
	public PropertyTreeParent(String nameInDatabase, String label, boolean multipleValues){
		super(label);
		this.nameInDatabase = nameInDatabase;
		this.multipleValues = multipleValues;
	}
	
	public String getDBName() {
		return nameInDatabase;
	}
	public boolean isMultipleValues() {
		return multipleValues;
	}
	public void setMultipleValues(boolean multipleValues) {
		this.multipleValues = multipleValues;
	}
	
	
	
	
}
