/*
 * Opens a configuration dialog pre-filled with a Macro's rotate and useon values. On OK it stores
 * the new values, refreshes the tree and tells the editor the macros changed.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.dialogs.MacroConfigurationDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

class ConfigureMacroAction extends Action
{
    private final MacroMenuListener menuListener;

    private final Macro             macro;

    ConfigureMacroAction(final MacroMenuListener menuListener, String pattern, Macro macro)
    {
        super(pattern);
        this.menuListener = menuListener;
        this.macro = macro;
    }

    public void run()
    {
        MacroConfigurationDialog dialog = new MacroConfigurationDialog(
                this.menuListener.view.getViewSite().getShell(), macro.rotate, macro.useon);

        if (dialog.open() == Window.OK)
        {
            // If both values come back equal to the stored ones, nothing is written, the tree is
            // not refreshed and macrosChanged is not called.
            if (dialog.getUseon().equals(this.macro.useon) && dialog.getRotate().equals(this.macro.rotate))
            {
                return;
            }
            
            this.macro.useon = dialog.getUseon();
            this.macro.rotate = dialog.getRotate();
            
            this.menuListener.view.tt.refresh();
            
            this.menuListener.view.editor.macrosChanged();
        }
    }

}
