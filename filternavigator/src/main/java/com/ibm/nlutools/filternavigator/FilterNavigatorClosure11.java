package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;

/**
 * Action that opens the filter editing dialog with the navigator's settings.
 */
class FilterNavigatorClosure11 extends Action 
{
    private final FilterNavigator parent; 

    FilterNavigatorClosure11 (FilterNavigator parent) 
    { 
        this.parent = parent; 
    } 

    public void run() 
    {  
		EditFilterDialog dlg = new EditFilterDialog(parent,parent.settings);
		dlg.open();
    } 
}
