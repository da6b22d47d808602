/*
 * Runs on a background thread and hands the reload to the UI thread through syncExec. It blocks
 * until ReloadModelsRunnable has finished.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.widgets.Display;

class LoadModelsRunnable implements Runnable {
    final ReloadModelsListener listener;

    LoadModelsRunnable(ReloadModelsListener listener) {
        super();
        this.listener = listener;
    }

    public void run() {
        Display.getDefault().syncExec(new ReloadModelsRunnable(this));
    }
}
