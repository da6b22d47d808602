/*
 * Lets the user browse properties held by a Data object and add, edit or remove the values of each
 * one. The property list, and then the values of whichever property is picked, are fetched on
 * background threads. Widget updates from those threads are posted back to the UI thread with
 * Display.asyncExec, while a disabled placeholder item is shown. Each change is written to Data
 * first and mirrored in the values list only when that call returns without a DataAccessException.
 * Typing is filtered by a verify listener, the Add button is gated by a duplicate check, and edits
 * pass an input validator; CONTEXT values are normalised by convertContext, and closing refreshes
 * the filter navigator view for the project.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;

import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class NLUPropertiesDialog extends Dialog {

    /**
     * Handed to the filter navigator's refresh when the dialog closes.
     */
    private IProject project;
    
    // instance variables
    PropertyResult selectedPR = null;
    
    /**
     * Holds the loaded PropertyResults in the same order as propertiesList once the loading
     * placeholder is gone, so a selection index in the list is also an index here.
     */
    Vector properties;
    Data data = null;
    
    List propertiesList = null;
    List valuesList = null;
    private Button removeButton = null;
    private Button editButton = null;
    private Button addButton = null;
    Text addText = null;
    Group valuesGroup = null;
    private Label propertyLabel = null;
    
    /**
     * Captured in createDialogArea so the loader threads can post widget updates to the UI thread.
     */
    Display thisDisplay = null;

    private VerifyListener regularVerifyListener = null;
    private VerifyListener contextVerifyListener = null;
	/**
	 * The image for the property shell
	 */
	private Image image = null;

/**
 * NLUPropeties constructor.
 * @param d
 * @param project
 * @param image
 */
public NLUPropertiesDialog(Data d, IProject project, Image image) {
  // The parent is the active workbench window's shell, so an active window is needed; RESIZE is
  // added to the default dialog style.
  super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
  this.setShellStyle(getShellStyle() | SWT.RESIZE);
  properties = new Vector();
  this.data = d;
  this.project = project;
  this.image = image;
}


/**
 * Decides whether one character may appear in a value of the named property. CONTEXT allows
 * letters, '-', ':' and space; any other name, or null, allows only letters and '-'. For example
 * '5' is refused for every property, while ':' passes only for CONTEXT.
 */
private boolean validPropertyValueCharacter( String propertyName, char c ) {
    if ( (propertyName != null) && (propertyName.equals("CONTEXT"))) {
        if (!Character.isLetter(c) && (c != '-') && (c != ':') && (c != ' ')) {
            return false;
        } else {
            return true;
        }
    } else {            
        if (!Character.isLetter(c) && (c != '-')) {
            return false;
        } else {
            return true;
        }
    }    
}

/* (non-Javadoc)
 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
 */
