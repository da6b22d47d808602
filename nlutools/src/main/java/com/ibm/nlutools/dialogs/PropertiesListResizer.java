package com.ibm.nlutools.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * Runs with access to LoadPropertiesThread and resizes that dialog's properties list to fit its
 * content.
 */
class PropertiesListResizer implements Runnable {
	private final LoadPropertiesThread owner;

	PropertiesListResizer(
			LoadPropertiesThread owner) {
		this.owner = owner;
	}

	public void run() {
		// The preferred size is computed at the list's current height, so only the width follows
		// the content.
		Point properties_list_size
			= owner.dialog.propertiesList.computeSize(
					SWT.DEFAULT,
					owner.dialog.propertiesList.getSize().y);
		owner.dialog.propertiesList
							.setSize(
									properties_list_size.x,
									owner.dialog.propertiesList.getSize().y);

		// Both parent and grandparent are laid out again so the enclosing layouts take up the new
		// width.
		owner.dialog.propertiesList.getParent().layout(true);
		owner.dialog.propertiesList.getParent().getParent().layout(
				true);
	}
}
