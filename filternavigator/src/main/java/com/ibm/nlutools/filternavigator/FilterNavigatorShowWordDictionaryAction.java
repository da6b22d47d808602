/*
 * Opens the word dictionary for the first selected tree element by calling showDictionary with the
 * kind "Word". An empty selection passes null, and exceptions are printed.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterNavigatorShowWordDictionaryAction extends Action 
{
	private final FilterNavigator parent; 

	FilterNavigatorShowWordDictionaryAction (FilterNavigator parent) 
	{ 
		this.parent = parent; 
	} 

	public void run() 
	{ 
		try
		{
			IStructuredSelection ssel = (IStructuredSelection) parent.filterviewer.getSelection();
			Object selected = ssel.getFirstElement();
			parent.showDictionary(selected, "Word");
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	} 
}