protected Control createDialogArea(Composite parent) {
  thisDisplay = parent.getDisplay();
  // Puts the image passed to the constructor on the dialog's shell.
  this.getShell().setImage(image);
  parent.getShell().setText(Messages.getString("NLUPropertiesDialog.NLU_Properties_1")); //$NON-NLS-1$
  
  Composite composite = (Composite) super.createDialogArea(parent);
  GridData gd = new GridData (GridData.FILL_BOTH);
  gd.widthHint = 550;
  gd.heightHint = 400;
  composite.setLayoutData(gd);
 
  GridLayout layout = new GridLayout ();
  layout.numColumns = 2;
  composite.setLayout (layout);

  // Starts with a single disabled placeholder item at index 0, which the loader removes after the
  // properties have been appended.
  propertiesList = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL);
  propertiesList.add(Messages.getString("NLUPropertiesDialog.Loading.._2")); //$NON-NLS-1$
  propertiesList.setEnabled(false);
    

  final Thread proplistfill = new Thread() {
    public void run() {
      try {   
        // get the values from the master db
        // update the labels
        if (data == null) {
          return;
        } 
    
        // Fetches the property list off the UI thread so the dialog can open while the data is
        // read.
        PropertyResult[] tmpProperties = data.getPropertyResults(false); 
    
        // A null result or an already disposed list ends the load, leaving the placeholder in
        // place and the list disabled.
        if ((tmpProperties == null) || (propertiesList == null) || (propertiesList.isDisposed())) {
          return;
        }

        final PropertyResult[] loaded = tmpProperties;
        // Runnables given to asyncExec run in the order they are posted, so this append finishes
        // before the next post removes the placeholder. Example: loading A and B gives [Loading,
        // A, B] and then [A, B], keeping list index 1 matched to properties.get(1).
        thisDisplay.asyncExec (new Runnable ()  {
            public void run () {
              if (propertiesList.isDisposed()) {
                return;
              }
              for (int i=0; i < loaded.length; i++) {
                properties.add(loaded[i]);
                propertiesList.add(loaded[i].getLabel());
                // Each item's label also keys its PropertyResult as widget data on the list.
                propertiesList.setData(loaded[i].getLabel(), loaded[i]);
              }
            }
          });
    
        if (propertiesList.isDisposed()) {
          return;
        } else {
          thisDisplay.asyncExec (new Runnable ()  {
              public void run () {
                if (propertiesList.isDisposed()) {
                  return;
                }
                propertiesList.remove(0);
                propertiesList.setEnabled(true);
              }
            });
        }
    
      } catch (DataAccessException e) {
	      MessageDialog.openError(getShell(), Messages.getString("NLUPropertiesDialog.Error_1"),  Messages.getString("NLUPropertiesDialog.An_error_occured_reading_the_data.__1")); //$NON-NLS-1$ //$NON-NLS-2$
	      e.printStackTrace();
	    }
     
    } // run
  
  }; // end of propfield variable

  // Selecting a property loads its values; an index of -1 means the selection was cleared.
  propertiesList.addSelectionListener (new SelectionListener() {
    public void widgetSelected(SelectionEvent event) {
      List l = (List)event.getSource();
      int i = l.getSelectionIndex();
      
      if (i != -1) {
        createPropertyValueList(valuesList, i);
      }
    }
    public void widgetDefaultSelected(SelectionEvent event) {}
   });

   GridData gridData = new GridData (GridData.FILL_VERTICAL);
   gridData.verticalAlignment = GridData.CENTER;
   gridData.grabExcessVerticalSpace = true;
   gridData.heightHint = 370;
   gridData.widthHint=200;
   propertiesList.setLayoutData(gridData);  

  // valuesGroup
  valuesGroup = new Group(composite, SWT.SHADOW_ETCHED_OUT);
  // Two columns: the label across both, then the add field beside Add, then the values list beside
  // the stacked Edit and Remove buttons.
  GridLayout dviGroupLayout = new GridLayout();
  dviGroupLayout.marginHeight = 0;
  dviGroupLayout.marginWidth  = 0;
  dviGroupLayout.numColumns = 2;
  valuesGroup.setLayout(dviGroupLayout);

  gridData = new GridData(GridData.FILL_BOTH);
  gridData.heightHint = 390;
  gridData.verticalAlignment = GridData.FILL;
  valuesGroup.setLayoutData(gridData);

  // property label
  propertyLabel = new Label(valuesGroup, SWT.LEFT);
  propertyLabel.setText(Messages.getString("NLUPropertiesDialog.No_property_selected._7")); //$NON-NLS-1$

  gridData = new GridData();
  gridData.horizontalSpan = 2;
  propertyLabel.setLayoutData(gridData);

  // add text
  addText = new Text (valuesGroup, SWT.SINGLE | SWT.BORDER);
  gridData = new GridData(GridData.FILL_HORIZONTAL);
  addText.setLayoutData(gridData);
  // Return in the add field is cancelled as a traversal so it does not press the dialog's default
  // Done button; it adds the value instead when Add is enabled.
  addText.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent arg0) {
        if (arg0.detail == SWT.TRAVERSE_RETURN) {
          arg0.doit = false;        
          if (addButton.isEnabled()) {
            performAddAction();  
          }
        }
      }
  });
  // Caps a value at 64 characters while typing.
  addText.setTextLimit(64);
  // Rejects a whole insertion if any inserted character breaks the rules. An insertion of no
  // characters, such as a deletion, passes because the loop does not run.
  addText.addVerifyListener(new VerifyListener() {

          /* (non-Javadoc)
           * NON-JDOC
           * @see org.eclipse.swt.events.VerifyListener#verifyText(org.eclipse.swt.events.VerifyEvent)
           */
          public void verifyText(VerifyEvent arg0) {

              StringBuffer outstr = new StringBuffer();
              String prevstr = addText.getText();

              // lastc starts from the end of the current text, not from the character before the
              // caret, and then follows the inserted characters.
              char lastc = 0;
              boolean charset_ok = true;
              if (prevstr.length() > 0) {
                lastc = prevstr.charAt(prevstr.length()-1);
              }
              
              for (int i = 0; i < arg0.text.length(); i++) {
                  char c = arg0.text.charAt(i);
                                      
                  if (!validPropertyValueCharacter(selectedPR == null ? null : selectedPR.getName(), c)) {
                      charset_ok = false;
                  }

                  // A space is refused as the first character of an empty field or straight after
                  // another space. Example: ' ' typed into 'home ' is refused, while into 'home'
                  // it is accepted.
                  if ((c == ' ') && ((i + prevstr.length() == 0) || (lastc == ' '))) {                    
                      charset_ok = false;
                  }
                  
                  // Example: ':' typed into 'home' is refused because lastc is 'e'; into 'home '
                  // or into an empty field it is accepted.
                  if ((c == ':') && (i + prevstr.length() != 0)) {
                      // if this is a  colon and any chars before it, ensure there was a space before it
                      if (lastc != ' ') {
                          // the ':' is in the middle of a word.  We don't allow that.
                          charset_ok = false;
                      }                      
                  }
                  
                  outstr.append(c);
                  lastc = c;
              }
              
              // With doit false, SWT discards the insertion and the field keeps its previous text.
              arg0.doit = charset_ok;
              arg0.text = outstr.toString();
          }    
      });
  addText.addKeyListener(new KeyListener() {
      public void keyPressed(KeyEvent evt) {

          // get the value to add to the list
          // if its already in the list, disable the add button
          // if the value is invalid, disable the add button
          // else enable it

          // Unfortunately we have to use the asyncExec interface here because
          // the KeyListener doesn't actually notify us until AFTER the character has
          // has been added to the buffer.
        thisDisplay.asyncExec (new Runnable ()  {
            public void run () {
              
              // With no property selected yet, the Add button is left as it is.
              if (selectedPR == null) {
                return;
              }
              
              String newval = null;
              if (addText.getText().length() > 0) {
                    // Lower-cased so the duplicate check below ignores case.
                    newval = addText.getText().toLowerCase();

                    if (newval.equals("<NONE>".toLowerCase())) { //$NON-NLS-1$
                        addButton.setEnabled(false);
                        return;
                    }
                    
                    // CONTEXT text is normalised before the comparison so it matches the stored
                    // form. Example: with ':home' listed, typing 'Home' becomes 'home', then
                    // ':home', and Add stays disabled.
                    if (selectedPR.getName().equals("CONTEXT")) {    //$NON-NLS-1$
                        newval = convertContext( newval);
                    }
                    
                    
                String[] existing = valuesList.getItems();
                for (int i = 0; i < existing.length; i++) {
                    if ( (existing[i] != null) && (existing[i].toLowerCase().equals(newval)) ) {
                    // already in list
                    addButton.setEnabled(false);                        
                    return;
                    }
                }                
                
                addButton.setEnabled(true);
              } else {
                // no text, disable
                addButton.setEnabled(false);
              }
            }
          });
      }
      public void keyReleased(KeyEvent arg0) {
      }
    });


  // Stays disabled until the key listener finds a non-empty value that is not yet in the list.
  addButton = new Button(valuesGroup, SWT.PUSH);
  addButton.setText(Messages.getString("NLUPropertiesDialog.Add_8")); //$NON-NLS-1$
  addButton.setEnabled(false);

    addButton.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent event) {
          performAddAction();
      }
      public void widgetDefaultSelected(SelectionEvent event) {}
     });
  
  valuesList =  new List(valuesGroup, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.H_SCROLL);
  gridData = new GridData(GridData.FILL_HORIZONTAL);
  valuesList.setLayoutData(gridData);

  // Edit and Remove are enabled only while a value is selected.
  valuesList.addSelectionListener(new SelectionListener() {
      public void widgetSelected(SelectionEvent event) {
        List l = (List)event.getSource();
        int i = l.getSelectionIndex();

        if (i != -1) {
            editButton.setEnabled(true);
            removeButton.setEnabled(true);
        } else {
            editButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
      }
      public void widgetDefaultSelected(SelectionEvent event) {}
     });

  // Spans two rows so the Edit and Remove buttons stack in the column beside the list.
  gridData = new GridData (GridData.FILL_BOTH);
  gridData.verticalAlignment = GridData.BEGINNING;
  gridData.verticalSpan = 2;
  gridData.grabExcessVerticalSpace = true;
  gridData.heightHint = 300;
  valuesList.setLayoutData(gridData);    

  // edit button
  editButton = new Button(valuesGroup, SWT.PUSH);
  editButton.setText(Messages.getString("NLUPropertiesDialog.Edit_1")); //$NON-NLS-1$
  editButton.setEnabled(false);

  editButton.addSelectionListener (new SelectionListener() {
      public void widgetSelected(SelectionEvent event) {
        
        int index = valuesList.getSelectionIndex();
        if (index == -1) return;
        
        // validator to ensure that:
        // string not empty, and
        // string not already in list

        IInputValidator validator = new IInputValidator() {                 
          // Returns null to accept and a message to refuse; InputDialog shows the message and
          // disables OK while it is non-null. The character rules match the typing filter but are
          // checked over the whole text, and blank text is refused.
          public String isValid (String newText) {
                if (newText.trim().length() == 0) {
                  return Messages.getString("NLUPropertiesDialog.An_empty_string_is_not_allowed._3"); //$NON-NLS-1$
                }

                // check valid chars
                char lastc = 0;
                for (int i = 0; i < newText.length(); i++) {
                    char c = newText.charAt(i);
                    
                    if (!validPropertyValueCharacter(selectedPR.getName(), c)) {
                        return MessageFormat.format(Messages.getString("NLUPropertiesDialog.CharacterNotAllowed"), new String[] {String.valueOf(c)}); //$NON-NLS-1$
                    }
                    
                    if ((c == ' ') && (lastc == ' ')) {    
                      return Messages.getString("NLUPropertiesDialog.The_space_character_may_not_be_used_more_than_once_between_words._4"); //$NON-NLS-1$
                    }

                    if ((c == ':') && (i != 0 ) && (lastc != ' ')) {  
                      return Messages.getString("NLUPropertiesDialog.The_colon_must_be_used_at_the_beginning_of_a_context_or_after_a_space._5"); //$NON-NLS-1$
                    }
                    
                    lastc = c;
                }

                newText = newText.toLowerCase();
                if (newText.equals("<NONE>".toLowerCase())) { //$NON-NLS-1$
                    return Messages.getString("NLUPropertiesDialog.ValueAlreadyExists"); //$NON-NLS-1$
                }
                
                if (selectedPR.getName().equals("CONTEXT")) { //$NON-NLS-1$
                    newText = convertContext( newText);
                }
                
            // The value being edited is in this list too, so an unchanged entry counts as a
            // duplicate and OK stays disabled until the text differs by more than letter case.
            String[] vals = valuesList.getItems();
            for (int i =0; i < vals.length; i++) {
              if (  (vals[i] != null) && vals[i].toLowerCase().equals(newText) ) {
                return Messages.getString("NLUPropertiesDialog.ValueAlreadyExists"); //$NON-NLS-1$
              }
            }
            return null;
         }
        };

        String msg = MessageFormat.format(Messages.getString("NLUPropertiesDialog.EnterNewValueFor"), new String[] {valuesList.getItem(index)} ); //$NON-NLS-1$

        InputDialog dialog = new InputDialog(getShell(),
                                             Messages.getString("NLUPropertiesDialog.Edit_Property_Value_4"), //$NON-NLS-1$
                                             msg, 
                                             valuesList.getItem(index),
                                             validator);
    
        // On OK the new value is written to Data before the list changes. The edited entry is then
        // removed and the new one appended, so it moves to the end of the list.
        if (dialog.open() == Window.OK) {
		      try {
		          String newstr = dialog.getValue();

                    if (selectedPR.getName().equals("CONTEXT")) { //$NON-NLS-1$
                        newstr = convertContext( newstr);
                    }                  
                  data.editPropertyValue(selectedPR.getName(), valuesList.getItem(index), newstr);
                  valuesList.remove(index);
                  valuesList.add(newstr);
                  addText.setText(""); //$NON-NLS-1$
                  addButton.setEnabled(false);
              } catch (DataAccessException de) {
                    // On failure the list is left unchanged and the old value is named in the
                    // error dialog.
                    IStatus status = new Status(IStatus.ERROR, "com.ibm.nlutools.dialogs", 0, Messages.getString("NLUPropertiesDialog.A_database_error_occured._11"), null);  //$NON-NLS-1$//$NON-NLS-2$
                    ErrorDialog.openError(getShell(), Messages.getString("NLUPropertiesDialog.Error_editing_property_value_12"),  MessageFormat.format(Messages.getString("NLUPropertiesDialog.CouldNotEditPropertyValue"), new String[] {valuesList.getItem(index)}), status); //$NON-NLS-1$ //$NON-NLS-2$
                  return;
              }     
        }    
      }
      public void widgetDefaultSelected(SelectionEvent event) {}
  }); //end of edit action

  gridData = new GridData();
  gridData.verticalAlignment = GridData.BEGINNING;
  editButton.setLayoutData(gridData);    
    
  // remove button
  removeButton = new Button(valuesGroup, SWT.PUSH);
  removeButton.setText(Messages.getString("NLUPropertiesDialog.Remove_9")); //$NON-NLS-1$
  removeButton.setEnabled(false);
  
  removeButton.addSelectionListener (new SelectionListener() {
        public void widgetSelected(SelectionEvent event) {
          
          int index = valuesList.getSelectionIndex();
          if (index == -1) return;

          try {
            // Deletes from Data first. On success the entry is dropped and the whole list is
            // reloaded for the selected property, which disables the buttons until the reload
            // finishes.
            data.deletePropertyValue(selectedPR.getName(), valuesList.getItem(index));
            valuesList.remove(index);
            addText.setText(""); //$NON-NLS-1$
            createPropertyValueList(valuesList, propertiesList.getSelectionIndex());  
          } catch (DataAccessException de) {
            de.printStackTrace();
          }

        }
        public void widgetDefaultSelected(SelectionEvent event) {}
  });//end of remove action
  
  gridData = new GridData ();
  gridData.verticalAlignment = GridData.BEGINNING;
  removeButton.setLayoutData(gridData);

  // Started only after every widget exists, since its posted runnables touch propertiesList.
  // Without data the placeholder stays and the list remains disabled.
  if (data != null) {
    proplistfill.start();  
  }

  // Links the dialog's shell to its help context.
  WorkbenchHelp.setHelp(composite.getShell(), "com.ibm.nlutools.contexts.doc.nlu_properties"); //$NON-NLS-1$
  
  return composite;
}


