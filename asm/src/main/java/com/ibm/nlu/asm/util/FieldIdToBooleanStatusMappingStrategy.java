package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.FIELD;

/**
 * Maps a field to Boolean.TRUE when it has the given status (FIELD.FIELD_STATUS_*). A field whose
 * value was accepted (OK) also counts as FILLED.
 */
public class FieldIdToBooleanStatusMappingStrategy implements MappingStrategy {
	private String fieldStatus;

	public FieldIdToBooleanStatusMappingStrategy(String fieldStatus) {
		this.fieldStatus = fieldStatus;
	}

	/**
	 * Both sides are compared ignoring case. A strategy built for FILLED also returns TRUE for OK
	 * fields, but one built for OK does not match FILLED.
	 */
	public Object map(FIELD field) {
		String status = field.getStatus();
		return Boolean.valueOf(status.equalsIgnoreCase(fieldStatus)
				|| (fieldStatus.equalsIgnoreCase(FIELD.FIELD_STATUS_FILLED) && status.equalsIgnoreCase(FIELD.FIELD_STATUS_OK)));
	}
}
