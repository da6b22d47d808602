/*
 * Tests how an utterance string becomes an SI and how an NLP pipeline adds targets and a status to
 * an SI. Each pipeline test writes a small AC model and an XML config that names it into the
 * temporary folder. It then builds NLPConfig from the config, calls init on a new NLP and passes
 * the same config to every process call.
 */
package com.ibm.nlu.nlp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.nlp.util.SIUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The semantic interpretation built from an utterance and the NLP pipeline that adds targets.
 */
public class NLPTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates the named file in the per-test temporary folder and writes the text. newFile throws
	 * if the name already exists, so each name is written once per test.
	 */
	private File write(String name, String text) throws IOException {
		File file = tmp.newFile(name);
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	@Test
	public void utteranceWithTargetsIsParsedIntoAFinalSI() {
		// The part before the semicolon becomes the text and the second argument becomes the
		// context; the test expects the first target to be named yes.
		SI si = SIUtil.parseUtterance("yes please;yes:80,confidence=0.9", ":MAINMENU");
		assertEquals("yes please", si.getString("text"));
		assertEquals(":MAINMENU", si.getString("context"));
		assertEquals("yes", si.getTargets()[0].getName());
		assertEquals("accept", si.getStatus(""));
		assertTrue(si.isFinal());
		// A deep clone of the node makes a second SI that keeps the text and prints as an
		// emma:emma document.
		SI copy = new SI(si.getNode().cloneNode(true));
		assertEquals("yes please", copy.getString("text"));
		assertTrue(copy.toString().startsWith("<emma:emma>"));
	}

	@Test
	public void pipelineClassifiesWithTheConfiguredACEngine() throws IOException {
		write("tiny.acmod", "nluac   text1\nscale 2\norder 1\nstartmarker s\nendmarker e\nextract ngram\n==\n"
				+ "{balance} {BALANCE 0.5}\n{transfer} {TRANSFER 0.5}\n");
		File config = write("nlp-config.xml", "<nlp><engine id=\"ac\" impl=\"builtin:ac\" model=\"tiny.acmod\">"
				+ "<reject threshold=\"10\"/></engine></nlp>");
		// The config is given as a file URI here and as a plain path in the next test, and both
		// forms are accepted.
		NLPConfig cfg = new NLPConfig(config.toURI().toString());
		NLP nlp = new NLP();
		nlp.init(cfg);

		SI si = nlp.process(new SI("my balance", 1.0, ":MAINMENU"), cfg);
		assertEquals("BALANCE", si.getTargets()[0].getName());
		assertEquals("accept", si.getStatus(""));
		// Unlike an SI parsed from an utterance, an SI that comes out of process is not final.
		assertFalse(si.isFinal());
		// Hello contains no word of the model, and with the reject threshold of 10 the status
		// becomes reject.
		assertEquals("reject", nlp.process(new SI("hello", 1.0, ":MAINMENU"), cfg).getStatus(""));
	}

	@Test
	public void contextProcessorSetsTheMainMenuTargetOrReplacesAnAmbiguousOne() throws IOException {
		write("tiny.acmod", "nluac   text1\nscale 2\norder 1\nstartmarker s\nendmarker e\nextract ngram\n==\n"
				+ "{balance} {BALANCE 0.5}\n{transfer} {TRANSFER 0.5}\n");
		File config = write("nlp-config.xml", "<nlp><engine id=\"ctx\" impl=\"com.ibm.nlu.nlp.impl.ContextProcessor\">"
				+ "<mainMenu context=\":MAINMENU\" target=\"MAIN\"/>"
				+ "<engine id=\"ac\" impl=\"builtin:ac\" model=\"tiny.acmod\"><ambiguous min-diff=\"60\" maxnum=\"2\"/></engine>"
				+ "</engine></nlp>");
		NLPConfig cfg = new NLPConfig(config.getPath());
		NLP nlp = new NLP();
		nlp.init(cfg);

		// In the context that the mainMenu element names, the first target is MAIN and not the AC
		// result BALANCE.
		assertEquals("MAIN", nlp.process(new SI("balance", 1.0, ":MAINMENU"), cfg).getTargets()[0].getName());
		SI.Target[] targets = nlp.process(new SI("balance", 1.0, ":ACCOUNTS"), cfg).getTargets();
		assertEquals(1, targets.length);
		assertEquals("NonMM", targets[0].getName());
	}
}
