/*
 * Variant of the new-entity dialog that holds the page directly instead of a parent dialog.
 * addItem stores name under parent in the CLASS_TREE vocabulary with type 3, then maps the chosen
 * class to parent in allClasses. Failures are only printed.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewAutoChosenEntityDialog
extends NewItemDialog {
    private final String selectedClass;
    private final NamedEntityPage page;

    NewAutoChosenEntityDialog(NamedEntityPage page, String selectedClass, Shell parentShell, HashMap classes, int mode, String initialName) {
        super(parentShell, classes, mode, initialName);
        this.page = page;
        this.selectedClass = selectedClass;
    }

    @Override
    public void addItem(String name, String parent) {
        try {
            this.page.parent.sentence.getData().addVocab("CLASS_TREE", name, 3, parent);
            this.page.allClasses.put(this.selectedClass, parent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
