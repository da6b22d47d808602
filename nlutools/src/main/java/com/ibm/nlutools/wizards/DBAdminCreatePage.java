/*
 * Builds a wizard page that collects the settings for a new database, with a Local/Remote radio
 * pair, and tracks whether those settings are complete. createControl lays out the widgets, fills
 * the node drop-down from DBAdminUtil's node list, and seeds host and service from the first node.
 * Each text field's key listener queues a Runnable on the display that calls setPageDone.
 * setPageDone checks the fields the current mode needs, copies their text into the public string
 * fields and sets page completion. showControls hides or shows the remote-only widgets, and the
 * overwrite and node listeners change overwriteFlag and which fields are enabled.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The <code>DBAdminCreatePage</code> is the wizard page that collects the
 * settings for creating a database, either locally or on a remote node.
 */

public class DBAdminCreatePage extends WizardPage {

	/**
	 * Maps each node name to its host name. loadNodeNameCombo fills it, and it gains an entry when
	 * a typed node name is confirmed with Return in the drop-down.
	 */
	HashMap nodeMap;
	
	private Label nodeLabel;
	private Label databaseAliasLabel;
	private Label hostLabel;
	private Label serviceLabel;

	Text dbalias;
	Text pass;
	Text uid;
	Text dbname;
	Text service;
	Text host;
	Button overwrite;
	 private Button remote;

	private Button local;

	/**
	 * When true, the host, service and alias fields are editable, and typing a database name no
	 * longer copies it into the alias field.
	 */
	boolean overwriteFlag = false;
	/**
	 * Chooses which fields setPageDone requires. It starts false, matching the Local radio being
	 * selected and the remote widgets hidden.
	 */
	boolean isRemote = false;
	boolean isDone = false;

 /**
  * These hold a snapshot of the field values and are rewritten on every setPageDone call. They
  * stay null until a key press first reaches setPageDone.
  */
 public String hostname = null; 
 public String  nodename = null; 
 public String servicename = null;
 public String dbAlias = null;
 public String newdb = null;
 public String user = null;
 public String password = null;
 public String srvc = null;
 /**
  * Display of the page's parent, which the key listeners use to defer setPageDone through
  * asyncExec. It is null until createControl runs.
  */
 Display display = null;
	/**
	 * One-shot flag, so getNextPage moves focus to the Local button only the first time it is
	 * called while this page is current.
	 */
	private boolean bSetFocus;
 Combo nodeNameCombo = null;
 /**
  * Maps node name to service name. createControl takes it from DBAdminUtil.getSvcMap, and
  * NodeNameSelectionListener reads it.
  */
 HashMap svcMap;

