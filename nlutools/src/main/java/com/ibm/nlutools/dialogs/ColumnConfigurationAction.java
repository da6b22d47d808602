/*
 * Opens the column configuration dialog for a source that implements IColumnList, using the Data
 * set through setNLUDB, and keeps the dialog's return code for getDialogReturnCode.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

public class ColumnConfigurationAction extends Action implements INLUDialogAction {

	private Data data;
	private IProject project;
	private Object parent;

	/**
	 * Stays OK when run opens no dialog, because data is unset or the source is not an
	 * IColumnList.
	 */
	private int dialogReturnCode = Window.OK;

	public void run() {
		if (data != null) {
			ColumnConfigDialog dialog = null;
			dialogReturnCode = Window.OK;
			
			if (parent instanceof IColumnList) {
				dialog = new ColumnConfigDialog((IColumnList) parent, data);
			}
			
			if (dialog != null) {
				dialog.open();
				// Records the code the dialog reports once open returns.
				dialogReturnCode = dialog.getReturnCode();
			}
		}
	}

	public void setNLUDB(Data database) {
		this.data = database;
	}

	public void setProject(IProject proj) {
		this.project = proj;
	}

	public void setSearchCriteria(SearchCriteria criteria) {
	}

	public void setSource(Object obj) {
		this.parent = obj;
	}
	
	public int getDialogReturnCode() {
	    return dialogReturnCode;
	}
}
