package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.models.Parser;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for adding an action or editing one, with its parser name and parser model location. A
 * null initial name puts it in add mode; a non-null name puts it in edit mode with the name
 * locked.
 */
public class ActionDialog extends Dialog {
  private Vector actions;
  private IProject project;
  private HashMap parserLocations;
  private String newName;
  private String newParser;
  private String newLocation;
  private String name;
  private String parser;
  private String location;
  private Text nameText;
  private Text parserText;
  private Text locationText;
  private Display display;


  /**
   * Constructs a new ActionDialog for selecting and creating actions.
   * <BR><BR>
   * The <code>actions</code> vector should contain all of the actions
   * found in this entity set.
   * This list will be used to prevent users from creating an action that
   * already exists.
   *
   * @param project the project used as the default browse location
   * @param parentShell the parent shell
   * @param actions the list of actions in this entity set: the actions vector
   * @param parserLocations the mapping of parser->parser model location
   * @param name the initial values for the Action name:
   * @param parser the initial value for the Parser name
   * @param location the initial value for the Parser model location
   */
  protected ActionDialog(IProject project,
      Shell parentShell, Vector actions,
      HashMap parserLocations,
      String name, String parser, String location) {
    super(parentShell);
    this.project = project;
    this.parserLocations = parserLocations;
    this.name = name;
    this.parser = parser;
    this.location = location;
    this.actions = actions;
  }

