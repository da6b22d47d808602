/*
 * Opens a sentence list for the first selected element by passing it to the navigator's
 * showSentenceList with true. Any exception, such as an unstructured selection, is printed.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

class ShowSentenceListAction extends Action {
    private final FilterNavigator navigator;

    ShowSentenceListAction(FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
        try {
            ISelection selection = navigator.filterviewer.getSelection();
            Object selected = ((IStructuredSelection) selection).getFirstElement();
            navigator.showSentenceList(selected,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