/**
 * Reformats a context by adding any necessary prefixed colons
 * within a context name.  This includes the first word as well
 * as words after each space.
 * @param oldstr
 * @return
 */
String convertContext( String oldstr) {
    // Splits on whitespace, gives each word that lacks a leading ':' one, and joins the words with
    // single spaces; the trim drops the space added before the first word. Example: 'home  :work
    // x' becomes ':home :work :x', and blank input becomes an empty string.
    StringBuffer ret = new StringBuffer();
    
    StringTokenizer st = new StringTokenizer(oldstr);
    while (st.hasMoreTokens()) {
        String word = st.nextToken();
        ret.append(' ');
        if (!word.startsWith(":")) { //$NON-NLS-1$
            ret.append(':');
        }
        ret.append(word);
    }
  
    return ret.toString().trim(); 
}




/**
 * Performs the Add button operation. 
 */
protected void performAddAction()
{
    // Expects selectedPR to be set; both the Add button and Return reach here only while Add is
    // enabled, which the key listener does only for a selected property.
    String propvalue = addText.getText();
    if (selectedPR.getName().equals("CONTEXT"))  { //$NON-NLS-1$
        propvalue = convertContext( propvalue);
    }

    // make sure not zero length
    if ((propvalue == null) || (propvalue.length() == 0)) {
        return;
    }
    
    try {
      // Writes to Data before touching the list; on failure only the stack trace is printed and
      // the list and field keep their contents. Non-CONTEXT values are stored as typed, letter
      // case included.
      data.addPropertyValue(selectedPR.getName(), propvalue);
      valuesList.add(propvalue);
      addText.setText(""); //$NON-NLS-1$
      addButton.setEnabled(false);
    } catch (DataAccessException de) {
      de.printStackTrace();
    }
}

