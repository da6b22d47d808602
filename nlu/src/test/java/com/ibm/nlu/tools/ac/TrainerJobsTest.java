/*
 * Trains a model with each command-line trainer from the sentence list on the classpath. It then
 * checks that each model puts the expected target first for three sentences, one for each of the
 * three targets.
 */
package com.ibm.nlu.tools.ac;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.engines.AC;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line AC trainers: each trains on the sentence list and its model classifies unseen
 * sentences of the three targets.
 */
public class TrainerJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Turns a classpath resource into a file path; this works only when the resource is a plain
	 * file and not an entry inside a jar.
	 */
	private static String resource(String name) throws Exception {
		return new File(TrainerJobsTest.class.getResource(name).toURI()).getPath();
	}

	private static void assertClassifies(String model) throws Exception {
		AC ac = new AC(model);
		assertEquals("BALANCE", ac.classify("what is my savings balance", 4).get(0).getTarget());
		assertEquals("TRANSFER", ac.classify("move two hundred dollars to savings", 4).get(0).getTarget());
		assertEquals("OPERATOR", ac.classify("connect me to an agent", 4).get(0).getTarget());
	}

	@Test
	public void linearTrainer() throws Exception {
		String out = new File(tmp.getRoot(), "linear").getPath();
		LinearTrainer.main(new String[] { out, resource("/ac/train.xml") });
		// The trainer appends .acmod to the output base name it is given.
		assertClassifies(out + ".acmod");
	}

	@Test
	public void maxEntTrainer() throws Exception {
		String out = new File(tmp.getRoot(), "maxent").getPath();
		MaxEntTrainer.main(new String[] { out, resource("/ac/train.xml") });
		assertClassifies(out + ".acmod");
	}

	@Test
	public void tfidfTrainer() throws Exception {
		String out = new File(tmp.getRoot(), "tfidf").getPath();
		// Unlike the other two trainers, this one takes the data path first and the output path
		// second.
		TFIDFTrainer.main(new String[] { resource("/ac/train.xml"), out });
		assertClassifies(out + ".acmod");
	}
}
