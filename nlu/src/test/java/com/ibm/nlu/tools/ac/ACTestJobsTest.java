/*
 * Runs both accuracy test tools on a four-sentence test set and a tiny model, both written before
 * each test, and checks their reports. The ACTest in this package takes the model, data and output
 * paths as plain arguments. The modeltest ACTest takes them as flags and also writes an XML report
 * and an HTML folder.
 */
package com.ibm.nlu.tools.ac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.util.IO;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The accuracy tests on a model and a test set written here: two of four sentences are
 * classified right ("transfer" is labelled BALANCE, the model says TRANSFER; TIMER, an action
 * the model never saw, has no correct sentence).
 */
public class ACTestJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Written by setUp into the fresh temporary folder before every test.
	 */
	private File model, data;

	/**
	 * Writes the text in the platform default encoding and returns the same file, so calls can be
	 * used directly in assignments.
	 */
	static File write(File file, String text) throws IOException {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	static final String TINY_MODEL = "nluac   text1\nscale 2\norder 1\nstartmarker s\nendmarker e\nextract ngram\n==\n"
			+ "{balance} {BALANCE 0.5}\n{transfer} {TRANSFER 0.5}\n{agent} {OPERATOR 0.5}\n{money} {BALANCE 0.2 TRANSFER 0.3}\n";

	@Before
	public void setUp() throws IOException {
		model = write(tmp.newFile("tiny.acmod"), TINY_MODEL);
		// The count attributes weigh the sentences: these four sentences stand for five
		// utterances, which gives the two figures the reports show.
		data = write(tmp.newFile("test.xml"), "<sentences>"
				+ "<sentence count=\"2\"><action>BALANCE</action><classedtext>my balance</classedtext></sentence>"
				+ "<sentence count=\"1\"><action>OPERATOR</action><classedtext>agent please</classedtext></sentence>"
				+ "<sentence count=\"1\"><action>BALANCE</action><classedtext>transfer</classedtext></sentence>"
				+ "<sentence count=\"1\"><action>TIMER</action><classedtext>money</classedtext></sentence>"
				+ "</sentences>");
	}

	@Test
	public void acTestWritesTheErrorsAndTheAccuracy() throws Exception {
		File out = new File(tmp.getRoot(), "actest.txt");
		ACTest.main(new String[] { model.getPath(), data.getPath(), out.getPath() });
		String report = read(out);
		assertTrue(report, report.indexOf("3: transfer\nTruth: BALANCE") >= 0);
		// 50 with 2 is two of the four sentences right. 60 with 3 is three of the five counted
		// utterances right, since my balance counts twice.
		assertTrue(report, report.indexOf("Correct: 50(2),60(3)") >= 0);
	}

	@Test(timeout = 20000)
	public void acTestReadsSentencesWithAParseTree() throws Exception {
		// an exported sentence list carries a parse tree in every sentence
		File parsed = write(tmp.newFile("parsed.xml"), "<sentences>"
				+ "<sentence count=\"2\"><action>BALANCE</action><classedtext>my balance</classedtext>"
				+ "<parsetree><BALANCE>my balance</BALANCE></parsetree></sentence>"
				+ "<sentence count=\"1\"><action>OPERATOR</action><classedtext>agent please</classedtext>"
				+ "<parsetree><OPERATOR>agent please</OPERATOR></parsetree></sentence>"
				+ "</sentences>");
		File out = new File(tmp.getRoot(), "parsed.txt");
		ACTest.main(new String[] { model.getPath(), parsed.getPath(), out.getPath() });
		String report = read(out);
		// Both sentences are classified right, which gives 100 with 2 sentences and 100 with 3
		// counted utterances.
		assertTrue(report, report.indexOf("Correct: 100(2),100(3)") >= 0);
	}

	@Test
	public void modelTestWritesTextXmlAndHtmlReports() throws Exception {
		File html = tmp.newFolder("html");
		File xml = new File(tmp.getRoot(), "report.xml");
		File text = new File(tmp.getRoot(), "report.txt");
		com.ibm.nlu.tools.ac.modeltest.ACTest.main(new String[] { "-model", model.getPath(), "-data", data.getPath(),
				"-outputfile", text.getPath(), "-outxml", xml.getPath(), "-outhtml", html.getPath() });
		XML report = new XML(xml.getPath());
		XML[] stats = report.get("overall_stat/stat");
		String correct = null;
		// Keeps the value of the last stat with this name. It stays null when no stat matches, and
		// the assertion below then fails.
		for (int i = 0; i < stats.length; i++)
			if (stats[i].getString("stat_name/node()").equals("Single action, acton matches truth"))
				correct = stats[i].getString("stat_value/node()");
		assertEquals("2", correct);
		assertEquals(4, report.get("nludata/sentencelist/sentence").length);
		String textReport = read(text);
		// The plain text report must not carry HTML line breaks.
		assertTrue(textReport, textReport.indexOf("Sentence:    transfer") >= 0 && textReport.indexOf("<BR>") < 0);
		assertTrue(new File(html, "index.html").isFile());
		String htmlReport = read(new File(html, "HtmlResult.html"));
		assertTrue(htmlReport.indexOf("transfer") >= 0);
		// No field of the HTML report may print as the word null.
		assertTrue(htmlReport, htmlReport.indexOf("null") < 0);
	}

	/**
	 * Reads a whole file into a string using the default charset; LMTrainerJobTest uses it too.
	 */
	public static String read(File file) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		IO.copy(new java.io.FileInputStream(file), out);
		return out.toString();
	}
}
