/*
 * Holds one named string value of a Destination together with a back-reference to the owning
 * Destination; all fields are public and mutable.
 */
package com.ibm.nlutools.designer;

import java.io.Serializable;

public class DestinationProperty implements Serializable{
	public String name;
	public String value;
	public Destination parent;

	
	public DestinationProperty(Destination p,String n, String  v){
		name = n;  
		value = v;
		parent = p;
	}

	public void setValue(String v) {
		value = v;
	}

}
