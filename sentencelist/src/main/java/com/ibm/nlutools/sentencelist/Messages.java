/*
 * Looks up UI strings in the SentenceList resource bundle, which is loaded once when the class
 * initializes; a missing key comes back as !key! instead of throwing.
 */
package com.ibm.nlutools.sentencelist;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.ibm.nlutools.sentencelist.SentenceList"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
