package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.ask.AnswerOption;
import com.ibm.nlu.asm.ask.AskResponse;
import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.util.MappingStrategy;
import com.ibm.nlu.asm.util.XML;

import java.util.Map;

/** TARGET is a classifier target.
 */
public class TARGET extends FORM {
	public NluContext getNluContext() {
		return asm.getContext();
	}

	/**
     * Check a confirm-target prompt.
     * If a confirm prompt matches, the user is asked to confirm the target.
     * Confirmation prompts are defined under the 'prompts' XML node with
     * the following attributes:<br>
     * <br><b>confirm-target</b> - If this specified target is returned, play this prompt.</br>
     * <br><b>optional 'reco-threshold'</b> - If defined, this prompt will only be played if the recognition
     * 		 confidence is below this level.</br>
     * <br><b>optional 'classifier-threshold'</b> - If defined, this prompt will only be played if the classifier
     * 		 confidence is below this level.</br>
	 * @return false if the user rejected the target; true otherwise
     */
    public boolean checkConfirmation() {
    	PROMPT matchingPrompt = PROMPT.getConfirmation(asm, this);
    	if (matchingPrompt != null) {
    		// Blocks for a yes/no answer; anything other than yes counts as rejection.
    		boolean result = askYesNo(matchingPrompt).isYes();

    		//If confirmation failed, play the HMIHY prompt
    		if (!result) {
				// On rejection the "HMIHY" prompt is played and false is returned so the caller
				// drops this target.
				play("HMIHY");
				return false;
    		}
    	}
    	return true;
    }

	/**
	 * Called when the target becomes the focus of the system.
	 * Default behavior is to play the form prompt.
	 */
	public void onTarget() {
		play();
    }

	/**
	 * Called when the target becomes the focus of the system.  Calls
	 * {@link #onTarget() onTarget} and clears the target unless it is
	 * the main menu.
	 * @return Always false.
     */
	public final boolean onFormFocus() {
		onTarget();

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	private void clear() {
		// User data is cleared too, so all values collected for this target are discarded.
		clear(true);
		// Resets the main menu's prompt counts so its prompts start again from the first on
		// return; the lookup assumes a MAINMENU form exists, or indexing [0] fails.
		new FORM(asm.node.get("app/form[id=MAINMENU]")[0], asm).clearPromptCounts();	//Clear prompt counts for the MAINMENU form
	}

	/**
	 * Called when any FIELD of the target becomes the focus of the
	 * system.  For the main menu this is handled by onFormFocus.
	 * @return See the method onFieldFocus(FIELD) for a form.
     */
	public final boolean onFieldFocus(FIELD field) {
		//Override this method since TARGET overrides onFormFocus()
		if(getId().equalsIgnoreCase("mainmenu"))
			return onFormFocus();
		else
			return super.onFieldFocus(field);
	}

	/**
	 * Ask the user with the given answer options.
	 * @param askId              Ask prompt ID.
	 * @param validExclusiveChoiceAnswerOptions Valid answer options.
	 * @param validExitAnswerOptions  Optional answer options that exit the dialog.
	 * @return AskResponse AskResponse object.
     */
	public final AskResponse ask(String askId, AnswerOption[] validExclusiveChoiceAnswerOptions, AnswerOption[] validExitAnswerOptions) {
		// Passes false as the extra last argument of the form's ask; this final override fixes
		// that value for every target.
		return super.ask(askId, validExclusiveChoiceAnswerOptions, validExitAnswerOptions, false);
	}

	/**
	 * Method called to do a multi-item single choice selection.
	 * @param askId              Ask prompt ID.
	 * @param exclusiveChoiceAnswerOptions Valid answer options.
	 * @return AskResponse AskResponse object.
     */
	public final AskResponse askSelectOne(String askId, String[] exclusiveChoiceAnswerOptions) {
		// Passes false as the extra last argument of the form's single-choice selection.
		return super.askSelectOne(askId, exclusiveChoiceAnswerOptions, false);
	}

	/**
	 * Ask a yes-no question.
	 * @param askId       Ask prompt ID.
	 * @param yesOptions  Valid answer options that map to "yes"/true.
	 * @param noOptions   Valid answer options that map to "no"/false.
	 * @param exitOptions Optional answer options that exit the dialog.
	 * @return AskResponse AskResponse object.
	 */
	public final AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions, String[] exitOptions) {
		return super.askYesNo(askId, yesOptions, noOptions, exitOptions);
	}

