/*
 * Holds the plug-in singleton and its message bundle. The constructor stores itself in a static
 * field and loads the bundle, or leaves it null if the bundle is not found. getResourceString then
 * looks up UI text by key through that shared instance.
 */
package com.ibm.nlutools.modeltesttool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ModelTestToolPlugin extends AbstractUIPlugin {
    private static ModelTestToolPlugin plugin;
    private ResourceBundle resourceBundle = null;

    /**
     * The constructor
     */
    public ModelTestToolPlugin() {
        super();
        // The static accessors read this field, so getDefault returns null until the platform has
        // constructed the plug-in.
        plugin = this;

        try {
            resourceBundle = ResourceBundle.getBundle("com.ibm.nlutools.modeltesttool.ModelTestTool");
        } catch (MissingResourceException x) {
            resourceBundle = null;
        }
    }

    /**
     * Returns the shared instance
     */
    public static ModelTestToolPlugin getDefault() {
        return plugin;
    }

    public static IWorkspace getWorkspace() {
        return ResourcesPlugin.getWorkspace();
    }

    public static String getResourceString(String key) {
        ResourceBundle bundle = ModelTestToolPlugin.getDefault().getResourceBundle();
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key returns the key itself, so for example "ModelTestTool.Start" would
            // appear as that literal label.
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
