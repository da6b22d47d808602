/*
 * Opens the filter editing dialog for the owning navigator, handing it the navigator's settings;
 * the result of open() is not checked.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;

class FilterNavigatorEditFilterAction extends Action 
{
    private final FilterNavigator parent; 

    FilterNavigatorEditFilterAction (FilterNavigator parent) 
    { 
        this.parent = parent; 
    } 

    public void run() 
    {  
		EditFilterDialog dlg = new EditFilterDialog(parent,parent.settings);
		dlg.open();
    } 
}
