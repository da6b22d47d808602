/*
 * Exercises XML path queries over a small app document. It covers reads by attribute, child name,
 * filter and text(), defaults when a path is missing, and writes that create missing nodes. It
 * also covers refusal of unbalanced markup and reload from a changed file.
 */
package com.ibm.nlu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XMLTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String APP = "<app><state id=\"s1\"><field name=\"f\">v1</field><field name=\"g\">7</field></state></app>";

	@Test
	public void getReadsAttributesTextAndFilters() {
		XML x = new XML(APP);
		assertEquals("s1", x.getString("state/@id"));
		// A bare name finds the id attribute, just as the @ form does.
		assertEquals("s1", x.getString("state/id"));
		assertEquals("v1", x.getString("state/field[name=f]/text()"));
		assertEquals(7, x.get("state/field[name=g]/text()", 0));
		assertEquals(2, x.get("state/field").length);
		// A missing path reads as an empty string, or as the default when one is given.
		assertEquals("", x.getString("state/missing"));
		assertEquals("dflt", x.get("state/missing", "dflt"));
	}

	@Test
	public void setWritesValuesAndCreatesMissingNodes() {
		XML x = new XML(APP);
		x.set("state/field[name=f]/text()", "v2");
		x.set("state/@id", "s2");
		// This creates nlu and result under state, and stores status as an attribute of result, as
		// the @status read below shows.
		x.set("state/nlu/result/status", "accept");
		assertEquals("v2", x.getString("state/field[name=f]/text()"));
		assertEquals("s2", x.getString("state/@id"));
		assertEquals("accept", x.getString("state/nlu/result/@status"));
		// the changed tree survives printing and parsing again
		XML y = new XML(x.toString());
		assertEquals("v2", y.getString("state/field[name=f]/text()"));
		assertEquals("accept", y.getString("state/nlu/result/status"));
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedMarkupIsRefused() {
		// The state element is never closed before </app>.
		new XML("<app><state></app>");
	}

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
		f.setLastModified(f.lastModified() + 2000);
		// The reload is called on the state element keyed by msgid m1 and returns true, after
		// which the document holds the new v text.
		assertTrue(doc.get("state")[0].reload("v", doc));
		assertEquals("2", doc.getString("state/v/text()"));
	}
}
