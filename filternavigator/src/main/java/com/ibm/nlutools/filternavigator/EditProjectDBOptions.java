/*
 * Modal dialog that edits a project's database connection: a read-only list of databases, a user
 * id and a password. Each field starts filled from the project's stored properties. Any edit
 * reruns updateButtons, which enables OK only when a database is chosen and neither text field is
 * blank. Pressing OK checks the connection and then the database version. Only when both pass does
 * it store the three values on the project and close. A failed check shows an error and keeps the
 * dialog open.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.wizards.DBAdminUtil;

import java.util.ArrayList;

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
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditProjectDBOptions extends Dialog {

 private Combo db;
 private Text pass;
 private Text uid;
 private IProject project;
 /**
  * Holds the combo's selection index as of the last edit to any of the three fields. It stays -1
  * until the listener fires.
  */
 private int comboIdx = -1;
 
 protected void buttonPressed(int buttonId)
 {
  if (buttonId == IDialogConstants.OK_ID)
  {
   try
   {
    String errorMsg = null;
    String infoMsg = null;
    // A non-null result is the error text. null means the connection attempt succeeded.
    errorMsg = IdePlugin.isValidConnection(db.getText(),uid.getText(),pass.getText());
    if ( errorMsg != null) {
     Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.OK, IdePlugin.getResourceString("EditProjectDBOptions.Msg_1"), null );
     ErrorDialog.openError(getShell(),IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"),errorMsg, status);
     return;
    }
    try {
     infoMsg = IdePlugin.getDBVersion(db.getText(),uid.getText(),pass.getText());
    } catch (DataAccessException e) {
     // The expected version string is written out in this message, in the comparison below and in
     // the mismatch message.
     Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.OK, IdePlugin.getResourceString("EditProjectDBOptions.Msg_2") + "00.00.03", null );
     ErrorDialog.openError(getShell(),IdePlugin.getResourceString("EditProjectDBOptions.Msg_3"), e.toString(), status);
     return;
    }
    // A null version passes this check. Only a non-null version that differs, ignoring case, is
    // rejected.
    if(infoMsg != null && !infoMsg.equalsIgnoreCase("00.00.03")) {
     Status status = new Status(IStatus.ERROR, "com.ibm.nlutools.wizards.NewProjectResourceWizard", IStatus.OK, "<" + IdePlugin.getResourceString("EditProjectDBOptions.Msg_4") + ": " + infoMsg + "> " 
    																														+ IdePlugin.getResourceString("EditProjectDBOptions.Msg_5") + ": "
    																														+ "00.00.03" + ">", null );
     ErrorDialog.openError(getShell(),IdePlugin.getResourceString("NewNLUDBWizardPg1.Msg5"), IdePlugin.getResourceString("EditProjectDBOptions.Msg_6"), status);
     return;
    }

    // Reached only when both checks pass. If saving throws a CoreException, it is printed and the
    // dialog still closes as OK through the line below.
    IdePlugin.setProjectConnection(project, db.getText(), uid.getText(), pass.getText());
   }catch(CoreException e)
   {
    e.printStackTrace();
   }
  }
  // Cancel, and OK after saving, fall through to the default handling, which closes the dialog
  // with that button's code.
  super.buttonPressed(buttonId);
 }

 protected EditProjectDBOptions(Shell shell, IProject project)
 {
  super(shell);
  this.project = project;
  // Blocking makes open() return only after the dialog closes, so the caller receives the code of
  // the pressed button.
  setBlockOnOpen(true);

 }

 protected Control createDialogArea(Composite parent)
 {

  Composite composite = (Composite) super.createDialogArea(parent);

  GridLayout layout = new GridLayout();
  layout.numColumns = 2;
  composite.setLayout(layout);

  final Group mygroup = new Group(composite, SWT.NONE);
  mygroup.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_18") + ":");
  GridData layData = new GridData(GridData.FILL_HORIZONTAL);
  layData.horizontalSpan = 4;
  mygroup.setLayoutData(layData);

  layout = new GridLayout();
  layout.makeColumnsEqualWidth = true;
  layout.numColumns = 3;
  mygroup.setLayout(layout);

  Label label = new Label(mygroup, SWT.NONE);
  label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_12"));

  
  
  // One listener serves all three fields. It records the combo index and rechecks whether OK may
  // be enabled.
  ModifyListener listener = new ModifyListener()
  {
   public void modifyText(ModifyEvent e)
   {
    comboIdx =  db.getSelectionIndex();
    updateButtons();
   }
  };
  
  
  
  db = new Combo(mygroup, SWT.READ_ONLY);
  layData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
  layData.horizontalSpan = 2;
  db.setLayoutData(layData);
  db.addModifyListener(listener);
  String pdb = IdePlugin.getProjectProperty(project,"dbname" );
  // The combo must be filled before findInList, which searches its items. If no database name is
  // stored, or the stored name is not in the list, nothing is selected.
  loadDbCombo();
  int x = findInList(pdb);
  if ( x != -1) 
  {
   db.select(x);
  }

  

  label = new Label(mygroup, SWT.NONE);
  label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_13"));

  uid = new Text(mygroup, SWT.BORDER);
  pdb = IdePlugin.getProjectProperty(project,"userid" );
  if ( pdb != null)
  {
   uid.setText(pdb);
  } else
  {
   uid.setText("");
  }

  layData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
  layData.horizontalSpan = 2;
  uid.setLayoutData(layData);
  uid.addModifyListener(listener);

  label = new Label(mygroup, SWT.NONE);
  label.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_14"));

  pass = new Text(mygroup, SWT.BORDER);
  pass.setEchoChar('*');
  pdb = IdePlugin.getProjectProperty(project,"password" );
  if ( pdb != null)
  {
   pass.setText(pdb);
  } else
  {
   pass.setText("");
  }

  layData = new GridData(GridData.FILL_HORIZONTAL);
  layData.horizontalSpan = 2;
  pass.setLayoutData(layData);
  pass.addModifyListener(listener);

  return composite;


 }

 protected void updateButtons()
 {
  // updateButtons can run while the fields are still being built and some are null, so it returns
  // early until all three exist.
  if (db == null || uid == null || pass == null )
  {
   return;
  }
  boolean dbOK =  ((db != null) && (db.getSelectionIndex() != -1));
  // Values made only of whitespace count as empty. For example, a user id of "  " trims to "" and
  // keeps OK disabled.
  String uidString = uid.getText().trim();
  String passString = pass.getText().trim();
  Button ok = getButton(IDialogConstants.OK_ID);
  ok.setEnabled(dbOK && uidString.length() > 0 && passString.length() > 0);
 }

 protected void createButtonsForButtonBar(Composite parent)
 {
  createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);

 }

 public String getdb()
 {
  return(db.getText());
 }
 public String getPass()
 {
  return(pass.getText());
 }
 public String getUid()
 {
  return(uid.getText());
 }

 protected void configureShell(Shell newShell)
 {
  super.configureShell(newShell);
  newShell.setText(IdePlugin.getResourceString("DBAdminCreatePage.Msg_18"));
 }

 public void create()
 {
  super.create();
  // Runs after super.create() has built the button bar, so OK starts in the correct state for the
  // prefilled values.
  updateButtons();
 }

 /**
  * Returns the index of the first item equal to entry, ignoring case. It returns -1 for a null
  * entry or when nothing matches. For example, entry "SAMPLE" matches an item "sample".
  */
 private int findInList(String entry )
 {
  int i = -1;
  
  if ( entry == null) {
   return i;
  }
  
  if(db.getItemCount() > 0){
      for(int x = 0; x < db.getItemCount(); x++){
       
         if(entry.equalsIgnoreCase(db.getItem(x))){
          return(x);
         }
         
      }
   }
  
  return(i);
 }
 
 private void loadDbCombo()
 {
  DBAdminUtil dbUtil = new DBAdminUtil();

  try
  {
   ArrayList dbList = dbUtil.getDBList();
   // Returning before removeAll keeps the combo's existing items when no databases are listed.
   if (( dbList == null) || (dbList.isEmpty()) ) { return; }
   db.removeAll();
   for( int i = 0; i < dbList.size(); i++ )
   {
    db.add((String) dbList.get(i));
   }
   
  }catch(Exception e)
  {
   // On any exception the combo keeps whatever items were added up to that point, and the message
   // goes to standard output.
   System.out.println("loadDBCombo error: " + e.toString());
  }

 }
}
