/*
 * Cheat sheet action that searches every contribution to the com.ibm.nlutools.nluDialog extension
 * point for an element named "Action Classifier Model" whose showIn is filternavigator, and opens
 * it as an INLUBuildAction on the active shell. Nothing happens when the extension point is absent
 * or no element matches.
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

public class AcModel extends Action implements ICheatSheetAction {

	/**
	 * @see org.eclipse.ui.cheatsheets.ICheatSheetAction#run(String[], ICheatSheetManager)
	 */
	public void run(String[] params, ICheatSheetManager manager) {
    	// Display.getCurrent() is non-null only on the UI thread, so the cheat sheet must call run
    	// there; the shell found here becomes the parent of any dialog opened below.
    	Shell shell = Display.getCurrent().getActiveShell();
        IExtensionPoint extensionPoint  = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.nluDialog");
		if (extensionPoint != null) {
			for (IExtension e: extensionPoint.getExtensions()) {
				IConfigurationElement [] ce = e.getConfigurationElements();
				for (int i=0;i<ce.length;i++) {
					try {			
						// Each element's class is instantiated before its attributes are tested,
						// so non-matching contributions are created too.
						Object o = ce[i].createExecutableExtension("class");
						String showIn = ce[i].getAttributeAsIs("showIn");
						String name = ce[i].getAttribute("name");

						// A contribution lacking a name attribute throws here, and only
						// CoreException is caught.
						if( name.equals("Action Classifier Model") && ("filternavigator".equals(showIn)) ) {
							// There is no break, so each matching element opens its own dialog in
							// turn.
							if( o instanceof INLUBuildAction ) {
								((INLUBuildAction)o).open(shell);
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
