package com.ibm.nlu.asm;

/**
 * A dialog controller as the web layer sees it: the response of the last turn and the values the
 * client set, such as the markup to render the response in.
 */
public interface IController {
	/**
	 * Looks up one client-set value by name.
	 */
	String getAttribute(String name);

	String getResponse();
}
