/*
 * On a press, adds a loading message to the results and starts a new thread. That thread runs
 * LoadModelsRunnable, which then runs ReloadModelsRunnable on the UI thread to do the reload.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ReloadModelsListener extends SelectionAdapter {
    final ModelTestToolView view;

    ReloadModelsListener(ModelTestToolView view) {
        super();
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.AttemptingLoad"));
        Thread t = new Thread(new LoadModelsRunnable(this));
        t.start();
    }
}
