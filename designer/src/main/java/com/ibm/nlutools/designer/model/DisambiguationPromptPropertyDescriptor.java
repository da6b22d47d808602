/*
 * Supplies a property-sheet row whose cell editor opens a dialog over a shared vector of
 * disambiguation prompts. The row's id decides which dialog appears: a DisambiguationPrompt id
 * opens the add/edit dialog for that one prompt, and any other id opens the dialog that manages
 * the whole vector.
 */
package com.ibm.nlutools.designer.model;

import java.util.Vector;

import com.ibm.nlutools.designer.dialogs.AddEditDisambiguationPromptDialog;
import com.ibm.nlutools.designer.dialogs.ManageDisambiguationPromptsDialog;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Descriptor to provide the value in a Disambiguation Prompt Property Source with a button 
 * to display the full disambiguation prompt section.
 */
public class DisambiguationPromptPropertyDescriptor extends PropertyDescriptor
{
    /**
     * Keeps the id in a field of its own so the anonymous editor can test its type, and keeps the
     * vector so both dialogs work on the same collection.
     */
    public DisambiguationPromptPropertyDescriptor(Object id, String displayName, Vector prompts)
    {   
        super(id, displayName);
        this.id = id;
        this.prompts = prompts;
    }    Vector prompts;
    Object id = null;

    /*
     * @see org.eclipse.ui.views.properties.IPropertyDescriptor#createPropertyEditor(org.eclipse.swt.widgets.Composite)
     */
    public CellEditor createPropertyEditor(Composite parent)
    {
        CellEditor editor = new DialogCellEditor(parent) {
            /* (non-Javadoc)
             * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
             */
            protected Object openDialogBox(Control cellEditorWindow)
            {
                // A row built for one prompt gets the add/edit dialog with that prompt, the full
                // vector and the flag true.
                if (id instanceof DisambiguationPrompt) {
                    DisambiguationPrompt toSend = (DisambiguationPrompt)id;
                    AddEditDisambiguationPromptDialog dialog = new AddEditDisambiguationPromptDialog(cellEditorWindow.getShell(), toSend, prompts, true);
                    dialog.open(); 

                    // The cell value is Integer 0 whichever branch runs, so nothing the dialog
                    // does is passed back through the editor.
                    return new Integer(0);
                } else {
                    ManageDisambiguationPromptsDialog dialog = new ManageDisambiguationPromptsDialog(cellEditorWindow.getShell(), prompts);
                    dialog.open();
                    return new Integer(0);
                }
            }
        };

        return editor;
    }
}
