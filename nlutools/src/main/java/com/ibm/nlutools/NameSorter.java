/*
 * Extends ViewerSorter with overrides that each just call the superclass, so ordering stays
 * ViewerSorter's default: by category first, then by the viewer's label text compared with the
 * collator.
 */
package com.ibm.nlutools;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts items in alphabetical order.
 */

public class NameSorter extends ViewerSorter
{

    public int compare(Viewer viewer, Object e1, Object e2)
    {
        return super.compare(viewer, e1, e2);
    }

    public int category(Object element)
    {
        return super.category(element);
    }

    public Collator getCollator()
    {
        return super.getCollator();
    }

    public boolean isSorterProperty(Object element, String property)
    {
        return super.isSorterProperty(element, property);
    }

    public void sort(Viewer viewer, Object[] elements)
    {
        super.sort(viewer, elements);
    }

}
