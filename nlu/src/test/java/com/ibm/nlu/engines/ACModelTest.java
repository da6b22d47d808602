/*
 * Each test loads a model from a temporary folder into AC, classifies phrases and checks the
 * ranked targets, their scores and the accept, reject or ambiguous status. Settings made on an
 * instance affect only the classify calls made after them.
 */
package com.ibm.nlu.engines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AC scoring and the accept, reject and ambiguous rules, on a tiny model written here (scale 2:
 * a score is the summed weight times 100).
 */
public class ACModelTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File model;

	@Before
	public void setUp() throws Exception {
		model = tmp.newFile("pru.acmod");
		FileWriter w = new FileWriter(model);
		w.write("nluac   text1\nscale 2\norder 1\nstartmarker s\nendmarker e\nextract ngram\n==\n"
				+ "{balance} {BALANCE 0.5}\n{transfer} {TRANSFER 0.5}\n{agent} {OPERATOR 0.5}\n"
				+ "{money} {BALANCE 0.2 TRANSFER 0.3}\n");
		w.close();
	}

	@Test
	public void targetsAreRankedBySummedWeights() throws Exception {
		// Only unigrams match here: balance gives BALANCE 0.5, and money adds BALANCE 0.2 and
		// TRANSFER 0.3. The sums 0.7 and 0.3 therefore show as 70 and 30.
		AC.ResultList rl = new AC(model.getPath()).classify("balance money", 4);
		assertEquals("BALANCE", rl.get(0).getTarget());
		assertEquals(70.0, rl.get(0).getScore(), 1e-4);
		assertEquals("TRANSFER", rl.get(1).getTarget());
		assertEquals(30.0, rl.get(1).getScore(), 1e-4);
		assertTrue(rl.accept());
	}

	@Test
	public void scoreBelowTheMinimumIsRejected() throws Exception {
		AC ac = new AC(model.getPath());
		// For money the top target is TRANSFER at 30, which is under 40, while agent gives
		// OPERATOR at 50.
		ac.setMinimumScore(40);
		assertTrue(ac.classify("money", 4).reject());
		assertTrue(ac.classify("agent", 4).accept());
		ac.setMinimumScore(0);
		// A per-target threshold of 60 rejects OPERATOR at 50 but leaves BALANCE at 50 accepted.
		ac.setTargetThreshold("OPERATOR", 60);
		assertTrue(ac.classify("agent", 4).reject());
		assertTrue(ac.classify("balance", 4).accept());
	}

	@Test
	public void closeScoresOfAConfiguredPairAreAmbiguous() throws Exception {
		AC ac = new AC(model.getPath());
		ac.setRejectSpan(2);
		// This pair names BALANCE first, yet money ranks TRANSFER first, so the pair does not
		// apply.
		ac.addAmbiguousDiff("BALANCE", "TRANSFER", 15);
		assertTrue(ac.classify("money", 4).accept()); // TRANSFER 30 over BALANCE 20
		// With the pair in this order, the 10-point gap falls inside 15, so the result turns
		// ambiguous and numAmbiguous reports 1.
		ac.addAmbiguousDiff("TRANSFER", "BALANCE", 15);
		AC.ResultList rl = ac.classify("money", 4);
		assertTrue(rl.ambiguous());
		assertEquals(1, rl.numAmbiguous());
	}

	@Test
	public void mainSavesAndReloadsTheBinaryModel() throws Exception {
		// main is given the temporary folder and is expected to leave test1.acmod there, scoring
		// the same as the text model.
		AC.main(new String[] { tmp.getRoot().getPath() });
		AC.ResultList rl = new AC(new File(tmp.getRoot(), "test1.acmod").getPath()).classify("balance money", 4);
		assertEquals("BALANCE", rl.get(0).getTarget());
		assertEquals(70.0, rl.get(0).getScore(), 1e-4);
	}

	@Test
	public void binaryModelIsSavedAsText() throws Exception {
		String bin = new File(tmp.getRoot(), "bin.acmod").getPath();
		String text = new File(tmp.getRoot(), "text.acmod").getPath();
		new AC(model.getPath()).save(bin, false);
		new AC(bin).save(text, true);
		AC.ResultList rl = new AC(text).classify("balance money", 4);
		assertEquals("BALANCE", rl.get(0).getTarget());
		assertEquals(70.0, rl.get(0).getScore(), 1e-4);
	}

	@Test
	public void braceModelTargetsMaySpanLines() throws Exception {
		File brace = tmp.newFile("brace.acmod");
		FileWriter w = new FileWriter(brace);
		// This model has no header lines, and the target list for BALANCE runs onto a second line.
		w.write("{balance} {BALANCE 0.5\nTRANSFER 0.1}\n{transfer} {TRANSFER 0.5}\n");
		w.close();
		AC.ResultList rl = new AC(brace.getPath()).classify("balance", 4);
		assertEquals("BALANCE", rl.get(0).getTarget());
		assertEquals("TRANSFER", rl.get(1).getTarget());
	}

	@Test
	public void failedReloadLeavesTheCachedModelWhole() throws Exception {
		AC ac = AC.getAC(model.getPath());
		FileWriter w = new FileWriter(model);
		w.write("nluac"); // the model file while it is being written again
		w.close();
		// Pushing the timestamp two seconds ahead makes getAC see a change even if the rewrite
		// fell in the same timestamp tick.
		model.setLastModified(model.lastModified() + 2000);
		try {
			AC.getAC(model.getPath());
		} catch (RuntimeException e) {
		}
		assertEquals("BALANCE", ac.classify("balance money", 4).get(0).getTarget());
	}
}
