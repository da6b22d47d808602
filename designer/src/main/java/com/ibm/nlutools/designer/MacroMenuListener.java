/*
 * Rebuilds the macro view's context menu each time it opens. A new-macro item is always offered
 * once an editor is attached. Add-prompt and configure items are offered only when the first
 * selected row is a Macro. The actions keep this listener and reach the view, its viewer and its
 * editor through its view field.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.text.MessageFormat;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

// This listener listens to menu creation and sets up the menu items
// dynamically for the selected entry
class MacroMenuListener implements IMenuListener
{
    final MacroView view;

    MacroMenuListener(final MacroView view)
    {
        this.view = view;
    }

    public void menuAboutToShow(IMenuManager manager)
    {
        // With no attached editor nothing is added, so the menu stays empty.
        if (view.editor == null)
        {
            return;
        }

        IStructuredSelection treeSelection = (IStructuredSelection) view.tt
                .getSelection();

        Object selected = treeSelection.getFirstElement();

        manager.add(new NewMacroAction(this, 
                CallFlowResourceHandler.getString("MacroView.8"))); //$NON-NLS-1$

        if (selected instanceof Macro)
        {
            Macro macro = (Macro) selected;

            String pattern = CallFlowResourceHandler.getString("MacroView.9"); //$NON-NLS-1$

            // The macro's id is passed as the pattern's argument 0, so the item text names the
            // chosen macro.
            String actionText = MessageFormat.format(pattern, 
                                    new String[] {macro.id});
    
            final AddPromptAction addPromptAction = new AddPromptAction(this, actionText, macro);

            manager.add(addPromptAction);

            String title = CallFlowResourceHandler.getString("MacroView.10"); //$NON-NLS-1$

            final ConfigureMacroAction configMacroAction = new ConfigureMacroAction(this, title, macro);

            manager.add(configMacroAction);

        }
    }
}
