/*
 * Holds one property definition and exposes it through PropertyResult. Setters take raw text:
 * setType splits "STRING(n)" or "TREE(n)" into a type and a length, and setKeys, setAttributes and
 * setValueAttributeNames split comma lists into lists. getPrimitiveType, isCalculated,
 * calculationType, calculationOf and getDefaultValue all parse the stored type text, so setType
 * must run before any of them. getKeys and getAttributes copy lists that start out null, so their
 * setters must run first.
 */
package com.ibm.nlutools.db;

import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.StringUtil;
import com.ibm.nlutools.util.TreeUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

class PropertyDBImpl implements PropertyResult {
  // property definition fields

  private String name;

  private String label;

  /**
   * Normalised type text from setType. It is read by most queries below, and a null type makes
   * them throw.
   */
  private String type;

  /**
   * Filled from the number in parentheses by setType, or directly by setLength. It stays 0
   * otherwise.
   */
  private int length;

  private int id;

  private String tableName;

  private String parent;

  private boolean isDynamic;

  /**
   * Ordered key names. rootKey looks only at the first entry. The field is null until one of the
   * setKeys overloads runs.
   */
  private List keys;

  /**
   * Trimmed entries of the comma list given to setAttributes. Whitespace-only entries become empty
   * strings here, unlike in keys, where they are dropped.
   */
  private List attributes;

  private boolean displayInFilter;

  private boolean valueByReference;

  private boolean isAttribute;

  private String valuesRef;

  private String attributeOf;

  private boolean editable;

  private boolean multipleValues;

  private boolean systemGenerated;

  private boolean displayInList;

  private boolean displayAsCollection;

  private boolean enumerateValues;

  private List valueAttributeNames;

  /**
   * Raw String from setDefaultValue. getDefaultValue converts it again on every call.
   */
  private Object defaultValue;

  /**
   * Free-form named values written by setPropertyAttribute and read by getAttribute.
   */
  private AttributeValues attributeValues = new AttributeValues();

  private boolean instanceMustExist;

  private boolean removeDefaultIfExists;

  private String referenceBehavior;

  private String keyDependency;

  private String calculation;

  private String table;

  /**
   * Flag read by calculated(). It is independent of isCalculated(), which tests the type text
   * instead.
   */
  private boolean calculated;

  /**
   * Null until setOnSetKeys runs. A null argument there yields an empty list.
   */
  private List onSetKeys;

  private String onSet;

  private String ambiguityFunction;

  private String multipleValueKey;

  private boolean storeReference;

  private boolean virtual;

