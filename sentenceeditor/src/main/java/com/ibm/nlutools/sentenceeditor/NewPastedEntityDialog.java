/*
 * addItem writes modelClass, not the name argument, under the given parent into the CLASS_TREE
 * vocabulary with type 3. It then maps modelClass to that parent in the page's allClasses.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

class NewPastedEntityDialog
extends NewItemDialog {
    private final String modelClass;
    private final NamedEntityPage page;

    NewPastedEntityDialog(NamedEntityPage page, String modelClass, Shell parentShell, HashMap classes, int mode, String initialName) {
        super(parentShell, classes, mode, initialName);
        this.page = page;
        this.modelClass = modelClass;
    }

    @Override
    public void addItem(String name, String parent) {
        try {
            this.page.parent.sentence.getData().addVocab("CLASS_TREE", this.modelClass, 3, parent);
            this.page.allClasses.put(this.modelClass, parent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
