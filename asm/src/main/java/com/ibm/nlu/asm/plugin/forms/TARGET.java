/*
 * Handles dialog events for a form. After error, no-input, no-match, help, exceed-count and
 * form-focus events, any form other than "mainmenu" resets its own state and the main menu's
 * prompt counts. Losing focus runs the ambiguity check and then the confirmation check.
 */
package com.ibm.nlu.asm.plugin.forms;

import com.ibm.nlu.asm.IDialogManager;

/**
 * Form for a target; confirms unsure recognitions and resets prompt counts after each event.
 */

public class TARGET extends FORM {
	
	/**
	 * Returns true when no confirmation prompt applies, which includes any recognition status
	 * other than "unsure"; a "no" answer replays the form and returns false.
	 */
	public boolean onConfirm() {
		PROMPT matchingPrompt = PROMPT.getConfirmation(asm, this);
		if (matchingPrompt != null) {
			boolean result = askYesNo(matchingPrompt).isYes();
			if (!result) {
				play();
				return false;
			}
		}
		return true; 
	}
	
	private void clear() {
		// Also resets the prompt counts of the first matched main menu form.
		clear(true);
		new FORM(asm.node.get("app/form[id=MAINMENU]")[0],asm).clearPromptCounts();
	}
	
	public IDialogManager getDialogManager() {
		return asm.getDialogManager();	
	}

	public boolean onError() {
		super.onError();
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}
		return false;
	}
	
	public boolean onExceedPromptCount() {
		super.onExceedPromptCount();
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}		
		return false;
	}
	
	public boolean onFieldFocus(FIELD field) {
		// On the main menu, focusing a field is handled as focusing the form.
		if (getId().equalsIgnoreCase("mainmenu")) {
			return onFormFocus();
		} else {
			return super.onFieldFocus(field);
		}
	}
	
	public boolean onFormFocus() {
		onTarget();
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}
		return false;
	}
	
	public boolean onFormLosingFocus() {
		// A false ambiguity result stops here, so confirmation is only asked once ambiguity has
		// passed.
		if (!super.onAmbiguous()) return false;
		return onConfirm();
	}
	
	public boolean onHelp() {
		playPrompt("help");
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}
		return false;
	}

	public boolean onNoInput() {
		super.onNoInput();
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}
		return false;
	}
	
	public boolean onNoMatch() {
		super.onNoMatch();
		if (!getId().equalsIgnoreCase("mainmenu")) {
			clear();
		}
		return false;
	}
	
	public void onTarget() {
		play();
	}
	
	public void play() { 
		super.play();
	}
	
	public void play(String id) { 
		super.play(id);
	}
}
