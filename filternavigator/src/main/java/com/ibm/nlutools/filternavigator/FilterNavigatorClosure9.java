/*
 * Action that opens the filter editing dialog over the navigator's current settings, with nothing
 * done after it closes.
 */
package com.ibm.nlutools.filternavigator;

import org.eclipse.jface.action.Action;

class FilterNavigatorClosure9 extends Action
{
	private final FilterNavigator navigator;

	FilterNavigatorClosure9(FilterNavigator filternavigator)
	{
		navigator = filternavigator;
	}

	public void run()
	{
		EditFilterDialog efd = new EditFilterDialog(navigator, navigator.settings);

		efd.open();
	}
}
