package com.ibm.nlu.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A sentence list whose document breaks off ends there: the reader gets the sentences before the
 * fault and then the end, instead of waiting for the parser thread forever.
 */
public class SentenceListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String xml) throws Exception {
		File f = tmp.newFile();
		FileWriter w = new FileWriter(f);
		w.write(xml);
		w.close();
		return f.getPath();
	}

	@Test(timeout = 10000)
	public void malformedDocumentEnds() throws Exception {
		SentenceList sl = new SentenceList(file("<sentences><sentence count=\"2\"><action>BALANCE</action>"
				+ "<classedtext>my balance</classedtext></sentence><sentence count=\"1\"><action>"));
		assertEquals("my balance", sl.next().getClassedText());
		assertNull(sl.next());
		assertFalse(new SentenceList(file("<sentences><sentence count=\"1\">")).hasNext());
	}
}
