package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.ClasserResult;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.AC.Result;
import com.ibm.nlu.engines.AC.ResultList;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.util.ACConfig;
import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IFindTarget;
import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.dialogs.ViewEditActionDialog;
import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Model Accuracy Test Tool UI tests an AC or SLM model against the sentences
 * of the project and lists the sentences for which the model result differs
 * from the value stored in the database.
 * <p>
 * Table columns: <br>
 * <br>
 * <code>
 * Classed Text (AC) or Text (SLM) - the sentence that was tested
 * <br>
 * Model Results - the result returned by the model
 * <br>
 * Action (AC) or Classed Text (SLM) - the value stored in the database (editable)
 * <br>
 * Status - only for AC tests, the status of the model result
 * </code>
 */
public class ModelAccuracyTest extends ViewPart implements ISentenceList,
    DragSourceListener {

  TableViewer viewer;

  private Action setupPrefAction;

  private Action refreshAction;

  private Action doubleClickAction;

  private Action saveAction;

  private Object text;

  private Data nluData = null;

  private Connection conn = null;

  IProject project;
  
  

  Vector                 error_sentences;

  private SearchCriteria mySearch = new SearchCriteria();

  private String         modelPath;

  private AC             acModel      = null;

  private Classer        classerModel = null;

  // 1 = AC test, 2 = SLM test
  private int            testType;

  protected StatsInfo   statsInfo    = null;

  Item                   currentItem  = null;

  private Item           tableItem    = null;

  private int            currentlySelectedRow = -1;

  private Hashtable      propNameTable;

  private Hashtable      propLabelTable;

  Composite              fParent;

  private Table          fTable;

  private Group          infoPanel;

  private Label          lbModelName;

  private Button         reloadModelButton;

  private Button         statButton;

  final int              TEXT_CELL       = 0;

  final int              COMBO_CELL      = 1;

  final int              DIALOG_CELL     = 2;

  private ViewEditActionDialog editActionDialog;

  private CellEditor[] cellEditors;

  private ModelTestCellModifier cellModifier;

  private String[]       columnList;

  private IFilterNavigator ifn;

  private boolean        allowDropToNone = true;
  
  private String         projectId;
    
  private IPreferenceStore store;

  private boolean        modelLoaded = false;
  
  String title ;

  int lastSortedColumnIndex = 0;

  boolean isSortAscending = true;

  /*
   * The content provider class is responsible for providing objects to the
   * view. It can wrap existing objects in adapters or simply return objects as
   * is. These objects may be sensitive to the current input of the view, or
   * ignore it and always show the same content (like Task List, for example).
   */

  class ViewContentProvider implements IStructuredContentProvider {

    public ViewContentProvider() {
      super();
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#dispose()
     */
    public void dispose() {
    }

    /**
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object parent) {
      return ((Vector) parent).toArray();
    }
  }

  /**
   * The table viewer column sorter class
   * 
   */
  static class ColumnSorter extends ViewerSorter {
    int     columnIndex    = 0;

    boolean isAscending    = true;

    private final ModelAccuracyTest owner;

    /**
     * <p>
     * ViewerSorter constructor for the ModelAccuracyTest (this) class
     */
    public ColumnSorter(final ModelAccuracyTest owner) {
      this.owner = owner;
    }

    /**
     * <p>
     * ViewerSorter constructor for the ModelAccuracyTest (this) class
     * 
     * @param sortColumn
     *          - the index of the column being sorted
     * @param isAscending
     *          - sort order type boolean where false means descending order and
     *          true means ascending order
     * 
     */
    public ColumnSorter(final ModelAccuracyTest owner,final int sortColumn, final boolean isAscending) {
      super();
      this.owner = owner;
      columnIndex = sortColumn;
      this.isAscending = isAscending;
    }

    /**
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public int compare(final Viewer viewer, final Object e1,
        final Object e2) {
      int cat1 = category(e1);
      int cat2 = category(e2);

      // don't sort by name if diffrent types
      if (cat1 != cat2) {
        // Elements in different categories are ordered by category before their text is compared.
        return cat1 - cat2;
      }

      String column1 = "";
      String column2 = "";
      if (viewer == null || !(viewer instanceof ContentViewer)) {
        column1 = e1.toString();
        column2 = e2.toString();
      } else {
        IBaseLabelProvider prov = ((ContentViewer) viewer).getLabelProvider();
        if (prov instanceof ITableLabelProvider) {
          ITableLabelProvider lprov = (ITableLabelProvider) prov;
          column1 = lprov.getColumnText(e1, columnIndex);
          column2 = lprov.getColumnText(e2, columnIndex);
        } else if (prov instanceof ILabelProvider) {
          ILabelProvider lprov = (ILabelProvider) prov;
          column1 = lprov.getText(e1);
          column2 = lprov.getText(e2);
        } else {
          column1 = e1.toString();
          column2 = e2.toString();
        }
      }

      // use the comparator to compare the strings
      if (column1 == null) {
        column1 = "";
      }
      if (column2 == null) {
        column2 = "";
      }
      // The order comes from the owner's isSortAscending, not from this sorter's own isAscending
      // field.
      int result = collator.compare(column1, column2);
      if (this.owner.isSortAscending) {
        return result;
      }
      return -result;
    }
  }

  static class ViewLabelProvider extends LabelProvider implements
      ITableLabelProvider {
    private final ModelAccuracyTest owner;
    
    /**
     * <p>
     * ViewLabelProvider constructor for the ModelAccuracyTest(this) class
     */
    ViewLabelProvider(final ModelAccuracyTest owner) {
      this.owner = owner;
    }

    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
     *      int)
     */
    public String getColumnText(Object obj, int index) {
      // Each row is a Vector indexed by column. A Result[] cell is shown as the list of its
      // targets.
      Object cell = ((Vector) obj).get(index);
      if (cell instanceof Result[]) {
        ArrayList a = new ArrayList();
        Result r[] = (Result[]) cell;
        for (int i = 0; i < r.length; i++) {
          a.add(r[i].getTarget());
        }
        return a.toString();
      }

      return cell.toString();
    }

    /**
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
     *      int)
     */
    public Image getColumnImage(Object obj, int index) {
      return null;
    }

    public Image getImage(Object obj) {
      return null;
    }
  }

  private class ModelTestCellModifier implements ICellModifier {
    public boolean canModify(Object element, String property) {
      try {
        return (getCellKind(property) == COMBO_CELL
            || getCellKind(property) == TEXT_CELL || getCellKind(property) == DIALOG_CELL);
      } catch (Exception e) {
        IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
            .getSymbolicName(), e.getMessage());
      }
      return false;
    }

    public Object getValue(Object element, String property) {
      // The SentenceGroup is always the last element of a row vector.
      SentenceGroup sg = (SentenceGroup) ((Vector) element).lastElement();
      try {
        int cellKind = getCellKind(property);
        switch (cellKind) {
        case TEXT_CELL:
          return sg.get(getPropertyName(property));
        case COMBO_CELL:
          // Get the current editor
          int editorIndex = getColumnIndex(property);

          ComboBoxCellEditor cboEditor = (ComboBoxCellEditor) cellEditors[editorIndex];
          // Get the values
          String[] values = getPropertyValues(sg, property);
          cboEditor.setItems(values);

          // Get the current database value for this combobox
          String curr = (String) sg.get(getPropertyName(property));
          int k = 0;
          for (; k < values.length; k++) {
            if (values[k].equals(curr)) {
              break;
            }
          }
          // Make current value the default
          if (k < values.length) {
            // A combo box editor expects an item index. A value not in the list defaults to the
            // first item.
            return new Integer(k);
          } else {
            return new Integer(0);
          }
        case DIALOG_CELL:
          // Create a list for possible values to pass into the ViewEditActionDialog
          ArrayList mo = getMultipleAsList(sg, getPropertyName(property));
          editActionDialog = new ViewEditActionDialog(
              fTable.getShell());
          editActionDialog.setInitData(getPropertyValues(sg, property),
              mo);
          // A single value is returned as itself, and several values are returned as the list.
          return (mo.size() == 1 ? mo.get(0) : mo);
        }

        return "";
      } catch (Exception e) {
        IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
            .getSymbolicName(), e.getMessage());
      }
      return "";
    }

    public void modify(Object element, String property, Object value) {
      Item item = ((Item) element);
      SentenceGroup sg = getSentenceGroup(item.getData());

      String currentValue = null;
      String propName = getPropertyName(property);

      int column = 0;
      try {
        int cellKind = getCellKind(property);
        switch (cellKind) {
        case TEXT_CELL:
          sg.set(propName, value);
          currentValue = (String) value;
          break;
        case COMBO_CELL:
          int editorIndex = getColumnIndex(property);

          Control control = ((ComboBoxCellEditor) cellEditors[editorIndex])
              .getControl();
          currentValue = (((CCombo) control).getItem(((Integer) value)
              .intValue()));
          sg.set(propName, currentValue);
          break;
        case DIALOG_CELL:
          // Integer 0 means the dialog was closed with OK (see ActionDialogEditor.openDialogBox).
          // On cancel, nothing is stored.
          if (((Integer) value).intValue() == 0) {
            ArrayList actionsEdited = (ArrayList) editActionDialog.getResult();
            sg.setMultiple(propName, actionsEdited);
            currentValue = (actionsEdited.size() == 1 ? actionsEdited.get(0).toString() : actionsEdited.toString());
            column = 1;
          }
          break;
        }

        if (currentValue != null) {
          // A manual edit of ACTION or CDD also marks the matching status property as EDITED.
          if (propName.equals("ACTION")) {
            sg.set("ACTION_STATUS", "EDITED");
          }
          if (propName.equals("CDD")) {
            sg.set("CDD_STATUS", "EDITED");
          }
          Vector row_data = (Vector)item.getData();
          row_data.set(getColumnIndex(property), currentValue);
          viewer.update(row_data, new String[]{property});
          
          // Reload the sentence editor if the edited row is the current one
          if (item == currentItem)
          {
            launchSentenceEditor();
          }
        }
      } catch (Exception e) {
        IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
            .getSymbolicName(), e.getMessage());
      }
    }
  }

  private SelectionAdapter tableColumnListener = new ColumnSortListener(this);

  /**
   * Cell editor that opens the action edit dialog
   */
  static class ActionDialogEditor extends DialogCellEditor {
    boolean _dialogOpen;
    
    private final ModelAccuracyTest owner;

    public Label getLabel() {
      return getDefaultLabel();
    }

    public ActionDialogEditor(final ModelAccuracyTest owner,Composite parent) {
      super(parent);
      this.owner = owner;
      _dialogOpen = false;
    }

    protected Button createButton(Composite parent) {
      Button result = super.createButton(parent);

      result.addFocusListener(new ActionDialogFocusListener(this));
      return result;
    }

    // Open to ActionDialogFocusListener, which sits in this package
    protected void fireCancelEditor() {
      super.fireCancelEditor();
    }

    protected Object openDialogBox(Control cellEditorWindow) {
      // _dialogOpen is true only while the modal dialog is showing. The button focus listener can
      // check it.
      _dialogOpen = true;
      // show dialog
      int result = this.owner.editActionDialog.open();

      // tell cell modifier that action has changed
      if (result == Window.OK) {
        _dialogOpen = false;
        return new Integer(0);
      } else {
        _dialogOpen = false;
        return new Integer(1); // dialog was canceled - action not
        // modified
      }
    }
  }

  /**
   * <p>
   * Thread job for multiple drag and drop
   * <p>
   * 
   */
  static class DnDJob extends Job {
    private SentenceGroup sg;

    private boolean       confirm;

    private Object        value;

    private ArrayList     a;

    int                   rc;

    boolean               editValueAsSet;

    String[]              dropValue;
    
    final ModelAccuracyTest view;

    public DnDJob(final ModelAccuracyTest view,final String name) {
      super(name);
      this.view = view;
      sg = null;
      confirm = false;
      value = null;
      a = null;
      rc = -1;
      editValueAsSet = true;
      dropValue = null;
    }

    public void setDropValue(String[] dropValue) {
      this.dropValue = dropValue;
    }

    private void checkConfirm(SentenceGroup sg) throws DataAccessException {
      value = sg.get(dropValue[0]);
      // A drop is applied at once when the current value is "[<NONE>]". Otherwise confirmation is
      // needed when the dropped value is not already present.
      boolean noneFound = value.toString().equalsIgnoreCase("[<NONE>]");
      boolean foundNew = false;
      if (value instanceof Collection)
        foundNew = ((ArrayList) value).contains(dropValue[1]);
      else
        foundNew = value.toString().equalsIgnoreCase(dropValue[1]);

      if (noneFound)
        rc = 0;
      else if (foundNew != true) confirm = true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    public IStatus run(IProgressMonitor monitor) {
      final Vector dragSelection = new Vector();
      final Vector lastSelItem = new Vector();

      // Collect the selected rows and their table items on the UI thread
      Display.getDefault().syncExec(new CollectSelectionRunnable(this, dragSelection, lastSelItem));
      Item lSelItem[] = (Item[]) lastSelItem.toArray(new Item[0]);

      String taskName = MessageFormat.format(ModelAccuracyTestPlugin
          .getResourceString("SentenceList.SetPropertyValue"),
          new Object[] { dropValue[2], dropValue[1] });
      monitor.beginTask(taskName, dragSelection.size());

      Iterator iSelection = dragSelection.iterator();
      try {
        confirm = false;
        // rc starts at 1 and means "do not apply". It becomes 0 through the paths below, or
        // through the confirmation dialog.
        rc = 1;

        // Get value type to assess
        PropertyResult property = this.view.nluData.getProperty(dropValue[0]);
        boolean bMulti = property.multipleValues();
        boolean bDropNone = dropValue[1].equalsIgnoreCase("<NONE>");

        // Dropping <NONE> is ignored when the view does not allow it.
        if (!this.view.allowDropToNone && bDropNone) return Status.OK_STATUS;
        
        // Check whether a multiple valued property would be overwritten
        if (bMulti && !bDropNone) {
          while (iSelection.hasNext() && !monitor.isCanceled()) {
            this.checkConfirm((SentenceGroup) iSelection.next());
            if (confirm) break;
          }

          if (confirm) Display.getDefault().syncExec(new ShowConfirmDialogRunnable(this, taskName));
        }
        else
          rc = 0;

        if (rc == 0) // Set property values.
        {
          // Lock selected items
          Display.getDefault().syncExec(new LockItemsRunnable(this));

          Iterator iRows = dragSelection.iterator();
          while (iRows.hasNext() && !monitor.isCanceled()) {
            monitor.worked(1);

            try {
              sg = (SentenceGroup) iRows.next();
              // The position in dragSelection equals the position in lSelItem, because both were
              // filled in the same UI pass.
              int iTableItem = dragSelection.indexOf(sg);

              // Set the value based on the property type
              Vector dragValues = new Vector();
              Vector dragRefs = new Vector();

              if (bMulti) {
                a = view.getMultipleAsList(sg, dropValue[0]);
                // The first current value is compared with the property default to decide whether
                // to add the value to the set or replace it.
                boolean bDefault = a.get(0).toString().equalsIgnoreCase(property.getDefaultValue().toString());
                if (!editValueAsSet && !bDefault) {
                  // Add to a value set
                  sg.add(dropValue[0], dropValue[1]);
                  a = view.getMultipleAsList(sg, "ACTION");
                  dragRefs.add(Integer.toString(a.size()));
                  dragValues.add(sg.get(dropValue[0]).toString());
                }
                else if (!a.contains(dropValue[1])) {
                  // Replace the values if the dropped one wasn't there before
                  ArrayList newVals = new ArrayList(1);
                  newVals.add(dropValue[1]);
                  sg.setMultiple(dropValue[0], newVals);
                  dragRefs.add(Integer.toString(1));
                  dragValues.add(dropValue[1].toString());
                }

                // Update action status if needed
                if (dropValue[0].equalsIgnoreCase("ACTION"))
                  sg.set("ACTION_STATUS", "EDITED");
              }
              else {
                // If the property is single valued then just change the value
                String newVal = sg.get(dropValue[0]).toString();
                if (!newVal.equalsIgnoreCase(dropValue[1])) {
                  sg.set(dropValue[0], dropValue[1]);
                  dragValues.add(dropValue[1]);

                  // Update action status if needed
                  if (dropValue[0].equalsIgnoreCase("CDD"))
                    sg.set("CDD_STATUS", "EDITED");
                }
              }

              // Update the table row on the UI thread
              Display.getDefault().syncExec(new ApplyDropValueRunnable(this, dragValues, bMulti, lSelItem, iTableItem));
              Display.getDefault().syncExec(new UnlockItemRunnable(this, lSelItem, iTableItem));
            }
            catch (DataAccessException e) {
              IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
                  .getSymbolicName(), e.getMessage());
            }
          }

          // After every applied drop, the job goes back to replacing values.
          editValueAsSet = true;
        }

      }
      catch (Exception e) {
        IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
            .getSymbolicName(), e.getMessage());

        // asyncExec is used here so that error reporting does not block the job thread on the UI.
        Display.getDefault().asyncExec(new ShowDragFailedRunnable(this));
      }
      finally {
        monitor.done();
        // Rows are always unlocked in the finally block, so a failed or cancelled job does not
        // leave rows gray.
        Display.getDefault().syncExec(new UnlockItemsRunnable(this, lSelItem));
      }

      return Status.OK_STATUS;
    }
  }

  public ModelAccuracyTest() {
    super();
  }

  // Open to UpdateViewRunnable, which sits in this package
  protected void setPartName(String partName) {
    super.setPartName(partName);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   * 
   * @param parent
   */
  public void createPartControl(final Composite parent) {
    fParent = parent;
    title = this.getPartName(); 
    // Nothing else is created if the model cannot be loaded
    loadModel();
    // When the model cannot be loaded, the view stays empty: no actions, no connection and no
    // table.
    if (!modelLoaded) return;
    makeActions();
    hookGlobalActions();
    contributeToActionBars();
    // The connection must exist before createUI, because the background job calls getData, which
    // reads through nluData.
    startConnection();
    createUI();
  }

  /**
   * Create the swt widgets contained in this view <br>
   * <br>
   * Below shows the tree structure being created. <br>
   * <br>
   * <code> 
   *      |
   *      +-Composite(grid)
   *          | 
   *          +-Group(grid) - contains the Model Name and two push buttons: 'Reload Model' and 'Statistics'
   *          |
   *          +-Table - contains the sentences the model got wrong
   * </code>
   * @param myParent
   *          - The empty Composite for the view
   */
  private void createWidgets(Composite myParent) {
    // Create a grid for layout
    GridLayout layout = new GridLayout();
    layout.numColumns = 1;
    myParent.setLayout(layout);
    // Create the composite and the table
    createInfoPanel(myParent);
    createTableControl(myParent);
  }

  /**
   * Populate the corresponding TableView with the input Collection
   * @param input - the collection of sentences to display in the table
   */
  final void populateTableViewer(Object input) {
   viewer.setInput(input);
  }

  /**
   * Create the group that will hold both push buttons
   * @param myParent - the parent Composite of the group
   */
  private void createInfoPanel(Composite myParent) {
    // Create the composite
    infoPanel = new Group(myParent, SWT.NONE);
    infoPanel.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Results"));
    GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
    infoPanel.setLayoutData(data);
    infoPanel.setLayout(new GridLayout());

    Composite composite = new Composite(infoPanel, SWT.NONE);
    composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    GridLayout layout = new GridLayout();
    layout.makeColumnsEqualWidth = true;
    layout.numColumns = 2;
    composite.setLayout(layout);

    // Create all the text widgets

    lbModelName = new Label(composite, SWT.NONE);
    lbModelName.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
   
    String modelNamePart = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ModelName");
    String modelNamePartWithData =  modelNamePart + " " + getModelName();
    lbModelName.setText(modelNamePartWithData);

    Composite buttonComposite = new Composite(composite, SWT.NONE);
    buttonComposite.setLayout(new GridLayout(2, true));
    buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
 
    reloadModelButton = new Button(buttonComposite, SWT.NONE);
    reloadModelButton.addSelectionListener(new LoadModelSelectionListener(this));
    reloadModelButton.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ReloadModel"));
 
    statButton = new Button(buttonComposite, SWT.NONE);
    statButton.addSelectionListener(new StatisticsSelectionListener(this));
    statButton.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Statistics"));
  }

  /**
   * Create the table that will contain the content provider and label provider
   * @param myParent - the parent composite of the table
   */
  private void createTableControl(Composite myParent) {
    // Create the table
    viewer = new TableViewer(myParent, SWT.V_SCROLL | SWT.H_SCROLL
        | SWT.FULL_SELECTION | SWT.MULTI);
    fTable = viewer.getTable();
    
    cellModifier = new ModelTestCellModifier();

    createTableColumns(fTable);

    createEditors(fTable);

    viewer.setContentProvider(new ViewContentProvider());
    viewer.setLabelProvider(new ViewLabelProvider(this));
    viewer.setSorter(new ColumnSorter(this)); 
    viewer.setCellEditors(cellEditors);
    viewer.setColumnProperties(columnList);
    viewer.setCellModifier(cellModifier);

    hookTableListeners();
    hookContextMenu();
    fParent.layout(true);
  }
    
  /**
   * Populate the tables columns
   * @param fTable - the table being created by the parent method createTableControl
   */
  private void createTableColumns(Table fTable) { // Create the table columns
    Table table = fTable;
    table.setHeaderVisible(true);
    table.setLinesVisible(true);
    GridData gridData = new GridData(GridData.FILL_BOTH);
    table.setLayoutData(gridData);

    TableColumn textTC = new TableColumn(table, SWT.NONE);
    textTC.setWidth(100);

    // Create column for model results (This column is always the second column)
    TableColumn modelResultsTC = new TableColumn(table, SWT.NONE);
    modelResultsTC.setWidth(100);
    modelResultsTC.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ModelResults"));

    TableColumn actionTC = new TableColumn(table, SWT.NONE);
    actionTC.setWidth(100);
    actionTC.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.DBValue"));

    //Create the status column if this is an AC Test
    if (testType == 1) {
      TableColumn statusTC = new TableColumn(table, SWT.NONE);
      statusTC.setWidth(100);
      statusTC.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Status"));
    }
    
    // The number of columns is 4 for AC tests (with Status) and 3 for SLM tests. The column
    // properties must line up with the columns created above.
    columnList = new String[getTableColumnCount()];
    // These names are the viewer's column properties. The cell modifier receives them and converts
    // each one to a database property through propNameTable.
    columnList[0] = (testType == 1 ? "Classed Text" : "Text");
    columnList[1] = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ModelResults");
    columnList[2] = (testType == 1 ? "Action" : "Classed Text");
  
    if (testType == 1) {
      columnList[3] = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Status");
    }
    
    // 	Add widget event listeners
    TableColumn[] tableColumns = fTable.getColumns();
    for (int i = 0; i < tableColumns.length; i++) {
      TableColumn column = tableColumns[i];
      // Each column stores its own index as data, so the shared sort listener knows which column
      // was clicked.
      column.setData(new Integer(i));
      column.addSelectionListener(tableColumnListener);
    }
  }
  
  /**
   * Responsible for making the table cells editable for editable columns
   * @param fTable - The table
   */
  private void createEditors(Table fTable) {
    // Create a list to save all of the cell editors and put them in order
    ArrayList cellEditorList = new ArrayList();
    
    // The first column is editable only for SLM tests
    CellEditor notEditing = null;
    // Cell editors must be in column order. A null entry makes that column read-only.
    cellEditorList.add((testType == 1 ? notEditing : new TextCellEditor(fTable)));

    // The second column in this view is not editable
    cellEditorList.add(notEditing);

    // The third column is edited with the action dialog for AC tests
    cellEditorList.add((testType == 1 ? new ActionDialogEditor(this, fTable) : notEditing));
    
    //Create the status column if this is an AC Test (this is not an editable column)
    if (testType == 1) {
    	cellEditorList.add(notEditing);
    }
    
    cellEditors = (CellEditor[]) cellEditorList.toArray(new CellEditor[0]);
  }

  private void hookContextMenu() {
    MenuManager menuMgr = new MenuManager("#PopupMenu");
    menuMgr.setRemoveAllWhenShown(true);
    menuMgr.addMenuListener(new IMenuListener() {
      public void menuAboutToShow(IMenuManager manager) {
        fillContextMenu(manager);
      }
    });
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, viewer);
  }

  private void contributeToActionBars() {
    IActionBars bars = getViewSite().getActionBars();
    fillLocalPullDown(bars.getMenuManager());
    fillLocalToolBar(bars.getToolBarManager());
  }

  private void fillLocalPullDown(IMenuManager manager) {
    manager.add(setupPrefAction);
    manager.add(refreshAction);
    manager.add(saveAction);
  }
  
  private void fillContextMenu(IMenuManager manager) {
    manager.add(setupPrefAction);
    manager.add(refreshAction);
    manager.add(saveAction);

    // Other plug-ins can contribute there actions here
    manager.add(new Separator("additions"));
  }

  private void fillLocalToolBar(IToolBarManager manager) {
    manager.add(setupPrefAction);
    manager.add(refreshAction);
    manager.add(saveAction);
  }

  private void hookGlobalActions() {
  }

  private void makeActions() {

    saveAction = new SaveResultAction(this);
    saveAction
        .setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Action.Save.Text"));
    saveAction.setToolTipText(ModelAccuracyTestPlugin.getResourceString("ToolsTip.Action.Save"));
    saveAction.setImageDescriptor(ImageDescriptor.createFromFile(ModelAccuracyTestPlugin.class, "images/saveas_edit.gif"));
    
    setupPrefAction = new SetupPreferenceAction(this);
    setupPrefAction
        .setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Action.SetupPreference.Text"));
    setupPrefAction.setToolTipText(ModelAccuracyTestPlugin.getResourceString("ToolsTip.Action.SetupPreference"));
    setupPrefAction.setImageDescriptor(ImageDescriptor.createFromFile(ModelAccuracyTestPlugin.class, "images/model_setup.gif"));

    refreshAction = new RefreshAction(this);
    refreshAction.setText(ModelAccuracyTestPlugin.getResourceString("ModelACcuracyTest.Action.Refresh"));
    refreshAction.setToolTipText(ModelAccuracyTestPlugin.getResourceString("ToolsTip.Action.Refresh"));
    refreshAction.setImageDescriptor(ImageDescriptor.createFromFile(ModelAccuracyTestPlugin.class, "images/refresh.gif"));

    doubleClickAction = new EditSentenceAction(this);
  }

  private void hookTableListeners() {
    viewer.addDoubleClickListener(new IDoubleClickListener() {
      public void doubleClick(DoubleClickEvent event) {
        doubleClickAction.run();
      }
    });
    fTable.addSelectionListener(new SelectionListener() {

      public void widgetSelected(SelectionEvent e) {
        selectionChanged();
      }

      public void widgetDefaultSelected(SelectionEvent e) {
      }
    });

    // enable drag n drop
    int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT;
    Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

    // move selected items
    DragSource source = new DragSource(fTable, ops);
    source.setTransfer(transfers);
    source.addDragListener(this);
  }

  final void showMessage(String message) {
    showMessage(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.LoadModelError.Dialog.Title"), message);
  }

  private void showMessage(String dlgTitle, String message) {
    MessageDialog.openInformation(fParent.getShell(), dlgTitle, message);
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    if (viewer != null) {
      viewer.getControl().setFocus();
    }
  }

  private void startConnection() {

    try {
      // The data access object is created only once, and only when a project is set.
      if (nluData == null && project != null) {
        conn = IdePlugin.getProjectConnection(project);
        // DAOFactory.conn is shared static state, so it is pointed at this project's connection
        // before the data access object is built.
        DAOFactory.conn = conn;
        try {
          nluData = DAOFactory.getDataDAO();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void createUI() {
    createWidgets(fParent);
    Control[] controls = new Control[] { reloadModelButton, statButton };
    Action[] actions = new Action[] { setupPrefAction, refreshAction, saveAction };

    // The buttons and actions stay disabled while the background test job runs. The job enables
    // them again.
    for (int i = 0; i < controls.length; i++) {
      Control control = controls[i];
      control.setEnabled(false);
    }
    for (int i = 0; i < actions.length; i++) {
      Action action = actions[i];
      action.setEnabled(false);
    }

    // The background job runs the test and enables the controls and actions again
    final String jobName = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Background.Main.JobName");
    Job job = new LoadModelJob(this, jobName, controls, actions);
    // setUser(true) shows the job to the user with progress reporting, and the job can be
    // cancelled through the monitor.
    job.setUser(true);
    job.schedule();

  }  

  /**
   * Get's the test data from the db and passes it off to the proper get*Data method
   * Calculates the AC or SLM model results while using the progress monitor
   */
  final void getData(IProgressMonitor myMonitor) {
    // Let's get a cursor to hold the info
    SentenceBuffer mySentences = null;
    try {
      mySentences = nluData.getSentences(mySearch);
    } catch (Exception e) {
      IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
          .getSymbolicName(), e.getMessage());
    }
    // reset data containers since we may be running this more than once per sessoin
    if (error_sentences != null) error_sentences = null;
    if (statsInfo != null) statsInfo = null;
    error_sentences = new Vector();
    statsInfo = new StatsInfo();
    // The total is set from the buffer size before either test runs, so the statistics count every
    // fetched sentence, including ones later skipped because a property is missing or not a
    // string.
    statsInfo.setTotalTestSentences(mySentences == null ? 0 : mySentences.size());
    statsInfo.setType(testType);

    // Test type 1 runs the AC test and 2 runs the SLM test. Any other value leaves error_sentences
    // empty, but the property tables below are still built.
    if (mySentences != null && testType == 1)
    {
      this.getACData(mySentences, myMonitor);
    }
    else if (mySentences != null && testType == 2)
    {
      this.getClasserData(mySentences, myMonitor);
    }

    // Setup property name/label hashtables while we are in this context
    Collection properties;
    try {
      properties = nluData.getProperties();
      propNameTable = new Hashtable();
      propLabelTable = new Hashtable();
      Iterator iProperty = properties.iterator();
      while (iProperty.hasNext()) {
        PropertyResult prop = (PropertyResult) iProperty.next();
        // These are two opposite lookups: propNameTable maps a column label to a property name,
        // and propLabelTable maps a property name back to its label. Cell editing and
        // sentenceChanged depend on both, and neither exists until getData has run.
        propNameTable.put(prop.getLabel(), prop.getName());
        propLabelTable.put(prop.getName(), prop.getLabel());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * For AC tests, calculates the AC model results while using the progress monitor
   * 
   * @param data
   *          - Contains the sentences to be tested using the model. This is
   *          retrieved from the database in the getData method
   * @param monitor
   *          - The progress monitor used for this job
   */
  private void getACData(SentenceBuffer data, IProgressMonitor monitor) {
    // AC type model vars.
    int correct_single = 0;
    int correct_single_accept = 0;
    int correct_multiple_accept = 0;
    int correct_multiple = 0;
    int correct = 0;
    NLPConfig config = null;
    // Set threshold params
    try {
      NLPConfig[] pipeline = new NLPConfig(project
          .findMember("nlp-config.xml").getRawLocation().toFile().toURL()
          .toString()).getEngineConfigs();

      for (int i = 0; i < pipeline.length; i++) {
        // Get the engine typed as ac
        if (pipeline[i].getID().toLowerCase().startsWith("ac")) {
          config = pipeline[i];
          break;
        }
        // Get the engine configed by impl
        else if (pipeline[i].getNode().getAttributes().getNamedItem("impl")
            .getNodeValue().equalsIgnoreCase("builtin:ac")) {
          config = pipeline[i];
          break;
        }
      }

      if (config != null) {
        ACConfig.setParams(config, acModel);
      }
    } catch (Exception e) {
      // keep going if we cannot set model params
    }

    // Progress monitor object
    String format = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Background.SPM.Of");
    int counter = 0;
    Integer len = new Integer(data.size());
    SentenceGroup sg;
    Object classedText = null;
    Object actionList = null;
    Vector row = null;

    IProgressMonitor submonitor = new SubProgressMonitor(monitor, 1);
    submonitor.beginTask("", data.size());
    while (data.hasMoreElements() && !submonitor.isCanceled()) {
      // Update progress monitor and counter
      submonitor.subTask(MessageFormat.format(format, new Object[] {
          new Integer(++counter), len }));
      submonitor.worked(1);
      sg = data.next();  
      classedText = null;
      actionList = null;
      row = new Vector();
      // Each sentence group stands for getCount() identical sentences. The "with dups" totals add
      // that count, while the plain totals add 1 per group. For example, a group with count 3 adds
      // 1 to the unique total and 3 to the dups total.
      statsInfo.setTotalTestSentencesWithDups(sg.getCount()
          + statsInfo.getTotalTestSentencesWithDups());
      // Get model values
      try {
        classedText = sg.get("CLASSED_TEXT");

        actionList = sg.get("ACTION");
      } catch (DataAccessException e) {
      }

      // A sentence is tested only when CLASSED_TEXT is a String and ACTION is present. Other
      // sentences add nothing to the per-action maps and never appear as error rows.
      if (classedText != null
          && classedText instanceof String
          && actionList != null) {

        ArrayList al = null;
        String action = "";
        // ACTION can come back either as a list (a multi-valued property) or as a single String.
        // Both are normalised to a list, and any other type skips the sentence.
        if (actionList instanceof java.util.ArrayList) al = ((java.util.ArrayList) actionList);
        else if (actionList instanceof String) {
          al = new ArrayList();
          al.add((String) actionList);
        }
        else
          continue;

        // run AC test
        String classedTextAsString = (String) classedText;
        // AC test
        ResultList resultList = acModel.classify(classedTextAsString, 4);

        // check resultList is not null--that the model is giving a result
        if (resultList != null && resultList.size() > 0) {

          // model has given a classing
          // classTotals
          if (!statsInfo.getTotals().containsKey(al.toString())) {
            // Every per-action map is keyed by the list's toString(), for example "[A, B]". The
            // same set of actions in a different order gives a different key.
            Integer init = new Integer(0);
            statsInfo.getTotals().put(al.toString(), init);
          }

          if (!statsInfo.getCorrect().containsKey(al.toString())) {
            Integer init = new Integer(0);
            statsInfo.getCorrect().put(al.toString(), init);
          }

          if (!statsInfo.getCorrectWithDups().containsKey(al.toString())) {
            Integer init = new Integer(0);
            statsInfo.getCorrectWithDups().put(al.toString(), init);
          }
          if (!statsInfo.getTotalsWithDups()
              .containsKey(al.toString())) {
            Integer init = new Integer(0);
            statsInfo.getTotalsWithDups().put(al.toString(), init);
          }

          if (!statsInfo.getCorrectWithThreshold().containsKey(al.toString())) {
            Integer init = new Integer(0);
            statsInfo.getCorrectWithThreshold().put(al.toString(), init);
          }

          if (!statsInfo.getCorrectWithThresholdAndDups().containsKey(al.toString())) {
            Integer init = new Integer(0);
            statsInfo.getCorrectWithThresholdAndDups().put(al.toString(), init);
          }

          // The totals are counted only when the model returned at least one result. A sentence
          // with no result is neither correct nor an error.
          Integer current = (Integer) statsInfo.getTotals().get(al.toString());
          Integer newval = new Integer(current.intValue() + 1);
          statsInfo.getTotals().put(al.toString(), newval);

          Integer current_dups = (Integer) statsInfo.getTotalsWithDups().get(al.toString());
          Integer newval_dups = new Integer(current_dups.intValue()
              + sg.getCount());
          statsInfo.getTotalsWithDups().put(al.toString(), newval_dups);

          // Check to see if we have 1 expected classification
          if (al.size() == 1) {
            Result r = resultList.get(0);
            action = (al.get(0)).toString();

            // If contained, we are correct
            if (al.contains(r.getTarget())) {
              // Keep track of the # of correct checks for the actionList
              Integer value1 = (Integer) statsInfo.getCorrect().get(al.toString());
              Integer new_value1 = new Integer(value1.intValue() + 1);
              statsInfo.getCorrect().put(al.toString(), new_value1);

              Integer value_dups = (Integer) statsInfo.getCorrectWithDups().get(al.toString());
              Integer new_value_dups = new Integer(value_dups.intValue()
                  + sg.getCount());
              statsInfo.getCorrectWithDups().put(al.toString(), new_value_dups);

              correct_single++;

              // The threshold counts are a subset of the correct counts: a top result that matches
              // but is not accepted is correct only without the threshold.
              if (resultList.accept()) {
                correct_single_accept++;
                Integer value2 = (Integer) statsInfo.getCorrectWithThreshold().get(
                    al.toString());
                Integer new_value2 = new Integer(value2.intValue() + 1);
                statsInfo.getCorrectWithThreshold().put(al.toString(), new_value2);

                Integer value2_dups = (Integer) statsInfo
                    .getCorrectWithThresholdAndDups()
                    .get(al.toString());
                Integer new_value2_dups = new Integer(value2_dups
                    .intValue()
                    + sg.getCount());
                statsInfo.getCorrectWithThresholdAndDups().put(al.toString(), new_value2_dups);
              }

            }
            // If not contained, incorrect
            else {

              // Record it as an error
              row.add(classedText);
              row.add(r.getTarget());// Result
              row.add(action);// Action property expected value
              // The status codes map as 0 = ACCEPT, 1 = REJECT and 2 = AMBIGUOUS. Any other code
              // adds no status, which moves the SentenceGroup to index 3.
              switch (resultList.getStatus()) {
                case 0:
                  row.add("ACCEPT");
                  break;
                case 1:
                  row.add("REJECT");
                  break;
                case 2:
                  row.add("AMBIGUOUS");
                  break;
              }
              row.add(sg); // Sentence
              // holder
              error_sentences.add(row);
            }
          }

          // If multiple actions are expected
          else {

            // Check to see that all actions match something retrieved
            // If so we are correct, else incorrect
            boolean allContained = true;
            int checkCount = 0;
            int listCt = al.size();
            while (checkCount < listCt) {
              boolean found = false;
              String action0 = (String) al.get(checkCount);

              // Search results to see if we match target
              for (int j = 0; !found
                  && j < resultList.size()
                  && j < al.size(); j++) {
                Result r = resultList.get(j);
                if (r.getTarget().trim().equalsIgnoreCase(action0.trim())) {
                  found = true;
                  break;
                }
              }
              if (!found) allContained = false;
              checkCount++;
            }

            // If we have found all expected results
            if (allContained) {
              Integer value1 = (Integer) statsInfo.getCorrect().get(al.toString());
              Integer new_value1 = new Integer(value1.intValue() + 1);
              statsInfo.getCorrect().put(al.toString(), new_value1);

              Integer value_dups = (Integer) statsInfo.getCorrectWithDups().get(al.toString());
              Integer new_value_dups = new Integer(value_dups.intValue()
                  + sg.getCount());
              statsInfo.getCorrectWithDups().put(al.toString(), new_value_dups);
              correct_multiple++;
            }
            // For multiple expected actions, the threshold counts grow only when the result list
            // is ambiguous. A non-ambiguous list is always recorded as an error here, even when
            // allContained held and the plain correct count was raised.
            if (resultList.ambiguous()) {
              // Check to see that all actions match something retrieved
              // If so we are correct, else incorrect
              if (allContained) {
                Integer value1 = (Integer) statsInfo.getCorrectWithThreshold().get(al.toString());
                Integer new_value1 = new Integer(value1.intValue() + 1);
                statsInfo.getCorrectWithThreshold().put(al.toString(), new_value1);

                Integer value_dups = (Integer) statsInfo.getCorrectWithThresholdAndDups().get(al.toString());
                Integer new_value_dups = new Integer(value_dups.intValue()
                    + sg.getCount());
                statsInfo.getCorrectWithThresholdAndDups().put(al.toString(),
                    new_value_dups);
                correct_multiple_accept++;
              }
              // Did not match all actions, Record it as an error
              else {
                row.add(classedText);
                // The whole Result[] is stored. ViewLabelProvider turns it into a list of targets
                // for display.
                row.add(resultList.getResults());
                row.add(al.toString());// ArrayList
                if (resultList.accept())
                  row.add("ACCEPT");
                else if (resultList.reject())
                  row.add("REJECT");
                else
                  row.add("AMBIGUOUS");

                row.add(sg); // Sentence
                // holder
                error_sentences.add(row);
              }
            }
            // Not ambiguous
            else {
              // Record it as an error
              row.add(classedText);
              row.add(resultList.getResults());
              row.add(al.toString());// ArrayList
              if (resultList.accept())
                row.add("ACCEPT");
              else if (resultList.reject())
                row.add("REJECT");
              else
                row.add("AMBIGUOUS");

              row.add(sg); // Sentence
              // holder
              error_sentences.add(row);
            }// end ambiguous
          } // end multiple action test
        }// end resultList test
      } // end actionList != null test
    }// end main while loop
    // These counters are kept only as totals across all actions. correct_single_accept and
    // correct_multiple_accept are the threshold variants.
    submonitor.done();
    statsInfo.setCorrect_multiple(correct_multiple);
    statsInfo.setCorrect_single(correct_single);
    statsInfo.setCorrect_single_accept(correct_single_accept);
    statsInfo.setCorrect_multiple_accept(correct_multiple_accept);
  }

  /**
   * For SLM tests, calculates the SLM model results while using the progress monitor
   * 
   * @param data
   *          - Contains the sentences to be tested using the model. This is
   *          retrieved from the database in the getData method
   * @param monitor
   *          - The progress monitor used for this job
   */
  private void getClasserData(SentenceBuffer data, IProgressMonitor monitor) {
    int correct = 0; 
    SentenceGroup sg;
    String text = null, classedText = null;
    Object result = null;
    // set for each sentence only when the model returns a result
    String resultsText = null;
    int counter = 0;
    Integer len = new Integer(data.size());
    Vector row = null;
    
    int correct_dups_sentences = 0;
    double processed_percent = 0;
    double errors_percent = 0;
    double correct_percent = 0;
    String format = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.Background.SPM.Of");
    IProgressMonitor submonitor = new SubProgressMonitor(monitor, 1);
    submonitor.beginTask("", data.size());
    while (data.hasMoreElements() && !submonitor.isCanceled()) {
      // Update progress monitor
      submonitor.subTask(MessageFormat.format(format, new Object[] {
          new Integer(++counter), len }));
      submonitor.worked(1);
      // Get next datasheet
      sg = data.next();
      result = null;
      resultsText = null;
      row = new Vector();
      statsInfo.setTotalTestSentencesWithDups(sg.getCount()
          + statsInfo.getTotalTestSentencesWithDups());

      // Check entry exists
      try {
        classedText = (String) sg.get("CLASSED_TEXT");

        text = (String) sg.get("TEXT");

      } catch (Exception e) {
        e.printStackTrace();
        continue;
      }

      // run SLM test
      ClasserResult cr[];
      // The sentences at these positions are not queried
      if (text != null && classedText != null
          && counter != 8258 && counter != 10802 && counter != 13247)
      {
        cr = classerModel.queryModel(text);

        if (cr != null && cr.length > 0) { 
          resultsText = "";
          // Only the first result is used; the words are selected by their vocab
          for (int jj = 0; jj < cr[0].words.length; jj++) {
            if (cr[0].words[jj].vocab.equalsIgnoreCase("text") || cr[0].words[jj].vocab.equalsIgnoreCase("")) // normal text has this vocab 

            { // take this word unless the next word belongs to a named entity vocab
              // A plain word is dropped when the word after it belongs to a "text." vocab, so only
              // the plain words that are not followed by such a word are joined.
              if (jj + 1 < cr[0].words.length
                  && cr[0].words[jj + 1].vocab.indexOf("text.") == -1)
                resultsText +=  " " + cr[0].words[jj].spelling;
              // The last word has no next word, so a plain last word is always kept.
              if (jj+1 == cr[0].words.length) // if this is the last word, take it
                resultsText +=  " " + cr[0].words[jj].spelling;
            }
            if (cr[0].words[jj].vocab.equalsIgnoreCase("")) {
              System.out.println("Word return empty vocab: " + cr[0].words[jj].toString());
              System.out.println("Word return empty vocab: " + cr[0].words[jj].spelling);
            }
          }
        } // end classer result not null
      }

      //check result against namedentity_values
      if (resultsText != null) {
        // Every word was added with a leading space, so trimming is required before the exact,
        // case-sensitive comparison with CLASSED_TEXT.
        resultsText = resultsText.trim();
        if (resultsText.equals(classedText)) {

          correct++;
          correct_dups_sentences += sg.getCount();
        } else { // add error to collection
          row.add(text);
          row.add(resultsText);
          row.add(classedText);
          row.add(sg); // Sentence holder
          error_sentences.add(row);

        } // end result gui if loop
      }// end result null check
    }// end main while loop
    submonitor.done();
    statsInfo.setCorrect_single(correct);
    // For SLM tests the duplicate-weighted correct count is stored under one resource key rather
    // than under a key for each action.
    statsInfo
        .getCorrectWithDups()
        .put(ModelAccuracyTestPlugin.getResourceString("Stats.SLM.CorrectWithDups.Key"),
            new Integer(correct_dups_sentences));
  }

  /**
   * Launches the Sentence Editor for the current item
   */
  final void launchSentenceEditor() {
    // Nothing happens if no row is current or its widget was disposed, for example after refresh
    // rebuilt the table.
    if (currentItem != null && !currentItem.isDisposed())
    {
      // Get the sentence group object
      Object rowData = currentItem.getData();
      SentenceGroup current_sg = getSentenceGroup(rowData);
      if (current_sg != null) {
        // Open the sentence editor with this dataset
        SentenceListEditorInput input = new SentenceListEditorInput();
        // currentlySelectedRow is 1-based (see selectionChanged). It is passed unchanged as the
        // editor index and position.
        input.setIndex(currentlySelectedRow);
        input.setFilterName(null);
        input.setProject(project);
        input.setList(this);

        // Get the editor
        IEditorPart editor = null;
        try {
          editor = getSite()
              .getPage()
              .openEditor(input,
                  "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor");
        } catch (PartInitException e) {
          e.printStackTrace();
        }
        ISentencePropertiesEditor spe = null;
        if (editor instanceof ISentencePropertiesEditor) {
          spe = (ISentencePropertiesEditor) editor;
          // Set position
          spe.setPosition(currentlySelectedRow, getTableItemCount());
          // Set datasheet
          spe.setSentence(current_sg);
        }
      } else {
        showMessage(ModelAccuracyTestPlugin.getResourceString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor"));
      }
    }
  }

  /**
   * Reinitialize environment UI in order to reload a different test property
   */
  final void refresh()
  {
    // Refresh throws away the table and info panel and rebuilds them through createUI, which runs
    // the whole test again in a background job.
    disposeWidgets(new Control[] { fTable, infoPanel });

    // lets reinitialize
    createUI();
  }

  private void updateUI()
  {
    // update TextBox to show current model name if one was found
    String currentLabel = "";
    if (modelLoaded)
    {
      currentLabel = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ModelName") + " " + getModelName(); 
    }
    else
    {
      currentLabel = ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.ModelInvalid");
    }

    lbModelName.setText(currentLabel);

    // enable statistics button and refresh action
    statButton.setEnabled(modelLoaded);
    refreshAction.setEnabled(modelLoaded);
    // enable the save test results action
    saveAction.setEnabled(modelLoaded);

    // A successful reload rebuilds everything. A failed one leaves the old widgets in place and
    // only empties the table.
    if (modelLoaded)
    {
    	// create/populate UI components
    	refresh();
    }
    else
    {
      // remove everything from the table
      fTable.removeAll();
    }
    
    fParent.layout(true);

  }

  private void disposeWidgets(Control[] widgets)
  {
    if (widgets == null) return;

    for (int i = 0; i < widgets.length; i++)
    {
      Control control = widgets[i];
      if ((control == null) || control.isDisposed()) continue;
      control.dispose();
    }
  }

  /**
   * Will return the model file name without the full path for prettier display
   * 
   * @return - The model name as a String object
   */
  private String getModelName() {
    // This returns the part after the last file separator. For example, "C:\models\my.ac" gives
    // "my.ac", and a path with no separator is returned whole.
    return modelPath.substring(modelPath.lastIndexOf(File.separatorChar) + 1);
  }
  
  /**
   * Used to save the results of a model accuracy test.
   */
  final void saveTestResult()
  {
    FileDialog dialog = new FileDialog(fParent.getShell(), SWT.SAVE);
    dialog.setFilterExtensions(new String[]
    { "*.xml" });
    String fileDialogPopupLocation = dialog.open();

    // A null path means the save dialog was cancelled, so nothing is written.
    if (fileDialogPopupLocation == null) return;

    PrintWriter out = null;
    try {
      File myFc = new File(fileDialogPopupLocation);
      out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(myFc), "UTF-8"));
      StreamResult streamResult = new StreamResult(out);
      SAXTransformerFactory tf = (SAXTransformerFactory) SAXTransformerFactory.newInstance();
      TransformerHandler hd = tf.newTransformerHandler();
      Transformer serializer = hd.getTransformer();
      serializer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
      serializer.setOutputProperty(OutputKeys.INDENT, "yes");
      serializer.setOutputProperty(OutputKeys.METHOD, "xml");
      serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
      // The output properties must be set before setResult and startDocument. When a key is set
      // twice, the last value is the one used.
      hd.setResult(streamResult);
      hd.startDocument();
      AttributesImpl atts = new AttributesImpl();
      hd.startElement("", "", "modeltestresult", atts);

      // The model attributes go into the same AttributesImpl that modeltestresult was opened with.
      // That element is already written, so the later additions affect only the model element.
      atts.addAttribute("", "", "name", "CDATA", getModelName());
    	atts.addAttribute("", "", "type", "AC|SML", (testType == 1 ? "AC"  : "SLM")) ;
      atts.addAttribute("", "", "location", "NMTOKEN", modelPath);
      hd.startElement("", "", "model", atts);

      hd.endElement("", "", "model");
     
      // Print statistics for this test
      printStatistics(hd);

      // Print each sentence with errors to the text file
      for (int i = 0; i < error_sentences.size(); i++) {
        Vector current_element = (Vector) error_sentences.get(i);
        SentenceGroup sentence_group = (SentenceGroup) current_element.lastElement();

        atts.clear();
        // status
        if (testType == 1) atts.addAttribute("", "", "status", "ACCEPT|REJECT|AMBIGUOUS", 
          current_element.get(3).toString());
        hd.startElement("", "", "sentence", atts);
        atts.clear();
        atts.addAttribute("", "", "name", "ID", (testType == 1 ? "Classed Text" : "Text"));
        atts.addAttribute("", "", "value", "CDATA", current_element.get(0).toString());
        hd.startElement("", "", "property", atts);
        hd.endElement("", "", "property");
        atts.clear();
        atts.addAttribute("", "", "name", "ID", (testType == 1 ? "Action" : "Classed Text"));
        atts.addAttribute("", "", "value", "CDATA", new ViewLabelProvider(this).getColumnText(current_element, 1));
        hd.startElement("", "", "modelresult", atts);
        hd.endElement("", "", "modelresult");
        atts.clear();
        atts.addAttribute("", "", "name", "ID", (testType == 1 ? "Action" : "Classed Text"));
        atts.addAttribute("", "", "value", "CDATA", current_element.get(2).toString());
        hd.startElement("", "", "property", atts);
        hd.endElement("", "", "property");
        hd.endElement("", "", "sentence");
      }
      hd.endElement("","","modeltestresult");
      hd.endDocument();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (out != null) out.close();
    }
  }
      
  /**
   * Prints all statistics to the XML file
   * @param hd - The TransformerHandler object used to write stats to the file
   * @throws SAXException
   */
  private void printStatistics(TransformerHandler hd) throws SAXException
  {
    
    hd.startElement("", "", "statistics", new AttributesImpl());
    // calculateAccuracy must run before any statistic getter is read. Otherwise the percentages
    // are not filled in.
    statsInfo.calculateAccuracy();
    AttributesImpl atts = new AttributesImpl();
    
    // Print the sentence based stats
    if (testType == 2)
    {
      hd.startElement("", "", "uniquesentenceaccuracy", atts);
      printStatistic(hd, statsInfo.getUniqueSentenceStats());
      hd.endElement("", "", "uniquesentenceaccuracy");
          
      hd.startElement("", "", "allsentenceaccuracy", atts);
      printStatistic(hd, statsInfo.getAllSentenceStats());
      hd.endElement("", "", "allsentenceaccuracy");
    }
    else if (testType == 1)
    {
      // AC results are written twice: first ignoring the threshold ("n"), then counting only
      // accepted results ("y").
      ModelAccuracyStatistics[] output = new ModelAccuracyStatistics[2];
      output[0] = new ModelAccuracyStatistics(statsInfo, false);
      output[1] = new ModelAccuracyStatistics(statsInfo, true);
      
      for (int i = 0; i < output.length; i++)
      {
        ModelAccuracyStatistics current = output[i];
        atts.clear();
        atts.addAttribute("", "", "usethreshold", "y|n", current.getThreshold());
        hd.startElement("", "", "modelaccuracy", atts);

        printStatistic(hd, current.getOverallStats());
        Vector actions = current.getActionResults();
        for (Iterator iter = actions.iterator(); iter.hasNext();) {
          Vector action = (Vector) iter.next();
          atts.clear();
          atts.addAttribute("", "", "Action", "ID", action.get(0).toString());
          hd.startElement("", "", "performance", atts);  
          //	Accuracy for unique sentences
          hd.startElement("", "", "uniquesentenceaccuracy", new AttributesImpl());
          printStatistic(hd, (StatisticFormat)action.get(1));
          hd.endElement("", "", "uniquesentenceaccuracy");
         
          //	Accuracy for all sentences
          hd.startElement("", "", "allsentenceaccuracy", new AttributesImpl());
          printStatistic(hd, (StatisticFormat)action.get(2));
          hd.endElement("", "", "allsentenceaccuracy");
              
          hd.endElement("", "", "performance");
        }
        
        hd.endElement("", "", "modelaccuracy");
      }
    }
    hd.endElement("", "", "statistics");
  }
  
  /**
   * Prints the one statistic read passed in to the XML file
   * @param hd - The TransformerHandler object used to write stats to the file
   * @param value - The object holding the stat to print
   * @throws SAXException
   */
  private void printStatistic(TransformerHandler hd, StatisticFormat value) throws SAXException
  {
    // The percent format multiplies by 100 and keeps at most two decimals. For example, 0.85674 is
    // written as "85.67%".
    NumberFormat outputFormat = NumberFormat.getPercentInstance();
    outputFormat.setMaximumFractionDigits(2);
    
    hd.startElement("", "", "statistic", new AttributesImpl());
    
    hd.startElement("", "", "percentage", new AttributesImpl());
    String perc = outputFormat.format(value.getPercentage());
    hd.characters(perc.toCharArray(), 0, perc.length());
    hd.endElement("", "", "percentage");
    
    hd.startElement("", "", "correct", new AttributesImpl());
    String correct = String.valueOf(value.getCorrect());
    hd.characters(correct.toCharArray(), 0, correct.length());
    hd.endElement("", "", "correct");
    
    hd.startElement("", "", "total", new AttributesImpl());
    String total = String.valueOf(value.getTotal());
    hd.characters(total.toCharArray(), 0, total.length());
    hd.endElement("", "", "total");
    
    
    hd.endElement("", "", "statistic");
  }

  /**
   * This method is called when the selection of the table changes, it updates
   * the selected item and row
   */
  private void selectionChanged() {
    // The first selected item becomes the current table item
    Item items[] = getTableSelection();
    if (items.length > 0)
    {
      // Only the first selected item becomes current. With nothing selected, the previous item and
      // row are kept.
      tableItem = items[0];
      currentlySelectedRow = getTableItemIndex(tableItem);
      // The row is stored 1-based. Table index 0 becomes row 1.
      currentlySelectedRow++;    
    }
  }
  
  // ISentenceList stubs

  public IFindTarget getFindTarget() {
    return null;
  }

  public SentenceGroup getNextSentence() {
    return null;
  }

  public SentenceGroup getPreviousSentence() {
    return null;
  }

  public void sentenceChanged(HashMap primaryKey) {
    Set newSet = primaryKey.keySet();
    Iterator newIter = newSet.iterator();
    while (newIter.hasNext()) {
      final String propName = newIter.next().toString();
      final Object value = primaryKey.get(propName);

      // Null values are skipped, so clearing a property in the editor does not change the row.
      if (value == null) continue;

      Display.getDefault().syncExec(new Runnable() {
        public void run() {
          // Set the property value on the current item
          Vector v = new Vector(1);
          if (value instanceof ArrayList) {
            if (((ArrayList) value).size() == 1) {
              v.add(((ArrayList) value).get(0).toString());
            } else {
              v.add(value.toString());
            }
          } else {
            v.add(value.toString());
          }
          // The update runs on the UI thread because the table item may only be changed there. It
          // always targets currentItem.
          ModelAccuracyTest.this.changeColumnValue(new Item[] { currentItem }, v,
              getPropertyLabel(propName), (propName.equalsIgnoreCase("ACTION") ? true : false));
        }
      });
    }
  }

  /**
   * Changes datasheet model in the viewer/content provider model property values.
   * 
   * @param itemRefs
   *          Array of table items (rows) to change the column content
   * @param value
   *          object containing appropriate vector of values
   * @param columnName
   *          the column name of the value to change e.g. CDD, Action
   * @param isAction
   *          true means action was sent in as columnName
   */
  public void changeColumnValue(Item[] itemRefs, Vector value, String columnName, boolean isAction) {
    // Get the index of the target column from it's name
    int index = getColumnIndex(columnName);
    // A column that is not shown still marks the rows blue, so the user can see they were changed.
    if (index == -1) {
      // Item is not within current view
      for (int i = 0; i < itemRefs.length; i++) {
        ((TableItem) itemRefs[i]).setForeground(Display.getDefault().getSystemColor(
            SWT.COLOR_BLUE));
      }
      return;
    }
    if (value == null || value.size() == 0) {
      // Nothing to change
      return; 
    }
    // Update the listed itemRefs
    String valueString = (String) value.get(0);
    for (int i = 0; i < itemRefs.length; i++) {
      // One value is applied to all items. Several values are matched to items by position, so the
      // value vector must be at least as long as itemRefs.
      if (value.size() > 1) {
        valueString = (String) value.get(i);
      }
      TableItem t = (TableItem) itemRefs[i];
      t.setText(index, valueString);
      t.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
      // Change Content Provider data
      Vector v2 = (Vector) t.getData();
      // The row vector is also updated so that sorting and the label provider show the new text
      // after a refresh of the viewer.
      v2.set(index, valueString);
    }
  }


  public int size() {
    return 0;
  }

  public SentenceGroup getSentenceAt(int i) {
    return null;
  }

  public SearchCriteria getSearchCriteria() {
    return null;
  }

  public SentenceGroup moveNext() {
    return null;
  }

  public SentenceGroup movePrev() {
    return null;
  }

   // Locked items are shown in gray
   final synchronized boolean isItemLocked(Item itemRef) {
      // Gray foreground is the only lock marker. Any row shown in gray counts as locked.
      return (getItemForeground(itemRef).equals(
          Display.getDefault().getSystemColor(SWT.COLOR_GRAY)));
    }

    final synchronized void lockItems(Item items[]) {
      if (items == null) return;
      for (int i = 0; i < items.length; i++) {
        setItemForeground(items[i], SWT.COLOR_GRAY);
      }
    }

    final void unlockItems(Item items[]) {
      if (items == null) return;
      for (int i = 0; i < items.length; i++) {
        // Only modify if it is locked
        if (isItemLocked(items[i])) {
          setItemForeground(items[i], SWT.COLOR_WIDGET_FOREGROUND);
        }
      }
    }

      private void setItemForeground(Item itemRef, int colorKey)
      {
        ((TableItem) itemRef).setForeground(Display.getDefault().getSystemColor(colorKey));
      }
    
      private Color getItemForeground(Item itemRef)
      {
        return ((TableItem) itemRef).getForeground();
      }

  // Generic table adaptations

  private void setTableSelection(int index) {
    if (index < 0 || index >= getTableSelectionCount()) return;
    fTable.setSelection(index);
    selectionChanged();
  }

  private void setTableSelection(Item items[]) {
    if (items == null || items.length == 0) return;
    fTable.setSelection((TableItem[]) items);
    selectionChanged();
  }

  private TableColumn[] getTableColumns() {
    return fTable.getColumns();
  }

  private int getTableColumnCount() {
    return fTable.getColumnCount();
  }

  private int getTableSelectionCount() {
    return fTable.getSelectionCount();
  }

  

  final int getTableItemCount() {
    return fTable.getItemCount();
  }

  private int getTableItemIndex(Item itemRef) {
    return fTable.indexOf((TableItem) itemRef);
  }

  final Item[] getTableSelection() {
    return (Item[]) fTable.getSelection();
  }

  private Item[] getTableItems() {
    return (Item[]) fTable.getItems();
  }

  private String getColumnText(int index) {
    TableColumn[] columns = fTable.getColumns();
    if (index >= 0 && index < getTableColumnCount()) {
      return columns[index].getText();
    }
    return null;
  }

  /**
   * Return index of the column using the table selected name, -1 index if not in current table view
   * 
   * @param columnName
   * @return int position in the columns collection, -1 if it doesn't exist in the table<br>
   */
  private int getColumnIndex(String columnName) {
    // Get the Label name
    int ndx = -1;
    TableColumn[] colInfo = getTableColumns();
    for (int i = 0; i < colInfo.length; i++) {
      TableColumn col = colInfo[i];
      if (col.getText().equalsIgnoreCase(columnName)) {
        ndx = i;
        break;
      }
    }
    // Fall back to the fixed positions of the database value columns
    if (ndx == -1) {
      if (testType == 1 && columnName.equals("Action")) {
        ndx = 2;
      }
      if (testType == 2 && columnName.equals("Text")) {
        ndx = 0;
      }
    }
    return ndx;
  }

  private String getPropertyName(String columnName) {
    return (String) propNameTable.get(columnName);
  }

 final String getPropertyLabel(String propertyName) {
    return (String) propLabelTable.get(propertyName);
  }

  /**
   * Gets the type of cell
   * 
   * @param columnName
   * @return int representing the cell kind
   * @throws DataAccessException
   */
  private int getCellKind(String columnName) throws DataAccessException {
    String propertyName = getPropertyName(columnName);
    PropertyResult prop = nluData.getProperty(propertyName);
    // The cell kind follows the property definition. An enumerated multi-valued property opens the
    // action dialog, an enumerated single value uses a combo box, and anything else is free text.
    if (prop.enumerateValues()) {
      if (prop.multipleValues()) return DIALOG_CELL;
      else return COMBO_CELL;
    } else {
      return TEXT_CELL;
    }
  }

  /**
   * Returns the possible values for the property independent of the sentenceGroup provided
   * 
   * @param sg
   * @param columnName
   * @return sorted array of non-duplicate possible values
   * @throws DataAccessException
   */
  private String[] getPropertyValues(SentenceGroup sg, String columnName)
      throws DataAccessException {
    // Get the possible values for this column regardless of the sentence
    Iterator valuesIter = sg.getData().getPropertyValues(getPropertyName(columnName)).iterator();

    // Put them in the name-only collection and sort
    Vector v = new Vector();
    while (valuesIter.hasNext()) {
      PropertyValueResult value = (PropertyValueResult) valuesIter
          .next();
      v.add(value.getValue().toString());
    }
    // The TreeSet removes duplicates and sorts the values in natural string order. For example,
    // {"b","a","b"} becomes ["a","b"].
    TreeSet nVals = new TreeSet(v);

    // Put them into the collection and return
    valuesIter = nVals.iterator();
    ArrayList a = new ArrayList();
    while (valuesIter.hasNext()) {
      String value = (String) valuesIter.next();
      a.add(value);
    }

    return (String[]) a.toArray(new String[0]);
  }

  /**
   * Returns the value of the property as a list
   * 
   * @param sg
   * @param propName
   * @return the values of the property, null if it is neither a collection nor a string
   * @throws DataAccessException
   */
  private ArrayList getMultipleAsList(SentenceGroup sg, String propName)
      throws DataAccessException {
    // The result is null when the value is neither a collection nor a string. Callers such as
    // DnDJob.run index into it without a check.
    ArrayList a = null;
    Object value = sg.get(propName);
    if (value instanceof Collection) {
      a = (ArrayList) value;
    } else if (value instanceof String) {
      a = new ArrayList();
      a.add(value);
    }
    return a;
  }

  final SentenceGroup getSentenceGroup(Object obj) {
    // Every row vector ends with its SentenceGroup. The assertions fail fast if a row was built
    // without one.
    Assert.isTrue(obj instanceof Vector);
    Vector from_row = (Vector) obj;
    obj = from_row.lastElement();
    Assert.isTrue(obj instanceof SentenceGroup);
    return (SentenceGroup) obj;
  }

 
  // IDragDrop implementation

  public void dragFinished(DragSourceEvent event) {
    if (ifn == null) {
      ifn = (IFilterNavigator) getViewSite().getPage().findView(
          "com.ibm.nlutools.filternavigator");
    }
    // The drop value is read from the filter navigator view. It is an array of property name,
    // value and label.
    String[] dropValue = ifn.getDropValue();
    if (dropValue != null) {
      DnDJob j = new DnDJob(this,ModelAccuracyTestPlugin
          .getResourceString("SentenceList.DnD.JobName"));

      j.setDropValue(dropValue);
      j.setUser(true);
      j.schedule();

    }
    // Clear the drop value so that we do not get multiple event
    // executions
    ifn.resetDropValue();
  }

  public void dragSetData(DragSourceEvent event) {
    // Drag data has the form "viewId:projectName". The drop target parses this text.
    event.data = getViewSite().getId() + ":" + project.getName();
  }

  public void dragStart(DragSourceEvent event) {
    Item[] items = getTableSelection();
    boolean doit = true;
    for (int i = 0; i < items.length; i++) {
      // A drag is refused when any selected row is locked, meaning a drop job is still working on
      // it.
      if (isItemLocked(items[i])) {
        doit = false;
        break;
      }
    }
    event.doit = doit;
  }

  /**
   * Restores the project, test type and search criteria from the memento, or
   * from the accuracy test launcher if there is no memento
   */
  public void init(IViewSite site, IMemento memento) throws PartInitException {
    super.init(site, memento);
    // Get preference store
    store = ModelAccuracyTestPlugin.getDefault().getPreferenceStore();
    String id = null;
    // Get memento object
    if (memento != null) {
      id = memento.getString("id");
      // getInteger returns an Integer, so a memento with no "testtype" fails here on unboxing.
      testType = memento.getInteger("testtype"); 
  
      // Get search criteria
      IMemento mSearch = memento.getChild("FILTER");
      Integer propCt = mSearch.getInteger("PROPCOUNT");
      String propNames[] = new String[propCt.intValue()];

      mySearch = new SearchCriteria();
      String propName = null;
      Integer retrieveAs;
      // Property keys are 1-based: PROP1..PROPn, each with its own PROPi_RETRIEVE_AS. These keys
      // must match saveState.
      for (int i = 1; i < propCt.intValue() + 1; i++) {
        propName = mSearch.getString("PROP" + String.valueOf(i));
        Integer valCt = mSearch.getInteger(propName + "COUNT");
        retrieveAs = mSearch
            .getInteger("PROP" + String.valueOf(i) + "_RETRIEVE_AS");
        if (valCt != null) {
          String propValue = null;
          for (int j = 1; j < valCt.intValue() + 1; j++) {
            propValue = mSearch.getString(propName + String.valueOf(j));
           // A retrieve-as value of 1 selects multi-value matching. Any other value uses a plain
           // include.
           if (retrieveAs.intValue() != 1) {
              mySearch.include(propName, propValue);
            } else {
              mySearch.includeMultiple(propName, propValue, retrieveAs);
            }
          }
        } else if (retrieveAs != null) {
          if (retrieveAs.intValue() != 1) {
            mySearch.include(propName, mSearch.getString(propName));
          } else {
            mySearch.includeMultiple(propName, mSearch.getString(propName),
                retrieveAs);
          }
        }
      }
    } else {
      id = IdePlugin.getDefault().getAccuracyTestLauncher().getProjectId();
      SearchCriteria sc = IdePlugin.getDefault().getAccuracyTestLauncher()
          .getSearchCriteria();
      testType = IdePlugin.getDefault().getAccuracyTestLauncher().getType();
      if (sc != null) {
        mySearch = sc;
      }
    }
    // Set the project
    if (id != null && !id.trim().equals("")) {
      IProject p = IdePlugin.getProjectWithID(id);
      if (p != null) {
        setProject(p);
      } else {
        IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle()
            .getSymbolicName(), "Model Accuracy Test Tool init error: no project found!"); //$NON-NLS-1$
      }
    }
    setPreferenceDefaults();
  }

  public void setProject(IProject p) {
    project = p;
    projectId = IdePlugin.getProjectID(p);
  }
  
 /**
  *  Save the state of the ModelAccuracyTest view.
  */
  public void saveState(IMemento memento) {
    // The keys written here are the ones init reads back: "id", "testtype", and a FILTER child
    // holding PROPCOUNT, PROPi, PROPi_RETRIEVE_AS, and the value keys.
    memento.putString("id", projectId);
    memento.putInteger("testtype", testType);
       
    // Save search criteria
    IMemento mSearch = memento.createChild("FILTER");
    List included = mySearch.getIncludedProperties();
    mSearch.putInteger("PROPCOUNT", included.size());
    Iterator incIter = included.iterator();
    int curr = 1;
    int currval = 1;
    while (incIter.hasNext()) {
      String currProp = incIter.next().toString();
      mSearch.putString("PROP" + String.valueOf(curr), currProp);
      mSearch
          .putInteger("PROP" + String.valueOf(curr++) + "_RETRIEVE_AS",
          mySearch.getRetrieveAs(currProp));
      Object values = mySearch.getIncludeValue(currProp);
      if (values instanceof String) {
        mSearch.putString(currProp, values.toString());
      } else if (values instanceof ArrayList) {
        ArrayList vals = (ArrayList) values;
        Iterator iVals = vals.iterator();
        while (iVals.hasNext()) {
          String vlist = iVals.next().toString();
          // List values are stored 1-based under the property name plus an index, followed by a
          // COUNT. currval is reset for the next property.
          mSearch.putString(currProp + String.valueOf(currval++), vlist);
        }
        mSearch.putInteger(currProp + "COUNT", currval - 1);
        currval = 1;
      }
    }
    super.saveState(memento);
  }

  private void setPreferenceDefaults() {
    // Preference keys are scoped by project id, for example "<projectId>:AC_model_path", so each
    // project keeps its own model paths.
    setPreferenceDefaults(projectId + ":" + "AC_model_path",
        IdePlugin.getProjectProperty(project, "data-AC"));
    setPreferenceDefaults(projectId + ":" + "SLM_model_path",
        IdePlugin.getProjectProperty(project, "data-NAMEDENTITY"));
  }
  
  /**
   * Sets the default model path for the preference key or "" if there is none,
   * and resets the preference to that default
   * @param modelType - The preference key of the model
   * @param modelPath - The default model path
   */
  private void setPreferenceDefaults(String modelType, String modelPath) {
    if (modelPath != null) {
      store.setDefault(modelType, modelPath);
    } else {
      store.setDefault(modelType, "");
    }
  
    // Preserve in preferences
    store.setToDefault(modelType);
  }
 
  private void loadModel() {
    loadModel(false);
  }
  
  /**
   * Create a new AC or SLM object from the model path in the preferences
   */
  final void loadModel(boolean bForceUIUpdate) {
    // The flag starts true and is cleared only when loading throws. A view opened with no test
    // type (Show View, no launch) tests the action classifier model.
    modelLoaded = true;
   
    try {
      // Ok build
      if (testType != 2) {
        modelPath = store.getString(projectId
            + ":" + "AC_model_path");
        acModel = AC.getAC(modelPath);
      } else if (testType == 2) {
        modelPath = store.getString(projectId
            + ":" + "SLM_model_path");
        classerModel = new Classer(modelPath);
      }
    } catch (Exception e) {
      IdePlugin.writeLog(ModelAccuracyTestPlugin.getDefault().getBundle().getSymbolicName(), e.getMessage());

      if (testType != 2) showMessage(ModelAccuracyTestPlugin
                              .getResourceString("ModelAccuracyTest.LoadModelError.Dialog.Message.AC"));
      else if (testType == 2) showMessage(ModelAccuracyTestPlugin
                                   .getResourceString("ModelAccuracyTest.LoadModelError.Dialog.Message.SLM"));      

      modelLoaded = false;
    }

    // update UI if necessary, otherwise, wait on call from createUI
    if (bForceUIUpdate) updateUI();
  }
  
  /**
   * A class to represent a accuracy test for a model.  The results supports having a threshold
   * both ignored and incorporated into the results.
   * 
   * 
   */
   class ModelAccuracyStatistics
  {
    boolean useThreshold;
    StatsInfo statsInfo;
    public ModelAccuracyStatistics(StatsInfo statsInfo, boolean useThreshold)
    {
      this.statsInfo = statsInfo;
      this.useThreshold = useThreshold;
    }
    
    /**
     * Get the threshold char (y or n) to represent if a threshold was used
     * @return - return 'y' if threshold was considered, 'n' otherwise
     */
    public String getThreshold()
    {
      return (useThreshold ? "y" : "n");
    }
    
    /**
     * Get the overall model statistics for the action set
     * @return - The overall statistics for the action set
     */
    public StatisticFormat getOverallStats()
    {
      return (useThreshold ? statsInfo.getOverallModelStats(true)
                           : statsInfo.getOverallModelStats());
    }
    
    /**
     * Get the action level statistics for the action set
     * @return - The action level statistics for the action set
     */
    public Vector getActionResults()
    {
      return (useThreshold ? statsInfo.getActionResults(true)
                           : statsInfo.getActionResults());
    }
  }
}
