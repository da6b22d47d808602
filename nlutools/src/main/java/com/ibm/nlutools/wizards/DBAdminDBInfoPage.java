/*
 * A database-connection wizard page for picking a cataloged database and entering a user id and
 * password. When the link check box is used, it also shows a group that catalogs a new remote node
 * and database alias and then attaches to it. `createControl` builds the widgets and fills both
 * combos from `DBAdminUtil`; listener classes built with `this` react to user input. `isPageDone`
 * copies the chosen database, user and password into public fields and sets page completion.
 * `doAttach` reads those copied credentials, so `isPageDone` must have run before an attach.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.IdePlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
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

public class DBAdminDBInfoPage extends WizardPage
{
	/**
	 * Node name to host name, filled by `loadNodeNameCombo`; Return in the node combo adds or
	 * overwrites entries.
	 */
	HashMap nodeMap;
	private Text db;
	private Label label_2;
	/**
	 * `da`, `sn`, `hn` and `nodeNameCombo` are package-visible, not private, unlike most widgets
	 * here.
	 */
	Text da;
	Text sn;
	Text hn;
	private Text nn;
	Combo nodeNameCombo;
	private Group group_1;
	Button linkcb;
	private Button attach;
	private Label label_1_2;
	private Label label_1_1;
	private Label label_1_0;
	private Label label_1;
	private Group group;
	private Label label_9;
	private Text pass;
	private Text userid;
	Combo dbcombo;
	private Label label_8;
	private Label label_7;
	private Label label_6;
	private Label label_5;
	private Label label;
	/**
	 * Set only by `isPageDone`, so they stay null until the first call.
	 */
	public String databaseName = null;
	public String userName = null;	
	public String passName =  null;	
	/**
	 * Result of the last `isPageDone` check; the same value is passed to `setPageComplete`.
	 */
	boolean isDone = false;
	/**
	 * Controls whether the link check box, and so the attach controls, can be reached.
	 */
	boolean isnewProject = false;
	Display display;
	/**
	 * Ensures the database combo takes focus only the first time the page is shown.
	 */
	private boolean bSetFocus=false;
	/**
	 * Node name to service text, read from `DBAdminUtil.getSvcMap()` to prefill `sn`.
	 */
	HashMap svcMap;
	public DBAdminDBInfoPage(boolean isnewProject) {
		super("wizardPage");
		setTitle(IdePlugin.getResourceString("DBAdminDBInfoPage.Msg_2"));
		setMessage(IdePlugin.getResourceString("DBAdminDBInfoPage.Msg_3"), WizardPage.INFORMATION);
		this.isnewProject = isnewProject;
	}
	/**
	 * Builds the page inside a one-column container. It fills both combos and selects their first
	 * items, then hides the attach group. The page starts incomplete until `isPageDone` reports
	 * otherwise.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		display = parent.getDisplay();
		GridLayout layout = new GridLayout();
		layout.makeColumnsEqualWidth = true;
		container.setLayout(layout);
		setControl(container);         
		
		label_5 = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_NONE);
		GridData gridData1 = new GridData(GridData.FILL_HORIZONTAL);
		gridData1.horizontalSpan = 3;
		label_5.setLayoutData(gridData1);
		
		group = new Group(container, SWT.NO_RADIO_GROUP);
		group.setText(IdePlugin.getResourceString("DBAdminDBInfoPage.Msg_4"));
		GridData group_gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
		group_gd.horizontalSpan = 2;
		group.setLayoutData( group_gd );
		GridLayout groupLayout = new GridLayout();
		groupLayout.makeColumnsEqualWidth = true;
		groupLayout.numColumns = 6;
		group.setLayout(groupLayout);
			
			// `label3` spans five of the group's six columns and the bare label fills the sixth,
			// leaving a blank first row.
			Label label3 = new Label(group, SWT.NULL);
			GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			gd.horizontalSpan = 5;
			label3.setLayoutData(gd);
			
			new Label(group, SWT.NULL);
			
			label_9 = new Label(group, SWT.NULL);
			GridData dbgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			dbgd.horizontalSpan = 1;
			label_9.setLayoutData(dbgd);
			label_9.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));
			
			dbcombo = new Combo( group, SWT.READ_ONLY );
			dbcombo.addFocusListener(new DBAdminDBInfoPageDatabaseFocusListener(this));
			
			dbcombo.addSelectionListener(new DBAdminDBInfoPageDatabaseSelectionListener(this));
			
			GridData dbcombogd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			dbcombogd.horizontalSpan = 2;
			dbcombo.setLayoutData(dbcombogd);
			// Filled before a selection is made; if loading finds nothing, the combo stays empty
			// and no item is selected.
			loadDbCombo();
			if(dbcombo.getItemCount()>0) dbcombo.select(0);
			
			label = new Label(group, SWT.NULL);
			GridData labelgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			labelgd.horizontalSpan = 6;
			label.setLayoutData(labelgd);
				
			// Label, `userid` (2 columns), label, `pass` (2 columns) make one full 6-column row.
			label_7 = new Label(group, SWT.NULL);
			label_7.setLayoutData(new GridData());
					label_7.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_13"));
			
			userid = new Text(group, SWT.BORDER);
			userid.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_26"));
			userid.addKeyListener(new DBAdminDBInfoPageUidKeyListener(this));		
				
			GridData useridgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			useridgd.horizontalSpan = 2;
			userid.setLayoutData(useridgd);
			
			label_8 = new Label(group, SWT.NULL);
			label_8.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_14"));
			pass = new Text(group, SWT.BORDER);
			pass.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_27"));
			
			GridData passgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			passgd.horizontalSpan = 2;
			pass.setLayoutData(passgd);
			pass.setText("");
			// Masks the password while it is typed; the page reads the real text with `getText`.
			pass.setEchoChar('*');
			pass.addKeyListener(new DBAdminDBInfoPagePassKeyListener(this));
			
			Label label_fill = new Label(group, SWT.NULL);
			GridData label_fillgd = new GridData();
			label_fillgd.horizontalSpan = 6;
			label_fill.setLayoutData(label_fillgd);
	
		
		label_6 = new Label(container, SWT.HORIZONTAL | SWT.SHADOW_NONE);
		label_6.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		
		linkcb = new Button(container, SWT.CHECK);
		linkcb.addSelectionListener(new DBAdminDBInfoPageLinkSelectionListener(this));
		linkcb.setText(IdePlugin.getResourceString("DBAdminDBInfoPage.Msg_11"));
		
		group_1 = new Group(container, SWT.NONE);
		GridData group_1gd = new GridData( GridData.HORIZONTAL_ALIGN_BEGINNING );
		group_1.setLayoutData(group_1gd);
		GridLayout groupLayout_1 = new GridLayout();
		groupLayout_1.numColumns = 6;
		group_1.setLayout(groupLayout_1);
				     
				     
			// `group_1` also has six columns. Row one is node, host and service with their labels;
			// row two is db name, alias and the attach button, which uses five cells.
			label_1 = new Label(group_1,SWT.NONE);
			label_1.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_9"));
			
			nodeNameCombo = new Combo( group_1, SWT.DROP_DOWN );
			nodeNameCombo.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_29"));
				// Node names are capped at 8 characters.
				nodeNameCombo.setTextLimit(8);
				nodeNameCombo.addKeyListener(new DBAdminDBInfoPageNodeNameKeyListener(this));
			
			loadNodeNameCombo();
			if(nodeNameCombo.getItemCount()>0) nodeNameCombo.select(0);
			
			nodeNameCombo.addSelectionListener(new DBAdminDBInfoPageNodeNameSelectionListener(this));	
			
			// Return on a typed node name adds it to the list and moves on to the host name
			nodeNameCombo.addTraverseListener(new TraverseListener(){
				public void keyTraversed(TraverseEvent event){
					// Setting `detail` to `TRAVERSE_NONE` cancels the default Return handling, so
					// focus moves only through the explicit `hn.setFocus()`. No duplicate check is
					// made. Typing an existing name adds a second combo item, and the map entry is
					// overwritten with the current host text.
					if(event.detail==SWT.TRAVERSE_RETURN)
					{
						event.doit = true;
						event.detail = SWT.TRAVERSE_NONE;
						nodeNameCombo.add(nodeNameCombo.getText());
						nodeNameCombo.select(nodeNameCombo.getItemCount()-1);
						nodeMap.put(nodeNameCombo.getText(), hn.getText());
						hn.setFocus();
					}
				}
			});
			
			label_1_0 = new Label(group_1, SWT.NONE);
			label_1_0.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_10"));
			
			hn = new Text(group_1, SWT.BORDER);
			hn.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_23"));
			// The host and service fields start disabled; the shown code never enables them.
			hn.setEnabled(false);
				hn.addKeyListener(new DBAdminDBInfoPageHostKeyListener(this));
			
			//prefill the hostname for the preselected node
			String hostname = nodeNameCombo.getText();
			// Uses the node selected above, e.g. node "N1" mapped to "hostA" puts "hostA" in `hn`;
			// an unmapped node leaves it blank.
			if(hostname!=null && nodeMap!=null)
			{
				if((nodeMap.get(hostname)!=null))	hn.setText((String) nodeMap.get(hostname));
			} 
			label_1_1 = new Label(group_1, SWT.NONE);
			
			label_1_1.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_11"));
			
			sn = new Text(group_1, SWT.BORDER);
			sn.setToolTipText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_24"));
			sn.setTextLimit(14);
			sn.setEnabled(false);
			sn.addKeyListener(new DBAdminDBInfoPageServiceKeyListener(this));
			
			svcMap = DBAdminUtil.getSvcMap();
			// The service map is keyed by node name too, despite the variable name.
			String port = nodeNameCombo.getText();
			if(port!=null)
			{
				if((svcMap.get(port)!=null))	sn.setText((String) svcMap.get(port));
			}
			
			
			label_2 = new Label(group_1, SWT.NONE);
			label_2.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));
	
			db = new Text(group_1, SWT.BORDER);
			db.setToolTipText(
					IdePlugin.getResourceString("DBAdminWizard.Msg_6"));
			db.setTextLimit(8);
			db.addKeyListener(new DBAdminDBInfoPageDbNameKeyListener(this));
			label_1_2 = new Label(group_1, SWT.NONE);
			label_1_2.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_16"));
			da = new Text(group_1, SWT.BORDER);
			da.setToolTipText(
					IdePlugin.getResourceString("DBAdminWizard.Msg_2"));
			da.addKeyListener(new DBAdminDBInfoPageDbAliasKeyListener(this));
			da.setTextLimit(8);
			attach = new Button(group_1, SWT.NONE);
			attach.addSelectionListener(new DBAdminDBInfoPageAttachSelectionListener(this));
			GridData attachgd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
			attach.setLayoutData(attachgd);
			attach.setText(IdePlugin.getResourceString("DBAdminDBInfoPage.Attach_17"));
			attach.setEnabled(false);
		
		// `group_1` is hidden here regardless; `linkcb` alone decides, through its listener, when
		// attach controls matter.
		linkcb.setVisible(isnewProject);
		showCtrls(false);
		setPageComplete(false);
	}
	/**
	 * Runs two catalog statements for node and alias, then tests a connection to the alias with
	 * the credentials copied by `isPageDone`. Returns true only if the connection check passes and
	 * the alias then appears in the reloaded database combo. The match ignores case, so "MYDB"
	 * matches item "mydb". Every other path returns false.
	 */
	final boolean doAttach()
	{
		boolean bSuccess = true;
			ArrayList str = new ArrayList();
			
			boolean rc=true;
			
			
				str.add("catalog tcpip node "+ nodeNameCombo.getText() +" remote "+hn.getText()+" server "+sn.getText()+";");
				str.add("catalog database "+db.getText()+" AS "+da.getText()+" AT NODE " +nodeNameCombo.getText()+";");
				try
				{
					DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", str);
				}
				catch(Exception e)
				{
					IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminInfoPage: doAttach error: " + e.toString());
					rc=false;
					return rc;
				}
				
				// A non-null message means the connection failed; null means success.
				String sMsg = IdePlugin.isValidConnection(da.getText(),userName,passName);
				if( sMsg != null )
				{
					// connection failed: report it and undo the catalog entries
					Status status = new Status( Status.ERROR, 
						"com.ibm.nlutools.wizards.DBAdminInfoPage",
						0,IdePlugin.getResourceString(
								"DBAdminDBInfoPage.Error_1"),null);
					ErrorDialog.openError(
							getShell(),
								IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),
									sMsg,status);
					rc = false;
					// Reuses the list so only the two uncatalog statements are sent. They remove
					// the alias first, then the node, the reverse of the catalog order.
					str.clear();
					
					str.add("uncatalog database "+da.getText()+";");	
					str.add("uncatalog node "+ nodeNameCombo.getText() +";");
					try
					{
						DBAdminUtil.CmdExec("db2cmd /c /w /i db2 -tvf", str);
					}	
					catch(Exception e)
					{
						IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminInfoPage: doAttach error: " + e.toString());
						bSuccess = false;
						return bSuccess;
					}
					return rc;
				}
				//Now reload the dbcombo and select the newly attached alias.
				loadDbCombo();
				dbcombo.setEnabled(true);
				if(dbcombo.getItemCount()>0)
				{
					for(int i=0;i<dbcombo.getItemCount();i++)
				    {
				    	if((((dbcombo.getItem(i))).equalsIgnoreCase(da.getText())))
				    	{
				    		dbcombo.select(i);
				    		return rc;
				    	}
				    		
				    }
				}
				
			// Reached when the alias is missing from the reloaded combo, e.g. the list came back
			// empty or loading threw.
			return false;
	}
		public void showCtrls(boolean show)
		{
			group_1.setVisible(show);
		}
	/**
	 * Enables attach only when all seven values are non-empty. It dereferences `userName` and
	 * `passName`, which are set by `isPageDone`.
	 */
	final void isreadyForAttach()
	{
		if(
				((userName.length())>0)&&
				((passName.length())>0)&&
				((nodeNameCombo.getText().length())>0)&&
				(hn.getCharCount()>0)&&
				(sn.getCharCount()>0)&&
				(db.getCharCount()>0)&&
				(da.getCharCount()>0))
				{
					attach.setEnabled(true);
				}
				else
				{
					attach.setEnabled(false);
				}
	}
	public void isPageDone()
	{
		// The credential checks use the text fields directly, but the copied fields below are
		// updated even when the page is not done.
		isDone = 	(userid.getCharCount()>0) && 
				    (pass.getCharCount()>0) && 
				    (dbcombo!=null)&& (dbcombo.getSelectionIndex()!=-1);
		databaseName = dbcombo.getText();
		userName = userid.getText();
		passName = pass.getText();
		setPageComplete(isDone);
	}
	/**
	 * Replaces combo items with the database list, in list order. A null or empty list, or an
	 * exception (only logged), leaves the current items unchanged.
	 */
	private void loadDbCombo() {
 		DBAdminUtil util = new DBAdminUtil();
 		
 		try
 		{
 			ArrayList str = util.getDBList();
			 
			if( (str==null) || (str.isEmpty()) )
			{
				// no databases found
			}
			else
			{
				dbcombo.removeAll();
				for(int i=0;i<str.size();i++)
				{
					 dbcombo.add((String)str.get(i));
				}
			}
 		}
 		catch(Exception e)
 		{
 			IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminInfoPage: loadDBCombo error: " + e.toString());
 		}
	}
 	
 	/**
 	 * Returning null marks this as the wizard's last page, so JFace never enables Next from it.
 	 */
 	public IWizardPage getNextPage() {
 		return null;
 	}
 	public void setVisible(boolean b) {
 		super.setVisible(b);
	    if(b && (!bSetFocus))
		{
	    	dbcombo.setFocus();
		    bSetFocus = true;
		}
 	}
 	/**
 	 * Stores the node map even when it is empty, so later lookups see an empty map rather than
 	 * stale data. Items follow the map's iteration order, which a `HashMap` does not fix. If an
 	 * exception is thrown, `nodeMap` keeps its prior value.
 	 */
 	private void loadNodeNameCombo() {
 		DBAdminUtil util = new DBAdminUtil();
 		
 		try
 		{
 			nodeMap = util.getNodeList();
			if( (nodeMap==null) || (nodeMap.isEmpty()) )
			{
				// no nodes found
			}
			else
			{
				nodeNameCombo.removeAll();
				for (Iterator it = nodeMap.entrySet().iterator(); it.hasNext();)
		        {
		            Map.Entry entry = (Map.Entry) it.next();
		            nodeNameCombo.add((String) entry.getKey());
		        }
			}
 		}
 		catch(Exception e)
 		{
 			IdePlugin.writeLog("com.ibm.nlutools.wizards.DBAdminInfoPage: loadNodeNameCombo error: " + e.toString());
 		}
	}
}
