/*
 * Cheat sheet action that scans contributions to the com.ibm.nlutools.nluDialog extension point
 * for the element named "Language Model" whose showIn is filternavigator, and opens it as an
 * INLUBuildAction on the active shell.
 */
package com.ibm.nlutools.cheatsheets;

import com.ibm.nlutools.INLUBuildAction;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.cheatsheets.ICheatSheetAction;
import org.eclipse.ui.cheatsheets.ICheatSheetManager;

public class NeModel extends Action implements ICheatSheetAction {

	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
    	Shell shell = Display.getCurrent().getActiveShell();
        IExtensionPoint extensionPoint  = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.nluDialog");
		if (extensionPoint != null) {
			for (IExtension e: extensionPoint.getExtensions()) {
				IConfigurationElement [] ce = e.getConfigurationElements();
				for (int i=0;i<ce.length;i++) {
					try {			
						// Every element's class is created before its name and showIn are checked.
						Object o = ce[i].createExecutableExtension("class");
						String showIn = ce[i].getAttributeAsIs("showIn");
						String name = ce[i].getAttribute("name");

						// A missing name attribute throws here, and only CoreException
						// is caught.
						if( name.equals("Language Model") && ("filternavigator".equals(showIn)) ) {
							if( o instanceof INLUBuildAction ) {
								((INLUBuildAction)o).open(shell);
								// This break leaves only the current extension's element loop; the
								// outer loop still visits later extensions, so a match in another
								// extension opens a second dialog.
								break;
							} 
						}
				    } catch (CoreException ex) {
					    // elements whose class cannot be created are skipped
					}
				}
			}
		}
	}
}
