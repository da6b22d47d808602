/*
 * Editor input that carries a sentence list with its project, filter name and an index, so that an
 * editor already open on that list can be found again. Equality looks at the list alone: two
 * inputs holding equal lists match whatever their project, filter or index. The input reports that
 * it does not exist, gives no persistable form and has an empty name, so the tooltip built from
 * project and filter is its only descriptive text.
 */
package com.ibm.nlutools;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input wrapping an instance of a Sentence List, so that the same list can be recognised when it is opened
 * again.
 */

public class SentenceListEditorInput implements IEditorInput
{
    private ISentenceList list;

    private String filterName = null;

    private IProject project = null;

    /**
     * Stored and returned as given, with no range check.
     */
    private int index;

    public boolean exists()
    {
        // Returning false keeps the input out of the workbench's most recently used list.
        return false;
    }

    public ImageDescriptor getImageDescriptor()
    {
        return null;
    }

    public String getName()
    {
        return "";
    }

    public IPersistableElement getPersistable()
    {
        // No persistable element, so the editor is not restored when the workbench restarts.
        return null;
    }

    public String getToolTipText()
    {
        if (getProject() != null && getFilterName() != null)
        {
            // Example: project "demo" and filter "All" give "demo : All"; if either is null the
            // tooltip is empty.
            return getProject().getName() + " : " + getFilterName();
        }
        return "";
    }

    public Object getAdapter(Class adapter)
    {
        return null;
    }

    public boolean equals(Object o)
    {
        if (o instanceof SentenceListEditorInput)
        {
            SentenceListEditorInput i = (SentenceListEditorInput) o;
            // Two inputs with null lists are equal; a null list never equals a non-null one.
            if (i.getList() == null)
                return (getList() == null);
            else
                return (i.getList().equals(getList()));
        }
        else
        {
            return false;
        }
    }

    public void setList(ISentenceList list)
    {
        this.list = list;
    }

    public ISentenceList getList()
    {
        return list;
    }

    public void setIndex(int i)
    {
        index = i;
    }

    public int getIndex()
    {
        return index;
    }

    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public void setProject(IProject project)
    {
        this.project = project;
    }

    public IProject getProject()
    {
        return project;
    }

}
