/*
 * Collects the ids of views contributed to two extension points, one for word dictionaries and one
 * for phrase dictionaries, and opens one of those views on request. The constructor reads the
 * registry once, so contributions added later are not seen by this instance. launchDictionary
 * picks the id list for the requested type and opens the first view in it that is not already
 * open. The other fields are plain settings with getters and setters, and IdePlugin sets the
 * project id, type and search criteria just before each launch.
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
 * Helper class to make dictionary launching easier.
 */
public class DictionaryManager
{

    /**
     * View ids from the word dictionary extension point, in registry order with duplicates
     * dropped; this order decides which view launchDictionary tries first.
     */
    private Vector availableWord;

    /**
     * Same as availableWord, filled from the phrase dictionary extension point.
     */
    private Vector availablePhrase;

    private String projectId;

    private SearchCriteria search;

    private String filterName;

    private String title;

    private String[] columnList;

    /**
     * Last value given to setType; launchDictionary reads its own parameter of the same name,
     * which hides this field inside that method.
     */
    private String type;

    public DictionaryManager()
    {
        availableWord = new Vector();
        availablePhrase = new Vector();

        IExtensionPoint extensionPointW = Platform.getPluginRegistry()
                .getExtensionPoint("com.ibm.nlutools.wordDictionaryList");
        IExtensionPoint extensionPointP = Platform.getPluginRegistry()
                .getExtensionPoint("com.ibm.nlutools.phraseDictionaryList");

        IExtension[] extensions;
        IConfigurationElement[] elements;
        IConfigurationElement element;
        String id;

        // A missing extension point leaves the list empty, so launchDictionary returns null for
        // that type.
        if (extensionPointW != null)
        {
            extensions = extensionPointW.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    element = elements[j];
                    // The "id" attribute of each configuration element is used as a view id;
                    // contains() compares with equals, so an id repeated across extensions is kept
                    // once.
                    id = element.getAttributeAsIs("id");
                    if (!availableWord.contains(id))
                    {
                        availableWord.add(id);
                    }
                }
            }
        }
        if (extensionPointP != null)
        {
            extensions = extensionPointP.getExtensions();
            for (int i = 0; i < extensions.length; i++)
            {
                elements = extensions[i].getConfigurationElements();
                for (int j = 0; j < elements.length; j++)
                {
                    element = elements[j];
                    id = element.getAttributeAsIs("id");
                    if (!availablePhrase.contains(id))
                    {
                        availablePhrase.add(id);
                    }
                }
            }
        }
    }

    public IViewPart launchDictionary(String type)
    {
        Vector v = null;
        // Only the exact, case-sensitive strings "Word" and "Phrase" select a list.
        if (type.equals("Word"))
            v = availableWord;
        else if (type.equals("Phrase"))
            v = availablePhrase;
        // With no contributed views for this type there is nothing to open.
        if (v.size() == 0)
        {
            return null;
        }
        IWorkbenchPage page = null;

        try
        {
            // Only the first page of the active window is used; any exception while reaching it,
            // such as there being no active window, turns into a null result instead of
            // propagating.
            page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages()[0];
        }
        catch (Exception e)
        {
            return null;
        }

        // Ids are tried in list order and an id already open in the page is skipped, so each
        // contributed id gives at most one dictionary view. Example: with ids A and B where A is
        // open, B is shown; with both open the loop ends and null is returned.
        for (int i = 0; i < v.size(); i++)
        {
            try
            {
                String id = (String) v.get(i);
                if (page.findView(id) == null)
                {
                    return page.showView(id);
                }
            }
            catch (PartInitException e)
            {
                // A view that fails to open is reported and the loop goes on to the next id.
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
        return search;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setSearchCriteria(SearchCriteria s)
    {
        search = s;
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
