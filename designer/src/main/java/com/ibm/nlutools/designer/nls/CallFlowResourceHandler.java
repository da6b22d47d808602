package com.ibm.nlutools.designer.nls;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text resources of the call routing designer: labels, messages and the element and attribute
 * names of the persistent XML form of a call flow.
 */
public class CallFlowResourceHandler {

	private static final String BUNDLE_NAME = "com.ibm.nlutools.designer.nls.CallFlowResources"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes. If no bundle is found, getBundle throws
	 * MissingResourceException and class initialization fails.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Returns the text for the key, or the key between '!' marks when the bundle lacks it.
	 */
	public static String getString(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key "title" yields "!title!".
			return '!' + key + '!';
		}
	}

	/**
	 * Text written in place of an element that a persistent save pass has already written: an
	 * XML comment naming the element, the pass asked for and the pass last seen.
	 */
	public static String persistentSaveCalledBefore(String name, int runCount, int lastRunCount) {
		// For example, ("node", 2, 1) gives "<!-- node saved before: pass 2, last pass 1 -->".
		return "<!-- " + name + " saved before: pass " + runCount + ", last pass " + lastRunCount + " -->"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
