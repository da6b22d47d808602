package com.ibm.nlutools.designer.model;

/**
 * A node with a single output terminal and no inputs.
 */
public abstract class SimpleOutput extends Subpart {

	static final long serialVersionUID = 1;

	/**
	 * Name of the single output terminal.
	 */
	public static String TERMINAL_OUT = "OUT"; //$NON-NLS-1$
}
