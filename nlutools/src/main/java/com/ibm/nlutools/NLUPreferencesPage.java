/*
 * Supplies an empty NLU preference page: createContents returns a bare composite and init does
 * nothing, so the page holds no settings of its own.
 */
package com.ibm.nlutools;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * A first page of the preferences dialog
 */
public class NLUPreferencesPage extends PreferencePage implements
        IWorkbenchPreferencePage
{

    @Override
    protected Control createContents(Composite parent)
    {
        return new Composite(parent, SWT.NONE);
    }

    public void init(IWorkbench workbench)
    {
    }
}
