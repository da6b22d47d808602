/*
 * Wraps one event element of a form, such as onFieldFilled or onHelp, and decides whether it
 * should fire. evaluateFilledExpression and evaluateRefireExpression build a map from field id to
 * a truth value from the form's fields and evaluate a boolean expression against it. The refire
 * expression defaults to one built from the filled expression and whether the event has fired
 * before (state/lastfired other than -1). Static maps translate between domain-independent event
 * types and their handler element names. The event name, id, filled expression and form are read
 * once and then cached.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.FieldIdToBooleanStatusMappingStrategy;
import com.ibm.nlu.asm.util.FieldIdToRefireStatusMappingStrategy;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.RefireBooleanExpression;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class EVENT {
	
	public static final StringList attribs = new StringList("repeat,help,cancel,error,exit," +
				"select,ambiguous,clarify,nomatch,mumble,noinput,silence",",");
	
	private String eventName;
	private String eventId;
	private String filledExpression;
	public XML node;
	public ASM asm;
	private FORM form;
	
	/**
	 * Several types share one handler; for example, silence and noinput both map to onNoInput, and
	 * the empty type maps to onDomainIndependent.
	 */
	private static final Map domainIndependentEventNameMap = new HashMap();
	static
	{
		domainIndependentEventNameMap.put("","onDomainIndependent");
		domainIndependentEventNameMap.put("error","onError");
		domainIndependentEventNameMap.put("exit","onExit");
		domainIndependentEventNameMap.put("cancel","onCancel");
		domainIndependentEventNameMap.put("exceedpromptcount","onExceedPromptCount");
		domainIndependentEventNameMap.put("help","onHelp");
		domainIndependentEventNameMap.put("repeat","onRepeat");
		domainIndependentEventNameMap.put("silence","onNoInput");
		domainIndependentEventNameMap.put("noinput","onNoInput");
		domainIndependentEventNameMap.put("mumble","onNoMatch");
		domainIndependentEventNameMap.put("nomatch","onNoMatch");
		domainIndependentEventNameMap.put("clarify","onAmbiguous");
		domainIndependentEventNameMap.put("ambiguous","onAmbiguous");
		domainIndependentEventNameMap.put("select","onSelect");
	}
	
	private static final Map domainIndependentEventTypeMap = Util.getInverseMap(domainIndependentEventNameMap,new HashMap(),false);
	
	/**
	 * Tests handler names (map values), so "onHelp" gives true but "help" gives false.
	 */
	public static boolean isOnDomainIndependent(String eventName)
	{
		if (domainIndependentEventNameMap.containsValue(eventName)) return true; else return false;
	}
	
	public static boolean isEventType(String maybeEventType)
	{
		return domainIndependentEventTypeMap.keySet().contains(maybeEventType);
	}

	public static String getOnDomainIndependentEventName(String eventType)
	{
		return (String) domainIndependentEventNameMap.get(eventType);
	}

	public static String getOnDomainIndependentEventType(String eventName)
	{
		return (String) domainIndependentEventTypeMap.get(eventName);
	}
	
	/**
	 * Reads the current event name of the focused form, treating a missing name as "".
	 */
	public static boolean isCurrentEvent(ASM asm, String name)
	{
		return asm.node.get("app/form/state[focus=true]/event/current/name", "").equals(name);		
	}

	public static boolean isCurrentEventOnDomainIndependent(ASM asm)
	{
		return isOnDomainIndependent(asm.node.get("app/form/state[focus=true]/event/current/name", ""));		
	}
	
	
	
	public EVENT(XML event, ASM asm)
	{
		this.asm = asm;
		node = event;
	}
	
	public boolean evaluateFilledExpression(String fieldStatus)
	{
		// Without a filled expression, one is derived from the event name:
		// onFieldFilled uses the parent field's id, everything else is always true.
		String filledExpression = "$true$";
		if (hasFilledExpression())
		{
			filledExpression = getFilledExpression();
		}
		else
		if (getEventName().equals("onFieldFilled"))
		{
			filledExpression = node.getParent().getString("id");
		}
		
		// The strategy turns each field's status into a truth value tested against fieldStatus,
		// giving the variables the expression refers to by field id.
		Map fieldIdToBooleanMap = 
			getForm().getFieldIdToAnyVariableMap(
				new FieldIdToBooleanStatusMappingStrategy(fieldStatus));
		
		return new BooleanExpression(filledExpression).evaluate(fieldIdToBooleanMap);
	}
	
	public boolean evaluateRefireExpression()
	{
		// -1 means the event has never fired.
		int lastFired = getLastFired();
		BooleanExpression be = new BooleanExpression(getRefireExpression());
		Map fieldStatusMap = 
			getForm().getFieldIdToAnyVariableMap(new FieldIdToRefireStatusMappingStrategy(lastFired));

		// Let NLUUtility add the refire-specific entries, so that BooleanExpression stays generic.
		fieldStatusMap = NLUUtility.updateRefireMap(lastFired != -1,fieldStatusMap);

		return be.evaluate(fieldStatusMap);
	}
	
	public String getRefireExpression()
	{
		// Normalize "never"/"always" to lower case; without a refire attribute
		// the default expression built from the filled expression is used.
		if (node.getString("refire").equalsIgnoreCase("never"))
		{
			node.set("refire", "never", true);
		}
		else
		if (node.getString("refire").equalsIgnoreCase("always"))
		{
			node.set("refire", "always", true);
		}
		return node.get("refire",getDefaultRefireExpression());
	}

	private String getDefaultRefireExpression()
	{
		// Takes the filled expression with negation stripped. Without one, it falls back to the
		// parent field's id for onFieldFilled, or to "always" for any other event.
		String defaultRefireExpression = new RefireBooleanExpression(getFilledExpression()).extractWithoutNot();
		if (defaultRefireExpression.length() == 0)
		{
			defaultRefireExpression = 
				getEventName().equals("onFieldFilled") ? node.getParent().getString("id") : "always";
		}
		String hasFired = hasFired();
		// For example, with filled "city" and an event that has never fired, this gives
		// "($false$+(city))|(~$false$+(city))|(~$false$+~(city))".
		defaultRefireExpression =
 		"(" + hasFired + "+(" + defaultRefireExpression + "))" +
			"|(" + "~" + hasFired + "+(" +defaultRefireExpression +"))" + 
			"|(" +"~" + hasFired + "+" + "~(" + defaultRefireExpression+"))";
			return defaultRefireExpression;
	}
	
	public String getFilledExpression()
	{
		// The attribute is read only once; an empty value is cached too, so hasFilledExpression
		// stays false.
		if (filledExpression == null)
		{
			filledExpression = node.getString("filled");
		}
		return filledExpression;
	}
	
	public boolean hasFilledExpression()
	{
		return getFilledExpression().length() > 0;
	}
	
	public int getLastFired()
	{
		// FIELD.clear resets this to "-1" on every event of a cleared field.
		return Integer.parseInt(node.get("state/lastfired", "-1"));
	}
	
	public String hasFired()
	{
		return getLastFired() != -1 ? "$true$" : "$false$";
	}
	
	/**
	 * Climbs DOM parents until it reaches an element named form, ignoring case, so the event must
	 * be nested inside a form element.
	 */
	public FORM getForm()
	{
		if (form == null)
		{
			Node formNode = node.node.getParentNode();
			while (false == formNode.getNodeName().equalsIgnoreCase("form"))
			{
				formNode = formNode.getParentNode();
			}
			form = new FORM(new XML(formNode), asm);
		}
		return form;	
	}
	
	public String getEventName()
	{
		if (eventName == null)
		{
			// The element name itself is the event name, for example "onFieldFilled".
			eventName = node.node.getNodeName();			
		}
		return eventName;
	}
	
	public String getEventId()
	{
		if (eventId == null)
		{
			eventId = node.getString("id");
		}
		return eventId;
	}
	
	public String toString()
	{
		return node.toString();
	}
			
}
