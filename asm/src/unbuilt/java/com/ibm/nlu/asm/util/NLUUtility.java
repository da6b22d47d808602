/*
 * Static helpers that read and write the dialog state tree held in an ASM's node. They cover
 * prompts played per turn, form and field focus, the current and last event records kept under
 * each form's state/event, attribute-value pairs from the NLU context, and reflective method
 * dispatch. Most methods query paths under "app/state", "app/form" or "prompts". The focus setters
 * clear the old focus before marking the new one and record the previous form id so
 * getLastFormFocus can return to it. Prompt keys are colon-separated tag:id sequences:
 * pathToPromptKey builds them from paths, and getNodeByPromptKey walks one back to a node under
 * "prompts".
 */
package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.FORM;
import com.ibm.nlu.asm.plugin.forms.PROMPT;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

public class NLUUtility
{





	public static String stripAutoIds(String key)
	{
		return stripAutoIds(key, false);
	}




	/**
	 * Rebuilds the key from the ':'-separated segments that Util returns, keeping each segment
	 * plus a ':' and replacing any segment that starts with '#' by an empty one. It then cuts at
	 * the last ':' or, with stripPrompt, at the last "prompt:". For segments form, A, group, #3
	 * the buffer is "form:A:group::" and the result is "form:A:group:".
	 */
	public static String stripAutoIds(String key, boolean stripPrompt)
	{
		// A null or empty key is returned as it is.
		if ((key == null) || (key.length() == 0))
		{
			return key;
		}
		
		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < Util.segCount(key, ":"); i++)
		{
			String s = Util.segStr(key, ":", i);

			if (false == s.startsWith("#"))
			{
				buf.append(s + ":");
			} 
			else
			{
				// remove auto-generated Ids
				buf.append(":");
			}
		}

		String bufStr = buf.toString();
		
