/*
 * Handles a browse button press by opening a native open-file dialog rooted at the project's
 * default model folder and writing the chosen file's canonical path into the builder's lexicon
 * name field. I/O failures during either path step are rethrown unchecked.
 */
package com.ibm.nlutools.dialogs;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Lets the user browse for the lexicon file and puts its canonical path
 * into the lexicon file name field.
 */
class BuildLMClosure extends SelectionAdapter {

    private final Composite parent;
    private final BuildLM buildLM;

    BuildLMClosure(BuildLM buildLM, Composite parent) {
        super();
        this.buildLM = buildLM;
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent event) {
        FileDialog fd = new FileDialog(parent.getShell(), SWT.OPEN);
        File defaultPath = null;
        try {
            // The folder tree is created before the filter path is set, so the dialog can start
            // inside it even when it does not exist yet.
            defaultPath = buildLM.getFileInSelectedProject(buildLM.defaultModelPath);
            defaultPath.mkdirs();
            fd.setFilterPath(defaultPath.getCanonicalPath());
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
        // The semicolon puts both lexicon extensions in one filter entry, with a second entry for
        // all files.
        fd.setFilterExtensions(new String[] {"*.lxml;*.lexml", "*.*"});
        String path = fd.open();
        // A cancelled dialog returns null and leaves the field as it was.
        if (path != null) {
            try {
                buildLM.lexiconFileNameText.setText(new File(path).getCanonicalPath());
            } catch (IOException e) {
                throw new RuntimeException(e.toString());
            }
        }
    }
}
