/*
 * Stand-in for the host voice toolkit's perspective base class: the page layout of a toolkit
 * perspective is made by its defineLayout.
 */
package com.ibm.voicetools.ide;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class VoiceToolkitPerspectiveFactory implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		defineLayout(layout);
	}

	/** Lays out the perspective; the editor area alone by default. */
	public void defineLayout(IPageLayout layout) {
	}
}
