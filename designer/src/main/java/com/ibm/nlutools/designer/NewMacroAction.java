/*
 * Creates a Macro with the first unused generated name, appends it to the attached editor's macro
 * Vector, shows it as a top-level row and opens its name for editing.
 */
package com.ibm.nlutools.designer;

import java.util.Vector;

import org.eclipse.jface.action.Action;

class NewMacroAction extends Action
{
    private final MacroMenuListener menuListener;

    NewMacroAction(final MacroMenuListener menuListener, String pattern)
    {
        super(pattern);
        this.menuListener = menuListener;
    }

    public void run()
    {

        if (this.menuListener.view.editor == null)
        {
            return;
        }

        Vector macros = this.menuListener.view.editor.getMacros();

        String nuName = menuListener.view.createUniqueMacroName(macros);
              
        // The Macro constructor already adds one Prompt. The name is empty if all 1000 candidates
        // are taken.
        Macro macro = new Macro(nuName);

        macros.add(macro);

        this.menuListener.view.tt.add(macros, macro);
        this.menuListener.view.tt.editElement(macro, 1);
        this.menuListener.view.editor.macrosChanged();
    }

}
