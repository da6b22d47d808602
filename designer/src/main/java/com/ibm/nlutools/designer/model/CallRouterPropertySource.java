/*
 * Adapts a CallRouter for the Eclipse properties view, listing its barge-in flag, its confirmation
 * and disambiguation strategies and its prompt texts. Barge-in is shown as a combo box whose index
 * 0 means true and 1 means false, and getPropertyValue and setPropertyValue convert between that
 * index and the router's boolean. The two strategies are returned as nested property sources built
 * around the same router. Every other id is read and written through the router's generic
 * getProperty and setProperty, keyed by the id string. No state is held beyond the router
 * reference.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class CallRouterPropertySource implements IPropertySource {

	/**
	 * The router that all reads and writes go to; it is set once in the constructor.
	 */
	private CallRouter parent;
	
	public static String ID_BARGEIN ="barge";
	public static String ID_CONFIRMATION = "confirmation";
	public static String ID_DISAMBIGUATION = "disambiguation";	
	
	public static String ID_INITIALPROMPT = "initialprompt";
	public static String ID_RETURNPROMPT = "returnprompt";
	public static String ID_RETURNPROMPT2 = "returnprompt2";
	public static String ID_ERRORPROMPTCOUNT = "errorpromptcount";
	public static String ID_NOINPUT1 = "noinput1";
	public static String ID_NOINPUT2 = "noinput2";
	public static String ID_NOINPUT3 = "noinput3";
	public static String ID_NOMATCH1 = "nomatch1";
	public static String ID_NOMATCH2 = "nomatch2";
	public static String ID_NOMATCH3 = "nomatch3";
	public static String ID_HELP1 = "help1";
	public static String ID_HELP2 = "help2";
	public static String ID_HELP3 = "help3";
	
	public static String ID_TOOMANYERRORSGOTO = "toomanyerrorsgoto";


	public CallRouterPropertySource(CallRouter parent) {
		super();
		this.parent = parent;
	}
	
	public String toString(){
		return "Call Router";
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		
		return this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		// The order of barges matches the index mapping in getPropertyValue and setPropertyValue:
		// index 0 is true, 1 is false.
		final String[] barges = {"true", "false"};
		IPropertyDescriptor item = new ComboBoxPropertyDescriptor(ID_BARGEIN, CallFlowResourceHandler.getString("Properties.Barge"), barges);
		((ComboBoxPropertyDescriptor)item).setLabelProvider(new LabelProvider() {
			// Combo values arrive as Integer indexes; any index above 1 is shown as empty text
			// rather than indexing past barges.
			public String getText(Object element){
				if ( element instanceof Integer ) {
					Integer i = (Integer)element;
					if ( i.intValue() > 1 )
						return "";
					else
						return barges[i.intValue()];
				}
				else
					return super.getText(element);
			}
		});		
		IPropertyDescriptor gotoItem = new ComboBoxPropertyDescriptor(ID_TOOMANYERRORSGOTO, "Too Many Errors Fallback", CallRoutingEditor.getIdGenerator().getPopup());
		((ComboBoxPropertyDescriptor)gotoItem).setLabelProvider(new GotoLabelProvider(this));
		return new IPropertyDescriptor[] {
				new ConfirmationPromptPropertyDescriptor(ID_CONFIRMATION, "Confirmation Strategy", parent.getConfirmationPrompts()),
				new DisambiguationPromptPropertyDescriptor(ID_DISAMBIGUATION, "Disambiguation Strategy", parent.getDisambiguationPrompts()),
				new TextPropertyDescriptor(ID_INITIALPROMPT, "Initial Prompt"),
				new TextPropertyDescriptor(ID_RETURNPROMPT, "Return Prompt"),
				new TextPropertyDescriptor(ID_RETURNPROMPT2, "Return Prompt 2"),
				new TextPropertyDescriptor(ID_HELP1, "Help 1"),
				new TextPropertyDescriptor(ID_HELP2, "Help 2"),
				new TextPropertyDescriptor(ID_HELP3, "Help 3"),
				new TextPropertyDescriptor(ID_NOINPUT1, "No Input 1"),
				new TextPropertyDescriptor(ID_NOINPUT2, "No Input 2"),
				new TextPropertyDescriptor(ID_NOINPUT3, "No Input 3"),
				new TextPropertyDescriptor(ID_NOMATCH1, "No Match 1"),
				new TextPropertyDescriptor(ID_NOMATCH2, "No Match 2"),
				new TextPropertyDescriptor(ID_NOMATCH3, "No Match 3")
				};
	}

	/**
	 * Turns a combo index into the matching entry of the id generator's popup list, which is read
	 * again on each call so it follows the current list. An index at or past the list's length
	 * shows as empty text; for example, index 3 with a three-entry popup gives "".
	 */
	private static class GotoLabelProvider extends LabelProvider {

		private final CallRouterPropertySource source;

		public GotoLabelProvider(CallRouterPropertySource source) {
			this.source = source;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		public String getText(Object element) {
			if ( element instanceof Integer ) {
				Integer i = (Integer)element;
				String[] popup = CallRoutingEditor.getIdGenerator().getPopup();
				if ( popup.length <= i.intValue() ) {
					return "";
				}
				return popup[i.intValue()];
			}
				return super.getText(element);
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		// Ids that are not strings have no property here and give null.
		if(!(id instanceof String)) {
			return null;
		}
		
		String realId = (String)id;
		if(realId.equals(ID_BARGEIN)) {
			if ( parent.getBargeIn() )
				return new Integer(0);
			else
				return new Integer(1);
		} else if(realId.equals(ID_CONFIRMATION)) {
			// A new nested source is made on every read, built around the same router.
			return new ConfirmationPromptPropertySource(parent);
		} else if(realId.equals(ID_DISAMBIGUATION)) {
			return new DisambiguationPromptPropertySource(parent);
		} else {
			// All remaining ids, including the prompt texts, go to the router's generic property
			// lookup.
			return parent.getProperty(realId);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		// Every property is reported as unset, and resetPropertyValue below does nothing.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
		
	} 

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
		if(!(id instanceof String)) {
			return;
		}
		
		String realId = (String)id;
		if(realId.equals(ID_BARGEIN)) {
			// The combo supplies an Integer index; 0 stores barge-in as true and any other index
			// as false.
			Integer yesNo = (Integer)value;
			parent.setBargeIn(yesNo.intValue()==0);
		} else if(!realId.equals(ID_DISAMBIGUATION) && !realId.equals(ID_CONFIRMATION) ) {
			parent.setProperty(realId, value);
		}
	}

}
