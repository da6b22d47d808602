package com.ibm.nlutools.filternavigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class FilterNavigatorPlugin extends AbstractUIPlugin {
	//The shared instance.
	private static FilterNavigatorPlugin plugin;
	//	Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * The constructor.
	 */
	public FilterNavigatorPlugin() {
		super();
		// The shared instance is set here, so getDefault returns null until the plugin has been
		// constructed.
		plugin = this;
		try {
			resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.filternavigator.FilterNavigator");
		} catch (MissingResourceException x) {
			// A missing bundle leaves this null.
			resourceBundle = null;
		}
	}

	/**
	 * Returns the shared instance.
	 */
	public static FilterNavigatorPlugin getDefault() {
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
		// A key not found in the bundle is returned unchanged, so a missing label shows as its own
		// key.
		ResourceBundle bundle = FilterNavigatorPlugin.getDefault().getResourceBundle();
		try {
			return bundle.getString(key);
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
