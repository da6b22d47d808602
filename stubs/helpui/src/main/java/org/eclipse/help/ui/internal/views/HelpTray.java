// Stand-in for the help tray of the Eclipse 3.3 help UI (bundle org.eclipse.help.ui), which Maven
// Central does not serve. The cheat sheet classes (OpenCheatSheetAction, CheatSheetViewer) refer to
// it, and without it they cannot be loaded at all; with it they open cheat sheets in their view.
// A cheat sheet shown in the tray of a dialog is not offered.
package org.eclipse.help.ui.internal.views;

import org.eclipse.jface.dialogs.DialogTray;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class HelpTray extends DialogTray {

	/**
	 * Throws; Eclipse's tray builds its help part.
	 */
	protected Control createContents(Composite parent) {
		throw new UnsupportedOperationException("no help tray");
	}

	public ReusableHelpPart getHelpPart() {
		throw new UnsupportedOperationException("no help tray");
	}
}
