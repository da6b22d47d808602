package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Action that runs the ActionConfigurationDialog.
 */
public class ActionConfigurationAction extends Action implements INLUDialogAction {

    /** Data object passed to the dialog. */
    private Data data;
    /** Currently selected Eclipse project. */
    private IProject project;
    /** Return code returned by the dialog called by this action. */
	private int dialogReturnCode = 0;
	/** Image descriptor for the action and dialog image. */
	private ImageDescriptor imageDescriptor; 
	
	/**
	 * Constructs a configure actions action.
	 */
	public ActionConfigurationAction() {
		try {
			// Any failure to build the URL or the descriptor is swallowed, and the action is then
			// left without an image.
			imageDescriptor = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/actionConfig.gif")); 
			setImageDescriptor(imageDescriptor); 
		} catch (Exception e) {
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run() */
	public void run() {
		// Does nothing unless setNLUDB and setProject were both called with non-null values. In
		// that case the previous return code is kept.
		if (data != null && project != null) {
			// Reset so that the code from an earlier run is not reported.
			dialogReturnCode = 0;
			// A fresh image is created for each run and disposed once open returns.
			Image img = imageDescriptor.createImage();
			ActionConfigurationDialog dialog = new ActionConfigurationDialog(data, project, img);
			dialog.open();
			dialogReturnCode = dialog.getReturnCode();
			img.dispose(); 
		}
	}
	
	/**
	 * Sets the Data object.
	 * @param data Data object (for access to data)
	 */
    public void setNLUDB(Data data) {
        this.data = data; 
    }
	
	/**
	 * Sets the currently selected Eclipse NLU project.
	 * @param project IProject object that is the active Eclipse NLU project
	 */
	public void setProject(IProject project) {
		this.project = project;
	}
	
	/**
	 * Not used: avoid using.
	 */
	public void setSearchCriteria(SearchCriteria searchCriteria) {
		// Intentionally ignored; this action does not use search criteria.
		; 
	}
	
	/**
	 * Not used.
	 */
    public void setSource(Object source) {
        ;
    }

    /* (non-Javadoc)
     * @see com.ibm.nlutools.INLUDialogAction#getDialogReturnCode() */
    public int getDialogReturnCode() {
        return dialogReturnCode;
    }
}
