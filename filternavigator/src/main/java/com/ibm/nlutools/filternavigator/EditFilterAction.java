/*
 * Opens the filter editing dialog for the navigator and hands it the navigator's current settings.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;

class EditFilterAction extends Action {
    private final FilterNavigator navigator;

    EditFilterAction(FilterNavigator navigator) {
        this.navigator = navigator;
    }

    public void run() {
       	new EditFilterDialog(navigator,navigator.settings).open();
    }
}
