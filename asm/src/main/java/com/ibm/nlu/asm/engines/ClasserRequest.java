package com.ibm.nlu.asm.engines;

/**
 * Input to a classer engine: feedback tags plus the utterance.
 */
public interface ClasserRequest extends EngineRequest {
	/**
	 * The recognized utterance to class.
	 */
	public String getUtterance();

	/**
	 * The feedback tags, e.g. ":MAINMENU :MAYIHELPYOU", put in front of the utterance.
	 */
	public String getFeedback();
}
