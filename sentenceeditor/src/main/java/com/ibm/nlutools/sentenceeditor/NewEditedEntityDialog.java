/*
 * Registers an unknown name typed in EntityEditDialog. addItem adds name under parent to the
 * CLASS_TREE vocabulary with type 3, then maps the originally selected class to parent in the
 * page's allClasses.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewEditedEntityDialog
extends NewItemDialog {
    private final String selectedClass;
    private final EntityEditDialog dialog;

    NewEditedEntityDialog(EntityEditDialog dialog, String selectedClass, Shell parentShell, HashMap classes, int mode, String initialName) {
        super(parentShell, classes, mode, initialName);
        this.dialog = dialog;
        this.selectedClass = selectedClass;
    }

    @Override
    public void addItem(String name, String parent) {
        try {
            this.dialog.page.parent.sentence.getData().addVocab("CLASS_TREE", name, 3, parent);
            this.dialog.page.allClasses.put(this.selectedClass, parent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
