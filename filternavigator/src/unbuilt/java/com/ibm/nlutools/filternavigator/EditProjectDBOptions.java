/*
 * Modal dialog that edits a project's database connection through a read-only combo of catalog
 * database aliases plus user id and password fields, all prefilled from the project's stored
 * properties. The OK button is enabled only while an alias is selected and both text fields hold
 * non-blank text. On OK the connection is tested and the database version must be "00.00.03"; only
 * then is the connection saved to the project and the dialog closed. Any failed check shows an
 * error and leaves the dialog open.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.ui.DB2DatabaseCatalogEntry;
import com.ibm.nlutools.db.ui.DB2NativeUtil;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditProjectDBOptions extends Dialog
{
	private IProject			project;
	private Combo				db;
	private Text				pass;
	private Text				uid;
	/**
	 * Selection index that the modify listener records on every edit; it stays -1 until the first
	 * edit.
	 */
	private int					comboIdx	= -1;

	/**
	 * Cancel goes straight to the superclass, which closes the dialog. For OK, each failed check
	 * returns before super.buttonPressed, and that early return is what keeps the dialog open.
	 */
	protected void buttonPressed(int dialogButtonId)
	{
		try
		{
			if (dialogButtonId == IDialogConstants.OK_ID)
			{
				String uidParm = null;
				String passParm = null;
				// A null message means the connection succeeded; otherwise the message is shown as
				// the error detail.
				String msg = IdePlugin.isValidConnection(db.getText(), this.uid.getText(), this.pass.getText());
				if (msg != null)
				{
					IStatus status = new Status(IStatus.ERROR,
												"com.ibm.nlutools.wizards.NewProjectResourceWizard",
												0,
												IdePlugin.getResourceString("EditProjectDBOptions.Msg_1"),
												null);
					ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), msg, status);
					return;
				}
				else
				// check to see if database is correct version
				{
					try
					{
						// get version from database
						String DBVersion = IdePlugin.getDBVersion(db.getText(), this.uid.getText(), pass.getText());
						// A null version passes this check; only a non-null version other than
						// "00.00.03", compared ignoring case, is rejected.
						if (DBVersion != null && !DBVersion.equalsIgnoreCase("00.00.03"))
						{
							IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0,
								"<" + IdePlugin.getResourceString("EditProjectDBOptions.Msg_4") + ": " + DBVersion + "> " 
								+ IdePlugin.getResourceString("EditProjectDBOptions.Msg_5")+ ": " + "00.00.03" + ">",
								null);
							// found bad db version
							ErrorDialog.openError(getShell(), IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),
								IdePlugin.getResourceString("EditProjectDBOptions.Msg_6"), status);
							return;
						}
					} catch (DataAccessException ex)
					{
						IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", 0,
							IdePlugin.getResourceString("EditProjectDBOptions.Msg_2") + "00.00.03",
							null);
						ErrorDialog.openError(getShell(), IdePlugin.getResourceString("EditProjectDBOptions.Msg_3"),
							ex.toString(), status);
						return;
					}
				}
				IdePlugin.setProjectConnection(project, db.getText(), uid.getText(), pass.getText());

			}
		} 
		catch (CoreException e)
		{
			e.printStackTrace();
		}
		super.buttonPressed(dialogButtonId);
	}

	protected EditProjectDBOptions(Shell shell, IProject curProj)
	{
		super(shell);
		project = curProj;
		// open() blocks until the dialog closes and returns its code, which
		// FilterNavigatorEditProjectDBAction compares with Window.CANCEL.
		setBlockOnOpen(true);
	}


	protected Control createDialogArea(Composite parent)
	{
		Composite top = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		top.setLayout(gridLayout);
		Group group = new Group(top, SWT.NONE);
		group.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_18") + ":");
		GridData grData = new GridData(GridData.FILL_HORIZONTAL);
		grData.horizontalSpan = 4;
		group.setLayoutData(grData);
		gridLayout = new GridLayout();
		gridLayout.makeColumnsEqualWidth = true;
		// Three equal columns: each label takes one column and its field spans the other two.
		gridLayout.numColumns = 3;
		group.setLayout(gridLayout);
		Label label = new Label(group, SWT.NONE);
		label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));
		// add listeners to each field
		ModifyListener ml = new ModifyListener()
		{
			// Shared by all three fields, so any edit recomputes the OK button state.
			public void modifyText(ModifyEvent e)
			{
				comboIdx = db.getSelectionIndex();
				updateButtons();
			}
		};
		// create name field
		db = new Combo(group, SWT.READ_ONLY);
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		db.setLayoutData(gridData);
		db.addModifyListener(ml);
		String dbname = IdePlugin.getProjectProperty(project, "dbname");
		// The combo must be filled before findInList searches it; a stored name missing from the
		// catalog leaves nothing selected, which keeps OK disabled.
		loadDbCombo();
		int i = findInList(dbname);
		if (i != -1) db.select(i);
		// create uid field
		label = new Label(group, SWT.NONE);
		label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_13"));
		uid = new Text(group, SWT.BORDER);
		String uid1 = IdePlugin.getProjectProperty(project, "userid");
		// A missing property shows as an empty field rather than null.
		uid.setText(uid1 != null ? uid1 : "");
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.horizontalSpan = 2;
		uid.setLayoutData(gridData);
		uid.addModifyListener(ml);
		// create password field
		label = new Label(group, SWT.NONE);
		label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_14"));
		pass = new Text(group, SWT.BORDER);
		pass.setEchoChar('*');
		String pass1 = (IdePlugin.getProjectProperty(project, "password"));
		pass.setText(pass1 != null ? pass1 : "");
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		pass.setLayoutData(gridData);
		pass.addModifyListener(ml);
		return top;
	}

	protected void updateButtons()
	{
		// Returns early while any field is still unbuilt. Example: with an alias selected, user "
		// admin " and password "   ", the trimmed lengths are 5 and 0, so OK is disabled.
		if (db == null || uid == null || pass == null) return;
		boolean canFinish = db != null && db.getSelectionIndex() != -1;
		String user = uid.getText().trim();
		String passw = pass.getText().trim();
		canFinish = canFinish && user.length() > 0;
		canFinish = canFinish && passw.length() > 0;
		getButton(IDialogConstants.OK_ID).setEnabled(canFinish);
	}


	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * These getters read live widgets, so they work only until the dialog closes and disposes
	 * them.
	 */
	public String getdb()
	{
		return db.getText();
	}


	public String getPass()
	{
		return pass.getText();
	}


	public String getUid()
	{
		return uid.getText();
	}

	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		newShell.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_18"));
	}

	public void create()
	{
		super.create();
		// Runs once the button bar exists, so the OK state matches the prefilled values before any
		// edit.
		updateButtons();
	}

	/**
	 * finds matching string in db string list
	 * @param dbname -- string to search for
	 * @return -- index of string in list else -1
	 */
	private int findInList(String dbname)
	{
		int index = -1;
		if (dbname == null) return index;

		if (db.getItemCount() > 0)
		{
			// The first match wins, compared ignoring case: "SAMPLE" finds "sample" at index 0 in
			// ["sample", "test"]; null or an empty combo gives -1.
			for (int i = 0; i < db.getItemCount(); i++)
				if (dbname.equalsIgnoreCase(db.getItem(i)))
					return i;
		}
		else
		{
			return index;
		}

		return index;
	}

	/**
	 * load list of db names into database name combo
	 */
	private void loadDbCombo()
	{
		// A null result leaves the combo untouched; otherwise the combo is cleared and each
		// non-null alias is trimmed and added, e.g. " SAMPLE " becomes "SAMPLE".
		DB2DatabaseCatalogEntry[] dbs = DB2NativeUtil.listDatabases();
		if (dbs != null)
		{
			db.removeAll();
			for (int i = 0; i < dbs.length; i++)
				if (dbs[i] != null && dbs[i].alias != null) db.add(dbs[i].alias.trim());

		}
	}
}
