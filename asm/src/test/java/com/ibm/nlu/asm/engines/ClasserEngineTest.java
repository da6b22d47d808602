/*
 * Tests the local classer engine on an empty temporary task folder, and the request parameters the
 * remote engine builds; request() wraps a fixed feedback and utterance in a ClasserRequest.
 */
package com.ibm.nlu.asm.engines;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The classer engine, local (the model echoes the query words) and remote (the request parameters
 * that ClasserEngineServlet reads).
 */
public class ClasserEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ClasserRequest request(final String feedback, final String utterance) {
		return new ClasserRequest() {
			public String getFeedback() { return feedback; }
			public String getUtterance() { return utterance; }
		};
	}

	@Test
	public void prefixMarkedClassesAreStrippedToTheirMarker() throws Exception {
		ClasserEngineImpl engine = new ClasserEngineImpl(tmp.getRoot().getPath(), "UTF-8", "_", "-E");
		ClasserResult result = engine.process(request(":MAINMENU", "on _DATE may third _DATE please"), new ClasserResponseImpl()).getResults()[0];
		assertEquals("on _DATE may third _DATE please", result.getClassedUtterance(false));
		// With true, the words between two matching markers collapse into one marker, so "may
		// third" between the two _DATE markers disappears.
		assertEquals("on _DATE please", result.getClassedUtterance(true));
	}

	@Test
	public void theRemoteCallSendsTheFeedbackAndTheUtterance() {
		// Only the parameter map is built, so the URL is never contacted.
		Map parameters = new ClasserEngineRemoteImpl(null, "classer", "http://localhost/engines/classer")
				.populateRequestParameters(new HashMap(), request(":MAINMENU :MAYIHELPYOU", "to savings"));
		assertEquals(":MAINMENU :MAYIHELPYOU", parameters.get("feedback"));
		assertEquals("to savings", parameters.get("utterance"));
	}
}
