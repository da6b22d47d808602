package com.ibm.nlutools.util;

import java.io.File;

import org.eclipse.core.runtime.Platform;

/**
 * Where the product is installed.
 */
public class NLUToolsUtil
{
	/**
	 * The folder the running product is installed in.
	 */
	public static String getProductDirectory()
	{
		// The path is returned as the URL gives it, not made canonical.
		return new File(Platform.getInstallLocation().getURL().getFile()).getPath();
	}
}
