/*
 * Wizard page that collects the settings for creating a local or remote database and hands them to
 * the rest of the wizard through public string fields. createControl builds the widgets, fetches a
 * default service name and hides the remote-only fields. The radio buttons switch the page between
 * local and remote mode, and every key release in a text field calls setPageDone. setPageDone
 * recomputes page completion and copies the current widget text into the public fields, so those
 * fields are only as fresh as the last call. setPageDone and showControls use the widgets, so
 * createControl must run before either of them.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering the settings of a new local or remote database.
 */
public class DBAdminCreatePage extends WizardPage  {

	/**
	 * Text widgets stay null until createControl creates them.
	 */
	Text dbalias;
	Text pass;
	Text uid;
	Text dbname;
	Text service;
	Text host;
	Text node;

	Button overwrite;	
	private Label nodeLabel;
	private Label databaseAliasLabel;
	private Label hostLabel;
	private Label serviceLabel;
	private Button remote;
	private Button local;
	
	boolean overwriteFlag = false;  // if TRUE, host and alias will not be copied from node name/dbname
	boolean isRemote = false;
	/**
	 * Result of the last completeness check in setPageDone, also passed to setPageComplete.
	 */
	boolean isDone = false;
	
	/**
	 * Snapshot of the widget text, written only by setPageDone and null until its first call.
	 */
	public String hostname = null;
	public String nodename = null;
	public String servicename = null;
	public String dbAlias = null;
	public String newdb = null;
	public String user = null;
	public String password = null;
	public String srvc = null;  // service name found by DBAdminUtil

