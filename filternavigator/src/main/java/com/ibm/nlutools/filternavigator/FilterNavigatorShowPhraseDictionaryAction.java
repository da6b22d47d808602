/*
 * Opens the dictionary for the first selected tree element with the kind "Phrase", while
 * FilterNavigatorShowWordDictionaryAction makes the same call with "Word". Exceptions are printed
 * and the action returns.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorShowPhraseDictionaryAction extends Action 
{
	private final FilterNavigator parent; 

	FilterNavigatorShowPhraseDictionaryAction (FilterNavigator parent) 
	{ 
		this.parent = parent; 
	} 

	public void run() 
	{  
		try
		{
			// Get source selection
			IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
			Object selected = ssel.getFirstElement();
			parent.showDictionary(selected, "Phrase");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} 
}
