/*
 * Provides the tree structure for the filter viewer from TreeParent and TreeObject nodes.
 * inputChanged stores the new input as the invisible root, and keeps the viewer when it is a
 * CheckboxTreeViewer. The top-level elements are the root's children. Each node's parent and
 * children come from its own links.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FilterViewContentProvider implements ITreeContentProvider {
    private TreeParent invisibleRoot;
    private CheckboxTreeViewer viewer;

    public FilterViewContentProvider() {
    }

    public void dispose() {
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        if (v instanceof CheckboxTreeViewer) {
            viewer = (CheckboxTreeViewer) v;
        }
        // The input must be a TreeParent or null. Any other type throws ClassCastException.
        invisibleRoot = (TreeParent) newInput;
    }

    public Object[] getElements(Object parent) {
        if (parent instanceof TreeParent) {
            return getChildren(parent);
        }
        return new TreeParent[0];
    }

    public Object getParent(Object child) {
        if (child instanceof TreeObject) {
            return ((TreeObject) child).getParent();
        }
        return null;
    }

    public Object[] getChildren(Object parent) {
        if (parent instanceof TreeParent) {
            return ((TreeParent) parent).getChildren();
        }
        // Only a TreeParent has children. Leaves and foreign objects get an empty array.
        return new Object[0];
    }

    public boolean hasChildren(Object parent) {
        if (parent instanceof TreeParent) {
            return ((TreeParent) parent).hasChildren();
        }
        return false;
    }

    /**
     * Returns the last input, which is null before any input has been set.
     */
    public TreeParent getRoot() {
        return invisibleRoot;
    }
}
