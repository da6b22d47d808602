package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.asm.plugin.forms.EVENT;
import com.ibm.nlu.asm.plugin.forms.FORM;
import com.ibm.nlu.asm.plugin.forms.PROMPT;
import com.ibm.nlu.util.BooleanExpression;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

public class NLUUtility {

	private static final Log log = LogFactory.create(NLUUtility.class);

	/**
	 * Strips the auto generated Ids from each segment of a group or prompt key.
	 * @param key
	 * @return
	 */
	public static String stripAutoIds(String key) {
		return stripAutoIds(key, false);
	}

	/**
	 * Strips the auto generated Ids from each segment of a group or prompt key.
	 * Do not strip the id of a group containing a single prompt unless stripPrompt is
	 * true. 
	 * @param key
	 * @param stripPrompt
	 * @return
	 */
	public static String stripAutoIds(String key, boolean stripPrompt) {
		if (null != key && 0 != key.length()) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < Util.segCount(key, ":"); i++) {
				String s = Util.segStr(key, ":", i);
				// A segment starting with '#' is an auto id. It is replaced by an empty segment,
				// so the number of separators and the tag/id pairing are kept.
				if (false == s.startsWith("#")) {
					buf.append("" + s + ":");
				} else { 
					buf.append(":"); 
				}
			}
			String bufStr = buf.toString();
			// The substring drops the trailing ":" added by the loop. For example,
			// "form:F:group:#3" becomes "form:F:group::" and is returned as "form:F:group:". With
			// stripPrompt, the cut is made at the last "prompt:" or, if there is none, at the last
			// "group:".
			return bufStr.substring(0, (stripPrompt ?  (bufStr.lastIndexOf("prompt:")>-1 ? bufStr.lastIndexOf("prompt:") : bufStr.lastIndexOf("group:")) : bufStr.lastIndexOf(":")));
		}
		return key;
	}

	public static String[] getLastResponseKeys(ASM asm) {
		return getLastResponseKeys(asm, false, false); 
	}
	
	/**
	 * Returns an array of the <key>s from the last <promptsPlayed> in asm.node.
	 * @param asm
	 * @param eventType if true, only event prompt keys will be returned, else all prompt keys will be returned
	 * @param stripPromptKey if true, final prompt <key> reduces "/form:ID/group:ID/prompt:ID" to "/form:ID/group:ID"
	 * @return
	 */
	public static String[] getLastResponseKeys(ASM asm, boolean eventType, boolean stripPromptKey) {
		// Let's assume that node.turn has not been activated yet. 
		String turn = Integer.toString(asm.node.get("app/state/event/turn", 1) -1);
		String[] keys = asm.node.getStringArray("app/state/prompt/promptsPlayed[turn="+turn+"]/prompt" + (eventType ? "[type=event]" : "") + "/key");
		if(stripPromptKey) {
			for (int i=0;i<keys.length; i++) {
				keys[i] = stripPromptKey(keys[i]);
			}
			return keys;
		}
		else
			return keys;
	}

	private final static String stripPromptKey(String key) {
		// Cuts at the last ":prompt", so "form:F:group:G:prompt:P" becomes "form:F:group:G".
		if(null != key && key.indexOf(":group") > 0)
			return key.substring(0, key.lastIndexOf(":prompt"));
		return key;		
	}
	
	public static String getLastPromptKey(ASM asm) {
		return getLastPromptKey(asm, true);
	}
	
	public static String getLastPromptKey(ASM asm, boolean stripPromptKey) {
		return getLastPromptKey(asm, null, stripPromptKey);
	}
	
	/**
	 * <p><b>Description:</b> This is a helper method that will return the <key> of the last prompt, optionally stripping
	 * the final prompt level so that "/form:id/group:id/prompt:id" reduces to "/form:id/group:id".
	 * @param asm
	 * @param type event or non-event
	 * @param stripPromptKey
	 * @return
	 */
	public static String getLastPromptKey(ASM asm, String type, boolean stripPromptKey) {
		int turn = asm.node.get("app/state/event/turn", 1) -1;
		XML[] promptsPlayed = new XML[0];
		// Walks back one turn at a time until some turn has prompts of the requested type,
		// stopping after turn 0. Within the turn found, the last prompt played is used.
		do {
			promptsPlayed = asm.node.get("app/state/prompt/promptsPlayed[turn="+turn+"]/prompt" + (type != null ? "[type=" + type + "]" : ""));
			turn--;
		} while (promptsPlayed.length == 0 && turn > -1);
		String promptKey = promptsPlayed.length <= 0 ? null : promptsPlayed[promptsPlayed.length-1].getString("key");
		// Only keys that contain a group are cut back to the group level. A key that is a bare
		// prompt is kept as it is.
		if(null != promptKey && promptKey.indexOf("group:") > -1 && stripPromptKey)
			promptKey = promptKey.substring(0, promptKey.lastIndexOf(":prompt"));
		return promptKey;
	}
	
	/**
	 * Returns the nodes from the input array that have the given id.
	 * If no nodes are found, or nodes and/or id is null, then returns an empty array.
	 * @param nodes
	 * @param id
	 * @return
	 */
	public static XML[] filterById(XML[] nodes, String id) {
		if (nodes == null || id == null) return new XML[0];
		List matches = new ArrayList();
		for (int i = 0; i < nodes.length; i++) {
			if (nodes[i].get("id", "").equals(id))
				matches.add(nodes[i]);
		}
		return (XML[]) matches.toArray(new XML[matches.size()]);
	}	

	/**
	 * This is a helper method that will return the prompt or group node at a given
	 * <p><b>Description:</b> prompt key location.
	 * @param asm
	 * @param promptKey
	 * @return
	 */
	public static XML getNodeByPromptKey(ASM asm, String promptKey) {
		XML[] nodes = new XML[] { asm.node.get(true,true,"prompts")[0] };
		// Keys are read as tag:id pairs, so the index steps by 2. Each step descends from the
		// first node matched at the previous level.
		for (int i = 0; i < Util.segCount(promptKey, ":"); i+= 2) {
			String tag = Util.segStr(promptKey, ":", i);
			String id = Util.segStr(promptKey, ":", i+1);
			// Added to handle keys of the form <key>:</key>
			if (tag.length() == 0 && id.length() == 0) {
				nodes = nodes[0].getChildren();
			} 
			// Added to handle keys of the form <key>::prompt:PROMPT1</key>
			else if (tag.length() == 0) {
				XML[] children = NLUUtility.filterById(nodes[0].getChildren(), id);
				if (children.length == 0) return null;
				nodes = children;
			} 
			// Added to handle keys of the form <key>prompt:PROMPT1</key>
			else {
				nodes = nodes[0].get(tag + (id.length() > 0 ? "[id=" + id + "]" : ""));	
			}
			// Any level without a match ends the lookup with null instead of a partial node.
			if(nodes.length == 0) return null;
		}
		return nodes[0];
	}

	/**
	 * Updates boolean map by setting the 'always' and 'never' keys (in lower and upper case).
	 * Always resets 'always' to be true and 'never' to be the inverse of hasFired.
	 * @param hasFired
	 * @param map
	 */
	public static Map updateRefireMap(boolean hasFired, Map map) {
		map.put("always", Boolean.TRUE);
		map.put("ALWAYS", Boolean.TRUE);
		// The same map is changed and returned. "never" holds only until the item has fired, and
		// both letter cases are set for lookups.
		map.put("never", new Boolean(!hasFired));
		map.put("NEVER", new Boolean(!hasFired));
		return map;
	}
	
	/**
	 * Returns the feedback context as ":FORM :FIELD".
	 * @param dom
	 * @return
	 */
	public static String getContext( ASM dom ) {
		String feedback = dom.node.get("app/state/feedback", "");
		if ( feedback.length() > 0 ) {
			// Feedback that was set explicitly overrides the context derived from form and field.
			return feedback.trim();
		}
		XML focusForm = getFormFocus( dom );
		if ( focusForm == null ) {
			return ":MAINMENU :MAYIHELPYOU";
		}
		XML[] field;
		String fieldName = "";
		String questionId = dom.node.getString("app/state/question/id");
		if ( questionId.length() == 0 ) {
			field = focusForm.get("field[state.focus=true]");
			// When no field has focus, the last filled field is used instead.
			field = field.length == 0 && focusForm.has("state/lastFieldFilled") ? focusForm.get("field[id="+focusForm.get("state/lastFieldFilled", "")+"]") : field;
			if ( field.length <= 0 ) {
				return ":MAINMENU :MAYIHELPYOU";
			}
			fieldName = field[0].getString("id");
		} else {
			// A pending question reports "Confirmation" as the field.
			fieldName = "Confirmation";
		}
		String context = ":" + focusForm.getString("id") + " :" + fieldName;
		// Underscores in ids are shown as '-', for example ":MY_FORM :F_1" becomes ":MY-FORM
		// :F-1".
		context = context.replace('_', '-');
		return context.trim();
	}

	/**
	 * Filter previous codes with the current code. If doesn't find code in intersect and valid,
	 * then filter the current codes with the valid codes.
	 * @param previous
	 * @param current
	 * @param valid
	 * @return
	 */
	public static String intersectCodes( String previous, String current, String valid ) {
		String intersect = "";
		// Codes prefixed by '=' are qualified codes. For the overlap test they are compared
		// without the '='.
		String currentClean = Util.replace(current, "=", "");
		// Strip out non-matching codes. If none of the codes match, doesn't matter
		// now. It will be double checked in the next step.
		String[] previousList = Util.segBuildArray(previous, " ");
		for (int i=0; i < previousList.length; i++) 
		{
			if ( Util.segStrFind( currentClean, previousList[i], " " ) ) 
			{
				intersect += previousList[i] + " ";
			}
		}
		// Of the codes left, if any match a code with = beside it, then it
		// doesn't matter that it is also in the codesInvoked.
		String[] intersectList = Util.segBuildArray( intersect, " " );
		for ( int i=0; i < intersectList.length; i++ ) 
		{
			// A previous code that appears in current as "=CODE", and that is also valid (or no
			// valid list is given), wins at once. For example, previous "A B" with current "=B C"
			// returns "B".
			if ( Util.segStrFind( current, "=" + intersectList[i], " " ) && ( valid == null || Util.segStrFind( valid, intersectList[i], " " ) ) ) 
			{
				return intersectList[i];
			}
		}
		// If no previous codes were found, then go with all the current codes.
		if ( intersectList.length == 0)
		{
			intersect = current;
		}
		// If there is a valid list of codes, then strip out all but the valid codes
		// from the list of codes.
		if ( valid != null && valid.length() > 0 ) {
			intersectList = Util.segBuildArray( intersect, " " );
			intersect = "";
			for ( int i = 0; i < intersectList.length; i++ ) {
				// Either a field Id or a qualifiedBy code
				if ( Util.segStrFind( valid, Util.replace(intersectList[i], "=", ""), " ") ) {
					intersect += intersectList[i] + " ";
				}
			}
			return intersect;
		}
		return intersect;
	}

	/**
	 * Matches the node's @id or one of the node's <matchedBy>s using a
	 * case-insensitive equals.
	 * @param node
	 * @param name
	 * @return
	 */
	public static boolean isMatchedBy(XML node, String name) {
		return ( name != null && name.length() > 0 
			&& ( name.equalsIgnoreCase(node.getString("id")) 
				|| name.equalsIgnoreCase(node.getString("id")) 
				|| Util.segStrFind(node.getString("matchedBy"), name, ",") ) );
	}

	public static String getRelativePathValue( ASM dom, String relativePath, XML currentForm, XML currentField ) {
		String value = "";
		if ( currentField != null && currentField.get( relativePath ).length > 0 ) {
			value = currentField.getString( relativePath );
		} else if ( currentForm != null && currentForm.get( relativePath ).length > 0 ){
			value = currentForm.getString( relativePath );
		} else if ( dom.node.get( "app/" + relativePath ).length > 0 ) {
			value = dom.node.getString( "app/" + relativePath );
		}
		return value;
	}

	protected XML[] getMatchingAVList( ASM dom, XML form ) {
		XML[] fields = form.get("field");
		XML[] av = dom.node.get("app/state/parse-list/parse[0]/av");
		List matchingAvList = new ArrayList();
		for (int i=0; i < fields.length; i++) {
			// Commas around each name prevent partial matches, for example "AGE" matching "PAGE".
			// The attribute is upper-cased, so only upper-case ids or matchedBy entries can match.
			String matchedBy = "," + fields[i].getString("id") + "," + fields[i].getString("matchedBy") + ",";
			for (int j=0; j < av.length; j++) {
				if ( matchedBy.indexOf("," + av[j].getString("attribute").toUpperCase() + ",") >= 0 ) {
					matchingAvList.add(av[j]);					
				}
			}
		}
		return (XML[])matchingAvList.toArray( new XML[0]);
	}

	public static XML getFocusField( XML form ) {
		XML[] focusField = form.get("field[state.focus=true]");
		return ( focusField.length > 0 ? focusField[0] : null );
	}

	/** 
	 * Moves field focus within the form and records the previously focused field
	 * in state/lastFocusField. When a new field receives focus, the event that was
	 * current before the focus change is restored as the current event.
	 * @param dom
	 * @param form
	 * @param field
	 */
	public static void setFocusField( ASM dom, XML form, XML field ) {
		// The current event is saved before the focus event fires and is restored afterwards, so
		// anything the focus handlers change in it is undone.
		String eventName = getCurrentEventName(form);
		String eventId = getCurrentEventId(form);
		String fieldId = getCurrentEventFieldId(form);
		// The previous focus is recorded before focus is cleared from every field. A null field
		// therefore leaves the form with no focused field.
		XML lastFocusField = getFocusField(form);
		if ( lastFocusField != null ) {
			form.set("state/lastFocusField", lastFocusField.getString("id") );
		}	
		form.remove("field/state/focus");					
		if ( field == null ) {
			return;
		}
		dom.fire( null, field, "state/focus", "true" );
		NLUUtility.setCurrentEvent( form, eventName, eventId, fieldId );
	}
	
	private static void setEventAttr( XML event, String attr, String value ) {
		// An empty value removes the attribute rather than storing "", so later reads of it fall
		// back to their "" default.
		if ( value.length() == 0 ) {
			event.remove( attr );
		} else {
			event.set( attr, value );
		}
	}	

	public static void rollbackCurrentEvent( XML form ) {
		// The last event is read before it is overwritten, so current and last are swapped.
		String fieldId = getLastEventFieldId(form);
		String eventName = getLastEventName(form);
		String eventId = getLastEventId(form);
		XML last = form.get(true, true, "state/event/last")[0];
		setEventAttr( last, "field", getCurrentEventFieldId( form ) );
		setEventAttr( last, "name", getCurrentEventName( form) );
		setEventAttr( last, "id", getCurrentEventId( form) );
		XML current = form.get(true, true, "state/event/current")[0];
		setEventAttr( current, "field", fieldId );
		setEventAttr( current, "name", eventName );
		setEventAttr( current, "id", eventId );
	}

	public static void updateCurrentEvent( XML form, String eventName, String eventId, String fieldId ) {
		XML current = form.get(true, true, "state/event/current")[0];
		setEventAttr( current, "field", fieldId );
		setEventAttr( current, "name", eventName );
		setEventAttr( current, "id", eventId );
	}

	public static void setCurrentEvent( XML form, String eventName, String eventId, String fieldId ) {
		// The old current event moves into last before current is replaced, which keeps one step
		// of history for rollbackCurrentEvent.
		XML last = form.get(true, true, "state/event/last")[0];
		setEventAttr(last, "field", getCurrentEventFieldId( form ) );
		setEventAttr(last, "name", getCurrentEventName( form) );
		setEventAttr(last, "id", getCurrentEventId( form) );
		XML current = form.get(true, true, "state/event/current")[0];
		setEventAttr(current, "field", fieldId );
		setEventAttr(current, "name", eventName );
		setEventAttr(current, "id", eventId );
	}

	/**
	 * Sets the current list in the ASM. The children of the given list are copied into the new node.
	 * Also, this method takes the current turn from the ASM and sets the app/state/current-list/@turn value.
	 * Finally, the names of the av pair attribute and the list item attribute are also set to indicate which
	 * sub elements of avpair and which sub-elements of item to return as a text string.
	 *
	 * The newly created "current list" node will have the form:
	 *
	 * <current-list turn="nlu.turn">
	 * 		<avpair attribute="foo" value="bar"/>
	 * 		<item attribute="yoo" value="baz"/>
	 * </current-list>
	 *
	 * which is returned by XPATH as app/state/current-list
	 *
	 * @param asm
	 * @param list
	 * @param nameOfAVPairAttribute
	 * @param nameOfListItemAttribute
	 */
	public static void setCurrentList(ASM asm, XML list, String nameOfAVPairAttribute, String nameOfListItemAttribute) {
		if (list == null) return;
		// The old list is removed first, so no items from an earlier turn remain.
		asm.node.remove("app/state/current-list");
		XML currentList = asm.node.get(true,true,"app/state/current-list")[0];
		currentList.set("turn", asm.node.getString("app/state/event/turn"));
		currentList.set("name-of-avpair-attribute", nameOfAVPairAttribute);
		currentList.set("name-of-list-item-attribute", nameOfListItemAttribute);
		XML[] listNodes = list.get("*");
		for (int i=0; i < listNodes.length; i++) {
			// Deep clones leave the source list unchanged and unattached.
			currentList.appendChild( listNodes[i].clone(true));
		}
	}
	
	/**
	 * Returns the current event field Id.
	 * @param form
	 * @return
	 */
	public static String getCurrentEventFieldId( XML form ) {
		return form.get( "state/event/current/field", "" );
	}
	
	/**
	 * Returns the previous event field Id.
	 * @param form
	 * @return
	 */
	public static String getLastEventFieldId( XML form ) {
		return form.get( "state/event/last/field", "" );
	}
	
	/**
	 * Returns the current event name. 
	 * @param form
	 * @return
	 */
	public static String getCurrentEventName( XML form ) {
		return form.get( "state/event/current/name", "" );
	}
	
	/**
	 * Returns the XML node representing the current list or null if there 
	 * is no current list data available.
	 * 
	 * @param asm
	 * @return
	 */
	public static XML getCurrentList(ASM asm) {
		XML[] currentLists = asm.node.get("app/state/current-list");
		return currentLists.length == 0 ? null : currentLists[0];
	}
	
	/**
	 * Returns the group or prompt which matches the given id and belongs to the current 
	 * field event or null if it does not exist.
	 * @param asm
	 * @param id The id of the desired group or prompt.
	 * @return The group node or null.
	 */
	public static XML getCurrentGroupOrPromptById(ASM asm, String id) {
		// Find the current form or return null if there is none. This is where we start the lookup.
		XML[] nodes = asm.node.get("app/form[state.focus=true]");
		if (nodes.length == 0) return null;
		XML form = nodes[0];
		// Find the current field/event combination
		String fieldId = getCurrentEventFieldId( form ); 
		String eventName = getCurrentEventName( form ); 
		String eventId = getCurrentEventId( form );
		// The lookup path is form, then the field if there is one, then the event with its id. For
		// example, prompts/form[id=F]/field[id=X]/noinput[id=1].
		nodes = asm.node.get( "prompts/form[id=" + form.get("id", "") + "]/" + (fieldId.length() > 0 ? "field[id=" + fieldId + "]/" : "") + eventName + "[id=" + eventId +"]");
		if (nodes.length == 0) return null;
		XML[] groupOrPrompt = nodes[0].get("group[id=" + id + "]");
		// A group with the id takes precedence over a prompt with the same id.
		groupOrPrompt = (groupOrPrompt.length == 0) ? nodes[0].get("prompt[id=" + id + "]") : groupOrPrompt;
		return (groupOrPrompt.length == 0) ? null : groupOrPrompt[0];
	}
	
	/**
	 * Returns previous event name. 
	 * @param form
	 * @return
	 */
	public static String getLastEventName( XML form ) {
		return form.get( "state/event/last/name", "" );
	}
	
	/**
	 * Returns current event Id. 
	 * @param form
	 * @return
	 */
	public static String getCurrentEventId( XML form ) {
		return form.get( "state/event/current/id", "" );
	}
	
	/**
	 * Returns previous event Id. 
	 * @param form
	 * @return
	 */
	public static String getLastEventId( XML form ) {
		return form.get( "state/event/last/id", "");
	}	
	
	/**
	 * Fetches the current event's key. Used as the "key" for the list of attempts to access the
	 * current event. Usually of the form: form:(formid):[field:(fieldid):](eventname):(eventid)
	 * @param form
	 * @return
	 */
	public static String getCurrentEventKey(XML form) {
		StringBuffer key = new StringBuffer("form:" + form.getString("id") + ":");
		String fieldId = getCurrentEventFieldId(form);
		if (fieldId.length() > 0) key.append("field:" + fieldId + ":");
		// Special situation that occurs when the current event is one of those "buttons"
		// @see EVENT.isOnDomainIndependent
		boolean isOnDomainIndependent = EVENT.isOnDomainIndependent( getCurrentEventName(form) );
		String eventName = isOnDomainIndependent ? getLastEventName( form ) : getCurrentEventName(form); 
		String eventId= isOnDomainIndependent ? getLastEventId( form ) : getCurrentEventId( form ); 
		key.append(eventName);
		key.append( ":" + eventId );
		return key.toString();
	}
	
	/**
	 * Fetches the XPath string that describes the location of the
	 * current event.  Use this with ASM.set().
	 * @param form The current form.
	 * @return XPath string.
	 */
	public static String getCurrentEventXPath( XML form ) {
		String event = getCurrentEventName( form );
		String eventId = getCurrentEventId( form );
		String fieldId = getCurrentEventFieldId( form );
		StringBuffer buf = new StringBuffer();
		buf.append("form[@id='" + form.get("id","") + "']");
		if ( fieldId.length() > 0 ) {
			buf.append("/field[@id='");
			buf.append(fieldId);
			buf.append("']");
		} else {
			buf.append("");
		}
		// Domain-independent events resolve to the previous event's name, with no id predicate.
		if ( EVENT.isOnDomainIndependent( event ) ) {
			buf.append("/" + getLastEventName( form ));
		} else {
			buf.append("/" + event + (eventId.length() > 0 ? "[@id='" + eventId + "']" : ""));
		}
		return buf.toString( );
	}	
	
	/**
	 * Returns the form whose focus is pending, or null if there is none.
	 * 
	 * @param asm
	 * @return the form with pending focus
	 */
	public static FORM getFocusFormPending(ASM asm) {
		XML[] pendingFocus = asm.node.get("app/form/state[focus=pending]");
		return pendingFocus.length == 0 ? null : new FORM(pendingFocus[0].getParent(), asm);
	}

	/**
	 * Gets the first form that is in focus, or null if no form is in focus.
	 * @param dom
	 * @return
	 */
	public static XML getFormFocus( ASM dom ) {
		return getFormFocus( dom, false );
	}
	
	/**
	 * Gets the first form that is in focus. If no forms are in focus and useDefault
	 * is true, then get the first form whose id is "MAINMENU", else the first form.
	 * Otherwise returns null.
	 * @param dom
	 * @param useDefault
	 * @return
	 */
	public static XML getFormFocus( ASM dom, boolean useDefault ) {
		XML[] formState = dom.node.get("app/form/state[focus=true]");
		if ( formState.length > 0 ) {				
			return formState[0].getParent();
		} else if ( useDefault ) {
			// A form with id MAINMENU is preferred as the default; otherwise the first form is
			// used.
			if ( dom.node.has("app/form[id=MAINMENU]")) {
				return dom.node.get("app/form[id=MAINMENU]")[0];
			} else if ( dom.node.has("app/form[0]")) {
				return dom.node.get("app/form[0]")[0];					
			}
		}
		return null;
	}

	public static List getFormHistory( ASM dom ) {
		return new StringList(dom.node.getString("app/state/formHistory"), ",");
	}
	
	public static XML refocus( ASM asm ) {
		// Needs a form in focus. Events fire because the same form is set again, which marks
		// state/refocus.
		return setFormFocus( asm, getFormFocus(asm).getString("id"), true );
	}
	
	/**
	 * Sets the form with the given id to receive focus. The form focus is
	 * first set in pending mode. Will return null, if the form ID does not
	 * exist. If eventing should not continue, then the original form focus
	 * is returned.
	 * @param newFocusFormName
	 * @param fireevents
	 * @return
	 */
	public static XML setFormFocus(ASM dom, String newFocusFormName, boolean fireevents) {
		// Looks the form up as the only match for its id; an unknown id is logged and null is
		// returned before any state is touched.
		XML newFocusForm = dom.node.getTheOnly("app/form[id=" + newFocusFormName + "]");
		if (newFocusForm == null) {
			log.error( dom.log, NLUUtility.class.getName(),
					"setFormFocus", "Application Error. Target (AKA form) {0} does not exist", newFocusFormName);
			return null;
		}
		// The form name is appended to the comma-separated history even when focus ends up staying
		// on the old form. For example, "A" followed by a call for "B" gives "A,B".
		XML state = dom.getAppState();
		String formHistory = state.getString("@formHistory"); 
		state.set("@formHistory", formHistory + (formHistory.length() > 0 ? "," : "") + newFocusFormName);
		newFocusForm.remove("state/do-events");
		boolean continueEventing = false;
		XML oldFocusForm = getFormFocus(dom, false);
		if (oldFocusForm != null) {
			if (newFocusFormName.equals(oldFocusForm.getString("id"))) {
				if (log.trace())
					log.trace( dom.log, NLUUtility.class.getName(),
							"setFormFocus", "New form focus == existing form focus");
				newFocusForm.set("state/refocus", "true");
			}
			// The new form is only marked pending until the old form's handlers have run, so they
			// can still veto the change.
			newFocusForm.set("state/focus", "pending");
			// Losing-focus handlers fire only for a real switch between different forms, not when
			// a form is refocused.
			if (fireevents && !newFocusForm.getString("id").equals(oldFocusForm.getString("id"))) {
				oldFocusForm.remove("state/do-events");		
				dom.fire(null, oldFocusForm, "state/losingfocus", "true");
			}
			oldFocusForm.remove("state/losingfocus");
			// The old form's handlers veto the switch by setting state/do-events to false. When it
			// is absent, the default is true and the switch goes ahead.
			continueEventing = oldFocusForm.get("state/do-events", true);
			if (continueEventing) oldFocusForm.remove("state/focus");						
		} 
		// When vetoed, the old form keeps focus and is returned, and the new form stays marked
		// pending.
		if (!continueEventing && oldFocusForm != null) {
			oldFocusForm.remove("state/do-events");
			return oldFocusForm;  // leave the old form in focus
		}
		newFocusForm.remove("state/do-events");
		newFocusForm.set("state/focus", "true");
		// The continue event is fired only after the new form holds focus=true, so handlers see
		// the new focus.
		if (fireevents)
			dom.fire(null, dom.node, "app/state/event/continue", "");
		dom.node.remove("app/state/digression/return_from_digression");
		return newFocusForm;
	}

	/**
	 * Filters an array identifying items where the specified (attribute=value) combination is found. A new array is returned without
	 * disturbing the order of the original. If no item is found, an array of length 0 is returned (not null).
	 * @param array
	 * @param attribute
	 * @param value
	 * @return
	 */
	public static XML[] filterByAttributeValue(XML[] array, String attribute, String value) {
		List matches = new ArrayList();
		for (int i = 0; i<array.length; i++) {
			if (array[i].isValidAttributeValue(attribute, value)) {
				matches.add(array[i]);
			}
		}
		return (XML[]) matches.toArray(new XML[matches.size()]);
	}
	
	/**
	 * Returns current AV pairs from ASM with the option to filter them.
	 * @param asm ASM instance
	 * @param filterAction true to keep only event type attributes and pairs with a value
	 * @param filterUnsupported true to drop "unsupported" attributes
	 * @param filterParsetree true to drop "parsetree" attributes
	 * @return an array of AV pairs. Will never be null.
	 */
	public static XML[] getAvPairs(ASM asm, boolean filterAction, boolean filterUnsupported, boolean filterParsetree) {
		List matchList = new ArrayList();
		XML[] avPairs = asm.node.get("app/state/nlu-context/ave/av");
		if (avPairs !=null) {
			for (int i = 0; i<avPairs.length; i++) {
				// With filterAction, a pair is kept when its attribute is an event attribute or
				// when its value is not empty.
				if ((!filterAction || EVENT.attribs.contains(avPairs[i].getString("attribute").toLowerCase())
						|| avPairs[i].getString("value").length() != 0)
						&& (!filterUnsupported || !avPairs[i].getString("attribute").equalsIgnoreCase("unsupported"))
						&& (!filterParsetree || !avPairs[i].getString("attribute").equalsIgnoreCase("parsetree"))) {
					matchList.add(avPairs[i]);
				}
			}
		}
		return (XML[]) matchList.toArray(new XML[matchList.size()]);
	}

	public static XML[] getDomainIndependentAvPairs( ASM asm ) {
		List avs = new ArrayList( Arrays.asList( getAvPairs( asm, true, false, true ))); // move to a collection for modification later		
		for ( int i=0; i < avs.size(); i++ ){
			XML av = (XML) avs.get( i );
			String attrib = av.getString("attribute").toLowerCase();
			String value = av.getString("value");
			// A helptype pair is classified by its value: values starting with "clarify" count as
			// "clarify", and any other value is used as the attribute.
			if ( attrib.equals("helptype")) {
				if ( value.toLowerCase().startsWith("clarify")) {
					attrib = "clarify";
				} else {
					attrib = value.toLowerCase();
				}
			} 
			if ( !EVENT.attribs.contains( attrib) ) {	
				// i-- re-examines the element that shifts into the removed slot.
				avs.remove(i--);
			} 
		}
		return (XML[]) avs.toArray( new XML[ avs.size()]);
	}
	
	public static String getAvPairAttribute(XML av) {
		String attrib = av.getString("attribute");
		String value = av.getString("value");
		if ( attrib.toLowerCase().equals("helptype")) {
			if ( value.toLowerCase().startsWith("clarify")) {
				attrib = "clarify";
			} else {
				// Unlike the branch above, the helptype value is returned with its case unchanged.
				attrib = value;
			}
		} 
		return attrib;
	}
	
	public static String getAvPairValue(XML av) {
		return av.getString("value");
	}
	
	public static void setAV( ASM asm, AV[] av ) {
		asm.node.remove("app/state/nlu-context/ave");
		XML ave = asm.node.get(true, true, "app/state/nlu-context/ave")[0];
		for ( int i=0; i < av.length; i++ ) {
			// The new av nodes replace the whole previous ave set.
			ave.appendChild( av[i].node );
		}
	}
	
	/**
	 * Override any previously set feedback
	 * @param asm
	 * @param feedback
	 */
	public static void setFeedback( ASM asm, String feedback ) {
		asm.node.set("app/state/feedback", feedback);
	}
	
	/**
	 * Instructs the feedback.xsl to prepend <feedback> with the specific form/field information
	 * @param asm
	 * @param form
	 * @param field
	 */
	public static void setFeedback( ASM asm, String form, String field ) {
		if (form == null || field == null) {
			return;
		}	
		asm.node.set("app/state/feedback", ":" + form + " :" + field);
	}
	
	/**
	 * Returns whether the children of a node are filled or not. The outcome 
	 * is based on the boolean expression defined in the <filled> of a node. The
	 * filled expression can reference external knowledge, internal state, and
	 * current field state
	 * @param asm
	 * @param node
	 * @return
	 */
	public static boolean isPromptNodeFilled( ASM asm, XML node ) {
		FORM form = new FORM(getFormFocus(asm),asm);
		String filledExpression = node.get("filled", "");
		// A node without a filled expression always counts as filled.
		if ( filledExpression.length() == 0 ) {
			return true;
		}
		Map fieldValues = form.getFieldIdToAnyVariableMap( new FieldIdToBooleanStatusMappingStrategy("OK") );
		boolean result = new BooleanExpression(filledExpression, true, true).evaluate( fieldValues );
		if ( !result && log.trace() ) {
			log.trace( asm.log, NLUUtility.class.getName(),
					"isPromptNodeFilled", "Failed filled expression: " + filledExpression );
		}	
		return result;
	}
	
	/**
	 * Compute how many times the specified prompt-key has been played in the focus form. 
	 * @param asm
	 * @param promptKey
	 * @return
	 */
	public static int countTimesPromptPlayedInFocusForm( ASM asm, String promptKey ) {
		FORM focusForm = new FORM(NLUUtility.getFormFocus(asm),asm);
		XML[] promptsPlayed = asm.node.get("app/state/form[id="+focusForm.getId()+"]/state/promptsPlayed[ref=" + promptKey + "]");
		return promptsPlayed.length;
	}
	
	public static int countTimesGroupPlayedInFocusForm( ASM asm, String promptOrGroupKey ) {
		FORM focusForm = new FORM( NLUUtility.getFormFocus( asm ), asm );
		// Repress the prompt level from "/group:ID/prompt:ID" to "/group:ID"
		XML[] promptsPlayed = asm.node.get("xpath:app/state/form[@id='"+focusForm.getId()+"']/state/promptsPlayed[starts-with(@ref, '" + Util.segStr( promptOrGroupKey, "/prompt", 0 ) + "')]");
		return promptsPlayed.length;
	}
	
	/**
	 * Returns the form that should be used find a help module. There are two possible choices: 
	 * The current form focus if no "helpForm" exists or the "helpForm" variable.
	 * @param asm
	 * @return
	 */
	public static String getHelpForm(ASM asm) {
		String helpForm = "";
		XML[] av = asm.node.get("app/state/nlu-context/ave/av");
		for (int i = 0; i < av.length; i++) {
			// When several form pairs exist, the last one wins.
			if (av[i].get("attribute", "").equalsIgnoreCase("form")) {
				helpForm = av[i].get("value", "");
			}			
		}
		if (helpForm.length() > 0) {
			return helpForm;
		}
		// Needs a form in focus when no form pair is present.
		return getFormFocus(asm).get("id", "");
	}
	
	/**
	 * Converts XML path format to prompt key form, dropping anything up to and
	 * including "prompts/". For example:
	 * form[id=ROOT]/group[id=GROUP]/prompt
	 * => form:ROOT:group:GROUP:prompt:
	 * @param path
	 * @return
	 */
	public static String pathToPromptKey(String path) {
		String prefix = "prompts/";
		// The "prompts/" prefix is stripped only when something precedes it.
		if (path.indexOf("prompts/") > 0) {
			path = path.substring(path.indexOf("prompts/")+prefix.length(),path.length());
		}
		StringBuffer key = new StringBuffer("");
		for (int i=0; i < Util.segCount(path, "/"); i++) {
			String s = Util.segStr(path, "/", i);
			// Separators go only between non-empty segments and existing text. Bare tags carry
			// their own trailing ':', as in "prompt:".
			if (s.length() > 0 && key.length() > 0) 
				key.append(":");
			if (s.indexOf("[id=") > 0 && s.indexOf("]") > 0) {
				key.append(s.substring(0, s.indexOf("[")));
				key.append(":");
				key.append(s.substring(s.indexOf("=")+1,s.lastIndexOf("]")));
			}
			else {
				key.append(s);
				key.append(":");				
			}
		}
		return key.toString();
	}
	
	/**
	 * Adds the given <item> data to the active selection list.  (If any items currently exist in the list, remove the old items first.)
	 * 
	 * @param asm
	 * @param selection text of the items to add
	 */
	public static void populateActiveSelection(ASM asm, String[] selection) {
		XML selectionNode = asm.node.get(true, true, "app/state/selection/list")[0];
		// The current children are taken first, so removing them does not disturb the loop.
		XML[] children = selectionNode.getChildren();
		for (int i=0; i<children.length; i++) {
			selectionNode.removeChild(children[i]);
		}
		for (int i=0; i < selection.length; i++) {
			selectionNode.appendChild("item").set("text()", selection[i]);
		}
	}	
	
	public static Object runMethod(Object o, String methodName, Object args) {
		return runMethod(o, methodName, args, false);
	}
	
	public static Object runMethod(Object o, String methodName, Object args, boolean bIgnoreNotFound) {
		Object result = null;
		Object[] list = null;
		boolean bOk = false;
		boolean isClass = false;
		// '-' is mapped to '_' so that names like "save-all" can go through the prefix rule below.
		methodName = methodName.replace('-', '_');
		// A String target is taken as a class name, and the methods of that class are searched.
		// Note that getMethods on a Class object lists methods of the Class itself.
		if (o instanceof String) {
			try {
				o = Class.forName((String)o);
			} catch (ClassNotFoundException e) {
				o = null;
				log.exception(NLUUtility.class.getName(), "runMethod", e);
				return result;
			}
		}
		if (o instanceof Class) {
			isClass = true;
		}
		if (o.getClass().isArray()) {
			list = (Object[]) o;
		} else {
			list = new Object[] { o };
		}
		// A single argument is wrapped so that the invoke call and the type matching always see an
		// Object array.
		if ( ! args.getClass().isArray()) {
			args = new Object[] { args };
		}
		
		// When the target is an array, each element is tried in turn until one yields a method.
		// The result is that of the last element tried.
		for (int j = 0; !bOk && j < list.length; j++) {
			Method[] methods = isClass ? ((Class) list[j]).getMethods() : list[j].getClass().getMethods();
			Method targetMethod = null;
			// First try the part of the method name before the first '_'
			for ( int i = 0; ! bOk && i < methods.length; i++ ) {
				boolean doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
				int endIndex = methodName.indexOf('_');
				if (doParameterTypesMatch && endIndex > 0 && methodName.substring(0, endIndex).equalsIgnoreCase(methods[i].getName())) {
					targetMethod = methods[i];
					bOk = true;
					break;
				}
			}

			// The second pass matches the whole name case-insensitively. When it also finds a
			// method, that method replaces the one found by the first pass.
			for ( int i = 0; i < methods.length; i++ ) {
				boolean doParameterTypesMatch = Util.doTypesMatch((Object[]) args, methods[i].getParameterTypes());
				if (doParameterTypesMatch && methods[i].getName().equalsIgnoreCase(methodName)) {
					targetMethod = methods[i];
					bOk = true;
					break;
				}
			}

			// With bIgnoreNotFound, a match counts only if its Java name equals the requested name
			// exactly, case included. Otherwise nothing is invoked and the result is null.
			if (bIgnoreNotFound) {
				if (targetMethod != null && ! methodName.equals(targetMethod.getName())) {
					targetMethod = null;
				}
			}
			if ( targetMethod != null ) {
				try {
					result = targetMethod.invoke( list[j], (Object[]) args);
				} catch (IllegalArgumentException e) {
					log.warn(null, NLUUtility.class.getName(), "runMethod", "Application Warning. Method {0} does not support specified argument types and could not be invoked", methodName);
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					log.warn(null, NLUUtility.class.getName(), "runMethod", "Application Warning. Method {0} is either private or protected and could not be invoked", methodName);
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					log.warn(null, NLUUtility.class.getName(), "runMethod", "Application Warning. Invoking target method has resulted in exception: {0}", methodName);
					e.printStackTrace();
					// Exceptions thrown by the invoked method are rethrown. A FatalException is
					// unwrapped so callers see the original type; anything else is wrapped in
					// ApplicationException.
					Throwable cause = e.getTargetException();
					if(cause instanceof FatalException) {
						throw (FatalException)cause;
					} else {
						throw new ApplicationException(cause);
					}
				}
			} else {
				result = null;
			}
		}

		return result;
	}


	// Checks if a plugin is actually available to run.
	public static XML getPlugin(ASM asm, String plugin) {
		XML[] plugins = asm.node.get("plugins/plugin[className=" + plugin + "]");
		return plugins.length == 0 ? null : plugins[0];
	}
	
	/**
	 * Retrieves a list of ambiguous action IDs represented by form:ID from 
	 * optional field of the classifier subdocument, split on '+'.
	 *
	 * @param asm
	 * @return formId String with ambiguous action IDs represented by form:ID
	 */
	public static String[] getAmbiguousActionsAndScores(ASM asm) {
		String forms = asm.node.get("app/state/nlu-context/classifier/optional", "");
		String[] formId = new String[Util.segCount(forms, "+")];
		for (int j=0;j<formId.length;j++) {
			formId[j]=Util.segStr(forms,"+",j);
		}
		
		// The array is never null here, so an empty optional value gives whatever segCount returns
		// for "".
		return formId==null ? new String[0] : formId;
		
	}	

	/**
	 * Retrieves @expire number and the expire counter for the specified 
	 * prompt. 
	 *
	 * @param asm
	 * @param prompt prompt node from prompts
	 * @return true if expired
	 */
	public static boolean isPromptNodeExpired(ASM asm, XML prompt) {
		if (asm==null || prompt==null || !prompt.has("expire")) return false;
		int expireAttribute = prompt.get("expire",-1);
		// An expire value of zero, a negative value, or a non-numeric value (read as -1) means the
		// prompt never expires.
		if (expireAttribute <= 0) {
			return false;
		}
		else {
			String key = new PROMPT(prompt).getPromptKey(); 
			// Characters that would break the bracketed key predicate ('/', '[', ']', '=') are
			// replaced by '_' in the table key. The get(true, true, ...) call creates the expire
			// entry if it is missing, so even a read leaves a node with count 0.
			XML expireXML = asm.node.get(true, true, "app/state/prompt/expiretable/expire[key=" + key.replace('/','_').replace('[','_').replace(']','_').replace('=','_') + "]")[0];
			int expire = expireXML.get("count",0);
			// The prompt has expired once its play count reaches the expire value. For example,
			// with expire=3, counts 0 to 2 are live and a count of 3 is expired.
			if (expire<expireAttribute) {
				return false;
			}
			else {
				return true;
			}
		}
	}
	
		/**
		 * Copies attributes from one PROMPT element to another PROMPT element adding any 
		 * missing elements. Content or children prompts of either element is not touched.
		 *  
		 * @param fromPrompt
		 * @param toPrompt
		 */
		public static void copyAttributes(XML fromPrompt, XML toPrompt ) {
			if ( fromPrompt == null || toPrompt == null ) return;
			NamedNodeMap map = fromPrompt.node.getAttributes();
			for (int i = 0; i < map.getLength(); i++ ) {
				// Existing attributes on toPrompt with the same name are overwritten.
				toPrompt.set(((Attr)map.item(i)).getName(), ((Attr)map.item(i)).getValue());
			}		

			//If prompt is within group, check if group attributes are missing and add them
			//if prompt belongs to a group
			if ( fromPrompt.getParent().is("group") ) {
				map = fromPrompt.getParent().node.getAttributes();
				for (int i = 0; i < map.getLength(); i++ ) {
					if ( !toPrompt.has(((Attr)map.item(i)).getName()) )
						toPrompt.set(((Attr)map.item(i)).getName(), ((Attr)map.item(i)).getValue());
				}		
			}
		}
		
		// support for digression
		
		public static String dequeueDigression(ASM asm)  {
			String formName = asm.node.getString("app/state/digression/form");
			asm.node.remove("app/state/digression/form");
			// Reading a digression also clears it, so each queued form is returned only once.
			return formName.length() > 0 ? formName : null;
		}
		
		public static void enqueueDigression( ASM asm, String formName ) {
			asm.node.set("app/state/digression/form", formName );
		}
		
		public static FORM[] getDigressionStack(ASM asm)  {
			StringList formStack = new StringList(asm.node.getString("app/state/formstack").trim(), " ");
			FORM[] result = new FORM[formStack.size()];
			for (int i = 0; i < formStack.size(); i++) {
				// Entries are taken in stack order, top first.
				result[i] = new FORM(asm.node.getTheOnly("app/form[id=" + formStack.getString(i) + "]"), asm);
			}
			return result;
		}
		
		public static void clearDigressionStack(ASM asm) {
			asm.node.remove("app/state/formstack");
		}

		/**
		 * Pops the head of the digression form stack and returns it. The first time
		 * this method is called once the stack is exhausted, null is returned.
		 * @param asm
		 * @return the form at the head of the stack or null if digression complete
		 */
		public static String popForm(ASM asm) {
			String formStack = asm.node.getString("app/state/formstack");
			if ( formStack.length() == 0 ) {
				return null;
			}
			// The stack is a space-terminated list with the top first, as pushForm builds it. For
			// example, pushing A and then B gives "B A "; popping returns "B" and leaves "A ".
			String nextForm = formStack.substring(0, formStack.indexOf(' '));
			formStack = formStack.substring( nextForm.length() + 1 );
			asm.node.set("app/state/formstack", formStack);
			// Marks that the flow is returning from a digression. setFormFocus clears this flag
			// once a form gains focus.
			asm.node.set("app/state/digression/return_from_digression", "true");
			return nextForm;
		}

		public static boolean isReturnFromDigression(ASM asm) {
			return asm.node.get("app/state/digression/return_from_digression", false);
		}

		public static void pushForm(ASM asm, String formId) {
			// Pushes onto the front, so the stack is last in, first out. The trailing space keeps
			// popForm's indexOf(' ') valid for the last entry.
			String formStack = formId + " " + asm.node.get("app/state/formstack", "");
			asm.node.set("app/state/formstack", formStack);
			logEvent(asm, false, "DIGRESS", "From: " + formStack);
		}

		/**
		 * Appends an <event> to state/eventlog using the specified parameters and
		 * returns the created <event>.
		 * @param asm
		 * @param important
		 * @param name
		 * @param info
		 * @return
		 */
		public static XML logEvent(ASM asm, boolean important, String name, String info) {
			XML logevent = asm.getAppState().get(true, true, "eventlog")[0].appendChild("event");
			logevent.set("name", name);
			// Events that are not important are marked ran=false. The info is stored under
			// "filled".
			if (!important) {
				logevent.set("ran", "false");
			}
			if (info != null && info.length() > 0) {
				logevent.set("filled", info);
			}
			return logevent;
		}

}