	/**
	 * Constructor
	 */
	public DBAdminCreatePage() {
		super("wizardPage");
		setTitle(IdePlugin.getResourceString("DBAdminCreatePage.Msg_1"));
		setDescription(IdePlugin.getResourceString("DBAdminCreatePage.Msg_3"));
	}
	/**
	 * @param parent Composite
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		setControl(container);

		// Database type group
		Group typegroup = new Group(container,SWT.NONE);
		typegroup.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_4"));
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 9;
		typegroup.setLayoutData(gd);
		typegroup.setLayout(new GridLayout());

		// Local DB radio button
		local = new Button(typegroup,SWT.RADIO);
		local.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_20"));
		local.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// isRemote is set before setPageDone so the completeness rule of the newly
					// chosen mode is applied, then the remote-only widgets are shown or hidden to
					// match.
					isRemote = false;
					setPageDone();
					showControls(isRemote);
				}
			}
		);
		local.setSelection(true);
		local.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_5"));

		// Remote DB radio button
		remote = new Button(typegroup,SWT.RADIO);
		remote.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_21"));
		remote.addSelectionListener(
			new SelectionAdapter()  {
				public void widgetSelected(SelectionEvent e) {
					isRemote = true;
					setPageDone();
					showControls(isRemote);
				}
			}
		);
		remote.setLayoutData(new GridData());
		remote.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_6"));

		// create a group for UI components
		Group composite = new Group(container,SWT.NONE);
		composite.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		composite.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_7"));
		GridLayout lay = new GridLayout();
		// Six columns hold three label/field pairs per row: node, host and service; then database
		// name, user and password; then alias. The overwrite box spans 2 cells and four empty
		// labels fill the other 4 cells of the first row.
		lay.numColumns = 6;
		composite.setLayout(lay);

		// create the overwrite edit flag button
		overwrite = new Button(composite, SWT.CHECK);
		GridData gData = new GridData();
		gData.horizontalSpan = 2;
		overwrite.setLayoutData(gData);
		overwrite.addSelectionListener(
			new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					if (overwrite.getSelection()) {  // enable host, service, and alias
						host.setEnabled(true);
						service.setEnabled(true);
						dbalias.setEnabled(true);
						overwriteFlag = true;
					}
					else {  // disable host, service, and alias
						// Unchecking always locks host and alias again, but service is locked only
						// when a service name was found, so a field with no default stays
						// editable.
						host.setEnabled(false);
						if (srvc != null)
							service.setEnabled(false);
						dbalias.setEnabled(false);
						overwriteFlag = false;
					}
					
				}
			}
		);
		overwrite.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_8"));

		// filler labels for the rest of the row
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		// create the node name elements
		nodeLabel = new Label(composite, SWT.NONE);
		nodeLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_9"));
		node = new Text(composite, SWT.BORDER);
		node.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_22"));
		// Node name, database name and alias are capped at 8 characters, the service name at 14.
		node.setTextLimit(8);
		node.addKeyListener(
			new KeyAdapter() {
				// keyReleased fires after the widget applies the key, so the copied text and the
				// completion check see the current text; a change by paste or mouse fires
				// no key event at all.
				public void keyReleased(KeyEvent e) {
					// While overwrite is unchecked the host mirrors the node name on each key
					// release, e.g. typing "N1" into node sets host to "N1".
					if (overwriteFlag == false)
						host.setText(node.getText());
					setPageDone();
				}
			}
		);
		GridData gridData = new GridData(GridData.GRAB_HORIZONTAL);
		node.setLayoutData(gridData);

		// create the host name elements
		hostLabel = new Label(composite, SWT.NONE);
		hostLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_10"));
		host = new Text(composite, SWT.BORDER);
		host.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_23"));
		// Host starts disabled and becomes editable only through the overwrite check box.
		host.setEnabled(false);
		host.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					setPageDone();
				}
			}
		);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		host.setLayoutData(gridData);

		// create the service name elements for remote
		serviceLabel = new Label(composite, SWT.NONE);
		serviceLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_11"));
		service = new Text(composite, SWT.BORDER);
		service.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_24"));
		service.setTextLimit(14);
		if (srvc != null)  // service name already known
			service.setEnabled(false);
		service.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					setPageDone();
				}
			}
		);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		service.setLayoutData(gridData);

		// create the DB name elements
		Label dbL = new Label(composite, SWT.NONE);
		dbL.setLayoutData(new GridData());
		dbL.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));
		dbname = new Text(composite, SWT.BORDER);
		dbname.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_25"));
		dbname.setTextLimit(8);
		dbname.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Alias mirrors the database name the same way host mirrors the node name,
					// unless overwrite is checked.
					if (overwriteFlag == false)
						dbalias.setText(dbname.getText());
					setPageDone();
				}
			}
		);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		dbname.setLayoutData(gridData);

		// create the userid elements
		Label uidL = new Label(composite, SWT.NONE);
		uidL.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_13"));
		uid = new Text(composite, SWT.BORDER);
		uid.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_26"));
		uid.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					setPageDone();
				}
			}
		);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		uid.setLayoutData(gridData);

		// create the password elements
		Label pL = new Label(composite, SWT.NONE);
		pL.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
		pL.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_14"));
		pass = new Text(composite, SWT.BORDER);
		pass.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_27"));
		pass.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					setPageDone();
				}
			}
		);
		pass.setText("");
		// The password is shown as asterisks, but getText still returns the plain text copied into
		// the password field.
		pass.setEchoChar('*');
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		pass.setLayoutData(gridData);

		// create the alias elements
		databaseAliasLabel = new Label(composite, SWT.NONE);
		databaseAliasLabel.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_16"));
		dbalias = new Text(composite, SWT.BORDER);
		dbalias.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_28"));
		dbalias.setTextLimit(8);
		dbalias.setEnabled(false);
		dbalias.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					setPageDone();
				}
			}
		);
		gridData = new GridData(GridData.GRAB_HORIZONTAL);
		dbalias.setLayoutData(gridData);

		// prefetch the service name
        srvc = (new DBAdminUtil()).getService();
        if (srvc != null) {
			service.setEnabled(false);
			service.setText(srvc);
        }
        // Starts in local mode, so the remote-only widgets are hidden until the remote button is
        // chosen.
        showControls(isRemote);

	}

	/**
	 * Updates the page completion state and stores the entered values.
	 */
	public void setPageDone()  {
		// Remote mode needs all seven fields non-empty. Local mode needs only database name, user
		// and password, e.g. "SAMPLE", "u" and an empty password gives false.
		if (isRemote) 
			isDone = (node.getCharCount() > 0 && host.getCharCount() > 0 && service.getCharCount() > 0)
							&& dbname.getCharCount() > 0 && uid.getCharCount() > 0
							&& pass.getCharCount() > 0 && dbalias.getCharCount() > 0;
		else {
			isDone = dbname.getCharCount() > 0 && uid.getCharCount() > 0 && pass.getCharCount() > 0;
			setPageComplete((dbname.getCharCount() > 0 && uid.getCharCount() > 0
							&& pass.getCharCount() > 0));
		}
		// Values are copied on every call, complete or not, and hidden remote fields are copied in
		// local mode too, so readers must check the mode.
		hostname = host.getText();
		nodename = node.getText(); 
		servicename = service.getText();
		dbAlias = dbalias.getText();
		newdb = dbname.getText();
		user = uid.getText();
		password = pass.getText(); 
			
		// Decides whether the wizard may finish with this page.
		setPageComplete(isDone);
	}

	/**
	 * Shows or hides the controls used only for a remote database.
	 */
	public void showControls(boolean isremote)  {
		// Remote-only widgets are hidden, not cleared, so text typed before switching to local
		// stays in them.
		overwrite.setVisible(isremote);
		nodeLabel.setVisible(isremote);
		hostLabel.setVisible(isremote);
		serviceLabel.setVisible(isremote);
		databaseAliasLabel.setVisible(isremote);
		node.setVisible(isremote);
		host.setVisible(isremote);
		service.setVisible(isremote);
		dbalias.setVisible(isremote);			
	}

    /**
     * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
     */
    public IWizardPage getNextPage() {
		// With no next page, JFace keeps the Next button disabled, so this page is the last one
		// the wizard can reach from here.
		return null;
    }
}
