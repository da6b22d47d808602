/*
 * Lets the user choose which sentence properties appear as columns and in what order. The left
 * list holds the owner's current columns in order. The right viewer offers the data's property
 * labels, sorted and without the sentence number entry. The arrow buttons store their ids as
 * widget data and share one listener; buttonPressed handles those ids by moving labels between the
 * two lists or by shifting the selected column up or down. On any close other than cancel, the
 * left list's items go back to the owner.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.NameSorter;
import com.ibm.nlutools.PropertyListContentProvider;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog for choosing and ordering the sentence property columns.
 */
public class ColumnConfigDialog extends Dialog {
   private Text              filterpropertiesLabel;
   private Shell              myShell;  //  @jve:decl-index=0:
   /**
    * Custom ids run from 100 to 104, above the small standard JFace ids such as OK (0) and Cancel
    * (1). This lets buttonPressed tell them apart and pass every other id to the superclass.
    */
   private static final int   ID_FILTERS        = 100;
   private static final int   ID_LEFT         = 100 + 1;
   private static final int   ID_RIGHT        = ID_FILTERS + 2;
   private static final int   ID_UP           = ID_FILTERS + 3;
   private static final int   ID_DOWN         = ID_FILTERS + 4;

   // buttons
   private Button left               = null;
   private Button right              = null;
   private Button up                 = null;
   private Button down               = null;
   /**
    * The owner's column labels, read once at construction; they seed the left list.
    */
   private String [] columns         = null;
   /**
    * Sorted property labels without the sentence number entry, or null when no data was given;
    * this is the input of the right viewer.
    */
   private String [] properties      = null;

   private List columnList           = null;

   private ListViewer sentenceProperties = null;
   /**
    * The parent class that needs to be notified when the dialog is done. 
    */
   private IColumnList parent           = null;

   private SelectionAdapter buttonListener = new ColumnConfigDialogClosure(this);

   /**
    * Constructor for ColumnConfigDialog
    * @param parent the column list owner; supplies the current columns and receives the chosen ones.
    * @param data the data whose sentence properties are offered, or null.
    */
   ColumnConfigDialog(IColumnList parent, Data data) {
      // Parents the dialog on the active workbench window's shell, so a workbench window must be
      // open.
      super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
      this.columns = parent.getColumnList();
      try {
          if(null != data) {
              final Collection c = data.getProperties();
              // A TreeSet orders the results by their natural ordering and drops entries that
              // compare equal.
              SortedSet ss = new TreeSet(c);
              // One slot fewer than the collection size leaves room for every label except the
              // sentence number entry. For example, five properties including it give four labels.
              this.properties = new String[c.size() - 1];
              Iterator it = ss.iterator();
              int i = 0;
              while(it.hasNext()) {
                  String sProp = ((PropertyResult)it.next()).getLabel();
                  // The match ignores case, so the sentence number label is dropped in any
                  // spelling.
                  if(!sProp.equalsIgnoreCase("SENT #")) {
                      this.properties[i++] = sProp;
                  }
              }
          }
      } catch(Exception e) {
          // An error while reading properties is printed and construction carries on, with
          // properties left as far as it got.
          e.printStackTrace();
      }
      this.parent = parent;
   }

   /**
    * Perform common dialog configuration and layout.
    * @param shell The shell in which to configure and lay out the dialog.
    * @see Dialog#configureShell(Shell)
    */
   protected void configureShell(Shell shell) {
      super.configureShell(shell);
      myShell = shell;
      shell.setText(Messages.getString("ColumnConfigurationDialog.Title")); //$NON-NLS-1$
   }

