// Stand-in for the help part of the help tray (see HelpTray): the members the cheat sheet classes
// name; none of them is offered.
package org.eclipse.help.ui.internal.views;

import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.ManagedForm;

/**
 * Every member throws; Eclipse's part builds real help pages.
 */
public class ReusableHelpPart {

	public static class HelpPartPage {
	}

	public IHelpPartPage createPage(String id, String title, String imageId) {
		throw new UnsupportedOperationException("no help tray");
	}

	public ManagedForm getForm() {
		throw new UnsupportedOperationException("no help tray");
	}

	public void addPart(String id, IHelpPart part) {
		throw new UnsupportedOperationException("no help tray");
	}

	public void addPage(IHelpPartPage page) {
		throw new UnsupportedOperationException("no help tray");
	}

	public HelpPartPage showPage(String id) {
		throw new UnsupportedOperationException("no help tray");
	}

	public Control getControl() {
		throw new UnsupportedOperationException("no help tray");
	}
}
