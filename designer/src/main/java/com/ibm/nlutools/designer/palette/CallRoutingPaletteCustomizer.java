package com.ibm.nlutools.designer.palette;

import org.eclipse.gef.ui.palette.PaletteCustomizer;

/**
 * Customizer of the editor's palette. The palette is built anew for each editor, so changes made
 * in the customize dialog last as long as the editor is open; nothing is stored.
 */
public class CallRoutingPaletteCustomizer extends PaletteCustomizer {

	/**
	 * Nothing is stored, so there is nothing to go back to.
	 */
	public void revertToSaved() {
	}

	/**
	 * Changes stay in the live palette only.
	 */
	public void save() {
	}
}