   /**
    * Perform common dialog area configuration and layout.
    * @param parent the parent UI component.
    * @see Dialog#createDialogArea(Composite)
    */
   protected Control createDialogArea(Composite parent) {
      Composite composite = (Composite) super.createDialogArea(parent);
      // Four columns hold the up/down buttons, the column list, the left/right buttons and the
      // property list. The header row fills them with a blank cell, a label spanning two cells and
      // one more label.
      composite.setLayout(new GridLayout(4, false));
      composite.setLayoutData(
         new GridData(GridData.BEGINNING));

      Label emptyLabel = new Label(composite, SWT.NONE);
      GridData gd = new GridData(GridData.BEGINNING);
      gd.horizontalSpan = 1;
      emptyLabel.setLayoutData(gd);
      
      Label configVisiblePropertiesLabel = new Label(composite, SWT.NONE);
      configVisiblePropertiesLabel.setText(Messages.getString("ColumnConfigurationDialog.PropertyColumns")); //$NON-NLS-1$
      gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
      gd.horizontalSpan = 2;
      configVisiblePropertiesLabel.setLayoutData(gd);
      
      Label configAllPropertiesLabel = new Label(composite, SWT.NONE);
      configAllPropertiesLabel.setText(Messages.getString("ColumnConfigurationDialog.SentenceProperties")); //$NON-NLS-1$
      
      Composite temp = createComposite(composite,5,1);
      GridLayout layout = (GridLayout)temp.getLayout();
      layout.marginWidth = 5;
      temp.setLayout(layout);
      
      up = new Button(temp, SWT.ARROW | SWT.UP);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 25;
      up.setLayoutData(gd);
      // The id is stored as widget data so the shared listener knows which action this button
      // stands for.
      up.setData(new Integer(ID_UP));
      up.addSelectionListener(buttonListener);
      
      down = new Button(temp, SWT.ARROW | SWT.DOWN);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 25;
      down.setLayoutData(gd);
      down.setData(new Integer(ID_DOWN));
      down.addSelectionListener(buttonListener);
      

      columnList = new List(composite,SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER);
      if(this.columns != null) {
    	  for(int i = 0; i < this.columns.length; ++i) {
    		  this.columnList.add(this.columns[i]);
    	  }
      }
      gd = new GridData(GridData.FILL_BOTH);
      gd.grabExcessVerticalSpace = true;
      gd.grabExcessHorizontalSpace = true;
      gd.widthHint = 140;
      columnList.setLayoutData(gd);

      temp = createComposite(composite,5,1);
      layout = (GridLayout)temp.getLayout();
      layout.marginWidth = 5;
      temp.setLayout(layout);

      left = new Button(temp, SWT.ARROW | SWT.LEFT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 25;
      left.setLayoutData(gd);
      left.setData(new Integer(ID_LEFT));
      left.addSelectionListener(buttonListener);

      right = new Button(temp, SWT.ARROW | SWT.RIGHT);
      gd = new GridData(GridData.FILL_HORIZONTAL);
      gd.widthHint = 25;
      right.setLayoutData(gd);
      right.setData(new Integer(ID_RIGHT));
      right.addSelectionListener(buttonListener);

      sentenceProperties = new ListViewer(composite);
      sentenceProperties.setSorter(new NameSorter());
      sentenceProperties.setContentProvider(new PropertyListContentProvider());
      sentenceProperties.setLabelProvider(new LabelProvider());
      // The input is null when the dialog was built without data.
      sentenceProperties.setInput(this.properties);
      gd = new GridData(GridData.FILL_BOTH);
      gd.grabExcessVerticalSpace = true;
      gd.grabExcessHorizontalSpace = true;
      gd.widthHint = 140;
      sentenceProperties.getList().setLayoutData(gd);
      
      // Matches the column list to the property list's current size, then lays the parent out
      // again.
      columnList.setSize(sentenceProperties.getList().getSize());
      columnList.getParent().layout(true);

      WorkbenchHelp.setHelp(
         composite,
         "com.ibm.nlutools.contexts.doc.column_configuration"); //$NON-NLS-1$
      return composite;
   }


   /**
    * Handles the four arrow ids; each case works on the current selection of the list it moves
    * from.
    */
   protected void buttonPressed(int buttonId) {
      switch (buttonId) {
         case ID_LEFT:
          {
        	  // Each selected property label not already a column is appended at the end. All
        	  // selected labels then leave the viewer, including ones skipped as duplicates.
        	  StructuredSelection sel = (StructuredSelection)sentenceProperties.getSelection();
        	  Iterator si = sel.iterator();
        	  int row = -1;
        	  while(si.hasNext()) {
        		  String s = (String)si.next();
        		  if (columnList.indexOf(s) == -1) {
        		      columnList.add(s);
        		  }
        	  }
        	  sentenceProperties.remove(sel.toArray());
         }
         break;
         case ID_RIGHT:
          {
        	 int [] selection = this.columnList.getSelectionIndices();
        	 int row = -1;
        	 for(int i = 0; i < selection.length; ++i) {
        		 // A label already in the viewer is removed first, so adding it again never leaves
        		 // two copies.
        		 if(sentenceProperties.getList().indexOf(this.columnList.getItem(selection[i])) != -1) {
        			 sentenceProperties.remove(this.columnList.getItem(selection[i]));
        		 }
        		 sentenceProperties.add(this.columnList.getItem(selection[i]));
        	 }
             // Removing by the index array drops every moved column at once, after the loop has
             // read their labels.
             columnList.remove(selection);
          }
          break;
         case ID_UP:
        	 // Moves the selected column up one place by removing it, reinserting it at pos - 1
        	 // and reselecting it; for example, pos 2 becomes 1. Nothing happens at the top or
        	 // when nothing is selected (-1).
        	 int pos = this.columnList.getSelectionIndex();
        	 if(pos > 0) {
        		 String col = this.columnList.getItem(pos);
        		 this.columnList.remove(pos);
        		 this.columnList.add(col,pos - 1);
        		 this.columnList.select(pos - 1);
        	 }
         break;
         case ID_DOWN:
        	 pos = this.columnList.getSelectionIndex();
        	 // Skips when nothing is selected or the column is already last; with four items, pos
        	 // 3 stays where it is.
        	 if(pos != -1 && pos != this.columnList.getItemCount() - 1) {
        		 String col = this.columnList.getItem(pos);
        		 this.columnList.remove(pos);
        		 this.columnList.add(col,pos + 1);
        		 this.columnList.select(pos + 1);
        	 }
         break;
         default:
            // OK, Cancel and any other ids get the standard handling.
            super.buttonPressed(buttonId);
      }
   }

   public boolean close() {
	  // hand the chosen columns back unless the dialog was cancelled
	  if(this.parent != null && this.getReturnCode() != 1) {
		  this.parent.setColumnList(this.columnList.getItems());
	  }
      return super.close();
   }
   
   /**
    * Builds a grid composite with no margins, the given vertical spacing and column count, filling
    * its cell horizontally; callers adjust the margin width afterwards.
    */
   private Composite createComposite(Composite parent, int spacing, int numColumns) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = spacing;
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		return composite;
	}
}
