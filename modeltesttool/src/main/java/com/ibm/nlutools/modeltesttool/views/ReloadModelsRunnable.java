/*
 * Runs on the UI thread and calls unloadModels, then loadModels, in that order, through the
 * listener's view.
 */
package com.ibm.nlutools.modeltesttool.views;

class ReloadModelsRunnable implements Runnable {
    private final LoadModelsRunnable runnable;

    ReloadModelsRunnable(LoadModelsRunnable runnable) {
        super();
        this.runnable = runnable;
    }

    public void run() {
        runnable.listener.view.unloadModels();
        runnable.listener.view.loadModels();
    }
}
