/*
 * Resolves user-facing strings by key from one resource bundle, loaded once when the class is
 * initialized.
 */
package com.ibm.nlutools.sentencelist.search;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SearchMessages {

   private static final String BUNDLE_NAME = "com.ibm.nlutools.sentencelist.search.SentenceListSearch";//$NON-NLS-1$

   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

   private SearchMessages() {
   }

   public static String getString(String key) {
      try {
         return RESOURCE_BUNDLE.getString(key);
      } catch (MissingResourceException e) {
         // A missing key yields, for example, !Foo.Bar! instead of throwing.
         return '!' + key + '!';
      }
   }
}
