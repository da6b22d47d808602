package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.util.Iterator;

/**
 * Worker thread that fills the properties list; every widget access goes through the display's
 * syncExec. The properties vector gets each property in the order its label is added to the list.
 */
class LoadPropertiesThread extends Thread {
	final NLUPropertiesDialog dialog;

	LoadPropertiesThread(NLUPropertiesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void run() {
		try {
			// Properties are fetched before the list is cleared, so a fetch error skips the
			// clearing and goes straight to the error runnable.
			Iterator properties = dialog.data.getProperties().iterator();
			dialog.thisDisplay.syncExec(new ClearPropertiesListRunnable(this));
			while (properties.hasNext()) {
				PropertyResult property = (PropertyResult) properties.next();
				// The vector is filled on this worker thread, outside syncExec.
				dialog.properties.add(property);
				dialog.thisDisplay.syncExec(new AddPropertyRunnable(this, property.getLabel()));
			}
			// The list is resized once, after every label has been added.
			dialog.thisDisplay.syncExec(new ResizePropertiesListRunnable(this));
		} catch (DataAccessException e) {
			dialog.thisDisplay.syncExec(new ShowPropertiesErrorRunnable(this));
			e.printStackTrace();
		}
	}
}
