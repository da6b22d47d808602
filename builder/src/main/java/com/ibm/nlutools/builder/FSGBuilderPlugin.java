package com.ibm.nlutools.builder;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class FSGBuilderPlugin extends AbstractUIPlugin {

	private ResourceBundle resourceBundle;
	
	//The shared instance.
	private static FSGBuilderPlugin plugin;
	/**
	 * The constructor.
	 */
	public FSGBuilderPlugin() {
		super();
		// The static instance is set here. getResourceString, and therefore FSGBuilder's fields,
		// depend on it.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.builder.fsgbuilder");
		} catch (MissingResourceException x) {
			// Without a bundle, getResourceString returns every key unchanged.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static FSGBuilderPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		ResourceBundle bundle = FSGBuilderPlugin.getDefault().getResourceBundle();
		try {
			// A missing key also falls back to the key itself.
			return (bundle!=null) ? bundle.getString(key) : key;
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