  /* (non-Javadoc)
   * Method declared on Dialog.
   */
  protected Control createDialogArea(Composite parent) {
    Composite result = (Composite) super.createDialogArea(parent);

    // A null initial name selects the add title and help context; anything else selects edit.
    if (name == null) {
      parent.getShell().setText(Messages.getString("ActionDialog.Add_Action_1")); //$NON-NLS-1$
      WorkbenchHelp.setHelp(parent.getShell(),
          "com.ibm.nlutools.editor.doc.add_action_dialog"); //$NON-NLS-1$
    } else {
      parent.getShell().setText(Messages.getString("ActionDialog.Edit_Action_2")); //$NON-NLS-1$
      WorkbenchHelp.setHelp(parent.getShell(),
          "com.ibm.nlutools.editor.doc.edit_action_dialog"); //$NON-NLS-1$
    }

    GridLayout layout = new GridLayout();
    layout.numColumns = 3;
    result.setLayout(layout);

    Label label = new Label(result, SWT.LEFT);
    label.setText(Messages.getString("ActionDialog.Action_3")); //$NON-NLS-1$

    nameText = new Text(result, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
    // Action and parser names are capped at 64 characters.
    nameText.setTextLimit(64);
    GridData data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    data.widthHint = 400;
    nameText.setLayoutData(data);
    // In edit mode the name is shown but cannot be changed, so validation only sees the original
    // name.
    if (name != null) {
      nameText.setText(name);
      nameText.setEnabled(false);
    }
    nameText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent e) {}

      public void keyReleased(KeyEvent e) {
        // keyReleased runs after the key's text reaches the field, so this check sees the text as
        // it is after the keystroke.
        getButton(IDialogConstants.OK_ID).setEnabled(validateInput());
      }
    });
    // Shared by the name and parser fields. Any inserted text holding a character other than a
    // letter, '-' or '_' is rejected whole, so a pasted "a b" inserts nothing. Deletions pass
    // because their text is empty.
    VerifyListener listener = new VerifyListener() {
      public void verifyText(VerifyEvent e) {
        StringBuffer buf = new StringBuffer();
        boolean valid = true;
        char chr;
        for (int i = 0; i < e.text.length(); i++) {
          chr = e.text.charAt(i);
          if (!Character.isLetter(chr) && (chr != '-') && (chr != '_')) {
            valid = false;
          }
          buf.append(chr);

        }
        e.doit = valid;
        e.text = buf.toString();
      }
    };

    nameText.addVerifyListener(listener);

    label = new Label(result, SWT.LEFT);
    label.setText(Messages.getString("ActionDialog.Parser_4")); //$NON-NLS-1$

    parserText = new Text(result, SWT.SINGLE | SWT.BORDER | SWT.LEFT);
    parserText.setTextLimit(64);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.horizontalSpan = 2;
    parserText.setLayoutData(data);
    display = parent.getDisplay();
    parserText.addKeyListener(new KeyListener() {

      public void keyPressed(KeyEvent e) {
        // Deferred so the lookup reads the field after the keystroke has been applied.
        display.asyncExec(new Runnable() {
          public void run() {
            // Matching ignores case and surrounding spaces on both sides. The first matching key
            // wins, in HashMap iteration order.
            String p = parserText.getText().trim().toLowerCase();
            boolean found = false;
            Iterator iter = parserLocations.keySet().iterator();
            String key;
            String modelLocation = null;
            while (!found && iter.hasNext()) {
              key = (String)iter.next();
              if (key.trim().toLowerCase().equals(p)) {
                modelLocation = (String)parserLocations.get(key);
                found = true;
              }
            }
            // The location is only overwritten when a non-blank model location is found. Typing an
            // unknown parser leaves the current location in place.
            if (found && modelLocation != null && modelLocation.trim().length() > 0)
              locationText.setText(modelLocation);
            getButton(IDialogConstants.OK_ID).setEnabled(validateInput());
          }
        });

      }

      public void keyReleased(KeyEvent e) {}

    });
    // Set before the verify listener is attached, so an initial parser value is not filtered by
    // it.
    if (parser != null) {
      parserText.setText(parser);
    }
    parserText.addVerifyListener(listener);
    label = new Label(result, SWT.LEFT);
    label.setText(Messages.getString("ActionDialog.Location_5")); //$NON-NLS-1$

    locationText = new Text(result, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
    data = new GridData(GridData.FILL_HORIZONTAL);
    data.grabExcessHorizontalSpace = true;
    data.horizontalAlignment = GridData.FILL;
    data.widthHint = 250;
    locationText.setLayoutData(data);
    if (location != null)
      locationText.setText(location);

    Button browseButton = new Button(result, SWT.PUSH);
    browseButton.setText(Messages.getString("ActionDialog.Choose.._6")); //$NON-NLS-1$
    browseButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent e) {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        String selectedFile = locationText.getText();
        // An empty location starts the browser in the project folder, if there is a project.
        if (selectedFile == null || selectedFile.trim().length() == 0) {
          if (project != null) {
          selectedFile = project.getLocation().toOSString();
          }
        }
        dialog.setFilterPath(selectedFile);
        String filename = dialog.open();
        if (filename != null) {
          locationText.setText(filename);
          getButton(IDialogConstants.OK_ID).setEnabled(validateInput());
        }
      }

      public void widgetDefaultSelected(SelectionEvent e) { }
    });
    data = new GridData();
    // The browse button is fixed at its natural width; the location field takes the remaining
    // width.
    data.widthHint = browseButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
    data.horizontalAlignment = GridData.END;
    browseButton.setLayoutData(data);


    return result;
  }

  /**
   * Returns whether this dialog's input is valid.
   *
   * @return <code>true</code> if the input is valid, <code>false</code>
   * otherwise
   */
  protected boolean validateInput() {

    // Input is invalid when the trimmed name is blank or, in add mode, already in the actions
    // list. The parser and location fields are not checked.
    if (nameText.getText().trim().length() == 0) {
      return false;
    } else if (name == null && actions != null && actions.contains(nameText.getText().trim())) {
      return false;
    }

    return true;
  }

  /*
   * (non-Javadoc) Method declared on Dialog.
   */
  protected Control createButtonBar(Composite parent) {
    Control result = super.createButtonBar(parent);
    Button ok = getButton(IDialogConstants.OK_ID);
    // Sets the initial OK state once the buttons exist; createDialogArea runs before the button
    // bar is built.
    if (ok != null) {
        ok.setEnabled(validateInput());
    }
    return result;
  }

  /*
   * (non-Javadoc) Method declared on Dialog.
   */
  protected void okPressed() {
    newName = nameText.getText().trim();
    newParser = parserText.getText().trim();
    newLocation = locationText.getText().trim();

    // An empty location is accepted without a check. A non-empty one is test-loaded and then
    // unloaded right away.
    if (newLocation.length() > 0) {
      boolean loaded = false;

      File parserFile = new File(newLocation);
      if (parserFile.exists()) {
        loaded = Parser.loadModel(newLocation);
        if (loaded) {
          Parser.unloadModel();
        }
      }
      // A missing path or a failed load asks the user whether to save anyway. Answering no keeps
      // the dialog open.
      if (!loaded) {
        if (!MessageDialog.openQuestion(getShell(),
            Messages.getString("ActionDialog.Model_Failure_3"),  //$NON-NLS-1$
            Messages.getString("ActionDialog.The_parse_model_specified_failed_to_load._Do_you_want_to_save_anyway__4"))) { //$NON-NLS-1$
          return;
        }
      }
    }
    super.okPressed();
  }

  /**
   * Returns the action entered by the user, or <code>null</code> if the
   * dialog was not confirmed
   *
   * @return the action name or <code>null</code>
   */
  protected String getAction() {
    // Null until OK completes, because newName is only assigned in okPressed.
    return newName;
  }

  protected String getParser() {
    return newParser;
  }

  protected String getLocation() {
    return newLocation;
  }
}
