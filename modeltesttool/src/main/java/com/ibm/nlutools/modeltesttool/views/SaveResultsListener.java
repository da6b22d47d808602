/*
 * Writes the text of each results table row to a file chosen in a save dialog. The row texts are
 * copied into an array. If the file exists, the user is asked before it is replaced, and then the
 * path and array go to the view's writeFile.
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

class SaveResultsListener extends SelectionAdapter {
    private final ModelTestToolView view;

    SaveResultsListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent evt) {
        FileDialog save_file_dialog = new FileDialog(view.getViewSite().getShell(), SWT.SAVE);
        // The value returned by open is not used. The file name and folder are read back from the
        // dialog afterwards.
        save_file_dialog.open();

        String save_filename = save_file_dialog.getFileName();
        // A null or empty name is treated as no choice, and nothing is written.
        if (save_filename != null && !save_filename.equals("")) {
            // The path is joined with the platform's separator.
            save_filename = save_file_dialog.getFilterPath() + File.separator + save_filename;

            TableItem[] table_items = view.table.getItems();

            // The array holds one entry per row, in table order. getText returns the text of each
            // row's first column.
            String[] result_string_array = new String[table_items.length];
            for (int i = 0; i < table_items.length; i++)
                result_string_array[i] = table_items[i].getText();

            File f = new File(save_filename);
            // If the user answers no, writeFile is not called.
            if (f.exists()) {
                // if exist ask to overwrite
                if (MessageDialog.openQuestion(null, null, ModelTestToolPlugin.getResourceString("ModelTestTool.overwriteFile")))
                    view.writeFile(save_filename, result_string_array);
            } else {
                view.writeFile(save_filename, result_string_array);
            }
        }
    }
}
