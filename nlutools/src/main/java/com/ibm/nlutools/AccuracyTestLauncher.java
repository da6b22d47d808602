package com.ibm.nlutools;

import com.ibm.nlutools.db.SearchCriteria;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens a model accuracy test view; the new view reads the test type, project and search criteria
 * of its launch from here.
 */
public class AccuracyTestLauncher
{
    public static final String VIEW_ID = "com.ibm.nlutools.modelaccuracytesttool.views.ModelAccuracyTest";

    private int type;

    private String projectId;

    private SearchCriteria searchCriteria;

    private int launched;

    /**
     * Opens another accuracy test view on the active page. Returns null if there is no active
     * window or the view cannot be opened.
     */
    public IViewPart launch()
    {
        IWorkbenchPage page = null;

        try
        {
            // With no active window, getActiveWorkbenchWindow returns null and the chained call
            // throws. That is caught here and reported as a null result.
            page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        }
        catch (Exception e)
        {
            return null;
        }

        try
        {
            // Each call uses a new secondary id, "1", "2" and so on, so showView opens another
            // instance of the view instead of bringing back one already open.
            return page.showView(VIEW_ID, String.valueOf(++launched), IWorkbenchPage.VIEW_ACTIVATE);
        }
        catch (PartInitException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getProjectId()
    {
        return projectId;
    }

    public void setProjectId(String projectId)
    {
        this.projectId = projectId;
    }

    public SearchCriteria getSearchCriteria()
    {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteria searchCriteria)
    {
        this.searchCriteria = searchCriteria;
    }
}
