/*
 * Property-sheet adapter for a goto node, offering two combo boxes. The first picks the target as
 * an index into CallRoutingEditor's possible gotos; the second picks the routing strategy as an
 * index into two fixed choices. The goto list and the descriptor array are static, so every
 * construction replaces them for all instances. The static GotoLabelProvider therefore always
 * shows names from the most recently built list. Goto reads the chosen values back through
 * getGotoInt and getRouteStrategy.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class GotoPropertySource implements IPropertySource {
	public static String ID_GOTO = "goto";
	public static String ID = "id";

	protected static IPropertyDescriptor[] descriptors;
	protected static String[] mGotos = null;
	protected String mID = null;
	/**
	 * Not read anywhere in this class.
	 */
	protected static int numGotos = 1;
	public static Integer GOTO_NONE = new Integer(0);
	
	public static String ID_DEFAULT_CONF_PROMPT = "ID_DEFAULT_CONF_PROMPT";
	public static String ID_DEFAULT_DIS_PROMPT = "ID_DEFAULT_DIS_PROMPT";
	
	//routing strategy property
	public static String ID_ROUTE_STRATEGY = "ID_ROUTE_STRATEGY";
	
	protected Integer mGotoInt = null;
	
	/**
	 * The name is turned into its index here. For example, a target at position 3 of the list
	 * makes the combo start at entry 3.
	 */
	public GotoPropertySource(String goto1, String id, int strategy) {
		mGotos = CallRoutingEditor.getPossibleGotos();
		mGotoInt = CallRoutingEditor.getIndexOfGoto(goto1);
		mID = id;
		
		// create property value
		routeStrategy = new Integer(strategy);
		
		// initialize property tools
		routeStrategyChoices = new String[] { "Route Permanently", "Route and Return Later" };
		ComboBoxPropertyDescriptor descriptor = new ComboBoxPropertyDescriptor(ID_GOTO, "Where to Route", mGotos);
		descriptor.setLabelProvider(new GotoLabelProvider());
		
		ComboBoxPropertyDescriptor descriptor2 = new ComboBoxPropertyDescriptor(ID_ROUTE_STRATEGY, "Route Strategy", routeStrategyChoices);
		descriptor2.setLabelProvider(new RoutingStrategyLabelProvider());

		// Only the target and the strategy get descriptors; the ID property can still be read and
		// set but is not shown.
		descriptors = new IPropertyDescriptor[] { descriptor, descriptor2};
		
		
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	public String toString() {
		return CallFlowResourceHandler.getString("Properties.GoTo");
	}

	public Integer getGotoInt() {
		// A missing index falls back to GOTO_NONE (0), so callers never receive null from this
		// getter.
		if (mGotoInt == null) {
			mGotoInt = GOTO_NONE;
		}
		return mGotoInt;
	}
	public void setGotoInt(Integer val) {
		mGotoInt = new Integer(val.intValue());
	}
	/**
	 * Unlike getGotoInt, this getter applies no default and indexes the shared list with the
	 * stored value.
	 */
	public String getGoto() {
		return mGotos[mGotoInt.intValue()];
	}
	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return this;
	}

	/**
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(Object)
	 */
	public boolean isPropertySet(Object id) {
		if (ID.equals(id))
			return true;
		if (ID_GOTO.equals(id))
			return true;
		
		// routing strategy
		if (ID_ROUTE_STRATEGY.equals(id))
			return true;
		
		return false;
	}
	public Object getPropertyValue(Object id) {
		if (ID.equals(id))
			return mID;
		if (ID_GOTO.equals(id))
			return getGotoInt();
		
		// routing strategy
		if (ID_ROUTE_STRATEGY.equals(id))
			return this.getRouteStrategy();
		
		return null;
	}
	/**
	 * Values come from the combo descriptors as Integer indexes. setGotoInt copies the Integer
	 * before storing it.
	 */
	public void setPropertyValue(Object id, Object val) {
		if (ID.equals(id))
			setId((String) val);
		else if (ID_GOTO.equals(id))
			setGotoInt((Integer) val);
		
		// routing strategy
		else if (ID_ROUTE_STRATEGY.equals(id))
			setRouteStrategy((Integer) val);
	}
	public void setId(String id) {
		mID = id;
	}
	private static class GotoLabelProvider extends LabelProvider {
		public GotoLabelProvider() {
			super();
		}
		/**
		 * The combo reports an Integer index. For example, 2 is shown as the third entry of the
		 * shared goto list.
		 */
		public String getText(Object element) {
			if (element instanceof Integer) {
				Integer again = (Integer) element;
				return mGotos[again.intValue()];
			}
			return super.getText(element);
		}
	}
	
	// routing strategy
	protected Integer routeStrategy = null;
	private String[] routeStrategyChoices;
	/**
	 * This provider is an inner class, so it reads the choices of its own instance, not a shared
	 * list.
	 */
	private class RoutingStrategyLabelProvider extends LabelProvider {
		public RoutingStrategyLabelProvider() {
			super();
		}
		public String getText(Object element) {
			if (element instanceof Integer) {
				Integer again = (Integer) element;
				return routeStrategyChoices[again.intValue()];
			}
			return super.getText(element);
		}
	}
	public Integer getRouteStrategy() {
		return routeStrategy;
	}
	public void setRouteStrategy(Integer mRouteStrategy) {
		this.routeStrategy = mRouteStrategy;
	}
	// end routing strategy
}
