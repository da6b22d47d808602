/*
 * Lets the user choose and order the columns shown for sentence properties. The constructor reads
 * the caller's current column list and the property labels from the database. createDialogArea
 * lays these out as two lists: chosen columns on the left, remaining properties on the right.
 * Buttons move entries between the lists and reorder the left one. buttonPressed edits only the
 * widgets, and close hands the left list's items back to the caller through setColumnList unless
 * the dialog was cancelled.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.NameSorter;
import com.ibm.nlutools.PropertyListContentProvider;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.Collection;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
 * Create a dialog to allow column configuration from a list of database sentence
 * properties.
 */
public class ColumnConfigDialog extends ToolsBasicDialog {
  private Text filterpropertiesLabel;

  private Shell myShell;

  private static final int ID_FILTERS = 100;

  private static final int ID_LEFT = 101;

  private static final int ID_RIGHT = 102;

  private static final int ID_UP = 103;

  private static final int ID_DOWN = 104;

  private Button left = null;

  private Button right = null;

  private Button up = null;

  private Button down = null;

  /**
   * Column names from the caller, shown in the left list; when null the list starts empty.
   */
  private String[] columns = null;

  /**
   * Property labels in sorted order, without the 'SENT #' entry; stays null when no Data is given,
   * and feeds the right-hand viewer.
   */
  private String[] properties = null;

  private List columnList = null;

  private ListViewer sentenceProperties = null;

  /**
   * Caller that supplied the columns and that receives the edited list in close.
   */
  private IColumnList parent = null;

  /**
   * Shared by all four move buttons: it casts the button's data to an Integer id and passes it to
   * buttonPressed, so each button must carry its id as its data.
   */
  private SelectionAdapter buttonListener = new SelectionAdapter() {
    public void widgetSelected(final SelectionEvent e) {
      buttonPressed(((Integer) e.widget.getData()).intValue());
    }
  };

  /**
   * Instantiate the dialog with an instance of a caller that implements the
   * IColumnList interface so callback can be made and a list of columns can be
   * returned.
   * 
   * @param parent
   */
  ColumnConfigDialog(final IColumnList parent, final Data data) {
    super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    myShell = getParentShell();
    setTitle(Messages.getString("ColumnConfigurationDialog.Title")); //$NON-NLS-1$
    columns = parent.getColumnList();
    try {
      if (data != null) {
        Collection set = data.getProperties();
        // Copying into a TreeSet orders the properties by their natural ordering before their
        // labels are read.
        SortedSet temp = new TreeSet(set);
        // Sized one below the set because one 'SENT #' label is skipped in the loop; a set of 6
        // properties fills 5 slots.
        properties = new String[set.size() - 1];
        Iterator enumerate = temp.iterator();
        int index = 0;
        while (enumerate.hasNext()) {
          String name = ((PropertyResult) (enumerate.next())).getLabel();
          if (!name.equalsIgnoreCase("SENT #")) { //$NON-NLS-1$
            properties[index++] = name;
          }
        }
      }
    } catch (Exception e) {
      // A failure while reading properties is only printed; the dialog still opens with whatever
      // labels were stored.
      e.printStackTrace();
    }
    this.parent = parent;
  }

  protected Control createDialogArea(final Composite parent) {
    // container
    Composite mainContainer = (Composite) super.createDialogArea(parent);
    // Four grid cells per row: the heading row is a spacer, a column heading spanning two cells
    // and the property heading; the next row is the up/down buttons, the column list, the move
    // buttons and the property list.
    mainContainer.setLayout(new GridLayout(4, false)); 
    mainContainer.setLayoutData(new GridData(GridData.BEGINNING));
    
    
    // top of table (buttons)
    Label spacer = createSpacer(mainContainer); 
    GridData sgrid = new GridData(GridData.BEGINNING); 
    sgrid.horizontalSpan=1; 
    spacer.setLayoutData(sgrid); 
    
    
    Label columnDescription = createLabel(mainContainer, Messages.getString("ColumnConfigurationDialog.PropertyColumns")); //$NON-NLS-1$
    GridData cgrid = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING); 
    cgrid.horizontalSpan = 2; 
    columnDescription.setLayoutData(cgrid); 
    
    createLabel(mainContainer, Messages.getString("ColumnConfigurationDialog.SentenceProperties")); //$NON-NLS-1$

