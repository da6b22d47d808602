/*
 * Workbench action that opens the data import wizard in a modal dialog for a chosen project and
 * records how the dialog closed. The caller provides the project through setProject before calling
 * run. setNLUDB and setSearchCriteria ignore their arguments.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class DataImportAction extends Action implements INLUDialogAction {

	private IProject project;
	private Object parent;
	private int dlgRetCode;
	private ImageDescriptor id;

	/**
	 * Loads the import icon from the plugin's platform URL; if that fails, the exception is
	 * swallowed and the action has no image.
	 */
	public DataImportAction() {
		super();
		try {
			id = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/importwiz.gif")); //$NON-NLS-1$
			this.setImageDescriptor( id );
		} catch (Exception e) { }
		
		dlgRetCode = 0;
	}

	public DataImportAction(String text) {
		super(text);
		try {
			id = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/importwiz.gif")); //$NON-NLS-1$
			this.setImageDescriptor( id );
		} catch (Exception e) { }
		
		dlgRetCode = 0;
	}

	/**
	 * Uses the caller's image and does not load the default icon.
	 */
	public DataImportAction(String text, ImageDescriptor image) {
		super(text, image);

		dlgRetCode = 0;
	}

	public DataImportAction(String text, int style) {
		super(text, style);
		try {
			id = ImageDescriptor.createFromURL(new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/importwiz.gif")); //$NON-NLS-1$
			this.setImageDescriptor( id );
		} catch (Exception e) { }
		
		dlgRetCode = 0;
	}

	public void setNLUDB(Data data) {
	}

	public void setProject(IProject project) {
		this.project = project;
	}

	public void setSearchCriteria(SearchCriteria criteria) {
	}

	public void setSource(Object obj) {
		parent = obj;
	}

	/**
	 * Stays 0 until run completes, then holds the value returned by WizardDialog.open.
	 */
	public int getDialogReturnCode() {
		return dlgRetCode;
	}

	/**
	 * The wizard gets a null selection and whatever project setProject stored, which is null if
	 * setProject was never called. open blocks until the dialog closes.
	 */
	public void run() {
		DataImportWizard wizard = new DataImportWizard();
		IWorkbench workbench = PlatformUI.getWorkbench();
		wizard.init(workbench, null, project);
		
		WizardDialog dlg = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dlgRetCode = dlg.open();
	}

}
