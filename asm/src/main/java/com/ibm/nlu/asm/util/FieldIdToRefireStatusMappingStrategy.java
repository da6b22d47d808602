package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.FIELD;

/**
 * Maps a field to Boolean.TRUE when it changed after the turn an event last fired (-1 for an
 * event that never fired), so that the event may fire again.
 */
public class FieldIdToRefireStatusMappingStrategy implements MappingStrategy {
	private int lastFired;

	public FieldIdToRefireStatusMappingStrategy(int lastFired) {
		this.lastFired = lastFired;
	}

	/**
	 * The test is strictly greater, so a field changed in the same turn the event fired does not
	 * allow a refire.
	 */
	public Object map(FIELD field) {
		return Boolean.valueOf(field.getChanged() > lastFired);
	}
}