	public DBAdminCreatePage() {

		super("wizardPage");
		setTitle(IdePlugin
				.getResourceString("DBAdminCreatePage.Msg_1"));
		setDescription(IdePlugin
				.getResourceString("DBAdminCreatePage.Msg_3"));

	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */

	public void createControl(Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);
		final GridLayout gridLayout = new GridLayout();
		container.setLayout(gridLayout);
		display = parent.getDisplay();

		setControl(container);

		final Group omniServer = new Group(container, SWT.NONE);
		omniServer.setText(IdePlugin
				.getResourceString("DBAdminCreatePage.Msg_4"));
		final GridData gd_omniServer = new GridData(GridData.FILL_HORIZONTAL);
		gd_omniServer.horizontalSpan = 9;
		omniServer.setLayoutData(gd_omniServer);
		omniServer.setLayout(new GridLayout());

		// local OmniServer
		local = new Button(omniServer, SWT.RADIO);
		local.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_20"));
		local.addSelectionListener(new LocalSelectionListener(this));
		local.setSelection(true);
		local.setFocus();
		local.setText(IdePlugin
					.getResourceString("DBAdminCreatePage.Msg_5"));

		// Remote OmniServer
		remote = new Button(omniServer, SWT.RADIO);
		remote.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_21"));
		remote.addSelectionListener(new RemoteSelectionListener(this));
		remote.setLayoutData(new GridData());
		remote.setText(IdePlugin
				.getResourceString("DBAdminCreatePage.Msg_6"));

	final Group group = new Group(container, SWT.NONE);
	group.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	group.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_7"));
	final GridLayout gridLayout_1 = new GridLayout();
	// Six columns. The overwrite check box spans two and the four empty labels below fill the rest
	// of the first row. The node, host and service pairs then form the second row, and the
	// database name, user and password pairs the third.
	gridLayout_1.numColumns = 6;
	group.setLayout(gridLayout_1);

	overwrite = new Button(group, SWT.CHECK);
	final GridData gd_btnOverwriteNode = new GridData();
	gd_btnOverwriteNode.horizontalSpan = 2;
	overwrite.setLayoutData(gd_btnOverwriteNode);
	overwrite.addSelectionListener(new OverwriteSelectionListener(this));
	overwrite.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_8"));

	new Label(group, SWT.NONE);
	new Label(group, SWT.NONE);
	new Label(group, SWT.NONE);
	new Label(group, SWT.NONE);
	nodeLabel = new Label(group, SWT.NONE);
	nodeLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_9"));

	nodeNameCombo = new Combo(group, SWT.DROP_DOWN);
	nodeNameCombo.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_29"));
    nodeNameCombo.setTextLimit(8);
    
//	 populate the node list
	loadNodeNameCombo();
    // Preselect the first node so the host and service lookups further down have a name to key on.
    // With no nodes, the combo text is empty.
    if (nodeNameCombo.getItemCount() > 0){
    	nodeNameCombo.select(0);
    	}
	nodeNameCombo.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_22"));
	nodeNameCombo.setTextLimit(8);
	nodeNameCombo.addKeyListener(new NodeNameKeyListener(this));
	nodeNameCombo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	nodeNameCombo.addSelectionListener(new NodeNameSelectionListener(this));
	nodeNameCombo.addTraverseListener(new TraverseListener(){
		public void keyTraversed(TraverseEvent e) {
			// Return confirms a typed node name: it is appended as a new item, selected, and
			// mapped to the current host text, then focus moves to host. Setting detail to
			// TRAVERSE_NONE cancels the traversal that Return would otherwise cause.
			if (e.detail == SWT.TRAVERSE_RETURN){
				e.doit = true;
				e.detail = SWT.TRAVERSE_NONE;
				nodeNameCombo.add(nodeNameCombo.getText());
				nodeNameCombo.select(nodeNameCombo.getItemCount()-1);
				nodeMap.put(nodeNameCombo.getText(), host.getText());
				host.setFocus();
			}
			}
		});
	
	hostLabel = new Label(group, SWT.NONE);
	hostLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_10"));
	
	host = new Text(group, SWT.BORDER);
	host.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_23"));
	host.setEnabled(false);
	host.addKeyListener(new HostKeyListener(this));
	host.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
//	 get the unique nodename,host pair from the NodeNameComboSeletion.
	String nodeName = nodeNameCombo.getText();
	// Seed host from the preselected node's entry in nodeMap. nodeMap is null when the node list
	// was null or could not be loaded.
	if (nodeName != null && nodeMap != null && nodeMap.get(nodeName) != null){
	String host1 = (String) nodeMap.get(nodeName);
	host.setText(host1);
	}
	serviceLabel = new Label(group, SWT.NONE);
	serviceLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_11"));

	service = new Text(group, SWT.BORDER);
	service.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_24"));
	// Service names are limited to 14 characters, while node, database and alias names are limited
	// to 8.
	service.setTextLimit(14);
	service.setEnabled(false);
	if (srvc != null)
	service.setEnabled(false);
	
	service.addKeyListener(new	
			ServiceKeyListener(this));
	service.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	//   get the unique nodename,service pair from the NodeNameComboSeletion.
	svcMap = DBAdminUtil.getSvcMap();
	String serviceName = nodeNameCombo.getText();
	if (serviceName != null && svcMap.get(serviceName) != null){
	String service1 = (String)svcMap.get(serviceName);
	service.setText(service1);
	}
	
	final Label dbNameLabel = new Label(group, SWT.NONE);
	dbNameLabel.setLayoutData(new GridData());
	dbNameLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_12"));

	dbname = new Text(group, SWT.BORDER);
	dbname.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_25"));
	dbname.setTextLimit(8);
	dbname.addKeyListener(new DbNameKeyListener(this));
	dbname.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

	final Label uidLabel = new Label(group, SWT.NONE);
	uidLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_13"));

	uid = new Text(group, SWT.BORDER);
	uid.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_26"));
	uid.addKeyListener(new UidKeyListener(this));
	uid.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	final Label passwordLabel = new Label(group, SWT.NONE);
	passwordLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	passwordLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_14"));

	pass = new Text(group, SWT.BORDER);
	pass.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_27"));
	pass.addKeyListener(new PassKeyListener(this));
	pass.setText("");
	// Starts empty and echoes '*' for each character typed.
	pass.setEchoChar('*');
	pass.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

	databaseAliasLabel = new Label(group,SWT.NONE);
	databaseAliasLabel.setText(IdePlugin
			.getResourceString("DBAdminCreatePage.Msg_16"));

	dbalias = new Text(group, SWT.BORDER);
	dbalias.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_28"));
	dbalias.setTextLimit(8);
	dbalias.setEnabled(false);
	dbalias.addKeyListener(new DbAliasKeyListener(this));
	dbalias.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
	// Hide the remote-only widgets, because the page opens in local mode with isRemote false.
	showControls(isRemote);
	}

