package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * A Dialog class, used to get the users choice on how to edit the value of a property.
 * The choices are to add the value to the Set of values for that property or to change
 * the Set to contain one value only (the new value).
 *
 */
public class ConfirmActionDialog extends Dialog {
    
    // true if the change value is chosen, false if the add value chosen.
    boolean editValueAsSet = true;
    
    /**
     * The dialog's title.
     */
    private String title = null;


    /**
     * The informational string displayed at the top of the dialog.
     */
	private String infoStr = null;
    
    
  /**
   * A constructor for this class.
   * @param parentShell The shell of the caller
   * @param infoStr The informational string displayed at the top of the dialog
   */
    protected ConfirmActionDialog(Shell parentShell, String infoStr) {
  	super(parentShell);
  	this.infoStr = infoStr;
    }
    
  /**
   * Overridden Dialog method.
   * Create the "middle" area of the dialog.
   * This is where the user chooses how the new value for this property is applied.
   * @param parent The containing parent (contains the info button and the ok/cancel buttons).
   * @return The main dialog Control
   */
  protected Control createDialogArea(Composite parent)
    {
    	Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        // The title is looked up each time the area is built, and the shell text is changed only
        // when a string is found.
        title = Messages.getString("ConfirmActionDialog.title");
        if (title != null)
        	getShell().setText(title);
        
        // 10 px margins and spacing around the single-column grid.
        layout.marginWidth = 10;
        layout.horizontalSpacing = 10;
        
        composite.setLayout(layout);

    	// the informational text.
        Label firstLabel = new Label(composite, 16385);
        firstLabel.setText(infoStr);
        
        // add a spacer line.
        Label spacer = new Label(composite,SWT.NONE);
        GridData gd = new GridData(1);
        gd.horizontalSpan = 1;
        // The spacer takes three grid rows to separate the text from the choices.
        gd.verticalSpan = 3;
        spacer.setLayoutData(gd);
                

        Button useAsAddedValue = new Button(composite, SWT.RADIO);
        
        useAsAddedValue.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // The flag is set from this button's selection state, so a deselection event
                    // also leaves it correct.
                    editValueAsSet = !((Button) e.widget).getSelection();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });
        useAsAddedValue.setLayoutData(new GridData(1800));
        useAsAddedValue.setText(Messages.getString("ConfirmActionDialog.Add_this_value_to_the_list_of_values_of_this_property_for_the_selected_sentence(s)._2")); //$NON-NLS-1$
        // The initial radio states must agree with editValueAsSet's default of true. Change both
        // together.
        useAsAddedValue.setSelection(false);

        Button useAsSetValue = new Button(composite, SWT.RADIO);
        useAsSetValue.addSelectionListener(new SelectionListener()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    editValueAsSet = ((Button) e.widget).getSelection();
                }

                public void widgetDefaultSelected(SelectionEvent e)
                {
                }
            });

        GridData gdSpan = new GridData(1538);
        gdSpan.verticalSpan = 3;
        useAsSetValue.setLayoutData(gdSpan);
        useAsSetValue.setText(Messages.getString("ConfirmActionDialog.Change_the_value_of_this_property_to_be_the_only_value_for_the_selected_sentence(s)._3")); //$NON-NLS-1$
        // Set-as-only-value is the preselected choice, matching the field default.
        useAsSetValue.setSelection(true);

        return composite;
    }

  /**
   * Overridden Dialog method.
   * This just calls the parents method after setting the help ID for the dialog.
   * @param parent The containing parent (contains the info button and the ok/cancel buttons).
   */
    protected void createButtonsForButtonBar(Composite parent)    {
  	// store the help context ID
  	WorkbenchHelp.setHelp(parent, "com.ibm.nlutools.editor.doc.confirmAction"); //$NON-NLS-1$
  	// The help context is registered on the button bar before the standard buttons are added.
  	super.createButtonsForButtonBar(parent);
    }

  /**
   * Overridden Dialog method.
   * @return true for success.
   */
    public boolean close() {
  	// Only delegates. The chosen flag stays in the field and can still be read after closing.
  	boolean value = super.close();
  	return value;
    }
    
    /**
     * Returns true if the new value is to be the only value in the list (value selected was "Change the value..." else,
     * false if the new value is to be appended to the list (value selected was "Add this value ...").
     * @return True if the new value is to be the only value in the list (value selected was "Change the value..." else,
     * false if the new value is to be appended to the list (value selected was "Add this value ...").
     */
    public boolean isEditValueAsSet() {
    	// Callers read this after the dialog closes. If neither radio was clicked it returns true.
    	return editValueAsSet;
	}
}
