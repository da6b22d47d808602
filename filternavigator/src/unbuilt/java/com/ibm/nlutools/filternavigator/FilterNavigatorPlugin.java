/*
 * Plugin class that records its instance on construction for static access and loads the
 * navigator's resource bundle, keeping null when the bundle cannot be found.
 */
package com.ibm.nlutools.filternavigator;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPluginDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The main plugin class to be used in the desktop.
 */
public class FilterNavigatorPlugin extends AbstractUIPlugin        
{
    private static FilterNavigatorPlugin plugin;
    private ResourceBundle resourceBundle;
    
    /**
     * The constructor.
     */
    public FilterNavigatorPlugin(IPluginDescriptor descriptor)
    {

        super(descriptor);
		// getDefault returns this instance until another one is built, and null before any
		// construction.
		plugin = this;
        try
        {
            // The base name is resolved for the default locale, falling back to the base bundle.
            resourceBundle =
                ResourceBundle.getBundle("com.ibm.nlutools.filternavigator.FilterNavigator");
        }
        catch (MissingResourceException x)
        {
            resourceBundle = null;
        }
    }  
    
    /**
     * Returns the shared instance.
     */
    public static FilterNavigatorPlugin getDefault()
    {
        return plugin;
    }

    /**
     * Returns the workspace instance.
     */
    public static IWorkspace getWorkspace()
    {
        return ResourcesPlugin.getWorkspace();
    }  
     
    
   
    /**
     * Returns string from plugin's resource bundle
     */
    public static String getResourceString(String key)
    {
        // Looks up a display string, returning the key itself when the bundle has no entry for it.
        ResourceBundle bundle = FilterNavigatorPlugin.getDefault().getResourceBundle();

        try
        {
            return bundle.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }
    
    public ResourceBundle getResourceBundle()
    {
        return resourceBundle;
    }

}
