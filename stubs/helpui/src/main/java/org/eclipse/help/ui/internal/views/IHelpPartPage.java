// Stand-in for a page of the help tray (see HelpTray), with the members the cheat sheet classes call.
package org.eclipse.help.ui.internal.views;

import org.eclipse.jface.action.IToolBarManager;

/**
 * Fewer members than Eclipse's interface.
 */
public interface IHelpPartPage {

	void setVerticalSpacing(int value);

	void setHorizontalMargin(int value);

	IToolBarManager getToolBarManager();

	void addPart(String id, boolean flexible);
}
