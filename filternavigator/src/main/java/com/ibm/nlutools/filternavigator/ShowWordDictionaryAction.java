/*
 * Opens the word dictionary for the first selected element by passing that element and the kind
 * "Word" to the navigator. Any exception, such as an unstructured selection, is printed.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class ShowWordDictionaryAction extends Action {
    private final FilterNavigator navigator;


    ShowWordDictionaryAction(FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        try {
        ISelection selection = navigator.filterviewer.getSelection();
        Object selected = ((IStructuredSelection) selection).getFirstElement();
        navigator.showDictionary(selected,"Word");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
