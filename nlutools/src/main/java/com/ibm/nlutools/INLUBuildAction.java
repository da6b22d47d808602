package com.ibm.nlutools;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;

/**
 * A model build action contributed through the nluDialog extension point; the shell it gets is
 * the parent of the build dialog it opens.
 */
public interface INLUBuildAction extends IAction
{
    /**
     * Set the shell the build dialog opens on.
     * 
     * @param shell
     */
    public void setShell(Shell shell);

    /**
     * Open the build dialog on the given shell.
     * 
     * @param shell
     */
    public void open(Shell shell);
}
