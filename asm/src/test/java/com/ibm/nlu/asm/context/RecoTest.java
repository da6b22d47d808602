/*
 * Checks that Reco reports high confidence only once the ASM holds a recognition result with a
 * confidence.
 */
package com.ibm.nlu.asm.context;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.util.XML;

import org.junit.Test;

public class RecoTest {
	@Test
	public void onlyARecognitionWithResultsCanBeHighConfidence() {
		ASM asm = new ASM(new XML("<root><app><state/></app></root>"));
		Reco reco = asm.getContext().getReco();
		assertFalse(reco.isHighConfidence());
		// The Reco fetched before this write still sees it.
		asm.node.set("app/state/nlu-context/reco/result/utterance/confidence", "0.8");
		assertTrue(reco.isHighConfidence());
	}
}
