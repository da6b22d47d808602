package com.ibm.nlutools.sentencelist;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class SentenceListPlugin extends AbstractUIPlugin {

	//The shared instance.
	private static SentenceListPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	public static final String PREF_INLINE_EDIT_SELECT = "inline_edit_select";

	
	/**
	 * The constructor.
	 */
	public SentenceListPlugin() {
		
		super();
		// The shared instance is set here, so getDefault returns null until the plugin has been
		// constructed.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.sentencelist.SentenceList");
		} catch (MissingResourceException x) {
			// A missing bundle is kept as null rather than failing plugin startup.
			resourceBundle = null;
		}
	}
	
	protected void initializeDefaultPreferences(IPreferenceStore store) {
		// The inline-edit default comes from SentenceList, so the preference page's Restore
		// Defaults mirrors that setting.
		store.setDefault(PREF_INLINE_EDIT_SELECT,
						SentenceList.defaultSelectActivation);    
	}

	/**
	 * Returns the shared instance.
	 */

	public static SentenceListPlugin getDefault() {         
		return plugin;     
	}

	/**
	 * Returns the workspace instance.
	 */

	public static IWorkspace getWorkspace() {         
		return ResourcesPlugin.getWorkspace();     
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {         
		ResourceBundle bundle = SentenceListPlugin.getDefault().getResourceBundle();         
		try {             
			return bundle.getString(key);         
		} catch (MissingResourceException e) {             
			// An absent key returns the key itself, so a missing translation shows the key text.
			return key;         
			}     
	}  

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {         
		return resourceBundle;     
	}
}