/**
 * @param valuesList
 * @param propertiesListIndex
 */
private void createPropertyValueList(final List valuesList, int propertiesListIndex) {
  // Final copy so the loader thread below can reach the list.
  final List vl = valuesList;
  
  // Sets selectedPR, which add, edit, remove and the key listener all read. The index matches
  // properties because the list and the Vector are filled in the same order.
  selectedPR = (PropertyResult)properties.get(propertiesListIndex);

  String lbl = MessageFormat.format(Messages.getString("NLUPropertiesDialog.PropertyValuesFor"), new String[] {selectedPR.getLabel()} ); //$NON-NLS-1$
  propertyLabel.setText(lbl);
  // Resizes the label to its new text and lays out the group again so a longer property name is
  // not clipped.
  propertyLabel.setSize(propertyLabel.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  propertyLabel.getParent().layout();

  valuesList.setData(valuesList);
  // Shows a placeholder and disables every editing control and the property list, so no other
  // property can be chosen while its values load.
  valuesList.removeAll();
  valuesList.add(Messages.getString("NLUPropertiesDialog.Loading.._17")); //$NON-NLS-1$
  valuesList.setEnabled(false);
  addText.setText(" "); //$NON-NLS-1$
  addText.setEnabled(false);
  addButton.setEnabled(false);
  removeButton.setEnabled(false);
  editButton.setEnabled(false);
  propertiesList.setEnabled(false);

   Thread th = new Thread() {
    
    public void run() {
      if (vl == null) {
        return;
      }
      
      try {
        // Fetched off the UI thread so the dialog stays responsive during the query.
        final String[] values = data.getPropertyValues(selectedPR.getName());
        
        if (vl.isDisposed()) {
          return;
        }
        // This first post removes the placeholder and re-enables the field and list. If values is
        // null, that is all that happens, leaving an empty list.
        thisDisplay.asyncExec (new Runnable ()  {
          public void run () {
            if (vl.isDisposed()) {
              return;
            }
            
            addText.setEnabled(true);
            vl.setEnabled(true);
            vl.remove(0);
          }
        });
          
        if (values == null) {
          return;
        }
        
        
        // Posted after the placeholder removal, so the values are appended to an emptied list.
        thisDisplay.asyncExec (new Runnable ()  {
          public void run () {
            if (vl.isDisposed()) {
              return;
            }
            for (int j =0; j < values.length; j++) {
                vl.setData(values[j], values[j]);
                vl.add( values[j]);
            }
          }
        });
        
      } catch (DataAccessException e) {
        MessageDialog.openError(getShell(), Messages.getString("NLUPropertiesDialog.Error_21"), Messages.getString("NLUPropertiesDialog.A_database_error_occurred_getting_property_values._22"));         //$NON-NLS-1$//$NON-NLS-2$
        e.printStackTrace();
      } finally {
        
        // Runs whether the fetch succeeded or failed, so property selection is always re-enabled.
        thisDisplay.asyncExec ( new Runnable () {
          public void run () {
            if (propertiesList.isDisposed()) {
              return;
            }
            propertiesList.setEnabled(true);
          }
        });
            
      }
      
    }
  };

  th.start();
  
}

/* (non-Javadoc)
 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
 */
protected void createButtonsForButtonBar(Composite parent) {
    // A single Done button with the OK id and no Cancel, since every change is already written to
    // Data when it is made.
    createButton(parent, OK, Messages.getString("NLUPropertiesDialog.Done_20"), true); //$NON-NLS-1$
}



public boolean close() {
    // Before closing, refreshes the filter navigator for this project if that view is open in the
    // active page.
    IViewPart v = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator"); //$NON-NLS-1$
    if ((v != null) && (v instanceof IFilterNavigator)) {
        ((IFilterNavigator)v).refresh(project);
    }
    
    return super.close();
}

}
