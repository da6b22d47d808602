/*
 * Reacts to dialog-manager and continue events on the application state tree. On a dm event it
 * turns each unconsumed domain-independent attribute-value pair into an event, scores every form
 * against the current pairs, moves focus to the best one and then runs the continue step. The
 * continue step copies the current parse's pairs into matching fields of the focused form and
 * fires focus and filled events at it. Forms coordinate through their "state/focus" and
 * "state/do-events" nodes: once a handler sets do-events to false, no more events are fired at
 * that form. If no form ends up focused, focus goes to MAINMENU.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.context.Classer;
import com.ibm.nlu.asm.engines.ClassifierResult;
import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;

import java.util.Iterator;
import java.util.Map;

/**
 * This plug-in scores the active forms given the current state.
 */
public class FormScorerPlugin implements IPlugin {



	// The state of the application was changed in someway
	public void handleDOMChanged(ASM dom, XML node, String path) {
		// Paths are matched as substrings and the dm test comes first, so a path containing both
		// fragments runs only the dm handler.
		if (path.indexOf("app/state/event/dm") > -1) {
			onAppStateEventDm(dom);
		} else if (path.indexOf("app/state/event/continue") != -1) {
			onAppContextEventContinue(dom, node);

		}
	}

	/**
	 * The second argument is not read; fillFields takes the parse from the tree. The method
	 * returns at once when no form has state.focus=true.
	 */
	public void onAppContextEventContinue(ASM dom, XML attrib) {
		Log.logExecutionPosition(dom.log);

		XML focusForm = getFormFocus(dom);
		if (focusForm == null) return;
		// Fields are filled before the events fire, so the focus and filled handlers already see
		// the new values.
		fillFields(dom,focusForm);

		
		fire( dom, focusForm, "state/focus", "true");

		fire( dom, focusForm, "state/filled", "true");


		// The loop repeats while some form is focused, this form has a filled field and its
		// do-events flag is still on. A refocus or filled handler must change one of these
		// conditions for the loop to end.
		while (getFormFocus(dom) != null && focusForm.get("field[state.filled=true]").length > 0 && focusForm.get("state/do-events",true)) {
			fire(dom, focusForm, "state/refocus", "true");

			fire( dom, focusForm, "state/filled", "true");
		}
	}
	public void onAppStateEventDm(ASM dom) {
		logNluContext(dom);

		Log.logExecutionPosition(dom.log);

		// This is the full pair list later used for scoring. It is re-read only when firing an
		// event changes the number of domain-independent pairs.
		AV[] av = dom.getContext().getAVE().getPairs();
		dom.node.set("app/state/feedback","");

		// Keep firing off dialog manager events until the list is empty or a do-not-continue event is received.
		XML currFocusForm = NLUUtility.getFormFocus(dom, true);

		// do-events is switched on so the loop below can fire events; a handler that turns it off
		// ends the loop at the check after the current pair.
		currFocusForm.set("state/do-events", "true");

		AV[] di = dom.getContext().getDomainIndependentAvPairs();
		for (int i = 0; i < di.length; i++) {
			String attrib = di[i].getAttribute().toLowerCase();
			String value = di[i].getValue().toLowerCase();

			// convert this into an event and fire - to the current state
			if (!di[i].node.get("consumed",false)) {
				// The consumed flag means each pair is turned into an event at most once, even
				// across later dm events.
				di[i].node.set("consumed","true");

				// While the focused form asks a critical question, any other attribute is recast
				// as a yes-no answer. For example, attribute "help" becomes event
				// app/state/event/yes-no with value "help".
				if (currFocusForm.get("state/question/critical", false) && !attrib.equalsIgnoreCase("yes-no") ) 	{
					value = attrib;
					attrib = "yes-no";

				}

				dom.fire(this,"app/state/event/" + attrib,value);
				
				// Only the length is compared; the loop keeps walking the original di array.
				AV[] newAv = dom.getContext().getDomainIndependentAvPairs();
				if (newAv.length != di.length)
					av = dom.getContext().getAVE().getPairs();
			}
			if (!currFocusForm.get("state/do-events",true)) break;  // break out of the loop if the current state has changed. 
		}



		// now score all of the forms and set the focus to the best one given the
		// current state, domain independent av pairs, and domain dependent av pairs		
		XML highScoreForm = scoreForms(dom, dom.node.get("app/form"),av);
		// The return value is ignored here: the continue step reads the focus back from the tree,
		// so a refused focus change keeps the old form.
		setFormFocus(dom,highScoreForm);
		onAppContextEventContinue(dom,null);
		
		// When none of the forms is in focus, set the focus to MAINMENU.
		if (getFormFocus(dom) == null) {
			NLUUtility.setFormFocus(dom,"MAINMENU");
		}



	}
	/**
	 * Writes up to three app-info lines: the classer feedback with the classed utterance; the
	 * classifier action with each result's action and score, only when there are results; and the
	 * attribute-value map as key=value entries.
	 */
	public static void logNluContext(ASM asm) { 		
		Classer classer = asm.getContext().getClasser();
		Log.logAppInfo(asm.log,"*** LM *** " + classer.getFeedback() + " " 
				+ classer.getClassedUtterance()
		);
		ClassifierResult[] acr = asm.getContext().getClassifier().getResponse().getResults();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < acr.length; i++) {
			buf.append(acr[i].getAction() + " " + acr[i].getScore() + " ");
		}
		if (acr.length > 0)
			Log.logAppInfo(asm.log,"*** AC *** " + 
					asm.getContext().getClassifier().getAction() +  
					"(" + buf.toString().trim() + ")" 
			);

