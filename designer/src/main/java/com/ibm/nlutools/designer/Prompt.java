package com.ibm.nlutools.designer;

import java.io.Serializable;

/**
 * One prompt of a macro: its text and after how many uses it expires (-1 for never).
 */
public class Prompt implements Serializable {

	static final long serialVersionUID = 1L;

	public String text;

	public int expire = -1;

	public Prompt() {
		this(""); //$NON-NLS-1$
	}

	public Prompt(String text) {
		this.text = text;
	}
}
