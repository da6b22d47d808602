/*
 * Collects the ids of views contributed to the sentence list extension point and opens the first
 * of them not already open, so several sentence list views can be open together, at most one per
 * contributed id. Before a launch, IdePlugin stores the project id, filter name, search criteria
 * and column list here, and these values stay until the next set overwrites them.
 * getSearchCriteria hands out a clone of the stored criteria rather than the stored object itself.
 */
package com.ibm.nlutools;

import com.ibm.nlutools.db.SearchCriteria;

import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Helper class to make sentence list launching easier.
 */
public class SentenceListManager
{

    /**
     * View ids in registry order with duplicates dropped; the order decides which free view the
     * next launch opens.
     */
    private Vector availableLists;

    private Vector availableClasses;

    private String projectId;

    /**
     * The field has the same name as its type; in an expression the name means this field, while
     * in a cast or declaration it means the type.
     */
    private SearchCriteria SearchCriteria;

    private String filterName;

    private String title;

    private String[] columnList;

    public SentenceListManager()
    {
        availableLists = new Vector();
        availableClasses = new Vector();

        IExtensionPoint extensionPoint = Platform.getPluginRegistry()
                .getExtensionPoint("com.ibm.nlutools.sentenceList");

        IExtension[] extensions;
        IConfigurationElement[] elements;
        IConfigurationElement element;
        String id;

        // Without the extension point the list stays empty and every launch returns null.
        if (extensionPoint != null)
        {
            extensions = extensionPoint.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    element = elements[j];
                    // Each configuration element's "id" attribute is taken as a view id; equal ids
                    // from different extensions are kept once.
                    id = element.getAttributeAsIs("id");
                    if (!availableLists.contains(id))
                    {
                        availableLists.add(id);
                    }
                }
            }
        }
    }

    /**
     * Returns the newly shown view, or null when no ids are registered, the page cannot be
     * reached, or every registered view is already open or failed to open. Example: with ids L1
     * and L2 and L1 open, L2 is opened; a further call then returns null.
     */
    public IViewPart launchNewSentenceList()
    {
        if (availableLists.size() == 0)
        {
            return null;
        }
        IWorkbenchPage page = null;

        try
        {
            // Only the first page of the active window is searched; any exception here, including
            // a missing active window, ends the call with null.
            page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()[0];
        }
        catch (Exception e)
        {
            return null;
        }

        for (int i = 0; i < availableLists.size(); i++)
        {
            try
            {
                String id = (String) availableLists.get(i);
                if (page.findView(id) == null)
                {
                    return page.showView(id);
                }
            }
            catch (PartInitException e)
            {
                // A view that fails to open is reported and the next id is tried.
                e.printStackTrace();
            }
        }
        return null;
    }

    /*******************************************************************************************************************
     * Getters and setters
     ******************************************************************************************************************/

    public String getProjectId()
    {
        return projectId;
    }

    public SearchCriteria getSearchCriteria()
    {
        // Null stays null; otherwise the caller receives the result of clone() and not the stored
        // reference.
        if (SearchCriteria != null)
            return (SearchCriteria) SearchCriteria.clone();
        else
            return null;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public void setSearchCriteria(SearchCriteria s)
    {
        SearchCriteria = null;
        SearchCriteria = s;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public String getTitle()
    {
        return title;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String[] getColumnList()
    {
        return columnList;
    }

    public void setColumnList(String[] cl)
    {
        columnList = null;
        columnList = cl;
    }
}
