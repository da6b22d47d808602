/*
 * Feeds a JFace ListViewer whose items live in its SWT list widget: inputChanged copies a String[]
 * input into the list, replacing earlier items, and clears it on null input, while getElements
 * returns the widget's current items. Input of any other type leaves the list as it was. After
 * dispose, getElements returns an empty array.
 */
package com.ibm.nlutools;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides contents for a list of properties.
 */
public class PropertyListContentProvider implements IStructuredContentProvider
{
    private ListViewer viewer = null;

    public Object[] getElements(Object parent)
    {
        if (viewer != null)
            return viewer.getList().getItems();
        return new Object[0];
    }

    public void dispose()
    {
        viewer = null;
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput)
    {
        if (v instanceof ListViewer)
            viewer = (ListViewer) v;
        if (newInput != null)
        {
            if (newInput instanceof String[])
            {
                viewer.getList().removeAll();
                viewer.add((String[]) newInput);
            }
        }
        else
        {
            viewer.getList().removeAll();
        }
    }

}