	/**
	 * Ask a yes-no question without exit phrases.
	 * @param askId       Ask prompt ID.
	 * @param yesOptions  Valid answer options that map to "yes"/true.
	 * @param noOptions   Valid answer options that map to "no"/false.
	 * @return AskResponse AskResponse object.
	 */
	public final AskResponse askYesNo(String askId, String[] yesOptions, String[] noOptions) {
		return super.askYesNo(askId, yesOptions, noOptions);
	}

	/**
	 * Ask a yes-no question.
	 * @param askId  Ask prompt ID.
	 * @return AskResponse
     */
	public final AskResponse askYesNo(String askId) {
		return super.askYesNo(askId);
	}

	/**
	 * Clear the fields of this target.
	 * @param clearUserData If true, clear any user-defined data as well.
     */
	public final void clear(boolean clearUserData) {
		super.clear(clearUserData);
	}

	/**
	 * Get the &lt;app&gt; node to which this object instance references.
	 * @return &lt;app&gt; XML node.
	 */
	public final APP getAppNode() {
		return super.getAppNode();
	}

    /**
	 * Get the selection list XML for the best conjectured structure.
	 * @return Selection XML.
     */
    public final XML getBestSelectionList() {
    	return super.getBestSelectionList();
    }

	/**
	 * Get the &lt;dataset&gt; node.
	 * @return &lt;dataset&gt; node.
	 */
	public final XML getDataNode() {
		return super.getDataNode();
	}

	/**
	 * Get a specified field node.
	 * @param fieldName Field name.
	 * @return FIELD object.
	 */
	public final FIELD getField(String fieldName) {
		return super.getField(fieldName);
	}

   /**
	 * Get a map of field IDs to arbitrary variables.
	 * @param strategy Strategy to use to get grammar variables.
	 * @return Mapping of field IDs to variable name/value associations.
     */
	public final Map getFieldIdToAnyVariableMap(MappingStrategy strategy) {
		return super.getFieldIdToAnyVariableMap(strategy);
	}

	/**
	 * Get a map of field IDs to attribute values.
	 * @param attribute Name of the attribute to get the value for.
	 * @return Mapping of field IDs to attributes values.
     */
	public final Map getFieldIdToAttributeValueMap(String attribute) {
		return super.getFieldIdToAttributeValueMap(attribute);
	}

	/**
	 * Get a map of field IDs to field values.
	 * @return Mapping of field IDs to field values.
     */
	public final Map getFieldIdToFieldValueMap() {
		return super.getFieldIdToFieldValueMap();
	}

	/**
	 * Get all fields that are members of this target.
	 * @return Array of known field nodes.
	 */
	public final FIELD[] getFieldsArray() {
		return super.getFieldsArray();
	}

	/**
	 * Get all target fields specified by the array of field names.
	 * @param fieldNames  Array of field names to get.
	 * @return Array of known field nodes.
	 */
	public final FIELD[] getFieldsArray(String[] fieldNames) {
		return super.getFieldsArray(fieldNames);
	}

	/**
	 * Get the current focus field.
	 * @return Focus field object.
	 */
	public final FIELD getFocusField() {
		return super.getFocusField();
	}

	/**
	 * Return the target ID.
	 * @return Target ID.
	 */
	public final String getId() {
		return super.getId();
	}

	/**
	 * Force the invocation of a given prompt.
	 * @param idOrXpath Prompt ID, group ID, prompt key or XPath of the
	 *     prompt to match against.
	 */
	public final void newplayPrompt(String idOrXpath) {
		super.newplayPrompt(idOrXpath);
	}

	/**
	 * Called when the dialog is cancelled.
	 * @return true to continue the dialog; false will
	 * 	terminate the dialog.
	 */
	public final boolean onCancel() {
		return super.onCancel();
	}

	/**
	 * Method called automatically when the FIELD tries to ask the user
	 * about an ambiguous selection.  Default behavior is to return true
	 * (i.e. continue the dialog).
	 * @return true to continue the dialog; false will
	 * 	terminate the dialog.
     */
	public boolean onAmbiguous() {
		// Unlike the other callbacks this one is not final, so subclasses may override it.
		return true;
	}

