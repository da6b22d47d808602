package com.ibm.nlutools.modelaccuracytesttool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in entry point. It holds the single instance that the views reach through getDefault() and
 * the resource bundle for their text.
 */
public class ModelAccuracyTestPlugin extends AbstractUIPlugin {

    //The shared instance.
    private static ModelAccuracyTestPlugin plugin;
    
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * Preference key suffixes. SetupPreferenceDialog prefixes each with a project id, so every
	 * project stores its own model paths.
	 */
	public static final String PREF_AC_PATH = "AC_model_path";
	public static final String PREF_SLM_PATH = "SLM_model_path";

	/**
	 * The constructor.
	 */
	public ModelAccuracyTestPlugin() {
		super();
		// Set in the constructor, so getDefault() returns null until the platform has created this
		// plug-in.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is not fatal. getResourceString then returns each key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * This method is called upon plug-in activation
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);			
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
	}

	/**
	 * Returns the shared instance.
	 */
	public static ModelAccuracyTestPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = ModelAccuracyTestPlugin.getDefault().getResourceBundle();
		try {
			// Returns the key itself when the bundle or the entry is missing, so callers get the
			// key text instead of an exception.
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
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
