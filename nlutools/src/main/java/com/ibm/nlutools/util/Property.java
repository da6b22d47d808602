/*
 * Holds one property's settings as plain fields with getters and setters; nothing here checks or
 * links them. Only setKeys does any work, turning a comma-separated string into a list of trimmed
 * key names.
 */
package com.ibm.nlutools.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Property {
	public static final int STRING = 1;
	public static final int BOOLEAN = 2;
	public static final int INTEGER = 3;

	public static final String GENERATED_AS_IDENTITY = "_GENERATED_AS_IDENTITY";
	public static final String ROOT_KEY = "_ROOT";

	/**
	 * Unset strings and the keys list stay null, and booleans stay false, until their setters run.
	 */
	private String name;
	private String label;
	private String type;
	private int length;
	private List keys;
	private boolean valueByReference;
	private String valuesRef;
	private String defaultValue;
	private boolean createDictionary;
	private String dictionaryRef;
	private boolean calculated;
	private String calculation;
	private boolean multipleValues;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/**
	 * Replaces any earlier list. StringTokenizer skips empty tokens, so "A, B,,C" gives [A, B, C],
	 * and an empty string gives an empty list.
	 */
	public void setKeys(String keys) {
		this.keys = new ArrayList();
		StringTokenizer st = new StringTokenizer(keys, ",");
		
		while (st.hasMoreTokens()) {
			this.keys.add(st.nextToken().trim());
		}
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this
	 * property.
	 */
	public List getKeys() {
		return keys;
	}
	
	public void setValueByReference(boolean valueByReference) {
		this.valueByReference = valueByReference;
	}

	/**
	 * Boolean flags are read through methods named like the flag, such as valueByReference(), not
	 * through is-getters.
	 */
	public boolean valueByReference() {
		return valueByReference;
	}
	
	public void setValuesRef(String valuesRef) {
		this.valuesRef = valuesRef;
	}
	
	public String getValuesRef() {
		return valuesRef;
	}
	
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	public void setCreateDictionary(boolean createDictionary) {
		this.createDictionary = createDictionary;
	}
	
	public boolean createDictionary() {
		return createDictionary;
	}
	
	public void setDictionaryRef(String dictionaryRef) {
		this.dictionaryRef = dictionaryRef;
	}
	
	public String getDictionaryRef() {
		return dictionaryRef;
	}
	
	public void setCalculated(boolean calculated) {
		this.calculated = calculated;
	}
	
	public boolean calculated() {
		return calculated;
	}
	
	public void setCalculation(String calculation) {
		this.calculation = calculation;
	}
	
	public String getCalculation() {
		return calculation;
	}
	
	public void setMultipleValues(boolean multipleValues) {
		this.multipleValues = multipleValues;
	}
	
	public boolean multipleValues() {
		return multipleValues;
	}
}
