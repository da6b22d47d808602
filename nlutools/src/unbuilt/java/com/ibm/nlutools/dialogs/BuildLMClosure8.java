/*
 * Extends the standard JFace message dialog with a list of the missing grammar names, taken from
 * the exception and shown under the message text.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog that lists the grammars missing from the build.
 */
class BuildLMClosure8 extends MessageDialog {

    private final MissingRequiredGrammarsException exception;
    private final BuildLMClosure6.BuildSLM buildSLM;

    BuildLMClosure8(BuildLMClosure6.BuildSLM buildSLM, Shell shell, String dialogTitle, Image image, String message, int dialogImageType, String[] dialogButtonLabels, int defaultIndex, MissingRequiredGrammarsException exception) {
        super(shell, dialogTitle, image, message, dialogImageType, dialogButtonLabels, defaultIndex);
        this.buildSLM = buildSLM;
        this.exception = exception;
    }

    /** 
     * Adds a list of the missing grammars below the message.
     * @param parent the parent composite
     * @return the parent composite
     */
    protected Control createCustomArea(Composite parent) {
 
        // Single selection with both scroll bars keeps long names and long lists reachable within
        // the fixed height.
        List list = new List(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);      
        GridData listData = new GridData(GridData.FILL_HORIZONTAL);
        // A height hint of five item heights fixes the visible rows at five, whatever the number
        // of names.
        listData.heightHint = list.getItemHeight() * 5;
        list.setLayoutData(listData);
 
        // The build step opens this dialog only when this array is non-null and non-empty.
        String[] missingFSGs = exception.getMissingFsg();
        for ( int ii=0; ii < missingFSGs.length; ii++){
            list.add(missingFSGs[ii]);
        }
 
        // The parent, not the list, is returned as the custom area control.
        return parent;
    }

}
