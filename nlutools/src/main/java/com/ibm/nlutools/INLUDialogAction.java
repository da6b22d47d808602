package com.ibm.nlutools;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;

/**
 * A dialog action whose setters supply its context before it runs.
 */
public interface INLUDialogAction extends IAction
{
    /**
     * Set the current NLU data to use for the action.
     * 
     * @param nluData
     */
    public void setNLUDB(Data nluData);

    /**
     * Set the current project to use for the action.
     * 
     * @param project
     */
    public void setProject(IProject project);

    /**
     * Set the current search criteria to use for the action.
     * 
     * @param search
     */
    public void setSearchCriteria(SearchCriteria search);

    /**
     * Set the source of the current action.
     * 
     * @param obj
     */
    public void setSource(Object obj);

    /**
     * Return the return code of the current dialog.
     * 
     * @return return code
     */
    public int getDialogReturnCode();
}
