/*
 * Checks BooleanExpression parsing, operator precedence, evaluation against a map of names, and
 * the rewrite into or-free alternatives.
 */
package com.ibm.nlu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.util.exceptions.IllformedBooleanExpression;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;

public class BooleanExpressionTest {

	/**
	 * In every evaluation A is true and B and C are false.
	 */
	private static Map values() {
		Map m = new HashMap();
		m.put("A", Boolean.TRUE);
		m.put("B", Boolean.FALSE);
		m.put("C", Boolean.FALSE);
		return m;
	}

	private static boolean eval(String exp) {
		return new BooleanExpression(exp).evaluate(values());
	}

	@Test
	public void andBindsTighterThanOrAndNotTighterThanBoth() {
		// A|B+C is true only if + is grouped first: A|(B+C) is true, while (A|B)+C would be false.
		assertTrue(eval("A|B+C"));
		assertTrue(eval("B+C|A"));
		assertFalse(eval("(A|B)+C"));
		// ~A+B is false, so ~ binds to A alone; ~(A+B) on the next line is true.
		assertFalse(eval("~A+B"));
		assertTrue(eval("~(A+B)"));
		assertTrue(eval("~ B + A"));
	}

	@Test
	public void unknownNamesAreFalseUnlessTheTrueConstant() {
		// D is not in the map and counts as false.
		assertFalse(eval("D"));
		assertTrue(eval("~D"));
		assertTrue(eval("$true$+A"));
		assertFalse(eval("$false$|B"));
	}

	/** The form goals FieldScorerPlugin builds: one or-free term per alternative. */
	private static String goals(String exp) {
		BooleanExpression[] bes = new BooleanExpression(exp).getWithDistributedNot().getWithoutOr();
		String goals = "";
		for (int i = 0; i < bes.length; i++)
			goals += new TreeSet(bes[i].getVariablesWithNot()) + ";";
		return goals;
	}

	@Test
	public void withoutOrGivesEachAlternative() {
		assertEquals("[X];[Y];", goals("X|Y"));
		assertEquals("[A, C];[B, C];", goals("(A|B)+C"));
	}

	@Test(expected = IllformedBooleanExpression.class)
	public void illformedExpressionIsRejected() {
		new BooleanExpression("A+");
	}

	@Test(expected = IllformedBooleanExpression.class)
	public void nameWithOtherCharactersIsRejected() {
		// The minus sign is not an operator here, so a name containing it is rejected.
		new BooleanExpression("A+B-C");
	}
}
