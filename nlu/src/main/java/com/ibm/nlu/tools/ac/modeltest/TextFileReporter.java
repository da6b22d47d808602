/*
 * Writes plain-text report framing through the inherited reportMsg: a title boxed by long rules
 * and subsections boxed by shorter ones. reportTextHeader pairs with reportTextTail, and
 * reportTextSubHeader pairs with reportTextSubTail, which takes the same prefix.
 */
package com.ibm.nlu.tools.ac.modeltest;

import java.io.IOException;

public class TextFileReporter extends FileReporter {
	public TextFileReporter(String filename) throws IOException {
		super(filename);		
	}

	public void reportTextHeader(String title) {
		reportMsg("\n=====================================================================================");
		reportMsg("        " + title);
		reportMsg("=====================================================================================\n");
	}
	
	public void reportTextTail() {
		reportMsg("=====================================================================================\n\n");
	}
	
	/**
	 * prefix is put before every line, for example spaces to indent a subsection beneath its
	 * header.
	 */
	public void reportTextSubHeader(String prefix, String title) {
		reportMsg(prefix+"----------------------------------------------------------");
		reportMsg(prefix+title);
		reportMsg(prefix+"----------------------------------------------------------");
	}

	public void reportTextSubTail(String prefix) {
		reportMsg(prefix+"----------------------------------------------------------\n\n");
	}
	
}
