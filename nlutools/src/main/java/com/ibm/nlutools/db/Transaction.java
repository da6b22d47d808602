/*
 * Transaction implementations expose only a text label, through getLabel.
 */
package com.ibm.nlutools.db;

public interface Transaction {

	public String getLabel();

}
