/*
 * Carries the export wizard's state from page to page: the chosen project and its workspace path,
 * the export type and its sub-exports, the target file location or locations, and an optional
 * search criteria. Setting a project also looks up its database connection, installs it as
 * DAOFactory's static connection, and fetches the Data object that getData returns.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.util.AttributeValues;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * This class contains the data model needed for the DataExport Wizard.
 * 
 * 
 */
public class DataExportModel {
    private AttributeValues fileNames;

    private List exports = new ArrayList();
    
    private IProject project = null;
    private IPath projectPath = null;
    private String exportType;
    private List subExports;
    private String location;
    /**
     * Filled for the parser model type, with one path per sub-export in the order of
     * getSubExports; location holds the single path for other types.
     */
    private List locations;
    private Data data = null;
    private SearchCriteria search;

    /**
     * Returns the projectPath.
     * 
     * @return IPath
     */
    public IPath getProjectPath() {
        return projectPath;
    }

    /**
     * Sets the projectPath.
     * 
     * @param proj
     *            The projectPath to set
     */
    public void setProjectPath(IPath proj) {
        this.projectPath = proj;
    }

    /**
     * Returns the project.
     * 
     * @return IProject
     */
    public IProject getProject() {
        return project;
    }

    public Data getData() {
        return data;
    }

    
    public void setExportType(String type) {
        exportType = type;
    }
    
    public void setSubExports(List sub) {
        subExports = sub;
    }
    
    public String getExportType() {
        return exportType;
    }
    
    public List getSubExports() {
        return subExports;
    }

    public void setExportLocation(String loc) {
        location = loc;
    }

    public void setExportLocations(List locs) {
        locations = locs;
    }
    
    public String getExportLocation() {
        return location;
    }

    public List getExportLocations() {
        return locations;
    }
    
    /**
     * Sets the project.
     * 
     * @param proj
     *            The project to set
     */
    public void setProject(IProject proj) {
        // A null project only clears the project field. A missing connection or a failed DAO
        // lookup keeps the earlier Data object, and the DataAccessException is swallowed.
        if(proj != null) {
            Connection projConn = IdePlugin.getProjectConnection(proj);
            if(projConn != null) {
                // conn is a static field on DAOFactory, so setting it here replaces the connection
                // for all code that reads that field.
                DAOFactory.conn = projConn;
                try {
                    data = DAOFactory.getDataDAO();
                } catch (DataAccessException e) {
                }
    
            }
        }
        project = proj;
    }

	public void setSearchCriteria(SearchCriteria sc) {
		search = sc;
		// A non-null criteria switches the export type to the sentence-list type; null leaves the
		// type unchanged.
		if (search != null) {
			exportType = Messages.getString("DataExportModel.Export_From_Sentence_List_2"); //$NON-NLS-1$
		}
	}
	
	public SearchCriteria getSearchCriteria() {
		return search;
	}

}
