package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PropertyEditDialog extends ToolsBasicDialog {

	private Text filterpropertiesLabel;
	
	private Shell myShell = null;
	
	/**
	 * These IDs are meant for buttons whose data is an Integer, which buttonListener passes on to
	 * buttonPressed.
	 */
	private static final int ID_FILTERS = 100;
	private static final int ID_LEFT = 101;
	private static final int ID_RIGHT = 102;
	private static final int ID_UP = 103;
	private static final int ID_DOWN = 104;
	
	private Button left = null, right = null, up = null, down = null;
	private String[] columns = null;
	private String property = null;
	
	private List columnList = null;
	private ListViewer sentenceProperties = null;
	
	private SentenceList parent = null;
	
	/**
	 * This cast needs each button's data to be an Integer ID, otherwise it throws a
	 * ClassCastException.
	 */
	private SelectionAdapter buttonListener = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e) {
			buttonPressed(((Integer)e.widget.getData()).intValue());
		}
	};
	
	PropertyEditDialog(SentenceList parent, String property) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		myShell = getParentShell();		
		setTitle("Edit property value(s) for selection(s)");
		this.parent = parent; 
		this.property = property;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		
		Composite composite = (Composite)super.createDialogArea(parent);
		GridData g = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		composite.setLayoutData(g);
		
		Control clear = createSpacer(composite);
		GridData gData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		gData.horizontalSpan = 1;
		clear.setLayoutData(gData);

		final Composite display = createComposite(composite, 5, 2);
		createLabel(display, "Change value(s) for property");		
		
		final Label filterPropertyValue = new Label(display, SWT.NULL);
		// This shows the property name given to the constructor, whose values the list below
		// loads.
		filterPropertyValue.setText(property);

		final List p = new List(composite, SWT.BORDER | SWT.MULTI);
	    GridData pData = new GridData(GridData.FILL_BOTH);
	    pData.grabExcessVerticalSpace = true;
	    pData.heightHint = 150;
	    p.setLayoutData(pData);
	    
		try {
			// With no data the list is left empty. Any failure while loading is printed and the
			// dialog still opens.
			if(this.parent.getData() != null) {
				Collection pv = this.parent.getData().getPropertyValues(property);
				Iterator a = pv.iterator();
				int i = 0;
				while(a.hasNext())
				{
					// Values are added in the order the collection returns them. A null value
					// would throw here and stop loading the rest.
					p.add(((PropertyValueResult)a.next()).getValue().toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		createSpacer(composite).setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

		return composite;
	}		

	/**
	 * Notifies this dialog that one of its buttons has been pressed.
	 * <p>
	 * The default implementation of this framework method sets
	 * the dialog's return code to <code>Window.OK</code>
	 * if the OK button was pressed, and to <code>Window.CANCEL</code> 
	 * if the Cancel button was pressed. This method is internal to 
	 * the framework; subclassers should not call this method.
	 * </p>
	 *
	 * @param buttonId the id of the button that was pressed (see
	 *  <code>IDialogConstants.*_ID</code> constants)
	 */
	protected void buttonPressed(int buttonId) {
		// This defers to the base dialog, so the ID constants above get no special handling here.
		super.buttonPressed(buttonId);
	}

	/*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#close()
     */
    public boolean close() {
        return super.close();
    }	
}
