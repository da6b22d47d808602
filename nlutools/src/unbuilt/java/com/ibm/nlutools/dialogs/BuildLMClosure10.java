/*
 * Runs on the UI thread and shows an error dialog for a failed model build, with a localized
 * prefix, the exception's code, a space and its localized message.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.ModelBuildException;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows the code and message of a failed language model build.
 */
class BuildLMClosure10 implements Runnable {

    private final Throwable error;
    private final BuildLMClosure6.BuildSLM buildSLM;

    BuildLMClosure10(BuildLMClosure6.BuildSLM buildSLM, Throwable error) {
        super();
        this.buildSLM = buildSLM;
        this.error = error;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // The cast holds because the build step queues this runnable only when the caught error is
        // a ModelBuildException.
        ModelBuildException mbe = (ModelBuildException) error;      
        MessageDialog.openError(
            null, 
            Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
            new StringBuffer()
              .append(Messages.getString("BuildLM.lm.error.prefix")) //$NON-NLS-1$
              .append(mbe.code())
              .append(" ") //$NON-NLS-1$
              .append(error.getLocalizedMessage())
              .toString());        
    }
}
