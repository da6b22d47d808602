/*
 * Mutable holder for one property attribute's name, id, label, type and default value.
 * Package-private setters fill it, and PropertyAttributeResult exposes the name, label and type to
 * outside callers.
 */
package com.ibm.nlutools.db;

class PropertyAttributeDBImpl implements PropertyAttributeResult {
	private String name;
	private int id;
	private String label;
	private String type;
	/**
	 * Set through setDefaultValue, but this class has no getter for it.
	 */
	private String defaultValue;
	
	public PropertyAttributeDBImpl(){
		
	}
	
	public String getName(){
		return name;
	}

	void setName(String name){
		this.name = name;
	}
		
	void setId (int id){
		this.id = id;
	}
	
	int getId (){
		return this.id;
	}
	
	void setType (String type){
		this.type = type;
	}
	
	public String getType (){
		return type;
	}
	
	void setLabel (String label){
		this.label = label;
	}

	public String getLabel (){
		return label;
	}
	
	void setDefaultValue (String defaultValue){
		this.defaultValue = defaultValue;
	}

	
	public String toString() {
		return null;
	}
}
