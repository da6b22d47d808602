package com.ibm.nlutools.sentencelist;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * A Dialog class that is used to open a dialog to change the action of selected sentences.
 */
public class ActionDialog extends ToolsBasicDialog {
  // User choice (values to set on closing the dialog)
  ArrayList result = null;
  
  // The list control that lists the values
  List valuesList = null;
  
  // The list of the available choices.
  String[] listInput = null;
  
  // The current value of the property.
  String[] selection = null;
  
  // Buttons
  static final int OK = 0;
  static final int CANCEL  = 1;

  
  
  /**
   * A constructor for this class.
   * @param parentShell The shell of the caller
   * @param title The title for this dialog
   */
  public ActionDialog
	(Shell parentShell, String title)
  {
	super(parentShell, title, null);
  }

  /**
   * Initialize the class.
   * @param listInput The list of the available choices
   * @param listSelection The select choices. Must be an Array list.
   */
  public void setInitData(String[] listInput,Object listSelection) {
	// Callers must pass an ArrayList. Its elements are copied into a String[], so a non-String
	// element makes toArray throw ArrayStoreException.
	Assert.isTrue(listSelection instanceof ArrayList);
	this.listInput = listInput;
	this.selection = (String[]) ((ArrayList) listSelection).toArray(new String[0]);
  }

  /**
   * No separate button bar is created; the buttons are made in the dialog area.
   * @param parent The containing parent
   * @return The given parent
   */
  protected Control createButtonBar(Composite parent) {
	// Returning the parent means no separate button bar is built. OK and Cancel are made inside
	// createGUI on the dialog area instead.
	return parent;
  }

  /**
   * Set the FormData of a control in a FormLayout.
   */
  private void setControlFormData(Control control,
		  int tp, int bp, int lp, int rp,
		  int to, int bo, int lo, int ro) {
	FormData fd = new FormData();
	fd.top = new FormAttachment(tp, to);
	fd.bottom = new FormAttachment(bp, bo);
	fd.left = new FormAttachment(lp, lo);
	fd.right = new FormAttachment(rp, ro);
	control.setLayoutData(fd);
  }

  /**
   * Create the GUI of this dialog.
   */
private void createGUI(Composite composite) {
	  // Make the Controls to be positioned by a form layout
	  composite.setLayout(new FormLayout());

	  Group g = new Group(composite, SWT.NONE);
	  g.setText("Action");
	  // FormAttachment(percent, offset): the group runs from 5 px to 100%-10 px vertically and
	  // from x=5 to x=100, so it is a fixed 95 px wide.
	  setControlFormData(g, 0,100, 0,0, 5,-10, 5,100);

	  g.setLayout(new FormLayout());

	  // Fill the list widget
	  valuesList = new List(g, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
	  valuesList.setItems(listInput);
	  valuesList.setSelection(selection);
	  // The list fills the group except for a 10 px bottom margin and is 90 px wide (0 to 0%+90).
	  setControlFormData(valuesList, 0,100, 0,0, 0,-10, 0,90);
	  
	  // Make the buttons
	  Button pb = createPushButton(composite,OK,IDialogConstants.OK_LABEL,this,1);

	  // OK is 20 px tall (y 10 to 30) and runs from x=110, just right of the group, to 10 px
	  // before the right edge.
	  setControlFormData(pb, 0,0, 0,100, 10,30, 110,-10);
	  // Cancel sits 5 px below OK at y 35 to 55. Reusing pb means the default button set below is
	  // Cancel, the last one made.
	  pb = createPushButton(composite,CANCEL,IDialogConstants.CANCEL_LABEL,this,1);
	  setControlFormData(pb, 0,0, 0,100, 35,55, 110,-10);
      
      // Set the default button
      composite.getShell().setDefaultButton(pb);
}
  
  /**
   * Create the main area of the dialog.
   * @param parent The containing parent
   * @return The main dialog Control
   */
  protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		createGUI(composite);
		return composite;
  }
  	
	/**
	 * Notifies that the button with the given id has been pressed. This method
	 * stores the selected values and calls 'okPressed', or calls 'cancelPressed'.
	 */
	public void widgetSelected(SelectionEvent e) {
		// Each button's data must be an Integer id. Ids other than OK or CANCEL are ignored.
		switch (((Integer)e.widget.getData()).intValue()) {
			case OK:
				int i = 0;
				// result is rebuilt on every OK with the selected items in list order. An empty
				// selection gives an empty list. Cancel leaves result as it was, null if OK was
				// never pressed.
				result = new ArrayList();
				String []s = valuesList.getSelection();
				while (i < s.length) {
					result.add(s[i]);
					i++;
				}
				okPressed();
				break;
			
			case CANCEL:
				cancelPressed();
				break;
		}
	}
}
