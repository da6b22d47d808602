/*
 * Opens the NLU properties dialog for the Data set on this action, passes along the project and an
 * icon, and records the dialog's return code.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

public class NLUPropertiesAction extends Action implements INLUDialogAction {

	private int dialogReturnCode;
	private Data data;
	private IProject project;
	private ImageDescriptor id;

	public NLUPropertiesAction() {
		// add the icon to the action
		try {
			// A failure to load the icon is swallowed, leaving id null.
			id = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/NLUProperties.gif"));
			setImageDescriptor(id);
		} catch (Exception e) {
		}

	}

	public void run() {
		// Only the database is required; the project is passed as set, possibly null.
		if (data != null) {
			dialogReturnCode = Window.OK;
			// The Image is created for each run and disposed of after open returns and the return
			// code is read.
			Image image = id.createImage();
			NLUPropertiesDialog dialog = new NLUPropertiesDialog(data, project, image);
			dialog.open();
			dialogReturnCode = dialog.getReturnCode();
			image.dispose();
		}
	}

	public void setNLUDB(Data db) {
		data = db;
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setSearchCriteria(SearchCriteria criteria) {
	}

	public void setSource(Object source) {
	}

	public int getDialogReturnCode() {
		return dialogReturnCode;
	}

}
