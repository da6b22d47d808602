package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

public class FIELD 
{
	/**
	 * Intersects the previous values of this field with its current values and the
	 * given valid values, and stores the result as the new previous values.
	 * 
	 * @param validValues A list of valid codes to classify the existing values with.
	 * @return The list of existing values which are contained in the valid list of codes
	 * provided in the 'validValues' argument.
	 */
	public String intersectFieldPreviousValues(String validValues)
	{
		String previousValues = node.get("data/previousValues","");
		String currentValues = getValuesAsString();		
		String intersect = NLUUtility.intersectCodes(previousValues, currentValues,validValues);
		// "=" is stripped from the intersection before it becomes the new previous values.
		intersect = Util.replace(intersect,"=","");
		node.set("data/previousValues",intersect);
		node.set("data/validValues",validValues);
		Log.logInfo(asm.log,"FIELD.intersectFieldPreviousValues():" + intersect);
		return intersect;
	}
	
	public String[] intersectFieldPreviousValues(String[] validValues)
	{
		return Util.segBuildArray(intersectFieldPreviousValues(Util.createSegString(validValues, " ", false)), " ");
	}
	
	public void clearPreviousValues()
	{
		node.set("data/previousValues", "");
	}

	public static final String FIELD_STATUS_FILLED = "FILLED";
	public static final String FIELD_STATUS_AMBIGUOUS = "AMBIGUOUS";
	public static final String FIELD_STATUS_INVALID = "INVALID";
	public static final String FIELD_STATUS_OK = "OK";
	public static final String FIELD_STATUS_EMPTY = "EMPTY";
	
	public static final String [] FIELD_STATUS = 
		{
			FIELD_STATUS_AMBIGUOUS,
			FIELD_STATUS_FILLED,
			FIELD_STATUS_INVALID,
			FIELD_STATUS_OK,
			FIELD_STATUS_EMPTY
		}; 
	public XML node;
	public ASM asm;
	
	public FIELD(XML node, ASM asm)
	{
		this.asm = asm;
		this.node = node;
	}

	/**
	 * Clears the state of this field.
	 * @param clearUserData True if user data to be cleared.
	 */
	public void clear(boolean clearUserData)
	{
		// Prompt counts are kept on this path.
		clear(clearUserData,false);
	}

	/**
	 * Clears the state of this field.
	 * @param clearUserData True if user data to be cleared.
	 * @param dummy only used to overload clear()
	 */
	public void clear(boolean clearUserData,boolean dummy, boolean clearPromptCounts)
	{
		clear(clearUserData,clearPromptCounts);
	}
	
	/**
	 * Clears the state of this field.
	 * @param clearUserData True if user data to be cleared.
	 */
	public void clear(boolean clearUserData,boolean clearPromptCounts)
	{
		
		if (node.has("state"))
		{
			Log.logInfo(asm.log,"Clearing " + getId() + ".state:" + "\n" + node.get("state")[0]);
			node.remove("state");
		}
		
		if (clearUserData && node.has("data"))
		{
			Log.logInfo(asm.log,"Clearing " + getId() + ".data:" + "\n" + node.get("data")[0]);
			node.remove("data");
		}
		
		// The lastfired of each event child is reset to -1 whether or not state or data existed.
		XML[] events = getEventArray();
		for (int i = 0; i < events.length; i++)
		{
			events[i].set("state/lastfired", "-1");
		}
		
		if (clearPromptCounts)
		{
			clearPromptCounts();
		}
	}
	
	public void clearPromptCounts()
	{
		XML field[] = node.getRoot().get("prompts/form[id=" + getForm().getId() + "]/field[id=" + getId() + "]");
		// With no prompt entry for this form and field, the counts are left untouched.
		if (field.length == 0)
		{
			return;
		}
		XML groupNodes[] = field[0].get("xpath:descendant::*[@lastPlayed]");
		for (int i = 0; i < groupNodes.length; i++)
		{
			groupNodes[i].set("lastPlayed","-1");
		}
	}

	public XML getDataNode() { return node.get(true,true,"data")[0]; }
	public String getId() { return node.getString("id"); }
	public String getStatus() 
	{ 
		invalidate();
		return node.get("state/status", FIELD_STATUS_EMPTY);
	}
	
	private void invalidate()
	{
		// Reading the status rewrites it. No values forces EMPTY, and values under an EMPTY status
		// switch it to onFilledStatus, default FILLED. Any other stored status is kept.
		if (getValues().length == 0)
		{
			setStatus(FIELD_STATUS_EMPTY);
		}
		else
		{
			if (node.get("state/status",FIELD_STATUS_EMPTY).equals(FIELD_STATUS_EMPTY))
			{
				setStatus(node.get("onFilledStatus",FIELD_STATUS_FILLED));
			}
		}
	}
	
	public String getValue() { return node.get("state/value/text", ""); }
	public String[] getValues() { return node.getStringArray("state/value/text","value"); }
	public String getValuesAsString() { return Util.createSegString(node.getStringArray("state/value/text","value"), " ", false); }
	/**
	 * Holds the turn number stamped by setValue; a non-numeric value throws NumberFormatException.
	 */
	public int getChanged() { return Integer.parseInt(node.get("state/changed", "0")); }

	public void setStatus(String status) 
	{ 
		boolean hasMatchingStatus = false;
		for (int i = 0; i < FIELD_STATUS.length && !hasMatchingStatus; i++)
		{
			if (status.equalsIgnoreCase(FIELD_STATUS[i]))
			{
				hasMatchingStatus = true;
			}
		}
		
		// An unknown status is still stored and only logged; the comparison ignores case.
		node.set("state/status", status);
		
		if (false == hasMatchingStatus)
		{
			Log.logError(
				getForm().asm.log, 
				"Invalid field status " + status
			);
		}
	}
	
	public void setValue(String value) { setValue(value,true); }

	public void setValues(String[] values)
	{
		node.remove("state/value");
		// With null or empty input nothing runs after the removal, so changed and filled keep
		// their old values.
		if (values != null && values.length > 0)
		{
			for (int i = 0; i < values.length; i++)
			{
				setValue(values[i],false);
			}
		}
	}
	
	private void setValue(String value, boolean overwrite)
	{
		if (overwrite)
		{
			node.remove("state/value");
		}
		XML stateNode = node.get(true,true,"state")[0];
		// A null or empty value adds no element but still stamps the turn and marks the field
		// filled.
		if (value != null && value.length() > 0)
		{
			// Escape the value so it cannot break out of the attribute.
			String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;");
			stateNode.appendChild(new XML("<value text='" + escaped + "'/>"));
		}
		node.set("state/changed", node.getRoot().get("app/state/event/turn", "0"));
		node.set("state/filled", "true");
	}
	
	public FORM getForm() { return new FORM(node.getParent(),asm); }
	private XML[] getEventArray()
	{
		return node.getChildrenStartingWith("on");
	}
	
	public String toString()
	{
		return node.toString();
	}

	public static void main(String args[])
	{
		XML node = new XML("<state><value text='one'/><value text='two'/></state>");
		System.out.println("'" + node.get("state/value/text", "") + "'");
	}
	
}
