package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.ask.AnswerOption;
import com.ibm.nlu.asm.ask.AskResponse;
import com.ibm.nlu.asm.ask.DigressionAnswerOption;
import com.ibm.nlu.asm.ask.ExclusiveAnswerOption;
import com.ibm.nlu.asm.ask.ExitAskResponse;
import com.ibm.nlu.asm.ask.YesNoAnswerOption;
import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.asm.util.FieldIdToAttributeValueMappingStrategy;
import com.ibm.nlu.asm.util.FieldIdToValueMappingStrategy;
import com.ibm.nlu.asm.util.MappingStrategy;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.asm.util.XML;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class FORM
{
	/**
	 * The node.
	 */
	public XML node;

	/**
	 * The asm.
	 */
	public ASM asm;

	
	
	/**
	 * Asks the yes no question given by the key of the prompt.
	 * 
	 * @param prompt
	 *            - The prompt whose key specifies the question to ask.
	 * @return The answer as an AskResponse or null if the prompt is null.
	 */
	public AskResponse askYesNo(PROMPT prompt) {
		if (prompt==null) return null;
		else return askYesNo(prompt.getPromptKey());
	}
	
	/**
	 * Asks the yes no question specified by askId, recognizing 'YES' and
	 * 'NO'.
	 * 
	 * @param askId
	 *            - The id of the question to ask.
	 * @return The answer as an AskResponse.
	 */
	public AskResponse askYesNo(String askId) {
		return askYesNo(askId, new String[] { "YES" }, new String[] { "NO" });
	}

	/**
	 * Asks the yes no question specified by askId.
	 * 
	 * @param askId
	 *            - The question to ask.
	 * @param yesOptions
	 *            - The options to recognize as 'yes'.
	 * @param noOptions
	 *            - The options to recognize as 'no'.
	 * @return The answer as an AskResponse.
	 */
	public AskResponse askYesNo(String askId, String[] yesOptions,
			String[] noOptions) {
		return askYesNo(askId, yesOptions, noOptions, new String[0], false);
	}

	/**
	 * Asks the yes no question specified by askId.
	 * 
	 * @param askId
	 *            - The question to ask.
	 * @param yesOptions
	 *            - The options to recognize as 'yes'.
	 * @param noOptions
	 *            - The options to recognize as 'no'.
	 * @param exitOnExceedPromptCount
	 *            - Whether to stop asking once the prompt count is exceeded.
	 * 
	 * @return The answer as an AskResponse.
	 */
	public AskResponse askYesNo(String askId, String[] yesOptions,
			String[] noOptions, boolean exitOnExceedPromptCount) {

		return askYesNo(askId, yesOptions, noOptions, new String[0],
				exitOnExceedPromptCount);
	}

	/**
	 * Asks the yes no question specified by askId.
	 * 
	 * @param askId
	 *            - The question to ask.
	 * @param yesOptions
	 *            - The options to recognize as 'yes'.
	 * @param noOptions
	 *            - The options to recognize as 'no'.
	 * @param exitOptions
	 *            - The options to recognize as 'exit'.
	 * 
	 * @return The answer as an AskResponse.
	 */
	public AskResponse askYesNo(String askId, String[] yesOptions,
			String[] noOptions, String[] exitOptions) {
		return askYesNo(askId, yesOptions, noOptions, exitOptions, false);
	}

	/**
	 * Asks the yes no question specified by askId.
	 * 
	 * @param askId
	 *            - The question to ask.
	 * @param yesOptions
	 *            - The options to recognize as 'yes'.
	 * @param noOptions
	 *            - The options to recognize as 'no'.
	 * @param exitOptions
	 *            - The options to recognize as 'exit'.
	 * @param exitOnExceedPromptCount
	 *            - Whether to stop asking once the prompt count is exceeded.
	 * 
	 * @return The answer as an AskResponse.
	 */
	public AskResponse askYesNo(String askId, String[] yesOptions,
			String[] noOptions, String[] exitOptions,
			boolean exitOnExceedPromptCount) {

		// Yes options are added before no options. Any exit options are wrapped in one digression
		// option tied to this form's id.
		List yesNoOptions = new ArrayList(yesOptions.length + noOptions.length);
		for (int i = 0; i < yesOptions.length; i++) {

			yesNoOptions.add(new YesNoAnswerOption(true, yesOptions[i]));
		}
		for (int i = 0; i < noOptions.length; i++) {

			yesNoOptions.add(new YesNoAnswerOption(false, noOptions[i]));
		}

		AnswerOption[] exitAnswerOptions = { new DigressionAnswerOption(
				this.getId(), exitOptions) };

		return this.ask(askId, (AnswerOption[]) yesNoOptions
				.toArray(new AnswerOption[yesNoOptions.size()]),
				exitAnswerOptions, exitOnExceedPromptCount);
	}

	public AskResponse askSelectOne(String askId,
			String[] exclusiveChoiceAnswerOptions, boolean exitOnExceedPromptCount) {
		// No exit options are passed, so this returns only on a choice, a focus change or an
		// exceeded prompt count.
		List options = new ArrayList(exclusiveChoiceAnswerOptions.length);
		for (int i = 0; i < exclusiveChoiceAnswerOptions.length; i++) {
			options.add(new ExclusiveAnswerOption(
					exclusiveChoiceAnswerOptions[i]));
		}
		return ask(askId, (AnswerOption[]) options
				.toArray(new AnswerOption[options.size()]),
				new AnswerOption[0],
				exitOnExceedPromptCount);
	}

	/**
	 * Asks the question specified by askId until it is answered with one of
	 * the exclusive choice options or one of the exit options. Domain
	 * independent responses such as silence, noinput, mumble, nomatch, repeat
	 * and cancel fire the matching events; any other ones fire the mumble
	 * event. If several exclusive choices match, the one with the highest
	 * answer score is chosen.
	 * 
	 * @param askId
	 *            - The question to ask.
	 * @param validExclusiveChoiceAnswerOptions
	 *            - The options to allow the user to select as the filler for
	 *            the current question.
	 * @param validExitAnswerOptions
	 *            - The options that, when uttered, cause a digression.
	 * @param exitOnExceedPromptCount
	 *            - Whether to stop asking once the prompt count is exceeded.
	 * 
	 * @return The answer as an AskResponse, or an ExitAskResponse if the same
	 *         question is already being asked, the form focus changed or the
	 *         prompt count was exceeded.
	 */

	public AskResponse ask(String askId,
			AnswerOption[] validExclusiveChoiceAnswerOptions,
			// Options are in order of preference: more desired answers are
			// first.
			AnswerOption[] validExitAnswerOptions, boolean exitOnExceedPromptCount) {
		boolean isFilledUsingValidExclusiveChoiceAnswerOptions;
		boolean isFilledUsingValidExitAnswerOption;
		boolean isDomainIndependentPromptCountExceeded = false;
		AskResponse askResponse = null;
		// The ask id is scoped by the current event key. ':' and '#' become '_' so the id works as
		// one path segment under the digressions list. For example, event key "f:a#2" with askId
		// "q" gives "f_a_2_ask_q".
		String thisAskId = (NLUUtility.getCurrentEventKey(node) + "_ask_" + askId)
				.replace(':', '_').replace('#', '_');

		XML[] digressions = this.asm.node.get("app/state/digressions/list/"
				+ thisAskId);

		// This guards against re-entry. If the same question is already being asked further up the
		// call stack, the call returns an ExitAskResponse at once and does not touch the marker
		// set below.
		if (digressions.length > 0) {
			return new ExitAskResponse();
		}
		// This marker is removed after the loop. Every way out of the loop is a break, so the
		// marker is cleared on all normal exits.
		this.asm.node.set("app/state/digressions/list/" + thisAskId, "true");

		boolean isQuestionAnswered = false;
		
		while (!isQuestionAnswered) {

			XML currentFormFocus = NLUUtility.getFormFocus(asm, true);

			this.playPrompt(askId);

			// Have we gone one turn too far?
			if (exitOnExceedPromptCount
					&& PROMPT.getPromptByLastPromptKey(asm)
							.getExceedPromptCount() == this.asm.node.get(
							"app/state/event/turn", 0)) {

				askResponse = new ExitAskResponse();
				break;
			}

			// The array has length one only so the inner loop runs at least once. Its contents are
			// never read.
			AV[] domainIndependentAvPairs = new AV[1]; // At least one.
			// The question is re-asked for as long as domain independent pairs keep arriving and
			// the form focus stays the same. A focus change ends the inner loop and is handled
			// below as an exit.
			while (domainIndependentAvPairs.length > 0
					&& currentFormFocus.get("id", "").equals(
							NLUUtility.getFormFocus(asm, true).get("id", ""))) {
				this.asm.fire(null, "app/state/event/question", askId);
				domainIndependentAvPairs = this.asm.getContext()
						.getDomainIndependentAvPairs();
				for (int i = 0; i < domainIndependentAvPairs.length; i++) {

					String attrib = domainIndependentAvPairs[i].getAttribute()
							.toLowerCase();
					String value = domainIndependentAvPairs[i].getValue()
							.toLowerCase();

					// Commas wrap both the list and the attribute so only whole names match. For
					// example, "input" does not match "noinput". Any other domain independent
					// attribute is turned into a mumble event.
					if (",silence,noinput,mumble,nomatch,repeat,cancel,"
							.indexOf("," + attrib + ",") > -1) {
						asm
								.fire(null, "app/state/event/" + attrib, value);
					} else {
						asm.fire(null, "app/state/event/mumble", "");
					}
				}

				// Have we gone one turn too far?
				if (exitOnExceedPromptCount
						&& PROMPT.getPromptByLastPromptKey(asm)
								.getExceedPromptCount() == this.asm.node.get(
								"app/state/event/turn", 0)) {

					askResponse = new ExitAskResponse();
					isDomainIndependentPromptCountExceeded = true;
					break;
				}
			}

			if (isDomainIndependentPromptCountExceeded) {
				break;
			}

			// If the focus moved to another form, or no form has focus, the question is abandoned
			// with an ExitAskResponse.
			if (NLUUtility.getFormFocus(asm) != null
					&& currentFormFocus.get("id", "").equals(
							NLUUtility.getFormFocus(asm).get("id", ""))) {

				AV[] responseAvPairs = AV.filter(this.asm.getContext().getAVE()
						.getPairs(), true, true, true);
				AV[] exitResponseAvPairs = AV.filter(this.asm.getContext().getAVE()
						.getPairs(), false, true, true);
				SortedMap choiceMap = null;
				// With no exclusive options this starts as true. Because choiceMap then stays
				// null, it is reset to false below, so only an exit option can end the loop.
				isFilledUsingValidExclusiveChoiceAnswerOptions = (validExclusiveChoiceAnswerOptions.length <= 0);

				for (int i = 0; i < validExclusiveChoiceAnswerOptions.length; i++) {

					isFilledUsingValidExclusiveChoiceAnswerOptions = validExclusiveChoiceAnswerOptions[i]
							.isAnsweredUsing(responseAvPairs);

					if (isFilledUsingValidExclusiveChoiceAnswerOptions) {
						if (choiceMap == null) {
							choiceMap = new TreeMap();
						}
						// Options are keyed by answer score. An option with an equal score
						// replaces the earlier one, so among ties the later option in the array
						// wins.
						choiceMap.put(new Integer(
								validExclusiveChoiceAnswerOptions[i]
										.getAnswerScore(responseAvPairs)),
								validExclusiveChoiceAnswerOptions[i]);
                    			}
                		}
                		AnswerOption exclusiveChoice;
                		if (choiceMap==null) {
                			exclusiveChoice = null;
                			isFilledUsingValidExclusiveChoiceAnswerOptions = false;
                		} else {
                			// lastKey is the highest score. For example, scores 2 and 5 pick the
                			// option scored 5.
                			exclusiveChoice = (AnswerOption)choiceMap.get(choiceMap.lastKey());
                			isFilledUsingValidExclusiveChoiceAnswerOptions = true;
                		}
				
				AnswerOption exitAnswer = null;
				isFilledUsingValidExitAnswerOption = false;
				// The first matching exit option wins, following the array's order of preference.
				for (int j = 0; j < validExitAnswerOptions.length
						&& !isFilledUsingValidExitAnswerOption; j++) {

					isFilledUsingValidExitAnswerOption = validExitAnswerOptions[j]
							.isAnsweredUsing(exitResponseAvPairs);
					if (isFilledUsingValidExitAnswerOption) {
						exitAnswer = validExitAnswerOptions[j];
					}
				}

				// An exclusive choice takes precedence over an exit option. Both are passed to the
				// response, so a caller can see an exit that matched in the same turn.
				if (isFilledUsingValidExclusiveChoiceAnswerOptions) {
	
					askResponse = new AskResponse(responseAvPairs,
							exclusiveChoice, exitAnswer);
					break;
				} else if (isFilledUsingValidExitAnswerOption) {
					// An exit answer carries the pairs from the exit filter, not the pairs used
					// for exclusive choices.
					askResponse = new AskResponse(exitResponseAvPairs,
							exclusiveChoice, exitAnswer);
					break;
				}
			} else {
				askResponse = new ExitAskResponse();
				break;
			}
		}

		// After any outcome, event handling is re-enabled on whichever form has focus now. That
		// may differ from the form focused when asking started.
		XML currentForm = NLUUtility.getFormFocus(asm, true);
		currentForm.set("state/do-events", "true");
		asm.node.remove("app/state/digressions/list/" + thisAskId);

		return askResponse;
	}


	/**
	 * Constructor.
	 */
	public FORM() {

	}

	/**
	 * Constructor.
	 * 
	 * @param node
	 *            - The node.
	 * @param asm
	 *            - The asm.
	 */
	public FORM(XML node, ASM asm) {

		this.asm = asm;
		this.node = node;
	}

	/**
	 * Clears the state of the form and the fields in the form, and the prompt
	 * counts.
	 * 
	 * @param clearUserData
	 *            - If true, the user data is cleared too.
	 */

	public void clear(boolean clearUserData) {

		this.clear(clearUserData, true);
	}

	/**
	 * Clears the state of the form and the fields in the form.
	 * 
	 * @param clearUserData
	 *            - If true, the user data is cleared too.
	 * @param clearPromptCounts
	 *            - Determines if prompt counts, times played, should be cleared
	 *            too.
	 */

	public void clear(boolean clearUserData, boolean clearPromptCounts)
	{
		// The id is recorded before clearing, so it is stored even when the form has no state.
		this.asm.node.set("app/form/last/id", this.getId());
		if (this.node.has("state")) {
			Log.logInfo(this.asm.log, "Clearing " + this.getId()
					+ ".state:\n" + this.node.get("state")[0]);
			this.node.remove("state");
		}

		// Clear event fired state.

		XML[] events = this.getEventArray();

		for (int i = 0; i < events.length; i++) {

			// Every child starting with "on" is marked as not yet fired by setting it to -1.
			events[i].set("state/lastfired", "-1");
		}

		if (clearUserData && this.node.has("data")) {

			Log.logInfo(this.asm.log, "Clearing " + this.getId()
					+ ".data:\n" + this.node.get("data")[0]);
			this.node.remove("data");
		}

		// Fields get the same user-data flag as the form, so their values survive when
		// clearUserData is false.
		FIELD[] fields = this.getFieldsArray();
		for (int i = 0; i < fields.length; i++) {

			fields[i].clear(clearUserData);
		}

		if (clearPromptCounts) {
			this.clearPromptCounts();
		}
	}

	/**
	 * Clears the play count for all the prompts in the form.
	 */
	public void clearPromptCounts() {
		XML[] promptForm = this.asm.node.get("prompts/form[id="
				+ this.getId() + "]");

		if (promptForm.length == 0) {

			return;
		}

		// Every descendant with a lastPlayed attribute is reset, whatever its depth in the prompt
		// form.
		XML[] groupNodes = promptForm[0].get(".//*[lastPlayed]");
		for (int i = 0; i < groupNodes.length; i++) {

			groupNodes[i].set("lastPlayed", "-1");
		}
	}

	/**
	 * Gets the app that contains this form.
	 * 
	 * @return The container app.
	 */
	public APP getAppNode() {
		return new APP(this.node.getParent(), this.asm);
	}

	/**
	 * Gets the data node.
	 * 
	 * @return The data node.
	 */
	public XML getDataNode() {

		return this.node.get(true, true, "data")[0];
	}

	/**
	 * Gets the field with the specified name.
	 * 
	 * @param fieldName
	 *            - The name of the field.
	 * 
	 * @return The field.
	 */
	public FIELD getField(String fieldName) {

		return new FIELD(this.node.get("field[id=" + fieldName + "]")[0],
				this.asm);
	}

	/**
	 * Gets the fields selected by the provided names.
	 * 
	 * @param fieldNames -
	 *            The names of the fields to select.
	 * @return The selected fields in an array.
	 */
	public FIELD[] getFieldsArray(String[] fieldNames) {
		// A HashSet is used, so the result order is not the form's field order. Names matching no
		// field are ignored.
		Set fields = new HashSet();
		Set fieldNamesSet = new HashSet(Arrays.asList(fieldNames));
		FIELD[] fieldArray = this.getFieldsArray();

		for (int i = 0; i < fieldArray.length; i++) {

			if (fieldNamesSet.contains(fieldArray[i].getId())) {

				fields.add(fieldArray[i]);
			}
		}

		return (FIELD[]) fields.toArray(new FIELD[fields.size()]);
	}

	/**
	 * Gets the fields of this form.
	 * 
	 * @return The array of fields.
	 */
	public FIELD[] getFieldsArray() {

		XML[] fieldsXML = this.node.get("field");

		FIELD[] fields = new FIELD[fieldsXML.length];

		for (int i = 0; i < fields.length; i++) {

			fields[i] = new FIELD(fieldsXML[i], this.asm);
		}

		return fields;
	}

	/**
	 * Gets the field that has focus if it exists.
	 * 
	 * @return The field that has focus if it exists, null otherwise.
	 */
	public FIELD getFocusField() {

		// Only the first field whose state says focus=true is returned.
		XML[] focusField = this.node.get("field[state.focus=true]");

		return focusField.length > 0 ? new FIELD(focusField[0], this.asm)
				: null;
	}

	/**
	 * Gets the id.
	 * 
	 * @return The id.
	 */
	public String getId() {

		return this.node.getString("id");
	}

	/**
	 * Called when the repeat event occurs. Replays the repeatable prompts of
	 * the most recent earlier turn that has any.
	 * 
	 * @return Returning true short circuits the default behavior, false re-tries default behavior.
	 */
	public boolean onRepeat() {

		int thisTurn = this.asm.node.get("app/state/event/turn", 0);
		// Turns are searched backwards down to 0, and the search stops at the first turn with
		// repeatable prompts. For example, on turn 5 it checks 4, then 3, and so on.
		int previousTurn = thisTurn - 1;

		while (previousTurn > -1) {

			XML[] promptKeys = this.asm.node
					.get("app/state/prompt/promptsPlayed[turn=" + previousTurn
							+ "]/prompt");
			ArrayList prompts = new ArrayList();
			for (int i = 0; i < promptKeys.length; i++) {
				XML node;
				if ((node = NLUUtility.getNodeByPromptKey(this.asm, promptKeys[i].get("key", "")))!=null) {
					prompts.add(new PROMPT(node));
				}
			}

			List repeatablePrompts = new ArrayList();
			for (int i = 0; i < prompts.size(); i++) {

				if (((PROMPT) prompts.get(i)).isRepeatable()) {

					repeatablePrompts.add(prompts.get(i));
				}
			}

			if (repeatablePrompts.size() <= 0) {

				previousTurn--;
				continue;
			}

			Iterator iter = repeatablePrompts.iterator();
			while (iter.hasNext()) {

				PROMPT prompt = (PROMPT) iter.next();
				String key = prompt.getPromptKey();
				XML promptParent = prompt.node.getParent();
				// Marking the prompt as played this turn keeps its counters in step with the
				// replay.
				promptParent.set("lastCountTurn", "" + thisTurn);
				promptParent.set("lastPlayed", "" + thisTurn);

				XML[] tempNode = this.asm.node
						.get("app/state/prompt/promptsPlayed[turn="
								+ previousTurn + "]/prompt[key=" + key + "]");
				if (tempNode.length == 0) { 
					// Fall back to the key without its '#' suffix.
					tempNode = this.asm.node.get("app/state/prompt/promptsPlayed[turn="
						+ previousTurn + "]/prompt[key=" + Util.segStr(key,"#",0) + "]");
                }
               
				// The played prompt record is copied into the current turn, so the replay appears
				// in this turn's history as well.
				XML promptNode = new XML(tempNode[0].toString());
				XML[] repeated = this.asm.node
						.set("app/state/prompt/promptsPlayed[turn=" + thisTurn
								+ "]/prompt[key=" + key + "]", promptNode);
				repeated[0].set("path", repeated[0].getPath());
                this.playPromptTextMacro(promptNode.get("text",""));
			}
			break;
		}
		// This always returns false, so default repeat handling still runs afterwards.
		return false;
	}

	/**
	 * Called when the noMatch event occurs.
	 * 
	 * @return Returning true short circuits the default behavior, false
	 *         re-tries default behavior.
	 */
	public boolean onNoMatch() {
		PROMPT prompt = PROMPT.getPromptByLastPromptKey(asm);
		this.playPrompt("nomatch-prefix");
		this.play(prompt);
		return false;

	}

	
	/**
	 * Called when the noInput event occurs.
	 * 
	 * @return Returning true short circuits the default behavior, false
	 *         re-tries default behavior.
	 */
	public boolean onNoInput() {
		PROMPT prompt = PROMPT.getPromptByLastPromptKey(asm);
		this.playPrompt("noinput-prefix");
		this.play(prompt);
		return false;
	}

	/**
	 * Called when the select event occurs. Resolves the SELECT value against
	 * the best selection list and appends the resulting attribute/value pair,
	 * or clears the focused field when the selection is 'none'.
	 * 
	 * @return Returning true short circuits the default behavior, false
	 *         re-tries default behavior.
	 */
	public boolean onSelect() {

		XML[] avPairs = NLUUtility.getAvPairs(asm, true, true, true);

		XML selectAV = null;
		XML result = null;

		for (int i = 0; i < avPairs.length; i++) {

			if (avPairs[i].getString("attribute").equals("SELECT")) {

				selectAV = avPairs[i];
			}
		}

		XML currentListNode = this.getBestSelectionList();
		XML[] currentList = currentListNode == null ? null : currentListNode
				.get("*");
		String selector = selectAV.getString("value");

		// "none" clears only the focused field's value and keeps user data. No pair is appended.
		if (selector.equalsIgnoreCase("none")) {

			if (this.getFocusField() != null)
			{
				this.getFocusField().clear(false);
			}
		} else if (selector.equalsIgnoreCase("all")) {

			result = avPairs[0].getParent().appendChild(
					new XML("<av attribute='ALL'/>"));
		} else if (currentList == null
				|| Util.val(selector) > currentList.length) {

			result = avPairs[0].getParent().appendChild(
					new XML("<av attribute='NOMATCH'/>"));
		} else {

			// "last" is turned into the list length, which the one-based indexing below maps to
			// the final item.
			if (selector.equalsIgnoreCase("last")) {

				// Selectors are one-based.
				selector = "" + currentList.length;
			}

			XML listItem = currentList[Util.val(selector) - 1];
			String attribute = currentListNode.getString("attribute-name");
			String[] attribs = { attribute, "value", "id", "name" };
			String value = null;

			// The value comes from the first non-empty property, in this order: the list's
			// attribute-name, then value, id and name.
			for (int i = 0; (value == null) && (i < attribs.length); i++) {

				if (listItem.getString(attribs[i]).length() > 0) {

					value = listItem.getString(attribs[i]);
				}
			}

			result = avPairs[0].getParent().appendChild(
					new XML("<av attribute='" + escapeAttribute(attribute)
							+ "' value='" + escapeAttribute(value) + "'/>"));
		}

		Log.logInfo(this.asm.log, "onSelect: result = "
				+ (result == null ? "field cleared" : result.toString()));

		return true;
	}

	/**
	 * Escapes a value for use inside a single-quoted XML attribute.
	 */
	private static String escapeAttribute(String value) {
		if (value == null) {
			return null;
		}
		// '&' is escaped first so the entities added afterwards are not escaped again.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Gets the current selection list with attribute-name specified, uses the selection
	 * list or focused field values to create a new selection list, depending on 
	 * what is most recent.
	 * 
	 * @return List node available from select, or null if none.
	 */
	public XML getBestSelectionList() {

		String[] values = new String[0];
		XML focusField = NLUUtility
				.getFocusField(NLUUtility.getFormFocus(this.asm));
		if (focusField != null) {

			values = focusField
					.getStringArray("state/value/text", "value");
		}
		XML currentListNode = NLUUtility.getCurrentList(asm);
		int turn = asm.node.get("app/state/turn", 0);
		// A missing list counts as very old, so the focused field's values are used whenever it
		// has any.
		int age = (currentListNode == null ? 10000 : turn
				- currentListNode.get("turn", turn));

		/*
		 * Use the focused field's values instead of the current list when the
		 * field has values and the current list is missing or older than one
		 * turn.
		 */
		if (values.length > 0 && age > 1) {

			String fieldName = focusField.getString("id");
			// The built list is named after the focused field. Each item holds one of the field's
			// values.
			currentListNode = new XML("<current-list/>");
			currentListNode.set("attribute-name", fieldName);
			for (int i = 0; i < values.length; i++) {

				XML listItem = currentListNode.appendChild(fieldName
						.toLowerCase());
				listItem.set("value", values[i]);
			}
		}

		return currentListNode;
	}

	/**
	 * Called when the help event occurs.
	 * 
	 * @return Returning true short circuits the default behavior, false
	 *         re-tries default behavior.
	 */
	public boolean onHelp() {

		this.playPrompt("form:" + NLUUtility.getHelpForm(this.asm)
				+ "::help");

		return false;
	}

	/**
	 * Called when ambiguity is found, plays any ambiguity-related prompts for
	 * the current form.
	 * 
	 * @return True if no ambiguity prompt was found.
	 */
	public boolean onAmbiguous() {

		// The return value is true only when no ambiguity prompt exists, so default handling runs
		// just in that case.
		PROMPT ambiguous = PROMPT.getAmbiguous(this.asm, this);
		if (ambiguous != null)
			this.play(ambiguous);

		return ambiguous == null;
	}

	public boolean onError() {

		this.playPrompt("error");
		return false;
	}

	public final void onExit() {

		// Any failure while playing the exit prompt is caught, so isRunning is always cleared.
		try {
			this.playPrompt("exit");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		this.asm.isRunning = false;
	}

	public boolean onCancel() {

		this.playPrompt("cancel");
		// The cancel prompt plays before clearing. User data is kept and prompt counts are reset,
		// then focus moves to MAINMENU.
		this.clear(false);
		NLUUtility.nextFocusForm(asm, "MAINMENU");

		return false;
	}

	public boolean onExceedPromptCount() {

		return true;
	}

	public boolean onFieldFilled(
			FIELD field) {
		this.playPrompt();

		return true;
	}

	public boolean onFieldFocus(
			FIELD field)
	{

		this.playPrompt();

		return true;
	}

	public boolean onFieldsFilled() {

		this.playPrompt();

		return true;
	}

	public boolean onFieldsOk() {

		this.playPrompt();

		return true;
	}

	public void onFormCompleted() {

		this.playPrompt();
		// Completion clears user data as well, after the closing prompt has played.
		this.clear(true);
	}

	public boolean onFormFocus() {

		this.playPrompt();

		return true;
	}

	public boolean onFormLosingFocus() {

		this.playPrompt();

		return true;
	}

	/**
	 * Plays the prompt with an empty prompt key.
	 */
	public void play() {
		this.playPrompt();
	}

	/**
	 * Plays the prompt with the specified id.
	 * 
	 * @param id
	 *            - The prompt id.
	 */
	public void play(String id) {
		this.playPrompt(id);
	}

	/**
	 * Plays the specified prompt.
	 * 
	 * @param prompt
	 *            - The prompt to play; null plays with an empty key.
	 */
	public void play(PROMPT prompt) {
		this.play(prompt, "");
	}

	/**
	 * Plays the specified prompt.
	 * 
	 * @param prompt
	 *            - The prompt to play; null plays with an empty key.
	 * @param type
	 *            - The type of prompt to play: prefix, postfix, help,
	 *            ambiguity, error, warning, confirmation, etc.
	 */
	public void play(PROMPT prompt, String type) {
		// A null prompt plays with an empty key. The type is set before the key is fired, so the
		// handler of the key event sees it.
		String key = prompt == null ? "" : prompt.getPromptKey();

		XML app = node.getParent();
		XML generatePrompt = app
				.get(true, true, "state/event/generateprompt")[0];
		asm.node.set("state/event/generateprompt/type", type);
		asm.fire(null, app, "state/event/generateprompt/key", key);
	}

	/**
	 * Plays the prompt with an empty prompt key.
	 */
	public void playPrompt() {
		this.playPrompt("");
	}

	/**
	 * Plays the specified prompt and/or sub-prompt.
	 * 
	 * @param promptKey
	 *            - The prompt key that specifies the prompt to play, specified
	 *            as a xpath or id. Note: the prompt can be subsetted with the
	 *            prompt-instance-key.
	 */
	public void playPrompt(String promptKey) {
		this.playPrompt(promptKey, "");
	}
	public void playPromptTextMacro(String textOrMacro) {
		XML app = node.getParent();
		XML generatePrompt = app
				.get(true, true, "state/event/generateprompt")[0];
		// Text or a macro goes straight in as the key with an empty type, skipping key resolution.
		asm.node.set("state/event/generateprompt/type", "");
		asm.fire(null, app, "state/event/generateprompt/key", textOrMacro);
	}

	/**
	 * Plays the specified prompt and/or sub-prompt.
	 * 
	 * @param promptKey
	 *            - The prompt key that specifies the prompt to play, specified
	 *            as a xpath or id. Note: the prompt can be subsetted with the
	 *            prompt-instance-key.
	 * @param type
	 *            - The type of prompt to play: prefix, postfix, help,
	 *            ambiguity, error, warning, confirmation, etc.
	 */
	public void playPrompt(String promptKey, String type) {
		// The key is resolved against this form, so a bare id finds this form's prompt.
		String key = PROMPT
				.getPromptKey(this.node, promptKey);

		XML app = node.getParent();
		XML generatePrompt = app
				.get(true, true, "state/event/generateprompt")[0];
		asm.node.set("state/event/generateprompt/type", type);
		asm.fire(null, app, "state/event/generateprompt/key", key);
	}
	
	/**
	 * Sets the focus form.
	 * 
	 * The default action is to fire the continue event with the specified set
	 * form as the current form.
	 * 
	 * @param form -
	 *            The id of the form to set as focus.
	 */
	public void setFocusForm(String form) {

		// An unknown form id is ignored without any error.
		if(!asm.node.has("app/form[id="+form+"]")) return;
		
		XML focusForm = this.asm.node.get("app/form[id=" + form
				+ "]")[0];

		// Focus moves to the target form only while the continue event fires. Afterwards focus and
		// the do-events flag are restored, with do-events defaulting to true.
		this.node.set("state/focus", "false");
		focusForm.set("state/focus", "true");
		
		// Enable event handling for the form.
		boolean wasDoingEvents = focusForm.get("state/do-events", true);
		focusForm.set("state/do-events", "true");
		
		this.asm.fire(null, this.asm.node, "app/state/event/continue", "");
		focusForm.set("state/do-events", wasDoingEvents?"true":"false");
		focusForm.set("state/focus", "false");
		this.node.set("state/focus", "true");
	}

	/**
	 * Sets the focus to the specified form field making it the current field.
	 * 
	 * @param field -
	 *            The field the focus set to.
	 */
	public void setFocusField(FIELD field) {

		// The current event is saved before moving focus and put back after it, so the focus
		// change does not change which event is current.
		String eventName = NLUUtility.getCurrentEventName(this.node);
		String eventId = NLUUtility.getCurrentEventId(this.node);
		String fieldId = NLUUtility.getCurrentEventFieldId(this.node);

		NLUUtility.setFocusField(this.asm, this.node, field.node);
		NLUUtility.updateCurrentEvent(this.node, eventName, eventId,
				fieldId);
	}

	/**
	 * Gets the map that maps field ids to the value of the attribute
	 * attribute/value pairs.
	 * 
	 * @param attribute -
	 *            The attribute whose values are mapped.
	 * 
	 * @return The map that maps field ids to the attribute value.
	 */
	public Map getFieldIdToAttributeValueMap(String attribute) {

		return this
				.getFieldIdToAnyVariableMap(new FieldIdToAttributeValueMappingStrategy(
						attribute));
	}

	/**
	 * Gets the map that maps field ids to the value of the field.
	 * 
	 * @return The map that maps field ids to the value of the field.
	 */
	public Map getFieldIdToFieldValueMap() {

		return this.getFieldIdToAnyVariableMap(new FieldIdToValueMappingStrategy());
	}
	
	
	/**
	 * Gets the map that maps field ids to values.
	 * 
	 * @param strategy -
	 *            The mapping strategy that defines how field ids are mapped to
	 *            values.
	 * 
	 * @return The map that maps field ids to values.
	 */
	public Map getFieldIdToAnyVariableMap(MappingStrategy strategy) {

		Map map = new HashMap();
		FIELD[] fields = this.getFieldsArray();

		for (int i = 0; i < fields.length; i++) {

			// If two fields share an id, the later field's value overwrites the earlier one.
			map.put(fields[i].getId(), strategy.map(fields[i]));
		}

		return map;
	}
	
	private XML[] getEventArray(){
		
		return this.node.getChildrenStartingWith("on");
	}
	/**
	 * Returns the number of times the default event handler for the event with the name given by eventName has been called.
	 * 
	 * @param eventName - The name of the event.
	 * @return the number of times the default event handler for the event with the name given by eventName has been called.
	 * 
	 */
	public int getEventHandlerCallCount(String eventName){
		
		// A missing counter reads as 0.
		return this.node.get("state/counter["+eventName+"]", 0);
	}
	
	/**
	 * Sets the handler call count for the event with the name given by eventName to count.
	 * 
	 * @param eventName - The name of the event.
	 * @param count - The call count to store.
	 */
	public void setEventHandlerCallCount(String eventName, int count){
		
		XML[] counter = this.node.get(true, true, "state/counter");
		// The counter is stored as an attribute named after the event.
		counter[0].set(eventName, "" + count);
	}
	
	/**
	 * Returns a string representation of the contained XML node.
	 * 
	 * @return A string representation of the contained XML node.
	 */
	public String toString(){
		
		return this.node.toString();
	}

    // A null key is treated as an empty one.
	public void newplayPrompt(String idOrXpath) {
		// A null key is passed on as an empty string.
		if(idOrXpath==null) idOrXpath="";
		this.asm.fire(this.asm, "app/state/event/selectprompt/key", idOrXpath);
	}
}
