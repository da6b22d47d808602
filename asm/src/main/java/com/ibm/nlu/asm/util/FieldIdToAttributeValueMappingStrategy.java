package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.plugin.forms.FIELD;

/**
 * Maps a field to the value of one of its attributes, "" when it has none.
 */
public class FieldIdToAttributeValueMappingStrategy implements MappingStrategy {
	private String attribute;

	public FieldIdToAttributeValueMappingStrategy(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * The attribute name is fixed at construction and is read from every field mapped.
	 */
	public Object map(FIELD field) {
		return field.node.get(attribute, "");
	}
}
