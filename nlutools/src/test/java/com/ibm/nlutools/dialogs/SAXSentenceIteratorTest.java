package com.ibm.nlutools.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The build dialogs' XML sentence source: a document that breaks off ends there, instead of
 * leaving the reader waiting for the parser thread forever.
 */
public class SAXSentenceIteratorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 10000)
	public void malformedDocumentEnds() throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write("<sentences><sentence count=\"2\"><action>BALANCE</action><classedtext>my balance</classedtext>"
				+ "</sentence><sentence count=\"1\"><action>");
		w.close();
		SAXSentenceIterator si = new SAXSentenceIterator(f.getPath());
		assertEquals("my balance", si.getClassedSentence());
		si.next();
		assertFalse(si.hasNext());
	}
}
