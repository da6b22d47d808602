package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.FIELD;

/**
 * Maps a field to the value stored under its id when a form builds a field id map, for example the
 * Boolean variables that a filled or refire expression is evaluated against.
 */
public interface MappingStrategy {
	/**
	 * Implementations return a Boolean or a String for each field.
	 */
	public Object map(FIELD field);
}
