/*
 * Checks when a form EVENT may fire on a one-form document. The filled expression is evaluated
 * against the field statuses for a given status name. The refire rule compares the turn in which a
 * field last changed with the event's lastfired state.
 */
package com.ibm.nlu.asm.plugin.forms;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.util.XML;

import org.junit.Test;

/**
 * When a form event may fire: its filled expression over the field statuses, and its refire rule
 * over the turns in which the fields changed.
 */
public class EventRulesTest {
	/**
	 * Field A declares onFilledStatus OK and B does not, so after setValue A is expected to be OK
	 * and B only FILLED; onFieldsOk carries a lastfired state of turn 2.
	 */
	private final XML root = new XML("<root><app><form id='F'>"
			+ "<field id='A' onFilledStatus='OK'/><field id='B'/>"
			+ "<onFieldsOk filled='A'><state lastfired='2'/></onFieldsOk><onFormCompleted filled='B'/>"
			+ "</form></app></root>");
	private final ASM asm = new ASM(root);

	private FIELD field(String id) {
		return new FIELD(root.get("app/form/field[id=" + id + "]")[0], asm);
	}

	@Test
	public void anAcceptedFieldCountsAsFilledAndAnEmptyOneAsNeither() {
		EVENT onFieldsOk = new EVENT(root.get("app/form/onFieldsOk")[0], asm);
		EVENT onFormCompleted = new EVENT(root.get("app/form/onFormCompleted")[0], asm);
		assertFalse(onFieldsOk.evaluateFilledExpression("OK"));
		field("A").setValue("x");
		field("B").setValue("y");
		assertTrue(onFieldsOk.evaluateFilledExpression("OK"));
		assertTrue(onFieldsOk.evaluateFilledExpression("FILLED"));
		assertTrue(onFormCompleted.evaluateFilledExpression("FILLED"));
		// B is FILLED but never OK, so asking for OK fails for onFormCompleted.
		assertFalse(onFormCompleted.evaluateFilledExpression("OK"));
	}

	@Test
	public void aFiredEventRefiresOnlyAfterItsFieldChangesInALaterTurn() {
		EVENT onFieldsOk = new EVENT(root.get("app/form/onFieldsOk")[0], asm);
		root.set("app/state/event/turn", "2");
		field("A").setValue("x");
		// A changed in turn 2, which is not after lastfired 2, so no refire; the turn 3 change is
		// after it.
		assertFalse(onFieldsOk.evaluateRefireExpression());
		root.set("app/state/event/turn", "3");
		field("A").setValue("y");
		assertTrue(onFieldsOk.evaluateRefireExpression());
		// This event has no lastfired state, and the test expects it to refire although field B
		// was never set here.
		assertTrue(new EVENT(root.get("app/form/onFormCompleted")[0], asm).evaluateRefireExpression());
	}
}
