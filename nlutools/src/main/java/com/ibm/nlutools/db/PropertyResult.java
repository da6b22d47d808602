/*
 * Contract for a property definition, implemented by PropertyDBImpl. It extends raw Comparable,
 * which that class meets by ordering on name. Almost every member is a query over the definition's
 * type text, flags, keys and default value. setVirtual is the only mutator.
 */
package com.ibm.nlutools.db;

import java.util.List;

public interface PropertyResult extends Comparable {

  public static final String KEY_ROOT = "__ROOT";

  public String getName();

  public String getType();

  public int getLength();

  public String getParent();

  public boolean isDynamic();

  public List getKeys();

  public List getAttributes();

  public String getLabel();

  public boolean getDisplayInFilter();

  public boolean valueByReference();

  public String getValuesRef();

  public String attributeOf();

  public boolean isAttribute();

  /**
   * Base type derived from the stored type, for example INTEGER for "GENERATED INTEGER".
   */
  public String getPrimitiveType();

  public boolean editable();

  public boolean multipleValues();

  public boolean rootKey();

  public boolean systemGenerated();

  public boolean enumerateValues();

  public boolean displayInList();

  public boolean displayAsCollection();

  public List getValueAttributeNames();

  public boolean isCalculated();

  public boolean calculated();

  public String getCalculation();

  /**
   * Calculation name taken from a "CALCULATED ..." type, or null for any other type.
   */
  public String calculationType();

  public String calculationOf();

  public Object getDefaultValue();

  public String classedTextOf();

  public String classedTextProp();

  public boolean instanceMustExist();

  public boolean removeDefaultIfExists();

  public String treeType();

  public boolean valueGenerated();

  public Object getAttribute(String attributeName);

  public String referenceBehavior();

  public String onSet();

  public String ambiguityFunction();

  public String keyDependency();

  public boolean storeReference();

  public String getMultipleValueKey();

  public List onSetKeys();

  public String groupName();

  public void setVirtual(boolean virtual);

  public boolean isVirtual();

}
