/*
 * Writes XML elements through the two-argument reportMsg, which takes a nesting level with each
 * line. Also writes an XML declaration, and an HTML header and tail that open and close a centered
 * page.
 */
package com.ibm.nlu.tools.ac.modeltest;

import java.io.IOException;

public class XmlFileReporter extends FileReporter {
	public XmlFileReporter(String filename) throws IOException {
		super(filename);		
	}
	
	/**
	 * Writes one element on one line with the value between the opening and closing tags, and
	 * passes nestedlevel unchanged to reportMsg. The int and double overloads use Java's default
	 * string conversion for the value.
	 */
	public void reportXmlTagMsg(int nestedlevel, String tagname, String tagvalue) {
		reportMsg(nestedlevel, "<"+tagname+">"+tagvalue+"</"+tagname+">");
	}

	public void reportXmlTagMsg(int nestedlevel, String tagname, int tagvalue) {
		reportMsg(nestedlevel, "<"+tagname+">"+tagvalue+"</"+tagname+">");
	}

	public void reportXmlTagMsg(int nestedlevel, String tagname, double tagvalue) {
		reportMsg(nestedlevel, "<"+tagname+">"+tagvalue+"</"+tagname+">");
	}

	public void reportXmlHeader() {
		reportMsg("<?xml version=\"1.0\"?>");
	}

	/**
	 * reportHtmlTail closes the center, body and html elements opened here, so the two are called
	 * as a pair.
	 */
	public void reportHtmlHeader(String title) {
		reportMsg("<!doctype html public \"-//w3c//dtd html 4.0 transitional//en\">");
		reportMsg("<html>");
		reportMsg("<head>");
		reportMsg("  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">");
		reportMsg("  <title>"+title+"</title>");
		reportMsg("  <LINK rel=\"stylesheet\" href=\"actest.css\" type=\"text/css\">");		
		reportMsg("</head>");
		reportMsg("<body>");
		reportMsg("<center>");
	}

	public void reportHtmlTail() {
		reportMsg("</center>");
		reportMsg("</body>");
		reportMsg("</html>");
	}
	
}
