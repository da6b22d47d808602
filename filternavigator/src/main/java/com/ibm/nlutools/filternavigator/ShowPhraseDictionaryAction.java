/*
 * Opens the phrase dictionary for the first selected element by passing that element and the kind
 * "Phrase" to the navigator. Any exception, such as an empty or unstructured selection, is
 * printed.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class ShowPhraseDictionaryAction extends Action {
    private final FilterNavigator navigator;


    ShowPhraseDictionaryAction(FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        try {
        ISelection selection = navigator.filterviewer.getSelection();
        Object selected = ((IStructuredSelection) selection).getFirstElement();
        navigator.showDictionary(selected,"Phrase");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
