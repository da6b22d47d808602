/*
 * Adds an empty Prompt to one Macro from the context menu, then shows it in the tree and opens its
 * text cell for editing.
 */
package com.ibm.nlutools.designer;

import org.eclipse.jface.action.Action;

class AddPromptAction extends Action
{
    private final MacroMenuListener menuListener;

    private final Macro             macro;

    AddPromptAction(final MacroMenuListener menuListener, String pattern, Macro macro)
    {
        super(pattern);
        this.menuListener = menuListener;
        this.macro = macro;
    }

    public void run()
    {
        Prompt prompt = new Prompt();

        this.macro.children.add(prompt);

        this.menuListener.view.tt.refresh();

        // Expands the macro one level so the new prompt row exists before editElement targets it.
        this.menuListener.view.tt.expandToLevel(this.macro, 1);
        this.menuListener.view.tt.editElement(prompt, 1);
        this.menuListener.view.editor.macrosChanged();
    }

}