		return bufStr.substring(0, stripPrompt ? bufStr.lastIndexOf("prompt:") : bufStr.lastIndexOf(":"));	
	}
	
	public static String[] getLastResponseKeys(ASM asm)
	{
		return getLastResponseKeys(asm, false, false);
	}




	/**
	 * Looks at the previous turn: the event turn minus one, where a missing turn defaults to 1 and
	 * so gives turn 0. With turn 5 it reads the keys under promptsPlayed[turn=4]. The eventType
	 * flag limits the keys to prompts of type event.
	 */
	public static String[] getLastResponseKeys(ASM asm, boolean eventType, boolean stripPromptKey)
	{
		String turn = Integer.toString(asm.node.get("app/state/event/turn", 1) - 1);

		String[] keys = asm.node.getStringArray("app/state/prompt/promptsPlayed[turn=" + turn + "]/prompt" + (eventType ? "[type=event]" : "") + "/key");

		if (stripPromptKey)
		{
			for (int i = 0; i < keys.length; i++)
			{
				// Rewrites the array returned by the node in place.
				keys[i] = stripPromptKey(keys[i]);
			}
		}
		return keys;
	}




	/**
	 * Strips only when ":group" occurs after the first character, cutting at the last ":prompt".
	 * For example, "form:A:group:g1:prompt:p2" becomes "form:A:group:g1".
	 */
	private static final String stripPromptKey(String key)
	{
		if ((key != null) && (key.indexOf(":group") > 0))
		{
			return key.substring(0, key.lastIndexOf(":prompt"));
		}
		else
		{
			return key;
		}
	}
	
	
	public static String getLastPromptKey(ASM asm)
	{
		return getLastPromptKey(asm, true);
	}

	
	public static String getLastPromptKey(ASM asm, boolean stripPromptKey)
	{
		return getLastPromptKey(asm, null, stripPromptKey);
	}


	/**
	 * Searches back one turn at a time from the previous turn until some turn has played prompts,
	 * or until turn 0 has been checked. With event turn 3 it tries turns 2, 1 and 0. The key of
	 * the last prompt in the first non-empty turn is returned, or null if none is found.
	 */
	public static String getLastPromptKey(ASM asm, String type, boolean stripPromptKey)
	{
		int turn = asm.node.get("app/state/event/turn", 1) - 1;

		XML[] promptsPlayed = new XML[ 0 ];

		do
		{
			promptsPlayed = asm.node.get("app/state/prompt/promptsPlayed[turn=" + turn + "]/prompt" + ((type != null) ? ("[type=" + type + "]") : ""));
			turn--;
		} while ((promptsPlayed.length == 0) && (turn > -1));

		String promptKey = ((promptsPlayed.length <= 0) ? null : promptsPlayed[ promptsPlayed.length - 1 ].getString("key"));

		// Unlike stripPromptKey, this test accepts "group:" at any position, including the start
		// of the key.
		if ((promptKey != null) && (promptKey.indexOf("group:") > -1) && (stripPromptKey))
		{
			promptKey = promptKey.substring(0, promptKey.lastIndexOf(":prompt"));
		}
		return promptKey;
	}




	/**
	 * A null array or a null id gives an empty array. A node without an id compares as "".
	 */
	public static XML [] filterById(XML [] nodes, String id)
	{
		if ((nodes == null) || (id == null))
		{
			return new XML[0];
		}
		List matches = new ArrayList();
		
		for (int i=0; i<nodes.length; i++)
		{
			if (nodes[i].get("id", "").equals(id))
			{
				matches.add(nodes[i]);
			}
		}
	
		return (XML [])matches.toArray(new XML[matches.size()]);
	}
	
	
	
	
	/**
	 * Starts from the first "prompts" node and reads the key two segments at a time as a tag and
	 * an id. Each step searches only the first node from the step before. For "form:A:field:F" the
	 * walk is form[id=A] and then field[id=F]. Null is returned as soon as a step matches nothing.
	 */
	public static XML getNodeByPromptKey(ASM asm, String promptKey) {
		XML[] nodes = new XML[]{asm.node.get(true, true, "prompts")[0]};
		for (int i = 0; i < Util.segCount(promptKey, ":"); i += 2)
		{
			String tag = Util.segStr(promptKey, ":", i);
			String id = Util.segStr(promptKey, ":", i + 1);
			
			// When both tag and id are empty, the step moves to every child of the current first
			// node.
			if ((tag.length() == 0) && (id.length() == 0))
			{
				nodes = nodes[0].getChildren();
			}
			else if (tag.length() == 0)
			{
				XML[] children = filterById(nodes[0].getChildren(), id);
				if (children.length == 0)
				{
					return null;
				}
				nodes = children;
			}
			else
			{
				nodes = nodes[0].get(tag + ((id.length() > 0) ? "[id=" + id + "]" : ""));
			}
			
			if (nodes.length == 0)
			{
				return null;
			}
		}
		return nodes[0];
	}
	
	
	/**
	 * "always" is always true, while "never" is true only while the item has not fired. Both cases
	 * are written in lower and upper case. The caller's map is changed and returned.
	 */
	public static Map updateRefireMap(boolean hasFired, Map map) {
		map.put("always", Boolean.TRUE);
		map.put("ALWAYS", Boolean.TRUE);
		map.put("never", new Boolean(!hasFired));
		map.put("NEVER", new Boolean(!hasFired));
		return map;
	}


	




	/**
	 * Feedback set by setFeedback takes precedence. Otherwise the context is ":formId :fieldId"
	 * for the focused form. The field name is "Confirmation" when a question id is pending.
	 * ":MAINMENU :MAYIHELPYOU" is returned when no form or field can be found.
	 */
	public static String getContext(ASM dom)
	{
		String feedback = dom.node.getString("app/state/feedback");
		if (feedback.length() > 0)
		{
			return feedback.trim();
		}
		XML focusForm = NLUUtility.getFormFocus(dom);
		if (focusForm == null)
		{
			return ":MAINMENU :MAYIHELPYOU";
		}

		String fieldName = "";
		String questionId = dom.node.getString("app/state/question/id");
		if (questionId.length() == 0)
		{
			XML[] field = focusForm.get("field[state.focus=true]");

			// The form's lastFocusField is used only when no field currently has focus.
			field = (field.length == 0) && (focusForm.has("state/lastFocusField")) ?
				focusForm.get("field[id=" + focusForm.get("state/lastFocusField", "") + "]") :
				field;

				if (field.length <= 0)
				{
					return ":MAINMENU :MAYIHELPYOU";
				}

				fieldName = field[ 0 ].getString("id");
		}
		else
		{
			fieldName = "Confirmation";
		}
		
		String context = ":" + focusForm.getString("id") + " :" + fieldName;
		// Underscores become hyphens, so form PAY_BILL with field acct_no yields ":PAY-BILL
		// :acct-no".
		context = context.replace('_', '-');
		
		return context.trim();
	}//end getContext
	





	/**
	 * Works on space-separated code lists, where codes in current may carry a leading '='. It
	 * first keeps the codes of previous that appear in current once the '=' marks are removed. If
	 * one of those codes is marked "=code" in current and is valid, that single code is returned.
	 * For example, previous "A C" with current "B =C" returns "C".
	 */
	public static String intersectCodes(String previous, String current, String valid)
	{
		String intersect = "";

		String currentClean = Util.replace(current, "=", "");
		String[] previousList = Util.segBuildArray(previous, " ");
		for (int i = 0; i < previousList.length; i++)
		{
			if (Util.segStrFind(currentClean, previousList[i], " "))
			{
				intersect = intersect + previousList[i] + " ";
			}
		}

		String[] intersectList = Util.segBuildArray(intersect, " ");
		for (int i = 0; i < intersectList.length; i++)
		{
			if (Util.segStrFind(current, "=" + intersectList[i], " ") && ((valid == null) || (Util.segStrFind(valid, intersectList[i], " "))))
			{
				return intersectList[i];
			}
		}

		// When previous shares nothing with current, the whole of current, including its '='
		// marks, becomes the candidate list.
		if (intersectList.length == 0)
		{
			intersect = current;
		}

		// A non-empty valid list keeps only the candidates whose code, without '=', is in valid.
		// The result ends with a trailing space.
		if ((valid != null) && (valid.length() > 0))
		{
			intersectList = Util.segBuildArray(intersect, " ");
			intersect = "";
			for (int i = 0; i < intersectList.length; i++)
			{
				if (Util.segStrFind(valid, Util.replace(intersectList[i], "=", ""), " "))
				{
					intersect = intersect + intersectList[i] + " ";
				}
			}
		}
		return intersect;
	}




	public static boolean isMatchedBy(XML node, String name)
	{
		// A null or empty name never matches. Otherwise the name matches the node's id, ignoring
		// case, or any entry of its comma-separated matchedBy list.
		return ((name != null) && (name.length() > 0) && ((name.equalsIgnoreCase(node.getString("id"))) || (name.equalsIgnoreCase(node.getString("id"))) || (Util.segStrFind(node.getString("matchedBy"), name, ","))));
	}
	




	/**
	 * Looks first on the field, then on the form, then under "app/". The first place where the
	 * path exists supplies the value; otherwise the result is "".
	 */
	public static String getRelativePathValue(ASM dom, String relativePath, XML currentForm, XML currentField)
	{
		String value = "";
		if ((currentField != null) && (currentField.get(relativePath).length > 0))
		{
			value = currentField.getString(relativePath);
		}
		else if (currentForm != null && currentForm.get(relativePath).length > 0)
		{
			value = currentForm.getString(relativePath);
		}
		else if (dom.node.get("app/" + relativePath).length > 0)
		{
			value = dom.node.getString("app/" + relativePath);
		}
		return value;
	}
	





	/**
	 * This is the only instance method here. For each field it builds ",id,matchedBy," and
	 * collects the first parse's av nodes whose upper-cased attribute appears between commas.
	 * Field id AMOUNT with matchedBy "SUM,TOTAL" matches attribute "total". Because of the
	 * upper-casing, ids and matchedBy entries must be upper case to match. An av that matches
	 * several fields is added once per field.
	 */
	protected XML[] getMatchingAVList(ASM dom, XML form)
	{
		XML[ ] fields = form.get("field");
		XML[ ] av = dom.node.get("app/state/parse-list/parse[0]/av");

		List matchingAvList = new ArrayList();
		for (int i = 0; i < fields.length; i++)
		{
			String matchedBy = "," + fields[ i ].getString("id") + "," + fields[ i ].getString("matchedBy") + ",";
			for (int j = 0; j < av.length; j++)
			{
				if (matchedBy.indexOf("," + av[ j ].getString("attribute").toUpperCase() + ",") >= 0)
				{
					matchingAvList.add(av[ j ]);
				}
			}
		}

		return (XML[])matchingAvList.toArray(new XML[0]);
	}
	
	


	/*
	 * Field based getters/setters
	 */

	public static XML getFocusField(XML form) {
		// Returns the first field flagged state.focus=true, or null when no field is flagged.
		XML[] focusField = form.get("field[state.focus=true]");
		return (focusField.length > 0) ? focusField[0] : null;
	}

	public static void setFocusField(ASM dom, XML form, XML field) {
		
		// The current event is captured before focus changes, so that it can be written back
		// afterwards.
		String eventName = NLUUtility.getCurrentEventName(form);
		String eventId = NLUUtility.getCurrentEventId(form);
		String fieldId = NLUUtility.getCurrentEventFieldId(form);
		
		XML lastFocusField = getFocusField(form);
		if (lastFocusField != null)
			//Update field state.lastFocusField
			form.set("state/lastFocusField", lastFocusField.getString("id"));
		//clear previous focus field
		form.set("field/state/focus", "false");	
		
		//if the new field is null, keep field focus cleared and return;
		if (field == null) return;
		
		//Set the new focus field
		dom.fire(null, field, "state/focus", "true");
		
		// setCurrentEvent moves whatever is current after the fire into last, and makes the
		// captured event current again.
		setCurrentEvent(form, eventName, eventId, fieldId);
	}

	/*
	 * EVENT based getters/setters
	 */
	
	public static void rollbackCurrentEvent(XML form) {
		
		
		// Swaps the current and last events. The last values are read into locals before being
		// overwritten, and calling the method twice restores the original state.
		String fieldId = getLastEventFieldId(form);
		String eventName = getLastEventName (form);
		String eventId = getLastEventId(form);
		
		form.set("state/event/last/field",   getCurrentEventFieldId(form));
		form.set("state/event/last/name",    getCurrentEventName(form));
		form.set("state/event/last/id",      getCurrentEventId(form));
		
		
		form.set("state/event/current/field", fieldId);
		form.set("state/event/current/name",  eventName);
		form.set("state/event/current/id",    eventId);
	}
	
	/**
	 * Overwrites the current event and leaves the last event untouched, unlike setCurrentEvent.
	 */
	public static void updateCurrentEvent(XML form, String eventName, String eventId, String fieldId) {
		form.set("state/event/current/field", fieldId);
		form.set("state/event/current/name", eventName);
		form.set("state/event/current/id", eventId);
		return;
	}

	/**
	 * The current event is copied to last before it is overwritten; reversing these steps would
	 * lose the previous event.
	 */
	public static void setCurrentEvent(XML form, String eventName, String eventId, String fieldId) {
		//store last event
		form.set("state/event/last/field",   getCurrentEventFieldId(form));
		form.set("state/event/last/name",    getCurrentEventName(form));
		form.set("state/event/last/id",      getCurrentEventId(form));
		//store current event
		form.set("state/event/current/field", fieldId);
		form.set("state/event/current/name",  eventName);
		form.set("state/event/current/id",    eventId);
	}
	
	/**
	 * Removes any existing list first, so passing null leaves no current list. Otherwise it
	 * records the turn and attribute name and appends a deep clone of each child element of the
	 * given list.
	 */
	public static void setCurrentList(ASM asm, XML list, String attributeName) {
		asm.node.remove("app/state/current-list");
		if (list == null) return;
		XML currentList = asm.node.get(true, true, "app/state/current-list")[0];
		currentList.set("turn", asm.node.getString("app/state/event/turn"));
		currentList.set("attribute-name", attributeName);
		XML[] listNodes = list.get("*");
		for (int i = 0; i < listNodes.length; i++)
			currentList.appendChild(listNodes[i].clone(true));
	}
	
	/**
	 * All event getters return "" when the value has not been set.
	 */
	public static String getCurrentEventFieldId(XML form) {
		return form.get("state/event/current/field", "");
	}
	public static String getLastEventFieldId(XML form) {
		return form.get("state/event/last/field", "");
	}
	
	public static String getCurrentEventName (XML form) {
		return form.get("state/event/current/name", "");
	}
	
	public static XML getCurrentList (ASM asm) {
		XML[] tmp = asm.node.get("app/state/current-list");
		return (tmp.length == 0) ? null : tmp[0];
	}
	
	/**
	 * Finds the focused form's current event node, for example at
	 * prompts/form[id=A]/field[id=F]/E[id=1]. It then looks for a group with the given id and
	 * falls back to a prompt with that id. Null is returned when any of these steps finds nothing.
	 */
	public static XML getCurrentGroupOrPromptById (ASM asm, String id) {
		XML[] nodes = asm.node.get("app/form[state.focus=true]");
		if (nodes.length == 0) return null;
		XML form = nodes[0];
		String fieldId = getCurrentEventFieldId(form);
		String eventName = getCurrentEventName(form);
		String eventId = getCurrentEventId(form);
		nodes = asm.node.get("prompts/form[id=" + form.get("id", "") + "]/" +
				(fieldId.length() > 0 ? "field[id=" + fieldId + "]/" : "") +
				eventName + "[id=" + eventId + "]");
		if (nodes.length == 0) return null;
		XML[] groupOrPrompt = nodes[0].get("group[id=" + id + "]");
		groupOrPrompt = (groupOrPrompt.length == 0) ? nodes[0].get("prompt[id=" + id + "]") : groupOrPrompt;
		return (groupOrPrompt.length == 0) ? null : groupOrPrompt[0];
	}
	public static String getLastEventName (XML form) {
		return form.get("state/event/last/name", "");
	}
	
	public static String getCurrentEventId(XML form) {
		return form.get("state/event/current/id", "");
	}
	
	public static String getLastEventId(XML form) {
		return form.get("state/event/last/id", "");
	}
	
	
	/**
	 * Builds a key such as "form:A:field:F:E:1", omitting the field part when no field id is set.
	 * When the current event is domain independent, the last event's name and id are used instead.
	 */
	public static String getCurrentEventKey(XML form) {
		StringBuffer key = new StringBuffer("form:" + form.getString("id") + ":");
		String fieldId = getCurrentEventFieldId(form);
		
		if (fieldId.length() > 0) {
			key.append("field:" + fieldId + ":");
		}
		
		boolean isOnDomainIndependent = EVENT.isOnDomainIndependent(getCurrentEventName(form));
		String eventName = (isOnDomainIndependent) ? getLastEventName(form) : getCurrentEventName(form);
		String eventId = (isOnDomainIndependent) ? getLastEventId(form) : getCurrentEventId(form);
			
		
		key.append(eventName);
		key.append(":" + eventId);
		
		return key.toString();
	}
	
	public static String getCurrentEventXPath(XML form) {
		String event = getCurrentEventName(form);
		String eventId = getCurrentEventId(form);
		String fieldId = getCurrentEventFieldId(form);
		
		StringBuffer buf = new StringBuffer();	
		buf.append("form[@id='" + form.get("id", "") + "']");
		
		if (fieldId.length() > 0) {
			buf.append("/field[@id='");
			buf.append(fieldId);
			buf.append("']");
		}
		else {
			buf.append("");
		}
		
		if (EVENT.isOnDomainIndependent(event)) {
			buf.append("/" + getLastEventName(form));
		}
		else{
			buf.append("/" + event + ((eventId.length() > 0) ? "[@id='" + eventId + "']"  : ""));
		}
		
		return buf.toString();
	}
	
	/*
	 * Form based getters/setters
	 */

	public static FORM getFocusFormPending(ASM asm) {
		// Finds a form whose state/focus is "pending" and wraps its parent form element in a FORM.
		XML[] pendingFocus = asm.node.get("app/form/state[focus=pending]");
		return (pendingFocus.length == 0) ? null : new FORM(pendingFocus[0].getParent(), asm);
	}

	public static XML getFormFocus(ASM dom) {
		return getFormFocus(dom, false);
	}

	/**
	 * Returns the first form whose state focus is true. With useDefault, it falls back to the
	 * MAINMENU form and then to the first form. Otherwise it returns null.
	 */
	public static XML getFormFocus(ASM dom, boolean useDefault) {
		XML[] formStates = dom.node.get("app/form/state[focus=true]");
		if (formStates.length > 0) {
			return formStates[0].getParent();
		}
		if (useDefault) {
			if (dom.node.has("app/form[id=MAINMENU]"))
				return dom.node.get("app/form[id=MAINMENU]")[0];
			else if (dom.node.has("app/form[0]"))
				return dom.node.get("app/form[0]")[0];
		}
		return null;
	}
	
	/**
	 * Returns the form whose id setFormFocus or nextFocusForm recorded, falling back to the
	 * MAINMENU form.
	 */
	public static XML getLastFormFocus(ASM dom) {
		String formId = dom.node.get("app/form/last/id", "");
		if (dom.node.has("app/form[id="+formId+"]"))
			return dom.node.get("app/form[id="+formId+"]")[0];
		else
			return dom.node.get("app/form[id=MAINMENU]")[0];
	}

	


	public static void setFormFocus(ASM dom, String newFocusFormName) {
		setFormFocus(dom, newFocusFormName, false);
	}


	/**
	 * Logs and returns without changes when no form has the given id. Otherwise it moves focus
	 * from the current form to the new one and fires an event, so that processing continues.
	 */
	public static void setFormFocus(ASM dom, String newFocusFormName, boolean event)
	{		
		XML[] form = dom.node.get("app/form[id=" + newFocusFormName + "]");
		if ((form == null) || (form.length == 0))
		{
			Log.logError(dom.log,"setFormFocus(): Form " + newFocusFormName + " does not exist");
			return;
		}
		XML currFormFocus = getFormFocus(dom);
		if (currFormFocus != null)
			currFormFocus.set("state/focus", "false");
		
		// Records the previous form id for getLastFormFocus, using MAINMENU when no form had
		// focus.
		dom.node.set("app/form/last/id", (currFormFocus == null) ? "MAINMENU" : currFormFocus.get("id", ""));
	
		form[ 0 ].set("state/do-events", "true");		
		form[ 0 ].set("state/focus", "true");
		
		// request continue through all forms
		if (event)
		{
			dom.fire(null, "app/state/event/continue", "");
		}
		// request continue in the new form only
		else
		{
			dom.fire(null, form[ 0 ], "state/focus", "true");
		}
	}

	/**
	 * Moves focus like setFormFocus, but does not set do-events or fire anything. The form must
	 * exist, because the first match is indexed without a length check.
	 */
	public static void nextFocusForm(ASM dom, String newFocusFormName) {
		
		XML currFormFocus = getFormFocus(dom);
		if (currFormFocus != null)
			currFormFocus.set("state/focus", "false");
		
		dom.node.set("app/form/last/id", (currFormFocus == null) ? "MAINMENU" : currFormFocus.get("id", ""));
		
		XML form = dom.node.get("app/form[id=" + newFocusFormName + "]")[0];
		form.set("state/focus", "true");
	}
	



	


	/*
	 * General getters/setters
	 */
	
	public static XML[] filterByAttributeValue(XML[] array, String attribute, String value) {
		// Keeps matching nodes in their original order, as decided by isValidAttributeValue.
		List matches = new ArrayList();
		for (int i = 0; i < array.length; i++) {
			if (array[ i ].isValidAttributeValue(attribute, value)) {
				matches.add(array[ i ]);
			}
		}

		return (XML[])matches.toArray(new XML[ matches.size() ]);
	}



	/**
	 * With filterAction, a pair is kept only if its lower-cased attribute is in EVENT.attribs or
	 * its value is non-empty. The other two flags drop "unsupported" and "parsetree" attributes,
	 * ignoring case.
	 */
	public static XML[] getAvPairs(ASM asm, boolean filterAction, boolean filterUnsupported, boolean filterParsetree) {
		List matchList = new ArrayList();

		XML[] avPairs = asm.node.get("app/state/nlu-context/ave/av");
		if (avPairs != null) {

			for (int i = 0; i < avPairs.length; i++) {
				if (((!filterAction) || (EVENT.attribs.contains(avPairs[ i ].getString("attribute").toLowerCase())) || (avPairs[ i ].getString("value").length() != 0)) && 
						(!filterUnsupported || !avPairs[ i ].getString("attribute").equalsIgnoreCase("unsupported")) && 
						(!filterParsetree || !avPairs[ i ].getString("attribute").equalsIgnoreCase("parsetree"))) {
					matchList.add(avPairs[ i ]);
				}
			}

		}

		return (XML[])matchList.toArray(new XML[ matchList.size() ]);
	}



	/**
	 * Each helptype pair is renamed: values beginning with "clarify" become "clarify", and any
	 * other value is lower-cased, so helptype=Repeat gives "repeat". Pairs whose name is not in
	 * EVENT.attribs are removed.
	 */
	public static XML[] getDomainIndependentAvPairs(ASM asm) {
		List avs = new ArrayList(Arrays.asList(getAvPairs(asm, true, false, true)));
		for (int i=0; i<avs.size(); i++) {
			XML av = (XML)avs.get(i);
			String attrib = av.getString("attribute").toLowerCase();
			String value = av.getString("value");
			if (attrib.equals("helptype")) {
				if (value.toLowerCase().startsWith("clarify")) {
					attrib = "clarify";
				}
				else {
					attrib = value.toLowerCase();
				}
			}
			if (!EVENT.attribs.contains(attrib)) {
				// Decrementing i after the removal keeps the element that shifts into this slot
				// from being skipped.
				avs.remove(i--);
			}
		}
		return (XML[])avs.toArray(new XML[avs.size()]);
	}



	/**
	 * Uses the same helptype mapping as above but keeps the value's case, so helptype=Repeat gives
	 * "Repeat".
	 */
	public static String getAvPairAttribute(XML av) {
		String attrib = av.getString("attribute");
		String value = av.getString("value");
		if (attrib.toLowerCase().equals("helptype")) {
			if (value.toLowerCase().startsWith("clarify")) {
				attrib = "clarify";
			}
			else {
				attrib = value;
			}
		}
		return attrib;
	}



	public static String getAvPairValue(XML av) {
		return av.getString("value");
	}
	
	/**
	 * Invokes the method with the given name on the given object, class, class name
	 * or array of objects, using the given argument(s).
	 * 
	 * @param o target object, class, class name or array of objects
	 * @param methodName name of the method
	 * @param args argument or array of arguments
	 */
	public static Object runMethod (Object o, String methodName, Object args) {
		return runMethod(o, methodName, args, false);
	}

	/**
	 * Invokes the method with the given name on the given object, class, class name
	 * or array of objects, using the given argument(s).
	 * 
	 * @param o target object, class, class name or array of objects
	 * @param methodName name of the method
	 * @param args argument or array of arguments
	 * @param bIgnoreNotFound ignore specified method if not found
	 */
	public static Object runMethod (Object o, String methodName, Object args, boolean bIgnoreNotFound) {
		Object result = null;
		Object list[] = null;
		boolean isClass = false;
		
		// Hyphens become underscores, so "play-now" is looked up as "play_now".
		methodName = methodName.replace('-', '_');
		
		// A string target is loaded as a class name. If the class is not found, null is returned.
		if (o instanceof String) {
			try {
				// If the class is not found, the error is printed and null is returned, as for a
				// method that is not found.
				o = Class.forName((String)o);
			} catch (ClassNotFoundException e) {				
				o = null;
				e.printStackTrace();
				return result;
			}
		}
		if (o instanceof Class) isClass = true;
		// For an array target, each element is tried in turn until one of them yields a method.
		if (o.getClass().isArray()) list = (Object [])o;
		else list = new Object [] {o};
		
		if (!args.getClass().isArray()) args = new Object [] {args};

		boolean bOk = false;
		
		for (int j=0; (!bOk)&&(j<list.length); j++) {
			Method methods[] = (isClass) ? ((Class)list[j]).getMethods() : list[j].getClass().getMethods();
		
			Method targetMethod = null;
			
			// The first pass matches the text before the first '_' against method names, ignoring
			// case, so "play_now" can select play. A leading '_' disables this pass.
			for (int i=0; (!bOk)&&(i<methods.length); i++) {
				boolean doParameterTypesMatch = Util.doTypesMatch((Object [])args, methods[i].getParameterTypes());
				int endIndex = methodName.indexOf('_');
				if ((doParameterTypesMatch) && (endIndex > 0) && 
						(methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName()))) {
					targetMethod = methods[i];
					bOk = true;
					break;
				}
			}
			
			// The second pass runs even after a prefix match, so a method whose full name matches,
			// ignoring case, replaces it.
			for (int i=0; i<methods.length; i++) {
				boolean doParameterTypesMatch = Util.doTypesMatch((Object [])args, methods[i].getParameterTypes());
				if (doParameterTypesMatch && methods[i].getName().equalsIgnoreCase(methodName)) {
					targetMethod = methods[i];
					bOk = true;
					break;
				}
			}
			// With bIgnoreNotFound, a method whose name differs from methodName in any way,
			// including case or a prefix-only match, is dropped, and nothing is invoked.
			if (bIgnoreNotFound && targetMethod != null && !methodName.equals(targetMethod.getName())) {
				targetMethod = null;
			}
			if (targetMethod != null) {
			try {
				result = targetMethod.invoke(list[j], (Object [])args);			
			} catch (IllegalArgumentException e) {
				Log.logWarning(null, "target method " + methodName + " does not support specified argument types and "
						+ "could not be invoked");
				e.printStackTrace();					
			} catch (IllegalAccessException e) {
				Log.logWarning(null, "target method " + methodName + " is either private or "
						+ "protected and could not be invoked");
				e.printStackTrace();					
			} catch (InvocationTargetException e) {
				Log.logWarning(null, "invoking target method has resulted in exception: " +
						methodName);					
				e.printStackTrace();
				Throwable cause = e.getTargetException();
				// A FatalException from the target is rethrown as is. Any other cause is wrapped
				// in an ApplicationException. Argument and access errors are only logged.
				if (cause instanceof FatalException) {
					throw ((FatalException)cause);
				}
				throw new ApplicationException(cause);
			}

			}
			else {
				result = null;
			}
		}
		
		return result;
	}
	
	
	public static XML getPlugin (ASM asm, String plugin) {
		XML[] plugins = asm.node.get("plugins/plugin[className=" + plugin + "]");
		return plugins.length == 0 ? null : plugins[0];
	}
	
	
	/**
	 * Splits the classifier's optional value on '+', so "A+B" gives ["A", "B"].
	 */
	public static String[] getAmbiguousActionsAndScores(ASM asm) {
		String forms = asm.node.get("app/state/nlu-context/classifier/optional", "");
		String[] formId = new String[Util.segCount(forms, "+")];
		for (int j=0; j<formId.length; j++) {
			formId[j] = Util.segStr(forms, "+", j);
		}
		return formId == null ? new String[0] : formId;
	}


	public static void setFeedback(ASM asm, String feedback) {
		asm.node.set("app/state/feedback", feedback);
	}
	
	public static void setFeedback(ASM asm, String form, String field) {
		if ((form == null) || (field == null)) {
			return;
		}
		
		// Writes ":form :field", the form that getContext returns first. A null form or field
		// leaves the feedback unchanged.
		asm.node.set("app/state/feedback", ":" + form + " " + ":" + field);
	}
	
	/**
	 * A node without a "filled" expression counts as filled. Otherwise the expression is evaluated
	 * against a map from each field id of the focused form to its status, with "OK" as the
	 * default.
	 */
	public static boolean isPromptNodeFilled (ASM asm, XML node) {
		FORM form = new FORM(getFormFocus(asm), asm);
		String filledExpression = node.get("filled", "");
		if (filledExpression.length() == 0) {
			return true;
		}
																	//default field = OK
		Map fieldValues = form.getFieldIdToAnyVariableMap(new FieldIdToBooleanStatusMappingStrategy("OK"));
		return new BooleanExpression(filledExpression, true, true).evaluate(fieldValues);
	}
	
	
	/**
	 * Returns false for null input, for a missing expire attribute, or for expire <= 0. Otherwise
	 * it reads the play count stored under the prompt key. Before the lookup, '/', '[', ']' and
	 * '=' in the key are turned into '_'. With expire=2 and a count of 2, the prompt is expired.
	 */
	public static boolean isPromptNodeExpired (ASM asm, XML prompt) {
		
		if ((asm==null)||(prompt==null)||(!prompt.has("expire"))) {
			return false;
		}
		
		int expireAttribute = prompt.get("expire",-1);
		if (expireAttribute <= 0) {
			return false;
		}
		
		String key = new PROMPT(prompt).getPromptKey();
		
		XML expireXML = asm.node.get(true, true,
				"app/state/prompt/expiretable/expire[key="+key.replace('/', '_').replace('[', '_').replace(']', '_').replace('=', '_')+"]")[0];
		
		int expire = expireXML.get("count", 0);
		
		if (expire >= expireAttribute) {
			return true;
		}
		else {
			return false;
		}
	}
	

	public static int countTimesPromptPlayedInFocusForm(ASM asm, String promptKey) {
		FORM focusForm = new FORM(getFormFocus(asm), asm);
		// Counts the promptsPlayed records of the focused form whose ref equals the key exactly.
		XML[] promptsPlayed = asm.node.get("app/state/form[id=" + focusForm.getId() + "]/" + "state/promptsPlayed[ref=" + promptKey + "]");						
		
		return promptsPlayed.length;
	}
	
	public static int countTimesGroupPlayedInFocusForm(ASM asm, String promptOrGroupKey) {
		FORM focusForm = new FORM(getFormFocus(asm), asm);
		
		// Matches refs that start with the part of the key before "/prompt", so every prompt in a
		// group counts. For example, "a/group[id=g]/prompt[id=p]" counts each ref that starts with
		// "a/group[id=g]".
		XML[] promptsPlayed = asm.node.get("xpath:app/state/form[@id='" + focusForm.getId() + "']/state/promptsPlayed[starts-with(@ref, '" + Util.segStr(promptOrGroupKey, "/prompt", 0) + "')]");						
		
		return promptsPlayed.length;
		
	}
	
	public static String getHelpForm(ASM asm) {
		String helpForm = "";
		XML av[] = asm.node.get("app/state/nlu-context/ave/av");
		// The loop does not stop at a match, so the last "form" av wins. Without one, the focused
		// form's id is used.
		for (int i = 0; i < av.length; i++) {
			if (av[i].get("attribute", "").equalsIgnoreCase("form")) {
				helpForm = av[i].get("value", "");
			}
		}
		if (helpForm.length() > 0) { 
			return helpForm;
		}
		return NLUUtility.getFormFocus(asm).get("id", "");
	}



	public static String pathToPromptKey(String path) {
		String prefix = "prompts/";
		// The "prompts/" prefix is removed only when it occurs after the first character.
		if (path.indexOf(prefix)>0) {
			path = path.substring(path.indexOf(prefix)+prefix.length(), path.length());
		}
		StringBuffer key = new StringBuffer("");
		for (int i=0; i<Util.segCount(path, "/"); i++) {
			String s = Util.segStr(path, "/", i);
			if (s.length()>0 && key.length()>0) {
				key.append(":");
			}
			// A segment such as "field[id=F]" becomes "field:F", so
			// "/prompts/form[id=A]/field[id=F]" gives "form:A:field:F", the format read by
			// getNodeByPromptKey.
			if (s.indexOf("[id=")>0 && s.indexOf("]")>0) {
				key.append(s.substring(0, s.indexOf("[")));
				key.append(":");
				key.append(s.substring(s.indexOf("=")+1, s.lastIndexOf("]")));
			}
			else {
				key.append(s);
				key.append(":");
			}
		}
		return key.toString();
	}

	
	public static void populateActiveSelection(ASM asm, String[] selection) {
		// Existing items are removed before the new ones are appended, so the list holds only this
		// selection.
		XML selectionNode = asm.node.get(true, true, "app/state/selection/list")[0];
		XML[] children = selectionNode.getChildren();
		for (int i=0; i<children.length; i++) {
			selectionNode.removeChild(children[i]);
		}
		for (int i=0; i<selection.length; i++) {
			selectionNode.appendChild(new XML("<item>" + selection[i] + "</item>"));
		}		
	}
	
	
	/*
	 * Copies the prompt's attributes and, if the prompt is inside a group, the group's attributes
	 */
	public static void copyAttributes(XML fromPrompt, XML toPrompt) {
        if ((fromPrompt == null) || (toPrompt == null)) return;
        
		NamedNodeMap map = fromPrompt.node.getAttributes();

		// The prompt's own attributes are copied first and overwrite same-named attributes on the
		// target.
		for (int i = 0; i < map.getLength(); i++) {
			toPrompt.set(((Attr)(map.item(i))).getName(), ((Attr)(map.item(i))).getValue());
		}
		
		// The attributes of the enclosing group fill only those the prompt does not have.
		if (fromPrompt.getParent().is("group")) {
			map = fromPrompt.getParent().node.getAttributes();

			for (int i = 0; i < map.getLength(); i++) {
				if (!toPrompt.has(((Attr)(map.item(i))).getName()))
					toPrompt.set(((Attr)(map.item(i))).getName(), ((Attr)(map.item(i))).getValue());
			}
			
		}
	}

				
}