    Composite top = createComposite(mainContainer, 5, 1);
    createSpacer(top);
    up = createPushButton(top, ID_UP, Messages.getString("ColumnConfigurationDialog.Up"), buttonListener, GridData.HORIZONTAL_ALIGN_BEGINNING); //$NON-NLS-1$
    down = createPushButton(top, ID_DOWN, Messages.getString("ColumnConfigurationDialog.Down"), buttonListener, GridData.HORIZONTAL_ALIGN_BEGINNING); //$NON-NLS-1$
    createSpacer(top);
    // Single selection, so the up and down handlers work on one index at a time.
    columnList = new List(mainContainer, SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
    if (columns != null) {
      for (int i = 0; i < columns.length; i++) {
        columnList.add(columns[i]);
      }
    }
    GridData colData = new GridData(GridData.FILL_BOTH);
    colData.grabExcessVerticalSpace = true;
    colData.grabExcessHorizontalSpace = true;
    colData.widthHint = 140;
    columnList.setLayoutData(colData);

    Composite buttons = createComposite(mainContainer, 5, 1); 
	left = createPushButton(buttons, ID_LEFT, "<--", buttonListener, GridData.HORIZONTAL_ALIGN_BEGINNING);
	right = createPushButton(buttons, ID_RIGHT, "-->", buttonListener, GridData.HORIZONTAL_ALIGN_BEGINNING);   

    sentenceProperties = new ListViewer(mainContainer);
    sentenceProperties.setSorter(new NameSorter());
    sentenceProperties.setContentProvider(new PropertyListContentProvider());
    sentenceProperties.setLabelProvider(new LabelProvider());
    // The viewer shows properties in NameSorter order, whatever order the array holds.
    sentenceProperties.setInput(properties);
    GridData propData = new GridData(GridData.FILL_BOTH);
    propData.grabExcessVerticalSpace = true;
    propData.grabExcessHorizontalSpace = true;
    propData.widthHint = 140;
    sentenceProperties.getList().setLayoutData(propData);

    // Gives the column list the property list's size, then lays out the container again.
    columnList.setSize(sentenceProperties.getList().getSize());
    columnList.getParent().layout(true);

    WorkbenchHelp.setHelp(mainContainer, "com.ibm.nlutools.editor.doc.column_configuration");
    return mainContainer;
  }

  protected void buttonPressed(final int buttonId) {
    switch (buttonId) {
      // Moves each selected property into the column list, skipping names already there, then
      // removes the whole selection from the property viewer.
      case ID_LEFT:
        // back (<)
        StructuredSelection selection = (StructuredSelection) (sentenceProperties.getSelection());
        int listPosition = -1;
        for (Iterator enumerate = selection.iterator(); enumerate.hasNext();) {
          String property = (String) (enumerate.next());
          if (columnList.indexOf(property) == -1) {
            columnList.add(property);
          }
        }
        sentenceProperties.remove(selection.toArray());
        break;
      case ID_RIGHT:
        // forward (>)
        int[] select = columnList.getSelectionIndices();
        listPosition = -1;
        for (int i = 0; i < select.length; i++) {
          if (sentenceProperties.getList().indexOf(columnList.getItem(select[i])) != -1) {
            sentenceProperties.remove(columnList.getItem(select[i]));
          }
          sentenceProperties.add(columnList.getItem(select[i]));
        }
        // All indices are removed after the loop so that select stays valid while items are still
        // read by index.
        columnList.remove(select);
        break;
      case ID_UP:
        // The index is -1 when nothing is selected, so the > 0 test skips both that case and the
        // top row. For example, index 3 is removed, reinserted at 2, and the selection follows it.
        int select2 = columnList.getSelectionIndex();
        if (select2 > 0) {
          String swap = columnList.getItem(select2);
          columnList.remove(select2);
          columnList.add(swap, select2 - 1);
          columnList.select(select2 - 1);
        }
        break;
      case ID_DOWN:
        int select3 = columnList.getSelectionIndex();
        // Skips the cases of no selection and of the last row; otherwise the item moves one place
        // down and stays selected.
        if (select3 != -1 && select3 != columnList.getItemCount() - 1) {
          String swap = columnList.getItem(select3);
          columnList.remove(select3);
          columnList.add(swap, select3 + 1);
          columnList.select(select3 + 1);
        }
        break;
      default:
        // Other ids, such as OK and Cancel, go to the base dialog.
        super.buttonPressed(buttonId);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#close()
   */
  public boolean close() {
    // hand the column list back to the caller unless cancelled
    if (parent != null && getReturnCode() != CANCEL) {
      // Items come back in their on-screen order, so the up and down buttons reorder the caller's
      // columns.
      parent.setColumnList(columnList.getItems());
    }
    return super.close();
  }

}
