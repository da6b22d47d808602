/*
 * Looks up wizard strings in a resource bundle that is loaded once when the class initializes, and
 * returns a marked placeholder for unknown keys instead of throwing.
 */
package com.ibm.nlutools.wizards;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.nlutools.wizards.ImportWizardResources";

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For the key "title" this returns "!title!", so a missing entry remains visible
			// wherever the text is shown.
			return '!' + key + '!';
		}
	}
}
