/*
 * Shows the sentence list for the first selected tree element with the flag true, where
 * FilterNavigatorShowSentenceListAction passes false. Any exception, such as a non-structured
 * selection failing the cast, is printed.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorShowAllSentencesAction extends Action 
{
    private final FilterNavigator parent; 

    FilterNavigatorShowAllSentencesAction (FilterNavigator parent) 
    { 
        this.parent = parent; 
    } 

    public void run() 
    {  
		try
		{			// Get source selection
			IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
			Object selected = ssel.getFirstElement();
			
			parent.showSentenceList(selected, true);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    } 
}
