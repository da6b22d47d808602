/*
 * Shows the sentence list for the first element of the filter tree selection. An empty selection
 * passes null to showSentenceList, and any exception from the cast or that call is printed before
 * the action returns.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorShowSentenceListAction extends Action 
{
    private final FilterNavigator parent; 

    FilterNavigatorShowSentenceListAction (FilterNavigator parent) 
    { 
        this.parent = parent; 
    } 

    public void run() 
    {
		try
		{			// Get source selection
			IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
			Object selected = ssel.getFirstElement();
			// Same as FilterNavigatorShowAllSentencesAction except the flag passed is false.
			parent.showSentenceList(selected, false);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    } 
}
