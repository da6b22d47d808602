/*
 * Contract for a dialog manager that turns SI input into XML responses.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.XML;

public interface IDialogManager {
	XML processUtterance(SI si);
	
	XML getApplicationData();
	
	SI getNLProcessorSI();

	String getContext();
}
