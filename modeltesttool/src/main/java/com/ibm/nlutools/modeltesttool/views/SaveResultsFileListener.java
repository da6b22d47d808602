/*
 * Saves the text of the view's results table rows to a file the user names in a save dialog. The
 * path is built from the dialog's folder and file name, and the first-column text of every row is
 * collected. An existing file is overwritten only after the user confirms. The writing itself is
 * done by the view's writeFile.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TableItem;

/**
 * Listener for save file button
 *
 */
class SaveResultsFileListener extends SelectionAdapter {

    private final ModelTestToolView view;

    SaveResultsFileListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent event) {

        boolean fSaving = true;
        String fileName = null;
           
        while (fSaving) {
            FileDialog fd = new FileDialog(view.getViewSite().getShell(),
                    SWT.SAVE);
            fd.open();
            fileName = fd.getFileName();

            // An empty or null name, as after a cancel, writes nothing.
            if (fileName != null && !fileName.equals("")) {
                // The path is joined with the platform's separator.
                String fullFileName = fd.getFilterPath() + File.separator + fileName;

                TableItem[] rows = view.table.getItems();
                // Holds one string per row, in table order; an empty table gives an empty array
                // that is still passed to writeFile.
                String[] res = new String[rows.length];

                for (int i = 0; i < rows.length; i++) {
                    res[i] = rows[i].getText();
                }

                if (new File(fullFileName).exists()) {
                    boolean result = MessageDialog
                            .openQuestion(
                                    null,
                                    null,
                                    ModelTestToolPlugin
                                            .getResourceString("ModelTestTool.overwriteFile"));
                    // If the user declines the overwrite question, nothing is written.
                    if (result == true) {
                        view.writeFile(fullFileName, res);
                        fSaving = false;
                    }
                } else {
                    view.writeFile(fullFileName, res);
                    fSaving = false;
                }
            }
            // the save dialog is shown only once
            fSaving = false;
        }
    }
}
