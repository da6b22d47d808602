/*
 * Read-only view of a property attribute: its name, label and type.
 */
package com.ibm.nlutools.db;

public interface PropertyAttributeResult {
		
	public String getName();
	
	public String toString();
	
	public String getLabel();
	
	public String getType();
	
}
