/*
 * A NewItemDialog that, when an item is added, stores the class name fixed at construction in the
 * sentence data's CLASS_TREE vocabulary and in the page's class map, whatever text was typed. It
 * rejects a value that InputVerifier finds as a class in the word vocabulary.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.InputVerifier;
import com.ibm.nlutools.sentenceeditor.dialogs.NewItemDialog;

import java.util.HashMap;

import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for adding an unknown model entity as a class. The stored name is always modelClass,
 * not the text typed.
 */
class AddModelClassDialog extends NewItemDialog {
    private final String modelClass;
    private final QueryNamedEntityModelAction action;
    AddModelClassDialog(QueryNamedEntityModelAction action, Shell shell, HashMap map, int type, String def, String val) {
        super(shell,map,type,def);
        this.action=action;
        modelClass=val;
    }

    /**
     * The text argument is ignored so that the stored class matches the model's entity name.
     * addVocab runs first, so if it throws, allClasses is not updated and the error is only
     * printed.
     */
    public void addItem(String text, String plugin) {
        try {
            action.page.parent.sentence.getData().addVocab("CLASS_TREE", modelClass, 3, plugin);
            action.page.allClasses.put(modelClass, plugin);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isValidToAddItem(String val) {
        InputVerifier iv = new InputVerifier();
        return !iv.isClassInWordVocab(action.page.parent.sentence.getData(), val);
    }
}
