/*
 * Checks AV.siAVtoDMAV on interpretations built by hand; pairs() prints each pair's string form
 * followed by its node text in parentheses.
 */
package com.ibm.nlu.asm.util;

import static org.junit.Assert.assertEquals;

import com.ibm.nlu.nlp.SI;

import org.junit.Test;

/**
 * The dialog manager's attribute/value pairs made from an NLP interpretation.
 */
public class AVTest {
	private static String pairs(AV[] av) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < av.length; i++)
			buf.append(av[i] + "(" + av[i].node.get("text()", "") + ");");
		return buf.toString();
	}

	@Test
	public void acceptedInterpretationGivesItsTargetThenItsValues() {
		SI si = new SI("yes to savings", 0.9, ":TRANSFER :TOCHECKING");
		si.setStatus("accept");
		si.addTarget("SAVINGS", 60);
		si.addTarget("CHECKING", 10);
		si.addAV("YES-NO", "yes");
		si.addEntity("AMOUNT", "a hundred", "100");
		AV[] av = AV.siAVtoDMAV(si);
		// Only the top target (SAVINGS, score 60) gives a pair, valued abstract with no text. The
		// AV and entity pairs follow, and the entity keeps 100 as its text and its words in utt.
		assertEquals("SAVINGS=abstract();YES-NO=yes(yes);AMOUNT=100(100);", pairs(av));
		assertEquals("a hundred", av[2].node.get("utt", ""));
	}

	@Test
	public void otherStatusesGiveOneEventPair() {
		SI si = new SI("money", 1, ":MAINMENU");
		si.setStatus("ambiguous");
		si.addTarget("TRANSFER", 30);
		si.addTarget("BALANCE", 20);
		// A non-accept status gives one pair named after it, valued with each target and score
		// joined by +.
		assertEquals("ambiguous=TRANSFER:30.0+BALANCE:20.0(TRANSFER:30.0+BALANCE:20.0);", pairs(AV.siAVtoDMAV(si)));
		si.setStatus("reject");
		assertEquals("reject=();", pairs(AV.siAVtoDMAV(si)));
		assertEquals(0, AV.siAVtoDMAV(null).length);
	}
}
