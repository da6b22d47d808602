/*
 * Opens a details dialog on the builder page's shell; its text is a localized lead-in followed
 * directly by the missing package names.
 */
package com.ibm.nlutools.dialogs;

/**
 * Shows the required packages that were missing when the build failed.
 */
class BuildLMClosure7 implements Runnable {

    private final String packages;
    private final BuildLMClosure6.BuildSLM buildSLM;

    BuildLMClosure7(BuildLMClosure6.BuildSLM buildSLM, String packages) {
        super();
        this.buildSLM = buildSLM;
        this.packages = packages;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // The build step creates this runnable only for a non-empty package string, and runs it
        // through syncExec on the UI thread.
        ShowDetails sd = new ShowDetails(
            buildSLM.closure.buildLM.getShell(), 
            Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
            new StringBuffer()
              .append(Messages.getString("BuildLM.lm.failed.build.lm.missingpkgs2")) //$NON-NLS-1$
              .append(packages)
              .toString());
        sd.open();                                   
    }

}
