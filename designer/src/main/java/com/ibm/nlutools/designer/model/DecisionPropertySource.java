/*
 * Backs the property sheet for a decision: it holds copies of the variable, operator and value,
 * exposes them through descriptors, and maps the operator between its display text, its code text
 * and its index. mConditionals and mConditionalCode are parallel tables, so one index names the
 * same operator in both forms, e.g. 3 is "=" for display and "==" in code. Decision builds an
 * instance from its fields, the property sheet edits it through getPropertyValue and
 * setPropertyValue, and the edited object is passed back to Decision as a whole.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

/**
 * Specific property sheet stuff for the decisions. Handles the variable,
 * conditional and value fields.
 * 
 */
public class DecisionPropertySource extends EditablePropertySource
		implements IPropertySource {
	public static String ID_VAR = "var";
	public static String ID_COND = "cond";
	public static String ID_VAL = "val";

	/**
	 * Shared by every instance and built by the first constructor call, so its label provider
	 * stays bound to that first instance.
	 */
	protected static IPropertyDescriptor [] descriptors = null;
  /**
   * Index of the empty operator, used by getCondInt when no index is set.
   */
  public static Integer COND_NONE = new Integer(0);

	protected String mVar = null;
	protected String mCond = null;
	protected String mVal = null;
	protected Integer mCondInt = null;

	// Textual representation of the conditional. However,
	// these should be internationalized.
	public static String[] mConditionals = { "", "<", ">", "=", "<=", ">=",
			"!=", "AND", "OR", "CONTAINS" };
	
	// Conditional code representation of the conditionals.
	public static String[] mConditionalCode = { "", "<", ">", "==", "<=", ">=",
			"!=", "&&", "||", "indexOf" };
	
	/**
	 * Sets up descriptors and provider
	 */
	public DecisionPropertySource(String theId, String theAlias,
			String theText, String theBackId, String theVar, String theCond,
			String theVal, Integer theCondInt) {

		super(theId, theAlias, theText, theBackId, null, null);
		mCond = new String(theCond);
		mCondInt = new Integer(theCondInt.intValue());
		mVar = new String(theVar);
		mVal = new String(theVal);
		// Set the mCondInt value based on the condition String.
		if (mCondInt.intValue() == 0 && !mCond.equalsIgnoreCase("")) {
			// A zero index with a non-empty display string is resolved by a case-insensitive
			// search of mConditionals: cond "and" with index 0 becomes 7. A string not found
			// leaves the index at 0.
			for (int i = 0; i < mConditionals.length; i++) {
				if (mCond.equalsIgnoreCase(mConditionals[i])) {
					mCondInt = new Integer(i);
					break;
				}
			}

		}
		// The combo-box descriptor edits the operator as an Integer index, which is why
		// getPropertyValue returns the index for ID_COND; it is first in the array, so the cast to
		// set its label provider holds.
		if (descriptors == null) {
			descriptors = new IPropertyDescriptor [] {
					new ComboBoxPropertyDescriptor(ID_COND, CallFlowResourceHandler.getString("Properties.Condition2"),
							mConditionals),
					new TextPropertyDescriptor(ID, CallFlowResourceHandler.getString("Properties.ID")),
					new TextPropertyDescriptor(ID_TEXT, CallFlowResourceHandler.getString("Properties.ObjectDescription")),
					new TextPropertyDescriptor(ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),
					new TextPropertyDescriptor(ID_VAR, CallFlowResourceHandler.getString("Properties.Condition1")),
					new TextPropertyDescriptor(ID_VAL, CallFlowResourceHandler.getString("Properties.Condition3")) };
			((ComboBoxPropertyDescriptor) descriptors[0])
					.setLabelProvider(new ConditionalProvider(this));
		}
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(Object)
	 * 
	 */
	public Object getPropertyValue(Object id) {
		if (ID_VAR.equals(id))
			return new String(mVar);
		if (ID_COND.equals(id)) {
			return getCondInt();
		}
		if (ID_VAL.equals(id))
			return new String(mVal);

		return super.getPropertyValue(id);
	}

	public String getVar() {
		return new String(mVar);
	}

	public String getCond() {
		return new String(mCond);
	}

	public Integer getCondInt() {
		// A null index defaults to COND_NONE, so callers receive an index rather than null.
		if (mCondInt == null) {
			mCondInt = COND_NONE;
		}
		return (mCondInt);
	}
	
	public String getCondCodeRespresentation() {
		// Code form of the stored operator, e.g. index 8 gives "||".
		return(mConditionalCode[getCondInt().intValue()]);
	}
	
	public static String getCondCodeRepresentation(int condInt) {
		// The index must lie within the table; 9 gives "indexOf", which Decision.persistentSave
		// writes as a method-call test.
		return(mConditionalCode[condInt]);
	}
	public static String getCondCodeRepresentation(Integer condIntObj) {
		return(getCondCodeRepresentation(condIntObj.intValue()));
	}
	public String getVal() {
		return new String(mVal);
	}

	public void setVar(String val) {
		mVar = new String(val);
	}

	public void setCond(String val) {
		mCond = new String(val);
	}

	public void setCondInt(Integer val) {
		mCondInt = new Integer(val.intValue());
	}
	
	public void setVal(String val) {
		mVal = new String(val);
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		// The three decision fields count as set whatever their contents.
		if (ID_VAR.equals(id))
			return true;
		if (ID_COND.equals(id))
			return true;
		if (ID_VAL.equals(id))
			return true;
		return super.isPropertySet(id);
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}
	
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(Object, Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		if (ID_VAR.equals(id))
			mVar = new String((String) value);
		else if (ID_COND.equals(id)) {
			// The combo box delivers the operator as an Integer index, copied through setCondInt.
			setCondInt((Integer) value);

		} else if (ID_VAL.equals(id))
			mVal = new String((String) value);
		else
			super.setPropertyValue(id, value);
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new String("Decision");
	}

	private static class ConditionalProvider extends LabelProvider {
		private final DecisionPropertySource enclosing;

		/**
		 * Creates a new property label provider
		 */
		public ConditionalProvider(DecisionPropertySource actualsource) {
			super();
			enclosing = actualsource;
		}

		/**
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			// Combo values are indices, each shown as its display text, so index 5 shows ">=".
			if (element instanceof Integer) {
				Integer val = (Integer) element;

				return (mConditionals[val.intValue()]);
			}
			return super.getText(element);
		}
	}
	/**
	 * Takes a conditional in Code form and returns the textual representation.
	 * @param conditionalCode Code Conditional
	 * @return Textual conditional
	 */
	public static String getConditional(String conditionalCode) {
		// Maps code text to display text by position, ignoring case: "&&" gives "AND" and "" gives
		// the empty operator. Returns null when nothing matches, which setItems treats as leaving
		// the operator unchanged.
		for (int i = 0; i < mConditionalCode.length; i++) {
			if (conditionalCode.compareToIgnoreCase(mConditionalCode[i]) == 0) {
				return (mConditionals[i]);
			}
		}
		return (null);
		
	}

}
