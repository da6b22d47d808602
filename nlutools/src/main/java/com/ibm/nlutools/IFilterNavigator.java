package com.ibm.nlutools;

import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import org.eclipse.core.resources.IProject;

public interface IFilterNavigator
{
    /**
     * Returns the criteria the navigator uses to filter sentences.
     */
    public SearchCriteria getSearchCriteria();
    /**
     * Returns the criteria of the named filter of the selected project.
     */
    public SearchCriteria getSearchCriteria(String filterName, boolean defaultFilterIfUndefined);
    /**
     * Returns the selected project, or null when there is none.
     */
    public IProject getNLUProject(boolean showError);
    /**
     * Returns the data of the selected project.
     */
    public Data getNLUProjectDB();
    public String getProjectId();
    public String getFilterName();
    public void refresh(IProject project);
    public String[] getDropValue();
    public void resetDropValue();
    /**
     * Sets the columns of the filter named fname in project pid.
     */
    public void setFilterColumnList(String pid, String fname, String[] columnList);
    public void refreshAll();
}
