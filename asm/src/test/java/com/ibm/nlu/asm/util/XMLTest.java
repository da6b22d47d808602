/*
 * Checks that an XML document read from a temporary file, then rewritten on disk, reports a
 * successful reload of its first state element and afterwards prints the new value.
 */
package com.ibm.nlu.asm.util;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void reloadFindsAnElementKeyedByMsgid() throws Exception {
		File f = tmp.newFile("app.xml");
		FileWriter w = new FileWriter(f);
		w.write("<app><state msgid=\"m1\"><v>1</v></state></app>");
		w.close();
		XML doc = new XML(f.getPath());
		w = new FileWriter(f);
		w.write("<app><state msgid=\"m1\"><v>2</v></state></app>");
		w.close();
		// Moves the modification time two seconds past the rewrite, so the change shows in the
		// timestamp even where the file system keeps coarse times.
		f.setLastModified(f.lastModified() + 2000);
		assertTrue(doc.get("state")[0].reload("v", doc));
		assertTrue(doc.toString().indexOf("<v>2</v>") > 0);
	}
}
