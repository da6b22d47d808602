/*
 * Handles the OK button of the entity-choosing dialog. It first offers to register a chosen name
 * that is missing from the page's allClasses. It then wraps each run of consecutive words in a new
 * item of type 3 that carries that name. Each new item is appended to page.items and becomes the
 * parent of its words, and the last one created takes focus before the page commits and redraws.
 */
package com.ibm.nlutools.sentenceeditor;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.dialogs.ItemChoosingDialog;

import java.util.Vector;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

class EntityAddingDialog
extends ItemChoosingDialog {
    /**
     * Vector of Vectors: each inner Vector holds the SentenceItems of one run of consecutive
     * words, and each run becomes exactly one new group item.
     */
    private final Vector consecutiveWordGroups;
    final NamedEntityPage page;

    EntityAddingDialog(NamedEntityPage page, Vector consecutiveWordGroups, Shell theShell, SentenceGroup daddy) {
        super(theShell, daddy);
        this.page = page;
        this.consecutiveWordGroups = consecutiveWordGroups;
    }

    public void okPressed() {
        try {
            SentenceItem added = null;
            String selectedClass = this.getText();
            // The database prompt appears only for a name not already in allClasses; declining it
            // still groups the words under that unknown name.
            if (!this.page.allClasses.containsKey(selectedClass) && MessageDialog.openQuestion(this.page.parent.getSite().getShell(), SentencePlugin.getResourceString("NamedEntityPage.Add_unknown_entity_to_database__24"), "The chosen entity \"" + selectedClass + "\" does not appear in the database. Would you like to add it now?")) {
                Window newItemDialog = new NewAddedEntityDialog(this, selectedClass, this.page.parent.getSite().getShell(), this.page.allClasses, ItemChoosingDialog.CLASS_MODE, selectedClass);
                newItemDialog.open();
            }
            for (int i = 0; i < this.consecutiveWordGroups.size(); ++i) {
                Vector wordGroup = (Vector)this.consecutiveWordGroups.get(i);
                added = new SentenceItem();
                added.setType(3);
                added.setText(this.getText());
                this.page.items.add(added);
                for (int j = 0; j < wordGroup.size(); ++j) {
                    SentenceItem editing = (SentenceItem)wordGroup.get(j);
                    added.getChildren().add(editing);
                    editing.setParent(added);
                }
            }
            // added stays null when consecutiveWordGroups is empty, so focus is left alone; with
            // three runs only the third new item gets focus.
            if (added != null) {
                this.page.focusedItem = added;
                this.page.setFocusTo(this.page.focusedItem, false);
            }
            this.page.commitChange();
            this.page.drawGraph(false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.okPressed();
    }
}
