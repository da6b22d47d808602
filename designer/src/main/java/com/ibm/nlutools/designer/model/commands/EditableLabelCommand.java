/*
 * Wraps one label edit in an undoable GEF command. The constructor stores the new value, execute
 * saves the current value and applies the new one, and undo writes the saved value back, so undo
 * relies on a prior execute. The model's type decides whether the number or the text is used, not
 * which constructor built the command.
 */
package com.ibm.nlutools.designer.model.commands;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Goto;

import org.eclipse.gef.commands.Command;

/**
 * A command to set the text of an Editable, or the goto number of a Goto.
 */
public class EditableLabelCommand extends Command {
    private String newName;
    private String oldName;
    private Editable model;
    private Integer newInt;
    private Integer oldInt;

    public EditableLabelCommand(Editable m, String newName) {
        super();
        this.model = m;
        if (newName != null) {
            this.newName = newName;
        } else {
            // A null name becomes the empty string.
            this.newName = "";
        }
    }
    
    public EditableLabelCommand(Editable m, Integer newInt) {
        super();
        this.model = m;
        if (newInt != null) {
            this.newInt = newInt;
        } else {
            // A null number becomes 0.
            this.newInt = new Integer(0);
        }
    }

    public void execute() {
        if (this.model instanceof Goto) {
            // The old number is saved before being overwritten, and the destination is then looked
            // up again from the new number.
            this.oldInt = ((Goto) this.model).getGotoInt();
            ((Goto) this.model).setGotoInt(this.newInt);
            ((Goto) this.model).setDestination(CallRoutingEditor.getDestinationForGoto(this.newInt));
        } else {
            this.oldName = this.model.getText();
            this.model.setText(this.newName);
        }
    }

    public void undo() {
        // Undo restores the old goto number and the destination derived from it.
        if (this.model instanceof Goto) {
            ((Goto) this.model).setGotoInt(this.oldInt);
            ((Goto) this.model).setDestination(CallRoutingEditor.getDestinationForGoto(this.oldInt));
        } else {
            this.model.setText(this.oldName);
        }
    }    
}
