package com.ibm.nlutools.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows the message of a failed language model build, or a generic text
 * when the error has no message.
 */
class BuildLMClosure11 implements Runnable {

    private final Throwable error;
    private final BuildLMClosure6.BuildSLM buildSLM;

    BuildLMClosure11(BuildLMClosure6.BuildSLM buildSLM, Throwable error) {
        super();
        this.buildSLM = buildSLM;
        this.error = error;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        // An empty or null message would show a blank dialog, so the generic failure text is used
        // instead.
        if ( error.getMessage() != null && error.getMessage().length() > 0 ) {
            MessageDialog.openError(
                null, 
                Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
                error.getMessage());  
        } else {
            MessageDialog.openError(
                null, 
                Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
                Messages.getString("BuildLM.lm.failed.build.lm.exception"));          //$NON-NLS-1$
        }
    }

}
