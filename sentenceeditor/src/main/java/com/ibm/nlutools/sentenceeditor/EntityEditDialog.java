/*
 * Handles OK in the entity-editing dialog. If the typed name is missing from allClasses, the user
 * may register it through NewEditedEntityDialog. Every item in classes is then renamed to the
 * typed text. The page then re-focuses its current focused item, commits the change and redraws.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

class EntityEditDialog
extends ItemChoosingDialog {
    /**
     * Items to rename; each element is cast to SentenceItem, and only its text changes, so its
     * children stay attached.
     */
    private final Vector classes;
    final NamedEntityPage page;

    EntityEditDialog(NamedEntityPage page, Vector classes, Shell theShell, SentenceGroup daddy) {
        super(theShell, daddy);
        this.page = page;
        this.classes = classes;
    }

    public void okPressed() {
        try {
            String selectedClass = this.getText();
            if (!this.page.allClasses.containsKey(selectedClass) && MessageDialog.openQuestion(this.page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"), "The chosen entity \"" + selectedClass + "\" does not appear in the database. Would you like to add it now?")) {
                Window newItemDialog = new NewEditedEntityDialog(this, selectedClass, this.page.parent.getSite().getShell(), this.page.allClasses, ItemChoosingDialog.CLASS_MODE, selectedClass);
                newItemDialog.open();
            }
            for (int i = 0; i < this.classes.size(); ++i) {
                SentenceItem curClass = (SentenceItem)this.classes.get(i);
                curClass.setText(this.getText());
            }
            this.page.setFocusTo(this.page.focusedItem, false);
            this.page.commitChange();
            this.page.drawGraph(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.okPressed();
    }
}
