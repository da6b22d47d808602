/*
 * Opens the model configuration dialog for the Data and project set on this action, gives the
 * dialog a window icon, and records its return code.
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

public class ModelConfigurationAction extends Action implements INLUDialogAction {

	private Data data;
	private IProject project;
	private ImageDescriptor id;
	private int dialogReturnCode;

	public ModelConfigurationAction() {
		// add the icon to the action
		try {
			// Loads the icon from the plug-in; any failure is swallowed, leaving no image set and
			// id null.
			id = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/extDataSources.gif"));
			setImageDescriptor(id);
		} catch (Exception e) {
		}
	}
	
	public void run() {
		// Runs only when both the database and the project are set.
		if (data != null && project != null) {
			dialogReturnCode = Window.OK;
			// Each run creates its own Image from the descriptor and disposes of it once the
			// dialog has closed, since the dialog only borrows it for its shell.
			Image image = id.createImage();
			ModelConfigurationDialog dialog = new ModelConfigurationDialog(data, project,image);
			dialog.open();
			dialogReturnCode = dialog.getReturnCode();
			image.dispose();
		}		
	}

	public void setNLUDB(Data db) {
		data = db;
	}

	public void setProject(IProject proj) {
		project = proj;
	}

	public void setSearchCriteria(SearchCriteria criteria) {
	}

	public void setSource(Object source) {
	}
	
	public int getDialogReturnCode() {
	    return dialogReturnCode;
	}
}