	/**
	 * Called when the FIELDS encounter errors.  Runs the form behavior
	 * and clears the target unless it is the main menu.
	 * @return Always false.
     */
	public final boolean onError() {
		// The form's own result is ignored; false is always returned after clearing.
		super.onError();

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	/**
	 * Called when the user is prompted too many times without an answer.
	 * Runs the form behavior and clears the target unless it is the
	 * main menu.
	 * @return Always false.
     */
	public final boolean onExceedPromptCount() {
		// The form's own result is ignored; false is always returned after clearing.
		super.onExceedPromptCount();

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	/**
	 * Method called automatically every time a FIELD is filled.
	 * @param field FIELD object that was filled.
	 * @return true to continue the dialog; false will
	 * 	terminate the dialog.
     */
	public final boolean onFieldFilled(FIELD field) {
		return super.onFieldFilled(field);
	}

	/**
	 * Method called automatically when all the fields are filled.
	 * @return true to continue the dialog; false will
	 * 	terminate the dialog.
     */
	public final boolean onFieldsFilled() {
		return super.onFieldsFilled();
	}

	/**
	 * Method called automatically when fields are filled.
	 * @return true to continue the dialog; false will
	 * 	terminate the dialog.
     */
	public final boolean onFieldsOk() {
		return super.onFieldsOk();
	}

	/**
	 * Method called automatically when the target completes.
     */
	public final void onFormCompleted() {
		super.onFormCompleted();
	}

	/**
	 * Called when the target may be losing the user's focus.  Checks
	 * the form's ambiguity handling and then any confirmation prompt.
	 * @return true to allow the FormController to continue the dialog;
	 * 		   false to break off the user's current dialog focus.
     */
	public final boolean onFormLosingFocus() {
		// Ambiguity handling comes before confirmation; if it returns false, no confirmation
		// prompt is asked.
		if (!super.onAmbiguous())
			return false;
		return checkConfirmation();
	}

	/**
	 * Called when the user has requested help.  Plays the 'help' prompt
	 * and clears the target unless it is the main menu.
	 * @return Always false.
	 */
	public final boolean onHelp() {
		// Only the 'help' prompt plays here; the form's help handler is not called.
		playPrompt("help");

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	/**
	 * Called when the result comes back without a reasonable answer.
	 * Runs the form behavior and clears the target unless it is the
	 * main menu.
	 * @return Always false.
     */
	public final boolean onNoMatch() {
		// The form's own result is ignored; false is always returned after clearing.
		super.onNoMatch();

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	/**
	 * Called when no input was heard.  Runs the form behavior and clears
	 * the target unless it is the main menu.
	 * @return Always false.
     */
	public final boolean onNoInput() {
		// The form's own result is ignored; false is always returned after clearing.
		super.onNoInput();

		//Clear unless this is the main menu
		if (!getId().equalsIgnoreCase("mainmenu"))
			clear();

		return false;
	}

	/**
	 * Method called automatically when a "repeat" phrase was
	 * detected.
	 * @return Result of the form behavior.
     */
	public final boolean onRepeat() {
		return super.onRepeat();
	}

	/**
	 * Force the invocation of a form event prompt
	 * for the currently playing form event.
     */
	public final void play() {
		super.play();
	}

    /**
     * Force the invocation of a given form event prompt or group.
     * @param id Group ID, event group ID or the actual prompt ID.
     */
	public final void play(String id) {
		super.play(id);
	}

	/**
	 * Force the invocation of a prompt.
	 * @param prompt PROMPT node wrapper.
     */
	public final void play(PROMPT prompt) {
		super.play(prompt);
	}

	/**
	 * Force the invocation of a prompt for the given prompt key and type.
	 * @param promptKey PROMPT key.
	 * @param type      Prompt type.
     */
	public final void playPrompt(String promptKey, String type) {
		super.playPrompt(promptKey, type);
	}

	/**
	 * Force the invocation of a prompt for the specified prompt key.
	 * @param promptKey PROMPT key.
     */
	public final void playPrompt(String promptKey) {
		super.playPrompt(promptKey);
	}

	/**
	 * Force the invocation of a form event prompt.
	 */
	public final void playPrompt() {
		super.playPrompt();
	}

	/**
	 * Play prompt text or a prompt macro.
	 * @param textOrMacro  Prompt text or macro.
	 */
	public final void playPromptTextMacro(String textOrMacro) {
		super.playPromptTextMacro(textOrMacro);
	}

	/**
	 * Set the current focus field in the dialog.
	 */
	public final void setFocusField(FIELD field) {
		super.setFocusField(field);
	}

    public final String toString() {
    	return super.toString();
    }

    public final int hashCode() {
    	return super.hashCode();
    }

    public final boolean equals(Object obj) {
    	return super.equals(obj);
    }

    protected Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }

    /**
     * Made final so subclasses cannot replace the inherited finalization.
     */
    protected final void finalize() throws Throwable {
    	super.finalize();
    }
}
