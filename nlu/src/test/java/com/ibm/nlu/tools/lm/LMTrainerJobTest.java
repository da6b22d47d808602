package com.ibm.nlu.tools.lm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.util.IO;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The language model job: the trainer runs bldlmg and buildvid (the stand-ins on the PATH) and
 * assembles the deployable task, which it then validates.
 */
public class LMTrainerJobTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static String resource(String name) throws Exception {
		return new File(LMTrainerJobTest.class.getResource(name).toURI()).getPath();
	}

	@Test
	public void trainerAssemblesTheTask() throws Exception {
		File out = tmp.newFolder("out");
		// The template folder is the classpath folder that holds template.tid.
		String templates = new File(resource("/com/ibm/nlu/tools/lm/template.tid")).getParent();
		// Arguments in order: the output folder, templates, grammar folder, pbsp file and acoustic
		// model folder.
		LMTrainer.main(new String[] { out.getPath(), templates, resource("/lm/fsg"), resource("/lm/sample.pbsp"),
				resource("/lm/am/vebus42") });
		assertTrue(new File(out, "cempty.tid").isFile());
		assertTrue(new File(out, "cempty/cempty.lmg").length() > 0);
		assertTrue(new File(out, "cempty/AMOUNT.fsg").isFile());
		// The vid file must list the language model under the task name, cempty.
		assertTrue(com.ibm.nlu.tools.ac.ACTestJobsTest.read(new File(out, "cempty/cempty.vid")).indexOf("Language-Models = cempty") >= 0);
	}

	/** A project with no fsg folder yet holds no grammar, so each required one is reported missing. */
	@Test
	public void missingGrammarFolderReportsTheRequiredGrammars() throws Exception {
		// The fsg folder path is never created, so no grammar can be found in it.
		LMTrainer t = new LMTrainer("cempty", new File(tmp.getRoot(), "fsg").getPath(), resource("/lm/sample.pbsp"),
				resource("/lm/am/vebus42"), tmp.getRoot().getPath());
		t.requireNamedEntity("AMOUNT");
		// Ten sentences give the trainer data, so the test expects the missing grammar to be what
		// stops training.
		for (int i = 0; i < 10; i++)
			t.addSentence(i + "");
		try {
			t.train();
			fail("trained without the required grammar");
		} catch (MissingRequiredGrammarsException e) {
			assertArrayEquals(new String[] { "AMOUNT.fsg" }, e.getMissingFsg());
		} finally {
			// This runs whether training failed or not, and removes the relative "tmp" path.
			IO.delete("tmp", true);
		}
	}
}
