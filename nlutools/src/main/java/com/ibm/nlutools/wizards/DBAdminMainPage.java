/*
 * Builds the first page of the database wizard, which offers two radio buttons: create a new NLU
 * database, or initialize one. Each button's listener records the choice in a shared flag and
 * swaps the page description. getNextPage later reads that flag to send the wizard to the create
 * page or the init page of the owning DBAdminWizard. The public button fields stay null until
 * createControl has run.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DBAdminMainPage extends WizardPage {
    public Button create_button = null;
    public Button init_button = null;
    /**
     * Starts true to match the create button, which createControl preselects. getNextPage reads
     * only this flag, never the buttons themselves.
     */
    boolean isCreateSelected = true;

    public DBAdminMainPage() {
        super("Page1");
        setTitle(IdePlugin.getResourceString("NewNLUDBWizardPg1.Title"));
        setDescription(IdePlugin.getResourceString("NewNLUDBWizardPg1.Description"));
    }

    public void createControl(Composite parent) {

        Composite   container = new Composite(parent, SWT.NULL);
        GridLayout  layout  = new GridLayout();
        container.setLayout(layout);
        layout.numColumns = 1;
        // Registers the container as the page's control. Every widget below is parented to it or
        // to the group inside it.
        setControl(container);

        // Empty label stretched across the full width, leaving space above the options group.
        Label info_label = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_IN);
        info_label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Group  nludb_group = new Group(container, SWT.NULL);
        nludb_group.setText(IdePlugin.getResourceString("NewNLUDBWizardPg1.NLU_Database_options"));
        GridData nludb_data = new GridData(GridData.FILL_HORIZONTAL);
        nludb_data.verticalSpan = 3;
        nludb_group.setLayoutData(nludb_data);
        nludb_group.setLayout(new GridLayout());
 
        // spacer
        new Label(nludb_group, SWT.SHADOW_IN);
        
        create_button = new Button(nludb_group, SWT.RADIO);
        create_button.setToolTipText( 
            IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg2"));
        create_button.addSelectionListener(new SelectionAdapter() {
                                     public void widgetSelected(SelectionEvent e) {
                                         isCreateSelected = true;
                                         setDescription( IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg1")) ;
                                     }
                                  });
        create_button.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
        create_button.setText( IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg2"));
        // Setting the selection in code does not fire widgetSelected in SWT, so the description
        // keeps the constructor's text until the user clicks a button.
        create_button.setSelection(true);


        init_button = new Button(nludb_group, SWT.RADIO);
        init_button.setToolTipText( 
            IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg4"));
        init_button.addSelectionListener(new SelectionAdapter() {
                                     public void widgetSelected(SelectionEvent e) {
                                         isCreateSelected = false;
                                         setDescription( IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg3")) ;
                                     }
                                  });
        GridData  gd2 = new GridData(GridData.GRAB_HORIZONTAL);
        gd2.horizontalSpan = 9;
        init_button.setLayoutData(gd2);
        init_button.setText( IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg4"));
 
        // spacer
        new Label(nludb_group, SWT.SHADOW_IN);
     }

    /**
     * With the default create choice the wizard goes to dbcreatePage, otherwise to dbinitPage. The
     * cast requires this page to belong to a DBAdminWizard.
     */
    public IWizardPage getNextPage() {
        if ( isCreateSelected )
        	return (( DBAdminWizard)getWizard()).dbcreatePage;
        else
        	return (( DBAdminWizard)getWizard()).dbinitPage;
    } 
    
}
