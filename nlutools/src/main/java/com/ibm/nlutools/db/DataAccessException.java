/*
 * Checked exception, carrying only a message, raised for data-access failures in this package.
 */
package com.ibm.nlutools.db;

public class DataAccessException extends Exception {
	static final String PROPERT_VALUE_DOES_NOT_EXIST = "Property value does not exist.";
	
	public DataAccessException(String message) {
		super(message);
	}

}
