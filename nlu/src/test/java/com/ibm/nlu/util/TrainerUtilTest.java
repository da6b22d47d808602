package com.ibm.nlu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.nlu.engines.Extractor;
import com.ibm.nlu.engines.Feature;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The rules of WordUtil and IO that the trainers rest on.
 */
public class TrainerUtilTest {

	/** MaxEntTrainer trains on WordUtil.ngrams; the model classifies with an Extractor(2, "^", "$"). */
	@Test
	public void trainedContextsAreTheOnesTheExtractorProduces() {
		Extractor extractor = new Extractor();
		extractor.setOrder(2);
		extractor.setStart("^");
		extractor.setEnd("$");
		// The double space checks that both sides treat a run of whitespace the same way.
		Feature[] features = extractor.extract("direct  deposit please");
		List names = new ArrayList();
		for (int i = 0; i < features.length; i++) {
			names.add(features[i].name);
		}
		// List.equals also compares order, so the n-grams must come out in the Extractor's order.
		assertEquals(names, WordUtil.ngrams(new ArrayList(), "direct  deposit please", 2));
	}

	@Test
	public void splitKeepsEmptyPartsAndJoinUsesSpaces() {
		assertEquals("[a, , b]", WordUtil.split(new ArrayList(), "a,,b", ",").toString());
		// A leading separator gives an empty first part.
		assertEquals("[, tmp, x]", WordUtil.split(new ArrayList(), "/tmp/x", "/").toString());
		// This form fills the given array of 2 from a space-separated string.
		assertArrayEquals(new String[] { "3", "17" }, WordUtil.split(new String[2], "3 17"));
		List l = new ArrayList();
		l.add("1");
		l.add("4");
		assertEquals("1 4", WordUtil.join(l));
	}

	/** LMTrainer feeds bldlmg its data through Run.exec; IO.copy must close stdin so the tool ends. */
	@Test(timeout = 20000)
	public void commandGetsItsInputAndSeesItsEnd() {
		// If cat never saw end of input it would wait forever, and the timeout turns that into a
		// failure.
		assertEquals("abc", Run.exec("cat", null, null, new ByteArrayInputStream("abc".getBytes())));
	}
}
