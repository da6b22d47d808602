package com.ibm.nlutools.utilities;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

/**
 * The utilities plug-in, which carries the language model templates.
 */
public class UtilitiesPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.ibm.nlutools.utilities";

	/**
	 * The folder holding the language model templates, or null when the plug-in is not installed.
	 */
	public static File getTemplateDir()
	{
		Bundle bundle = Platform.getBundle(PLUGIN_ID);
		if (bundle == null)
			return null;
		try {
			// Resolving the bundle root to a local file URL can throw IOException, which is
			// reported as null, the same as a missing bundle.
			return new File(FileLocator.toFileURL(bundle.getEntry("/")).getFile());
		} catch (IOException e) {
			return null;
		}
	}
}
