package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.FIELD;

/**
 * Maps a field to its (first) value, "" when it has none.
 */
public class FieldIdToValueMappingStrategy implements MappingStrategy {
	/**
	 * Only the value is used. Whether it was accepted plays no part.
	 */
	public Object map(FIELD field) {
		return field.getValue();
	}
}
