package com.ibm.nlutools.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;

/**
 * Runs with access to NLUPropertiesDialog$1 and resizes that dialog's properties list to fit its
 * content.
 */
class PropertiesListResizer implements Runnable {
	private final NLUPropertiesDialog$1 owner;

	PropertiesListResizer(
			NLUPropertiesDialog$1 owner) {
		this.owner = owner;
	}

	public void run() {
		// The preferred size is computed at the list's current height, so only the width follows
		// the content.
		Point properties_list_size
			= owner.this$0.propertiesList.computeSize(
					SWT.DEFAULT,
					owner.this$0.propertiesList.getSize().y);
		owner.this$0.propertiesList
							.setSize(
									properties_list_size.x,
									owner.this$0.propertiesList.getSize().y);

		// Both parent and grandparent are laid out again so the enclosing layouts take up the new
		// width.
		owner.this$0.propertiesList.getParent().layout(true);
		owner.this$0.propertiesList.getParent().getParent().layout(
				true);
	}
}
