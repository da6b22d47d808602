package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.util.Iterator;

/**
 * Worker thread that fills the properties list; every widget access goes through the display's
 * syncExec. The properties vector gets each property in the order its label is added to the list.
 */
class NLUPropertiesDialogClosure extends Thread {
	final NLUPropertiesDialog dialog;

	NLUPropertiesDialogClosure(NLUPropertiesDialog dialog) {
		super();
		this.dialog = dialog;
	}

	public void run() {
		try {
			Iterator properties = dialog.data.getProperties().iterator();
			dialog.thisDisplay.syncExec(new NLUPropertiesDialogClosure2(this));
			while (properties.hasNext()) {
				PropertyResult property = (PropertyResult) properties.next();
				dialog.properties.add(property);
				dialog.thisDisplay.syncExec(new NLUPropertiesDialogClosure3(this, property.getLabel()));
			}
			dialog.thisDisplay.syncExec(new NLUPropertiesDialogClosure4(this));
		} catch (DataAccessException e) {
			dialog.thisDisplay.syncExec(new NLUPropertiesDialogClosure5(this));
			e.printStackTrace();
		}
	}
}
