/*
 * Dialog manager built from a string, with its inherited basedom cleared afterward.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlu.asm.RoutingDialogManager;

import java.io.IOException;

public class MyDialogManager extends RoutingDialogManager {

	public MyDialogManager(String s) throws IOException{
		super(s);
		basedom = null;
	}
}