  public PropertyDBImpl() {
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  /**
   * A type starting with "STRING" (other than "STRING_LIST") or "TREE" must carry "(n)", otherwise
   * parseInt throws. "STRING_LIST" is kept as given. For
   * example, "STRING(40)" stores type "STRING" and length 40. Any other type is kept as given, and
   * the length is left unchanged.
   */
  public void setType(String type) {
    if (type.indexOf("STRING") == 0 && !type.equals("STRING_LIST")) {
      this.type = "STRING";
      this.length = Integer.parseInt(type.substring(type.indexOf("(") + 1,
          type.indexOf(")")));
    } else if (type.indexOf("TREE") == 0) {
      this.type = "TREE";
      this.length = Integer.parseInt(type.substring(type.indexOf("(") + 1,
          type.indexOf(")")));
    } else
      this.type = type;
  }

  public int getLength() {
    return length;
  }

  public String getType() {
    return this.type;
  }

  /**
   * Checks fixed type names first, so "CLASSED_TEXT [CLASS_TREE]" gives STRING before the
   * CLASS_TREE rule can match. A calculated type then gives INTEGER for LENGTH, WORD_COUNT or
   * MULTIPLE_VALUE_COUNT and null for any other calculation. Any remaining type containing
   * CLASS_TREE gives TREE, and everything else is returned unchanged. For example, "CALCULATED
   * LENGTH [NAME]" gives INTEGER.
   */
  public String getPrimitiveType() {
    if (this.type.equals("GENERATED INTEGER"))
      return "INTEGER";
    if (this.type.equals("PARSE_TREE"))
      return "TREE";
    if (this.type.equals("CLASSED_TEXT [CLASS_TREE]"))
      return "STRING";
    if (this.type.equals("PARSE_TREE"))
      return "STRING";
    if (this.type.equals("STRING_LIST"))
      return "LIST";
    if (this.type.equals("DATE"))
      return "DATE";
    if (this.type.equals("DECIMAL"))
      return "DECIMAL";
    if (this.isCalculated()) {
      if (calculationType().equals("LENGTH")
          || calculationType().equals("WORD_COUNT")
          || calculationType().equals("MULTIPLE_VALUE_COUNT"))
        return "INTEGER";
      else
        return null;
    } else if (this.type.indexOf("CLASS_TREE") != -1) {
      return "TREE";
    }
    return this.type;
  }

  /**
   * True when the type text begins with GENERATED, as in "GENERATED INTEGER".
   */
  public boolean valueGenerated() {
    return (this.type.indexOf("GENERATED") == 0);
  }

  public void setLength(int length) {
    this.length = length;
  }

  public String attributeOf() {
    return attributeOf;
  }

  public void setAttributeOf(String attributeOf) {
    this.attributeOf = attributeOf;
  }

  /**
   * Always replaces the list, so a null argument leaves an empty list rather than null.
   */
  public void setAttributes(String attributes) {
    this.attributes = new ArrayList();
    if (attributes != null) {
      StringTokenizer tokens = new StringTokenizer(attributes, ",");
      while (tokens.hasMoreTokens())
        this.attributes.add(tokens.nextToken().trim());
    }
  }

  /**
   * True only when keys is set, is non-empty, and its first entry equals this property's name.
   */
  public boolean rootKey() {
    if (keys == null)
      return false;
    if (keys.size() == 0)
      return false;
    if (keys.get(0).equals(name))
      return true;

    return false;
  }

  public void setTabName(String tabName) {
    this.tableName = tabName;
  }

  public String getTabName() {
    return tableName;
  }

  public void setParent(String parent) {
    this.parent = parent;
  }

  public String getParent() {
    return this.parent;
  }

  public void setIsDynamic(boolean isDynamic) {
    this.isDynamic = isDynamic;
  }

  public boolean isDynamic() {
    return this.isDynamic;
  }

  public void setEnumerateValues(boolean enumerateValues) {
    this.enumerateValues = enumerateValues;
  }

  public boolean enumerateValues() {
    return this.enumerateValues;
  }

  public void setDisplayInList(boolean displayInList) {
    this.displayInList = displayInList;
  }

  public boolean displayInList() {
    return this.displayInList;
  }

  public void setSystemGenerated(boolean systemGenerated) {
    this.systemGenerated = systemGenerated;
  }

  public boolean systemGenerated() {
    return this.systemGenerated;
  }

  public void setDisplayInFilter(boolean displayInFilter) {
    this.displayInFilter = displayInFilter;
  }

  public boolean getDisplayInFilter() {
    return this.displayInFilter;
  }

  public void setValueByReference(boolean valueByReference) {
    this.valueByReference = valueByReference;
  }

  public boolean valueByReference() {
    return this.valueByReference;
  }

  public void setValuesRef(String valuesRef) {
    this.valuesRef = valuesRef;
  }

  public String getValuesRef() {
    return valuesRef;
  }

  public void setIsAttribute(boolean isAttribute) {
    this.isAttribute = isAttribute;
  }

  public boolean isAttribute() {
    return isAttribute;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean editable() {
    return this.editable;
  }

  public void setMultipleValues(boolean multipleValues) {
    this.multipleValues = multipleValues;
  }

  public boolean multipleValues() {
    return this.multipleValues;
  }

  public void setDisplayAsCollection(boolean displayAsCollection) {
    this.displayAsCollection = displayAsCollection;
  }

  public boolean displayAsCollection() {
    return this.displayAsCollection;
  }

  /**
   * Keeps only trimmed, non-empty entries, so " A, ,B" gives [A, B]. A null argument gives an
   * empty list.
   */
  public void setKeys(String keys) {
    this.keys = new ArrayList();
    if (keys != null) {
      StringTokenizer tokens = new StringTokenizer(keys, ",");
      while (tokens.hasMoreTokens()) {
        String key = tokens.nextToken().trim();
        if (key.length() > 0)
          this.keys.add(key);
      }
    }
  }

  /**
   * Copies the entries into a new list, so later changes to the argument do not reach this
   * property. The argument must not be null.
   */
  public void setKeys(List keys) {
    this.keys = new ArrayList();
    for (int i = 0; i < keys.size(); i++) {
      this.keys.add(keys.get(i));
    }
  }

  public void setValueAttributeNames(String names) {
    this.valueAttributeNames = new ArrayList();
    if (names != null) {
      StringTokenizer tokens = new StringTokenizer(names, ",");
      while (tokens.hasMoreTokens()) {
        this.valueAttributeNames.add(tokens.nextToken().trim());
      }
    }
  }

  public List getValueAttributeNames() {
    return this.valueAttributeNames;
  }

  /**
   * Returns a fresh copy on each call, so callers may change it freely. Keys must have been set
   * first.
   */
  public List getKeys() {
    List returnList = new ArrayList();
    for (int i = 0; i < this.keys.size(); i++) {
      returnList.add(keys.get(i));
    }
    return returnList;
  }

  public void setReferenceBehavior(String behavior) {
    this.referenceBehavior = behavior;
  }

  public String referenceBehavior() {
    return this.referenceBehavior;
  }

  public void setKeyDependency(String keyDependency) {
    this.keyDependency = keyDependency;
  }

  public String keyDependency() {
    return this.keyDependency;
  }

  /**
   * Returns a fresh copy on each call. setAttributes must have run first.
   */
  public List getAttributes() {
    List returnList = new ArrayList();
    for (int i = 0; i < this.attributes.size(); i++) {
      returnList.add(attributes.get(i));
    }
    return returnList;
  }

  /**
   * Text that StringUtil.isFunction recognises is returned as is. Otherwise the text is parsed by
   * type: "42" with type INTEGER gives Integer 42, and "1.5" with DECIMAL gives Double 1.5. A
   * "STRING(n)" definition has type STRING after setType, so its default stays text. Unparsable
   * INTEGER or DECIMAL text throws NumberFormatException.
   */
  public Object getDefaultValue() {
    if (StringUtil.isFunction((String)defaultValue))
      return defaultValue;
    else if (type.equals("INTEGER"))
      return new Integer(Integer.parseInt((String) defaultValue));
    else if (type.equals("STRING"))
      return defaultValue;
    else if (type.equals("DECIMAL"))
      return new Double(Double.parseDouble((String)defaultValue));
    else if (type.equals("DATE")) {
      try {
        // Uses the default locale's date format, so the text accepted depends on the JVM locale.
        // On failure the trace is printed and the raw text is returned.
        return DateFormat.getDateInstance().parse((String)defaultValue);
      } catch (Exception exp) {
        exp.printStackTrace();
        return defaultValue;
      }
    } else if (type.equals("TREE")) {
      return TreeUtil.parseTBI((String) defaultValue);
    } else
      return defaultValue;

  }

  public void setDefaultValue(String value) {
    defaultValue = value;
  }

  public void setPropertyAttribute(String attributeName, Object value) {
    attributeValues.setValue(attributeName, value);
  }

  public Object getAttribute(String attributeName) {
    return attributeValues.getValue(attributeName);
  }

  public void setCalculated(boolean value) {
    calculated = value;
  }

  public boolean calculated() {
    return calculated;
  }

  /**
   * Tests the type text, not the calculated flag.
   */
  public boolean isCalculated() {
    return (type.indexOf("CALCULATED") == 0);
  }

  /**
   * Skips "CALCULATED" and the one character after it, then keeps the text up to the next space.
   * For example, "CALCULATED WORD_COUNT [TEXT]" gives WORD_COUNT. A space must follow the
   * calculation name, otherwise substring throws.
   */
  public String calculationType() {
    if (isCalculated()) {
      String result = type.substring("CALCULATED".length() + 1);
      return result.substring(0, result.indexOf(" "));
    }
    return null;
  }

  /**
   * Returns the text between the first "[" and the first "]" of the type, such as NAME from
   * "CALCULATED LENGTH [NAME]". Both brackets must be present.
   */
  public String calculationOf() {
    return type.substring(type.indexOf("[") + 1, type.indexOf("]"));
  }

  /**
   * Same bracket extraction as calculationOf, applied to classed-text types.
   */
  public String classedTextOf() {
    return type.substring(type.indexOf("[") + 1, type.indexOf("]"));
  }

  public String classedTextProp() {
    return type.substring(type.indexOf("[") + 1, type.indexOf("]"));
  }

  public boolean instanceMustExist() {
    return instanceMustExist;
  }

  public void setInstanceMustExist(boolean instanceMustExist) {
    this.instanceMustExist = instanceMustExist;
  }

  public boolean removeDefaultIfExists() {
    return removeDefaultIfExists;
  }

  public void setRemoveDefaultIfExists(boolean removeDefaultIfExists) {
    this.removeDefaultIfExists = removeDefaultIfExists;
  }

  /**
   * Returns the full stored type, which is TREE after setType was given "TREE(n)".
   */
  public String treeType() {
    return getType();
  }

  /**
   * Covers only a subset of the fields. Because it calls getKeys, keys must already be set.
   */
  public String toString() {
    StringBuffer returnVal = new StringBuffer();
    returnVal.append("NAME: " + getName() + "\n");
    returnVal.append("LABEL: " + getLabel() + "\n");
    returnVal.append("TYPE: " + getType() + "\n");
    returnVal.append("KEYS: " + getKeys() + "\n");
    returnVal.append("ATTRIBUTE_OF: " + attributeOf() + "\n");
    returnVal.append("LENGTH: " + getLength() + "\n");
    returnVal.append("PARENT: " + getParent() + "\n");
    returnVal.append("DYNAMIC: " + isDynamic() + "\n");
    returnVal.append("DISPLAY_IN_FILTER: " + getDisplayInFilter() + "\n");
    returnVal.append("VALUE_BY_REF: " + valueByReference() + "\n");
    returnVal.append("VALUES_REF: " + getValuesRef() + "\n");
    returnVal.append("IS_ATTRIBUTE: " + isAttribute() + "\n");
    returnVal.append("MULTIPLE_VALUES: " + multipleValues());

    return returnVal.toString();

  }

  /**
   * Orders by name. A null name on the argument returns 1, even when this name is also null. A
   * null name here returns -1. Any argument that is not a PropertyDBImpl also returns 1.
   */
  public int compareTo(Object obj) {
    if (obj instanceof PropertyDBImpl) {
      String otherName = ((PropertyDBImpl) obj).getName();
      String thisName = getName();
      if (otherName == null)
        return 1;
      else if (thisName == null)
        return -1;
      return thisName.compareTo(otherName);
    }
    return 1;
  }

  public void setCalculation(String calculation) {
    this.calculation = calculation;
  }

  public String getCalculation() {
    return calculation;
  }

  public void setTable(String table) {
    this.table = table;
  }

  public String getTable() {
    return table;
  }

  public void setOnSet(String onSet) {
    this.onSet = onSet;
  }

  public void setAmbiguityFunction(String value) {
    this.ambiguityFunction = value;
  }

  public String onSet() {
    return this.onSet;
  }

  public String ambiguityFunction() {
    return this.ambiguityFunction;
  }

  /**
   * Compares names only, and accepts any PropertyResult implementation, not just this class.
   */
  public boolean equals(Object obj) {
    if (!(obj instanceof PropertyResult))
      return false;
    return ((PropertyResult) obj).getName().equals(getName());
  }

  public List onSetKeys() {
    return this.onSetKeys;
  }

  /**
   * StringUtil.toList splits the text on commas.
   */
  void setOnSetKeys(String keys) {
    if (keys == null) {
    	this.onSetKeys = new ArrayList();
    } else {
    	this.onSetKeys = StringUtil.toList(keys,",");
    }
  }

  public void setMultipleValueKey(String value) {
    this.multipleValueKey = value;
  }

  public String getMultipleValueKey() {
    return this.multipleValueKey;
  }

  public boolean storeReference() {
    return storeReference;
  }

  void setStoreReference(boolean value) {
    storeReference = value;
  }

  /**
   * A multi-valued property groups under its own name. Any other property groups under the
   * property it is an attribute of.
   */
  public String groupName() {
    if (multipleValues())
      return getName();
    else
      return attributeOf();
  }

  public void setVirtual(boolean virtual) {
    this.virtual = virtual;
  }

  public boolean isVirtual() {
    return virtual;
  }
}
