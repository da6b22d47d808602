package com.ibm.nlu.asm.engines;

public interface ClassifierRequest extends EngineRequest {
	/**
	 * The utterance to classify; text after a ';' may carry preset actions.
	 */
	public String getClassedUtterance();

	/**
	 * Feedback tags for the current dialog context, e.g. ":MAINMENU :MAYIHELPYOU".
	 */
	public String getFeedback();
}