	/**
	 * Re-evaluates completeness after key presses. Remote mode needs all seven fields non-empty,
	 * while local mode needs only database name, user ID and password. For example, local mode
	 * with database name SAMPLE, user ID u and an empty password leaves isDone false, so the page
	 * stays incomplete until a password character arrives.
	 */
	public void setPageDone() {

		if (isRemote)
			isDone = nodeNameCombo.getText().length() > 0
					&& host.getCharCount() > 0
					&& service.getCharCount() > 0
					&& dbname.getCharCount() > 0 && uid.getCharCount() > 0
					&& pass.getCharCount() > 0 && dbalias.getCharCount() > 0;
		else {
			isDone = dbname.getCharCount() > 0 && uid.getCharCount() > 0
					&& pass.getCharCount() > 0;
			setPageComplete((dbname.getCharCount() > 0) && (uid.getCharCount() > 0) && (pass.getCharCount() > 0));
		}
 // The public fields are copied from the widgets on every call in either mode, so the hidden
 // remote values are captured as well.
 hostname = host.getText(); 
 nodename = nodeNameCombo.getText(); 
 servicename = service.getText();
 dbAlias = dbalias.getText();
 newdb = dbname.getText();
 user = uid.getText();
 password = pass.getText();
		// This last call settles completion for both modes, whatever was set earlier in the
		// method.
		this.setPageComplete(isDone);

	}

	/**
	 * Shows or hides all remote-only widgets together: the overwrite box, plus the node, host,
	 * service and alias fields with their labels. The database name, user and password fields stay
	 * visible.
	 */
	public void showControls(boolean show) {

		overwrite.setVisible(show);
		nodeLabel.setVisible(show);
		hostLabel.setVisible(show);
		serviceLabel.setVisible(show);
		databaseAliasLabel.setVisible(show);
		nodeNameCombo.setVisible(show);
		host.setVisible(show);
		service.setVisible(show);
		dbalias.setVisible(show);
	}

    /**
     * Always returns null, so no page follows this one. The first call while this page is current
     * also moves focus to the Local button.
     */
    public IWizardPage getNextPage() {
		if(isCurrentPage() && !bSetFocus)
		{
			local.setFocus();
			bSetFocus = true;
		}
		return null;
    }

	/**
	 * Refills the node drop-down with the keys of DBAdminUtil's node list. On a null or empty list
	 * the combo keeps its current items. Any exception is written to the plugin log instead of
	 * propagating.
	 */
	private void loadNodeNameCombo() {
		DBAdminUtil util = new DBAdminUtil();
		try {
			nodeMap = util.getNodeList();
			if (nodeMap == null || nodeMap.isEmpty()){
				return;
			}				
			if (nodeMap != null) {
				// Clear the existing items first so a reload does not duplicate node names. Items
				// then follow the HashMap's iteration order, which is not sorted.
				nodeNameCombo.removeAll();		
				Set entries = nodeMap.entrySet();
				Iterator it = entries.iterator();
				Map.Entry e;
				while (it.hasNext()){
					e = (Map.Entry) it.next();  
					nodeNameCombo.add((String) e.getKey()); 
				}
			}
		} catch (Exception ne) {
			IdePlugin.writeLog(null, "com.ibm.nlutools.wizards.DBAdminInfoPage: loadNodeNameCombo error: "
					+ ne.toString());
		}
	}
}
