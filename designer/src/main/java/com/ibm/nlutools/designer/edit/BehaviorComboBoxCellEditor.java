/*
 * Combo cell editor whose choices are the editor's custom behavior combinations, shown read-only
 * so that only listed entries can be picked.
 */
package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class BehaviorComboBoxCellEditor extends ComboBoxCellEditor
{	
	public static String[] items = null;

	public BehaviorComboBoxCellEditor(Composite parent)
	{
	    super(parent, CallRoutingEditor.getCustomBehaviorCombinations(), SWT.READ_ONLY);
	    setStyle(SWT.READ_ONLY);
	}
}