		StringBuffer buf1 = new StringBuffer();
		Map avs = asm.getContext().getAV();
		Iterator iter = avs.keySet().iterator();
		while (iter.hasNext()) {
			String key = (String)iter.next();
			String value = (String)avs.get(key);
			// The separator is added only when another entry follows, so no trailing comma is
			// left.
			buf1.append(key + "=" + value + (iter.hasNext() ? ", " : ""));
		}

		Log.logAppInfo(asm.log,"*** AV *** " +
				buf1.toString().trim()
		);

	}
	
	/**
	 * Moves the focus to the given form unless the currently focused form
	 * stops event processing while losing the focus.
	 */
	public XML setFormFocus(ASM dom, XML newFocusForm) {
		XML form = getFormFocus(dom);

		// Nothing changes when either form is null or the ids match. In that case newFocusForm is
		// returned without being marked focused, for example when no form held focus before.
		if (form != null && newFocusForm != null && !(newFocusForm.getString("id").equals(form.getString("id")))) { 
			// The pending mark lets losingfocus handlers see which form is about to take over.
			newFocusForm.set("state/focus","pending"); // Mark this node as about to be focused
			fire(dom,form,"state/losingfocus","true");
			form.remove("state/losingfocus");
			// A losingfocus handler that turns off do-events keeps the focus on the old form, and
			// that form is returned instead.
			if (form.get("state/do-events",true)) {
				form.set("state/focus","false");
				newFocusForm.set("state/do-events", "true");
			} else {
				newFocusForm = form;
			}
			newFocusForm.set("state/focus","true");	
		}
		
		return newFocusForm;

	}

	/**
	 * Events are fired only while the form's do-events flag is on, which is the default when it is
	 * absent.
	 */
	private void fire(ASM asm,XML form, String path, String val) { 
		if (form.get("state/do-events",true)) {
			asm.fire(this,form,path,val);
		}
	}
	
	protected static XML getFormFocus(ASM doc) {
		// When several forms claim focus, the first one returned wins.
		XML focusForm[] = doc.node.get("app/form[state.focus=true]");
		return focusForm.length > 0 ? focusForm[0] : null;
	}

	/**
	 * Gives preference to child apps 
	 */
	protected XML scoreForms(ASM dom,XML[] forms, AV[] avpairs) {
		Log.logExecutionPosition(dom.log);
		
		XML focusForm = getFormFocus(dom);
		
		// The children list is space-separated and lower-cased. The first pair that names a child
		// app fires setchildfocus and returns the current focus without scoring any form.
		StringList childApps = new StringList( dom.node.getString("app/state/children").toLowerCase(), " ");
		for (int i = 0; avpairs != null && i < avpairs.length; i++) {
			if (childApps.contains(avpairs[i].getAttribute().toLowerCase())) {
				// drop down to the child app
				dom.fire(this,"app/state/event/setchildfocus",avpairs[i].getAttribute().toLowerCase());	
				return focusForm;
			}
		}
		
		// The start value lies below any score an enabled form can get, so the first enabled form
		// is always a candidate. Disabled forms keep -1 and are never compared.
		double highScore = -10000;
		double scores[] = new double[forms.length];
		int highScoreIdx = -1;
		for (int i = 0; i < forms.length; i++) {
			scores[i] = -1;
			if (forms[i].get("state/enabled",true)) {
				double focusBias = forms[i].get("contextbias",contextbias);
				double blurBias = forms[i].get("contextbiasnotbusy",contextbiasnotbusy);

				// Example: two pairs match its fields (2), one matches the form itself (10), one
				// of two fields is filled (0.5), it holds focus (+0.5) and is busy (+0.25), giving
				// 13.25.
				scores[i] = getFormScore(forms[i],avpairs); // field values score 1 each
				scores[i] += forms[i].get("state/focus",false) ? focusBias : 0; // The current focus receives a bias
				scores[i] += forms[i].get("state/state","").equalsIgnoreCase("busy") ? blurBias : 0; // Forms being busy receive a bias too
				// The comparison is strict, so on a tie the earlier form in document order wins.
				if (highScore < scores[i]) {
					highScore = scores[i];
					highScoreIdx = i;
				}
			} 
		}
		// When nothing is focused and the best score is exactly 0, a form with id MAINMENU
		// replaces the winner; if there are several, the last one wins.
		if (focusForm == null && highScore == 0) {
			for (int i = 0; i < forms.length; i++) {
				if (forms[i].get("id","").equalsIgnoreCase(("MAINMENU"))) {
					highScoreIdx = i;
				}
			}
		}

		Log.logInfo(dom.log,"FormScorerPlugin.scoreForms:: FORM ="+ forms[highScoreIdx].get("id","") );
		
		return forms[highScoreIdx];


	}


	/**
	 * These are the default biases; a form can override them with its own contextbias and
	 * contextbiasnotbusy values.
	 */
	static protected double contextbias = .5;
	static protected double contextbiasnotbusy = .25;

	// 1 for each av pair matching a field, 10 for each matching the form, 5 for each ambiguous match of the form, plus the filled field ratio
	protected double getFormScore(XML form, AV[] avpairs) { 
		double score = 0;
		XML fields[] = form.get("field");
		form.getString("name");
		double filled = 0;
		// Ids and matchedBy lists are wrapped in commas so that only whole entries match. For
		// example, ",dest,city,town," matches attribute "town" but not "tow"; "-" stands in when
		// matchedBy is absent.
		String matchedBy = "," + form.getString("id") + "," + form.get("matchedBy","-") + ",";
		matchedBy = matchedBy.toLowerCase();
		for (int i = 0; i < fields.length; i++) {
			String fieldMatchedBy = "," + fields[i].getString("id") + "," + fields[i].get("matchedBy","-") + ",";
			fieldMatchedBy = fieldMatchedBy.toLowerCase();

			for (int j = 0; avpairs != null && j < avpairs.length; j++) {
				if (fieldMatchedBy.indexOf("," + avpairs[j].getAttribute().toLowerCase() + ",") >= 0) {
					score += 1;
				}
			}
			if (fields[i].get("state/value").length > 0) {
				filled++;
			}	
		}

		for (int j = 0; avpairs != null && j < avpairs.length; j++) {
			if (matchedBy.indexOf("," + avpairs[j].getAttribute().toLowerCase() + ",") >= 0) { // match
				score += 10;
			}
				// An ambiguous pair holds '+'-separated candidates. For each one, the part that
				// Util.segStr takes before ':' is compared against the form's list, adding 5 per
				// hit.
				if (avpairs[j].getAttribute().toLowerCase().equals("ambiguous")) {
					StringList ambiguous = new StringList(avpairs[j].getValue(),"+");
					for (int k = 0; k < ambiguous.size(); k++) {

						if (matchedBy.indexOf("," + Util.segStr((String)ambiguous.get(k),":",0).toLowerCase() + ",") >= 0) { // matched by
							score += 5;
						}
					}
				}
		}

		// The filled ratio adds between 0 and 1, for example 0.75 when 3 of 4 fields hold a value,
		// and 0 for a form with no fields.
		score += (fields.length > 0 ? filled/fields.length : 0);
		return score;
	}

	/**
	 * Escapes the five XML special characters so the text can go inside the single-quoted
	 * attribute of a built value element.
	 */
	private static String escapeAttribute(String s) {
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '\'': b.append("&apos;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	protected void fillFields(ASM dom,XML form ) {
		XML parse[] = dom.node.get("app/state/nlu-context/ave"); // get the current parse
		if (parse == null || parse.length == 0) return;	 // do nothing
		// The consumed flag on the parse means its pairs are copied only once; later calls,
		// including those from the refocus loop, return here.
		if (parse[0].get("consumed",false) == false) { // not consumed yet
			parse[0].set("consumed","true");
		} else {
			return;  // already been filled
		}

		XML avpairs[] = parse[0].get("av");
		XML fields[] = form.get("field");

		for (int i = 0; i < fields.length; i++) {
			XML field = fields[i];
			String fieldName = field.getString("id").toUpperCase();
			// Field ids and matchedBy entries are compared in upper case with the pair's
			// attribute, also upper-cased.
			String matchedBy = "," + fieldName + "," + field.get("matchedBy","-").toUpperCase()+ ",";
			for (int j = 0; j < avpairs.length; j++) {
				String attribName = avpairs[j].get("attribute","").toUpperCase();
				if (matchedBy.indexOf("," + attribName + ",") >= 0) {
					// "abstract" stands in when the pair carries no value.
					String newValue = avpairs[j].get("value","abstract");
					String utt = avpairs[j].get("utt","");
					if (utt.length() > 0) {
						field.set("state/utt", utt);
					}
					field.set("state/default","false");
					field.set("state/filled","true");
					field.set("state/status", field.get("onFilledStatus","FILLED"));
					// Records the turn in which the field changed, or "0" when no turn is set.
					field.set("state/changed", dom.node.get("app/state/event/turn","0"));
					XML stateNode = field.get("state")[0];
					// The old value is removed first so each match leaves a single value. When
					// several pairs match one field, the last one wins.
					stateNode.remove("value");
					stateNode.appendChild(new XML("<value text='" + escapeAttribute(newValue) + "'/>"));
					Log.logInfo(dom.log,"fillFields(): FIELD= " +  fieldName + " [NEW VALUE]=" + newValue);
				}
			}
			// defaults filling
			String def = "";
			// A default applies only when matching left the field without any value and the field
			// declares a non-empty default.
			if (field.get("state/value").length == 0 && ((def = field.getString("default")).length() != 0)) {
				field.set("state/default", "true");
				XML stateNode = field.get("state")[0];
				stateNode.appendChild("<value text='" + escapeAttribute(def) + "'/>");
				Log.logInfo(dom.log,"FieldScorerPlugin.fillFields(): FIELD= " +  fieldName + " [DEF VALUE]=" + def);
			}

		}
	}

}
