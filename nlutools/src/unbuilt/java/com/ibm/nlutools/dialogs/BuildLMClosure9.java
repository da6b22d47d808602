package com.ibm.nlutools.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows the message of a missing grammars failure, looked up as a message key,
 * or a generic text when the error has no message.
 */
class BuildLMClosure9 implements Runnable {

    private final Throwable error;
    private final BuildLMClosure6.BuildSLM buildSLM;

    BuildLMClosure9(BuildLMClosure6.BuildSLM buildSLM, Throwable error) {
        super();
        this.buildSLM = buildSLM;
        this.error = error;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    public void run() {
        if ( error.getMessage() != null && error.getMessage().length() > 0 ) {
            MessageDialog.openError(
                null, 
                Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
                Messages.getString(error.getMessage()));
        } else {
            MessageDialog.openError(
                null, 
                Messages.getString("BuildLM.lm.failed.build.lm.error"), //$NON-NLS-1$
                Messages.getString("BuildLM.lm.failed.build.lm.exception"));         //$NON-NLS-1$
        }
    }

}
