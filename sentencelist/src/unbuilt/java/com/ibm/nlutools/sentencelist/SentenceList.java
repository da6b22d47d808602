/*
 * Shows the sentences that match a saved filter as an Eclipse view built on an SWT TableTree, with
 * one first-level row per sentence group and hidden child rows beneath it. init restores the
 * project, filter criteria and column labels from a memento or from the plugin's current settings.
 * createPartControl then opens the database, maps property labels to names, builds the actions and
 * calls createTableTree, which creates the columns, cell editors and rows from
 * nluData.getSentences. First-level rows carry their SentenceGroup as item data; inline editing,
 * drag-and-drop from the filter navigator, the properties editor's moveNext/movePrev and
 * sentenceChanged all read that data and redraw cells through changeColumnValue. Columns 0 and 1
 * hold the row counter and the sentence number, so property columns start at index 2 everywhere,
 * and refresh, sorting and column changes run on new threads that push widget work back with
 * syncExec.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.ISentenceList;
import com.ibm.nlutools.ISentencePropertiesEditor;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.InputVerifier;
import com.ibm.nlutools.SentenceListEditorInput;
import com.ibm.nlutools.db.DAOFactory;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.db.SentenceBuffer;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.ide.VirtualTableTree;
import com.ibm.voicetools.ide.Log;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeEditor;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.events.TreeListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * This is the graphical interface that displays the data
 * in a table view.  Reads data from Filter Navigator, queries the
 * database, populates the table and presents it in a view.
 */
public class SentenceList extends ViewPart implements DragSourceListener, ISentenceList, IColumnList {
	/**
	 * Status line of the view site, assigned in makeActions; refresh, sortColumn and the table's
	 * selection listener all write to it, so none of them may run before createPartControl has
	 * reached makeActions.
	 */
	IStatusLineManager statusMgr;
	/**
	 * Sum of sgroup.getCount() over every group loaded. createTableTreeItems adds to it and
	 * refresh zeroes it before rebuilding; updateTitle shows it beside the number of first-level
	 * rows.
	 */
	private int total_count = 0;
	/**
	 * Choice made in the confirm dialog when a value is dropped on a multiple-valued property:
	 * false appends the value to the existing ones, true replaces them. dragFinished sets it back
	 * to true after each applied drop.
	 */
	protected boolean editValueAsSet = true;
	/**
	 * Maps property label to property name; filled in createPartControl from
	 * nluData.getProperties() and read by getPropertyName.
	 */
	private Hashtable propNameTable;
	/**
	 * Inverse of propNameTable, property name to label, read by getPropertyLabel to find a
	 * column's header text.
	 */
	private Hashtable propLabelTable;

	/**
	 * Set by createTableTreeItems when any shown column is retrieved with code 1. It switches row
	 * building to three levels and makes navigation and editor launch resolve groups with
	 * getwholesentence true.
	 */
	private boolean isMultipleValueView;
	// sorting variables
	int lastColumnSortedIndex = -1;
	boolean isSortAscending = true;

	/**
	 * Filter navigator view, looked up by its view id the first time a drag finishes; its drop
	 * value drives the property update.
	 */
	private IFilterNavigator ifn;
	/**
	 * Properties editor opened by launchSentenceEditor; moveNext and movePrev call setPosition on
	 * it, so they expect that editor to have been opened first.
	 */
	private ISentencePropertiesEditor ispe;
	// drag and drop

	private TableTreeItem []selectedDragItems;
	/**
	 * Groups of the dragged rows in the same order as selectedDragItems, so sgToChange.indexOf(sg)
	 * gives the index of the matching row.
	 */
	private Vector sgToChange;
	/**
	 * When true, createTableTree takes its widget from SentenceListVirtualTableTree instead of
	 * creating a plain TableTree; it starts out false.
	 */
	private boolean virtualTest = false;

	VirtualTableTree virtualTableTree;


	/**
	 * Widget that holds every row. setColumnList disposes it and createTableTree makes a new one,
	 * so code must read this field each time rather than keep an old reference.
	 */
	TableTree tabletree;

	private TableEditor[] propertyEditor;

	/**
	 * Filled in fillLocalPullDown from the extension whose class is the column configuration
	 * action; fillLocalToolBar adds it afterwards, so the pull-down must be filled first.
	 */
	private INLUDialogAction columnConfigAction;

	private Action expandAllAction;
	private Action collapseAllAction;
	private Action showPropertiesAction;
	private Action refreshAction;
	private Action GotoAction;
	private Action exportToFileAction;

	private Action findAction;

	private Action runParserModel;
	private Action runContextDependenceModel;
	private Action runActionModel;
	private Action runNamedEntityModel;
	private Action showClassTreeDictionary;
	private Action showPhraseDictionary;
	IRunnableWithProgress ACRegressionWithProgress;

	private Action ACRegressionAction;
	/**
	 * Submenu holding the word and phrase dictionary actions, built in makeActions and added last
	 * to the view's pull-down menu.
	 */
	private MenuManager dictionaries;
	IProject project;
	Composite parent=null;
	Data nluData=null;
	private Connection conn = null;
	/**
	 * Criteria every database read uses; restored in init, extended by setColumnList and written
	 * back by saveState.
	 */
	SearchCriteria mySearchCriteria = null;
	private String title = null;
	private String filterName = null;
	/**
	 * Row shown in the properties editor. Double click, Enter, moveNext, movePrev and refresh set
	 * it, and sentenceChanged writes into its first-level ancestor.
	 */
	private TableTreeItem currentItem = null;
	private int currentindex = 0;
	/**
	 * Column labels in display order, not counting the two fixed columns. It comes from the
	 * memento, from the plugin, or is rebuilt from the search criteria in createTableTree.
	 */
	private String[] columnList = null;
	/**
	 * Property names behind the shown columns, in columnList order; createTableTreeItems fills
	 * cells from index 2 in this order, skipping SENT_NUM.
	 */
	private ArrayList columnArray = null;
	/**
	 * Rebuilt each time the context menu opens: the PARSER_MODEL values, other than <NONE>, that
	 * have a parserLocation project property.
	 */
	private ArrayList parserModelsArray = null;
	int level = 0;
	/**
	 * Shared between dragFinished's background runnable and its confirm dialog; the value 1 skips
	 * the property update for that drop.
	 */
	private int rc = 0;
	Vector buf;
	/**
	 * One-based number of the first-level row last selected or navigated to, -1 before any
	 * selection. Callers store the zero-based index and pre-increment it for updateTitle;
	 * selecting a grandchild of row index 2 stores 3.
	 */
	private int currentlySelectedRow = -1;

	/**
	 * Written into the memento by saveState so init can find the project again, and passed to the
	 * dictionary launcher.
	 */
	private String projectId;

	private Image canSortUpImage = null, canSortDownImage = null;
	Image sortUpImage = null, sortDownImage = null;

	// inline cell editing
	CellEditor cellEditor;
	/**
	 * One editor per column position in table order. Positions 0 and 1 are always null, then one
	 * entry per supported property, null when the property is read-only; activateCellEditor
	 * indexes it by the clicked column.
	 */
	private CellEditor[] cellEditors;
	/**
	 * Places the active editor's control over the clicked cell; created anew for each TableTree in
	 * createTableTree.
	 */
	private TableTreeEditor tableTreeEditor;
	/**
	 * Listener that records the editing history and ends editing; added on activation and removed
	 * by cancelEditing and applyEditorValue.
	 */
	private ICellEditorListener cellEditorListener;
	/**
	 * Created once on the first activation and reused by every later editor control.
	 */
	private FocusListener focusListener;
	/**
	 * Replaced on every activation with a detector bound to the new control;
	 * removeInternalListeners detaches it.
	 */
	MouseListener mouseListener;
	private KeyListener keyListener;
	/**
	 * Bridge between editors and SentenceGroup values; created in createTableTree, and
	 * activateCellEditor and saveEditorValue do nothing while it is null.
	 */
	private ICellModifier cellModifier;

	/**
	 * Create an instance of
	 * <code>SentenceList</code>
	 */
	public SentenceList() {
		// Only buf and the base title are set here; init and createPartControl run later, and
		// createPartControl prefixes the title with the filter and project name.
		buf = new Vector();
		title = Messages.getString("SentenceList.title");
	}


	/**
	 * While editing, undo is possible once the position in editorStack has moved past entry 0,
	 * which is the value loaded on activation; without an active edit committedStackPos must be
	 * above 0. After loading 'a' and typing 'ab', editorStackPos is 1, so undo is enabled.
	 */
	private boolean canUndo() {
		if (cellEditor == null)
			return false;

		return
				(cellEditor.isActivated() && editorStackPos > 0)
				|| (!cellEditor.isActivated() && committedStackPos > 0);
	}

	/**
	 * Redo needs entries after the current position, which exist only after an undo; any new valid
	 * change cuts them off in editorValueChanged.
	 */
	private boolean canRedo() {
		if (cellEditor == null)
			return false;

		return
				(cellEditor.isActivated() && editorStackPos + 1 < editorStack.size())
				|| (!cellEditor.isActivated() && committedStackPos + 1 < committedStack.size());
	}

	/**
	 * Registers the undo, redo and select all handlers of this view.
	 */
	private void hookGlobalActions() {
		// activateCellEditor and the editor listener call setEnabled on these actions, so they
		// must exist before the first cell edit.
		undoAction = new UndoAction(this);
		redoAction = new RedoAction(this);
		selectAllAction = new SelectCellTextAction(this);

		// As global handlers, the workbench's Undo, Redo and Select All commands reach this view's
		// cell editing while the view is active.
		IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), selectAllAction);
	}

	/**
	 * Creates the listener that records the editing history of the active cell editor.
	 */
	private void initCellEditorListener() {
		// editorStack holds the successive valid values of the active editor, and editorStackPos
		// points at the value shown, -1 when the stack is empty.
		editorStack = new Vector();
		editorStackPos = -1;
		cellEditorListener = new ICellEditorListener () {
			public void editorValueChanged(boolean oldValidState, boolean newValidState) {
				// Only text editors keep a history. A valid change cuts the stack after the
				// current position with setSize and appends the new value, so stack [a, ab, abc]
				// at position 0 becomes [a, ax] at position 1 after typing 'ax'.
				if (newValidState) {
					if (cellEditor instanceof TextCellEditor) {
						editorStack.setSize(++editorStackPos);
						editorStack.add(cellEditor.getValue());

						undoAction.setEnabled(true);
						redoAction.setEnabled(canRedo());
					}
				} else if (oldValidState) {
					editorStack.setSize(++editorStackPos);
					editorStack.add("");

					undoAction.setEnabled(true);
					redoAction.setEnabled(canRedo());
				}
			}

			// Both ending paths clear the history and disable Select All before the editor is
			// taken down, so the global actions no longer point at a closed edit.
			public void cancelEditor() {
				editorStack.clear();
				editorStackPos = -1;

				undoAction.setEnabled(canUndo());
				redoAction.setEnabled(canRedo());
			selectAllAction
				.setEnabled(
						false);

				cancelEditing();
			}

			public void applyEditorValue() {
				editorStack.clear();
				editorStackPos = -1;

				undoAction.setEnabled(canUndo());
				redoAction.setEnabled(canRedo());
			selectAllAction
				.setEnabled(
						false);

			// Qualified call to the outer applyEditorValue, which saves through the cell modifier;
			// an unqualified call would resolve to this listener method itself.
			SentenceList.this.applyEditorValue();

			}
		};
	}

	/**
	 * @param editor
	 */
	private void setValidator(final CellEditor editor) {
		// The same editor object is reactivated for every row of its column, so any earlier
		// validator is cleared first. Only text editors get RawTextEditorValidator; combo and
		// dialog editors accept any value.
		editor.setValidator(null);
		if (editor instanceof TextCellEditor) {
			editor.setValidator(new RawTextEditorValidator());
		}
	}

	/**
	 * Activates the appropriate Cell Editor for the specified item index and column index.
	 */
	private void activateCellEditor() {
		// Expects columnNumber and tableItem set by activateCellEditor(MouseEvent). The null
		// entries at columns 0 and 1 and for read-only properties make such clicks do nothing.
		if (cellEditors == null || cellEditors[columnNumber] == null || cellModifier == null)
			return;

		Object element = tableItem.getData();
		// Only first-level rows, which hold the group's SentenceGroup, can be edited inline.
		if (!isLevelOneItem(tableItem)) return;
		// columnProperties holds column labels, not property names, which is what canModify and
		// getValue take.
		String property = columnProperties[columnNumber];
		if (cellModifier.canModify(element, property)) {
			cellEditor = cellEditors[columnNumber];

			setValidator(cellEditor);

			cellEditor.addListener(cellEditorListener);

			Object value = cellModifier.getValue(element, property);
			cellEditor.setValue(value);
			// The loaded value becomes entry 0 of the undo history, moving editorStackPos from -1
			// to 0.
			editorStack.add(++editorStackPos, value);

			selectAllAction.setEnabled(true);

			final Control control = cellEditor.getControl();
			cellEditor.activate();
			// An editor without a control stays activated but is never placed in the table.
			if (control == null) {
				return;
			}

			// Copies the editor's alignment and minimum width into the TableTreeEditor before
			// placing the control over the cell.
			setLayoutData(cellEditor.getLayoutData());
			setEditor(control, tableItem, columnNumber);
			cellEditor.setFocus();


			if (focusListener == null) {
				focusListener = new SentenceListClosure3(this);
			}
			control.addFocusListener(focusListener);

			// A new detector is bound to each control; removeInternalListeners takes it off again
			// when editing ends.
			mouseListener = new MouseUpDoubleClickDetector(this, control);
			control.addMouseListener(mouseListener);

			// The dialog editor's value label gets the same mouse listener, so clicks on the label
			// are handled like clicks on the control.
			if (cellEditor instanceof ActionDialogEditor)
				(((ActionDialogEditor) cellEditor).getLabel()).addMouseListener(mouseListener);

		// A fresh verifier per activation; SWT drops any typed or pasted text for which
		// InputVerifier.isValidSentenceText returns false.
		inputVerifier = new VerifyListener(){
			public void verifyText(VerifyEvent e) {
				e.doit = InputVerifier.isValidSentenceText(e.text);

			}};

		   // Only text editors have a Text control to verify, and the cast relies on that.
		   if (cellEditor instanceof TextCellEditor)
			((Text) cellEditor.getControl()).addVerifyListener(inputVerifier);
		}
	}

	/**
	 * Removes the listeners this view added to the control of the given editor.
	 */
	private void removeInternalListeners(CellEditor editor) {
		// Call it with the editor that was active, before deactivating it, so the listeners added
		// in activateCellEditor come off the same control; callers remove cellEditorListener
		// themselves.
		if (editor == null)
			return;

		Control control = editor.getControl();
		if (control == null)
			return;

		if (mouseListener != null) {
			control.removeMouseListener(mouseListener);

			if (editor instanceof ActionDialogEditor)
				((ActionDialogEditor) editor).getLabel().removeMouseListener(mouseListener);
		}

		if (focusListener != null)
			control.removeFocusListener(focusListener);

		if (keyListener != null)
			control.removeKeyListener(keyListener);

		if (inputVerifier != null && editor instanceof TextCellEditor)
			((Text) control).removeVerifyListener(inputVerifier);
	}

	/**
	 * Discards the change, this cell editor is deactivated
	 */
	public void cancelEditing() {
		// cellEditor is cleared before deactivate, so canUndo, canRedo and the undo and redo
		// actions already treat editing as over.
		if (cellEditor != null) {
			removeInternalListeners(cellEditor);
			setEditor(null, null, 0);
			cellEditor.removeListener(cellEditorListener);

			CellEditor lastCellEditor = cellEditor;
			cellEditor = null;

			lastCellEditor.deactivate();
		}
	}

	/**
	 * Commits the value in the cell editor into the tablet model
	 * and deactivates the cell editor.
	 */
	public void applyEditorValue() {
		// cellEditor is cleared first, so a nested call finds nothing to apply. The value is saved
		// only while its row still exists and the value changed (isDirty); only then is the editor
		// detached and deactivated.
		CellEditor lastCellEditor = cellEditor;
		if (lastCellEditor != null) {
			cellEditor = null;

			Item item = tableItem;
			if (item != null && !item.isDisposed() && lastCellEditor.isDirty())
				saveEditorValue(lastCellEditor, item);

			setEditor(null, null, 0);
			lastCellEditor.removeListener(cellEditorListener);

			removeInternalListeners(lastCellEditor);

			lastCellEditor.deactivate();
		}
	}

	/**
	 * @param editor
	 * @param items
	 */
	private void saveEditorValue(CellEditor editor, Item items) {
		// An invalid value, such as blank text, is reported in an error dialog with the
		// validator's message and nothing is saved. Otherwise the column label at columnNumber
		// becomes the property, null when columnProperties is shorter, and the row item rather
		// than its SentenceGroup goes to modify, which checks for a TableTreeItem.
		if (cellModifier == null)
			return;

		if (!editor.isValueValid()) {
				MessageDialog.openError(
					tabletree.getShell(),
					Messages.getString("InlineEdit.Empty_sentence_dialog_title"),
					editor.getErrorMessage()
				);

				return;
		}

		String property = null;
		if (columnProperties != null && columnNumber < columnProperties.length)
			property = columnProperties[columnNumber];

		cellModifier.modify(items, property, editor.getValue());
	}

	/**
	 * Activates the appropriate Cell Editor for the specified item index and column index.
	 * @param event
	 */
	private void activateCellEditor(MouseEvent event) {
		// Finds the clicked column by testing each cell's bounds in the row in turn; a click
		// outside every cell returns without editing, and a table with no columns uses column 0.
		// With columns 50, 50 and 100 wide starting at x=0, a click at x=120 picks column 2.
		if (tableItem == null || tableItem.isDisposed())
			return;

		int columnNumber = 0;
		int columns = getColumnCount();
		if (columns != 0) {
			columnNumber = -1;
			for (int i = 0; i < columns; i++) {
				if (getBounds(tableItem, i).contains(event.x, event.y)) {
					columnNumber = i;
					break;
				}
			}
			if (columnNumber == -1)
				return;
		}

		this.columnNumber = columnNumber;
		activateCellEditor();
	}

	/**
	 * @param name
	 */
	private int getCellKind(String name) throws DataAccessException {
		// Chooses the editor kind from the property behind a column label: enumerated with
		// multiple values gives DIALOG_CELL, enumerated single-valued gives COMBO_CELL, and
		// everything else TEXT_CELL. prepareEditors applies the same rules, so the kind and the
		// editor class agree.
		String propName = getPropertyName(name);

		PropertyResult result  = nluData.getProperty(propName);
		boolean enumerated = result.enumerateValues();
		if (enumerated) {
			if (result.multipleValues())
				return DIALOG_CELL;
			else
				return COMBO_CELL;
		}
		return TEXT_CELL;
	}

	/**
	 * @param sgroup
	 * @param name
	 * @return the sorted values of the property
	 */
	private String[] getPropertyValues(SentenceGroup sgroup, String name) throws DataAccessException {
		// Reads every stored value of the property from the group's Data as strings, then uses a
		// TreeSet to drop duplicates and sort them in String order. Values b, a, b give [a, b];
		// the result fills the combo items and the dialog's choices.
		Iterator iter = sgroup.getData().getPropertyValues(getPropertyName(name)).iterator();
		Vector vec = new Vector();
		while (iter.hasNext()) {
			vec.add(((PropertyValueResult) iter.next()).getValue().toString());
		}
		TreeSet set = new TreeSet(vec);
		iter = set.iterator();
		ArrayList array = new ArrayList();
		while (iter.hasNext()) {
			array.add((String) iter.next());
		}
		return (String[]) array.toArray(new String[0]);
	}

	/**
	 * @param item
	 * @return
	 */
	private boolean isLevelOneItem(Item item) {
		// Rows without a parent are the ones built per sentence group.
		TableTreeItem tableTreeItem = (TableTreeItem) item;
		if (tableTreeItem.getParentItem() == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param item
	 * @param tableTreeItem
	 * @return
	 */
	private boolean isAncestor(TableTreeItem item, TableTreeItem tableTreeItem) {
		// Depth-first search of item's subtree, item included; modify uses it to tell whether the
		// edited row contains the row open in the properties editor.
		if (item == tableTreeItem)
			return true;
		for (int i = 0; i < item.getItemCount(); i++) {
			if (isAncestor(item.getItems()[i], tableTreeItem))
				return true;
		}
		return false;
	}

	TableTree getTableTree() {
		return tabletree;
	}

	/**
	 * @param item
	 * @param index
	 * @return
	 */
	Rectangle getBounds(Item item, int index) {
		TableTreeItem tableTreeItem = (TableTreeItem) item;
		return tableTreeItem.getBounds(index);
	}

	int getColumnCount() {
		return getTableTree().getTable().getColumnCount();
	}

	/**
	 * Java arrays are covariant, so the TableTreeItem array is returned as Item[] as it is.
	 */
	Item[] getSelection() {
		TableTreeItem[] tableTreeItems = getTableTree().getSelection();
		Item items[] = tableTreeItems;
		return items;
	}

	/**
	 * @param control
	 * @param item
	 * @param currentColumn
	 */
	void setEditor(Control control, Item item, int currentColumn) {
		// cancelEditing and applyEditorValue pass a null control here to take the editor off its
		// cell.
		tableTreeEditor.setEditor(control, (TableTreeItem) item, currentColumn);
	}

	void setSelection(StructuredSelection structuredSelection, boolean b) {
	}

	void showSelection() {
		getTableTree().showSelection();
	}

	/**
	 * @param layoutData
	 */
	void setLayoutData(CellEditor.LayoutData layoutData) {
		tableTreeEditor.horizontalAlignment = layoutData.horizontalAlignment;
		tableTreeEditor.grabHorizontal = layoutData.grabHorizontal;
		tableTreeEditor.minimumWidth = layoutData.minimumWidth;
	}

	/**
	 * Opens the properties editor for the first selected row, so the selection must not be empty.
	 */
	void handleDoubleClickEvent() {
		currentItem = tabletree.getSelection()[0];
		launchSentenceEditor();
	}

	/**
	 * Builds cellEditors and columnProperties in step, reserving positions 0 and 1 for the
	 * row-number and sentence-number columns. Enumerated multi-valued properties get a dialog
	 * editor, enumerated single-valued ones a combo, and INTEGER, DATE, STRING or DECIMAL a text
	 * editor; read-only properties get null. Any other property is removed from include itself, so
	 * the caller's list shrinks, and a property whose lookup throws is printed and skipped.
	 */
	private void prepareEditors(ArrayList include) {
		CellEditor[] editorList = null;
		String propType = null;
		Iterator iter = null;
		boolean isTerm = false, enumerated = false;

		ArrayList eList = new ArrayList();
		ArrayList cList = new ArrayList();
		eList.add(0, null);
		cList.add(0, "Index");
		eList.add(1, null);
		cList.add(1, "SENT #");

		iter = include.iterator();

		while (iter.hasNext()) {
			try {
				String propName = iter.next().toString();
				PropertyResult property = nluData.getProperty(propName);

				propType = property.getPrimitiveType();
				enumerated = property.enumerateValues();
				if ((propType.equals("INTEGER") || propType.equals("DATE") || propType.equals("STRING") || propType.equals("DECIMAL")))
					isTerm = true;
				else
					isTerm = false;

				// Now create the appropriate editor for the property we are examining
				if (enumerated) {
					if (property.multipleValues()) {
						// Special button to create menu to edit action
						eList.add(property.editable() ? new ActionDialogEditor(this, tabletree.getTable()) : null);
					} else {
						// Combo box to choose one of N for this term
						eList.add(property.editable() ? new ComboBoxCellEditor(tabletree.getTable(), new String[] {} ) : null);
					}

					cList.add(getPropertyLabel(propName));
				} else if (isTerm) {
					eList.add(property.editable() ? new TextCellEditor(tabletree.getTable()) : null);
					cList.add(getPropertyLabel(propName));
				} else
					iter.remove();
			} catch ( Exception e
					) {
				e.printStackTrace();
			}
		}

		// The two arrays grow together, so cellEditors[i] and columnProperties[i] describe the
		// same column position.
		cellEditors = (CellEditor[]) eList.toArray(new CellEditor[0]);
		columnProperties = (String[]) cList.toArray(new String[0]);
	}


	/**
	 * Resolves a single item through generateSentenceGroups with getwholesentence true.
	 */
	private SentenceGroup generateSentenceGroup( final Item item, IProgressMonitor m ) {
		Assert.isTrue( item instanceof TableTreeItem );
		SentenceGroup[] groups = generateSentenceGroups( new TableTreeItem[] {(TableTreeItem)item}, null, true );
		return groups.length > 0 ? groups[0] : null;
	}

	/**
	 * Runs before createPartControl. With a memento it rebuilds the criteria from the FILTER child
	 * that saveState writes: PROPCOUNT entries PROP1..PROPn, each with a PROPi_RETRIEVE_AS code
	 * and either one value or a counted list. Without one it copies the filter name, columns,
	 * project id and criteria from the plugin's current settings.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		String id;
		if (memento != null) {
			id = memento.getString("id");
			filterName = memento.getString("filter_name");
			IMemento filterMemento = memento.getChild("FILTER");
			// PROPCOUNT is read without a check, so the memento must come from saveState.
			Integer number = filterMemento.getInteger("PROPCOUNT");
			String[] filters = new String[number.intValue()];
			mySearchCriteria = new SearchCriteria();
			for (int i = 1; i < number.intValue() + 1; i++) {
				String propName = filterMemento.getString("PROP" + String.valueOf(i));
				Integer propSubCount = filterMemento.getInteger(propName + "COUNT");
				Integer retrieveAs = filterMemento.getInteger("PROP" + String.valueOf(i) + "_RETRIEVE_AS");
				// A list is stored as <name>COUNT plus <name>1..<name>k, a single value under the
				// property name. PROP1=ACTION, PROP1_RETRIEVE_AS=1, ACTIONCOUNT=2, ACTION1=x and
				// ACTION2=y give two includeMultiple calls.
				if (propSubCount != null) {
					for (int j = 1; j < propSubCount.intValue() + 1; j++) {
						String propSubValue = filterMemento.getString(propName + String.valueOf(j));
						if (retrieveAs.intValue() != 1)
							mySearchCriteria.include(propName, propSubValue);
						else
							mySearchCriteria.includeMultiple(propName, propSubValue, retrieveAs);
					}
				} else if (retrieveAs != null) {
					if (retrieveAs.intValue() != 1)
						mySearchCriteria.include(propName, filterMemento.getString(propName));
					else
						mySearchCriteria.includeMultiple(propName, filterMemento.getString(propName), retrieveAs);
				}
			}

			IMemento columnMemento = memento.getChild("COLUMNS");
			// Labels come back in order from COL1..COLn; when they are absent, columnList stays
			// null and createTableTree takes the columns from the search criteria.
			if (columnMemento != null && columnMemento.getInteger("COLUMNCOUNT") != null) {
				Integer cMemento = columnMemento.getInteger("COLUMNCOUNT");
				columnList = new String[cMemento.intValue()];
				for (int j = 0; j < cMemento.intValue(); j++) {
					columnList[j] = columnMemento.getString("COL" + String.valueOf(j + 1));
				}
			}
		} else {
			// Get search criteria, column list, sort criteria, etc. into local variables
			filterName = IdePlugin.getDefault().getSlm().getFilterName();
			columnList = IdePlugin.getDefault().getSlm().getColumnList();
			// Without a filter name the plugin's title is used, and it appears in the view title.
			if (filterName == null)
				filterName = IdePlugin.getDefault().getSlm().getTitle();
			id = IdePlugin.getDefault().getSlm().getProjectId();
			SearchCriteria sc = (SearchCriteria)IdePlugin.getDefault().getSlm().getSearchCriteria();
			if (sc != null) {
				mySearchCriteria = sc;
			}
		}

		// A blank or missing id leaves project null, and createPartControl then shows only the
		// no-database message.
		if (id != null && !id.trim().equals("")) {
			IProject project = IdePlugin.getProjectWithID(id);
			if (project != null)
				setProject(project);
			else
				Log.log(this, "init error: no project found!"); //$NON-NLS-1$
		}

		// The header images must exist before createTableTree sets them on the columns, and init
		// always runs first.
		canSortUpImage = ImageDescriptor.createFromFile( SentenceList.class, "images/cansortup.gif" ).createImage();
		canSortDownImage = ImageDescriptor.createFromFile( SentenceList.class, "images/cansortdown.gif" ).createImage();
		sortUpImage = ImageDescriptor.createFromFile( SentenceList.class, "images/sortup.gif" ).createImage();
		sortDownImage = ImageDescriptor.createFromFile( SentenceList.class, "images/sortdown.gif" ).createImage();
	}

	/*
	 * Method declared on ISentenceList.
	 */
	public void setProject(IProject pro) {
		// Keeps the id next to the project so saveState can write it without looking the project
		// up again.
		project = pro;

		// Save the project ID.
		projectId = IdePlugin.getProjectID(project);
	}


	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// A failure to connect or to read properties replaces the view with a read-only message
		// and returns, so no table, actions or listeners exist afterwards. The table is built only
		// with a connection and search criteria. hookGlobalActions and makeActions must come
		// before createTableTree and contributeToActionBars, because those use the actions and
		// statusMgr.
		this.parent=parent;

		// Obtain the database connection
		if (project != null) {
			try {
				startConnection();
			} catch (Exception e) {
				// Let the user know there is something wrong with
				// the database connection
				Text noDatabase = new Text(parent, 16777224);
				noDatabase.setText(Messages.getString("SentenceList.No_database_connection_available"));

				// Set the help for this Text widget (i.e. this view)
				WorkbenchHelp.setHelp(noDatabase, "com.ibm.nlutools.editor.doc.sentencelist"); //$NON-NLS-1$

				Log.log(this, e);
				return;
			}
		}

		// Retrieve properties and store them in a hashtable
		if (nluData != null) {
			try {
				Collection result = nluData.getProperties();
				String label = null, name = null;
				// Both tables are filled from the same PropertyResult pairs, so getPropertyName
				// and getPropertyLabel are inverse lookups; when two properties share a label, the
				// last one read wins.
				propNameTable = new Hashtable();
				propLabelTable = new Hashtable();
				for (Iterator iter = result.iterator(); iter.hasNext();) {
					PropertyResult prop = (PropertyResult) iter.next();
					label = prop.getLabel();
					name = prop.getName();
					propNameTable.put(label, name);
					propLabelTable.put(name, label);
				}
			} catch (Exception e) {
				// Let user know there is something wrong with
				// the database connection
				Text noDatabase = new Text(parent, 16777224);
				noDatabase.setText(Messages.getString("SentenceList.No_database_connection_available"));

				// Set the help for this Text widget (i.e. this view)
				WorkbenchHelp.setHelp(noDatabase, "com.ibm.nlutools.editor.doc.sentencelist"); //$NON-NLS-1$

				Log.log(this, e);
				return;
			}

			if (mySearchCriteria == null) {
				// No search criteria to use
				MessageDialog.openError(parent.getShell(), Messages.getString("SentenceList.SentenceList_155"), Messages.getString("SentenceList.No_search_criteria_available._30"));
			} else {
				// Proceed with creating the view
				hookGlobalActions();
				makeActions();

				// Create the TableTree and contribute to Action Bars
				createTableTree();
				contributeToActionBars();

				// The filter name and project prefix the base title, so filter All in project demo
				// gives "[All]:demo " plus the title; updateTitle then appends the counts.
				title = "[" + filterName + "]:" + project.getName() + " " + title;
				updateTitle(1);

				WorkbenchHelp.setHelp(tabletree, "com.ibm.nlutools.editor.doc.sentencelist"); //$NON-NLS-1$
			}
		} else {
			// Database is not available
			Text noDatabase = new Text(parent, 16777224);
			noDatabase.setText(Messages.getString("SentenceList.No_database_connection_available"));

			// Set the help for this Text widget (i.e. this view)
			WorkbenchHelp.setHelp(noDatabase, "com.ibm.nlutools.editor.doc.sentencelist"); //$NON-NLS-1$
		}
	}

	/**
     * Create the table item hierarchy with data from the database
     */
	protected void createTableTreeItems() {
		// Reset variables
		SentenceBuffer sentences = null;
		// Builds one first-level row per SentenceGroup from nluData.getSentences, numbering rows
		// from 1 in column 0 and filling property columns from index 2, skipping SENT_NUM. In a
		// single-valued view each group gets getCount() hidden children copying its values, which
		// treeExpanded later reads. Any exception is logged and keeps the rows built so far.
		Iterator columnsIter = null, valuesIter = null;
		Object value = null;
		ArrayList aList = null;
		int count = 0, counter = 1, j = 0;
		String columnName = null, colName = null;
		TableTreeItem item = null;
		TableTreeItem[] childItem = null, grandchildItem = null;
		isMultipleValueView = false;
		SentenceGroup sgroup;

		try {
			// Get sentences from the database using the search criteria
			sentences = nluData.getSentences(mySearchCriteria);

			// Determine if the view is multi-valued
			for (Iterator it = columnArray.iterator(); it.hasNext();) {
				// The first column retrieved with code 1 chooses the multi-valued layout, and its
				// values later set how many child rows each group gets.
				String cName = it.next().toString();
				int retrieveAs = mySearchCriteria.getRetrieveAs(cName);
				if (retrieveAs == 1) {
					isMultipleValueView = true;
					colName = cName;
					break;
				}
			}

			// Iterate over all sentences
			while (sentences.hasMoreElements()) {
				sgroup = sentences.next();

				// Initialize iterator for the column headers
				columnsIter = columnArray.iterator();

				// Initialize column index (indexes 0 and 1 hold the row index
				// and the sentence number)
				j = 2;

				// Adds up across calls; refresh resets it to 0 before rebuilding.
				total_count += sgroup.getCount();

				// Create a new first level item for this sentence group
				item = new TableTreeItem(tabletree, 0);

				// Set the index number of this row
				item.setText(0, String.valueOf(counter));

				// Determine which kind of view
				if (!isMultipleValueView) {
					// The view does not have any multi-valued properties
					// Create the second level item (invisible)
					childItem = new TableTreeItem[sgroup.getCount()];
					for (int k = 0; k < sgroup.getCount(); k++) {
						childItem[k] = new TableTreeItem(item, 0);
					}

					// Iterate over all the columns (properties to retrieve)
					while (columnsIter.hasNext()) {
						columnName = columnsIter.next().toString();

						// Check if this is a SENT_NUM column
						if (!columnName.equalsIgnoreCase("SENT_NUM")) { //$NON-NLS-1$
							// Get the property value
							String propValue = sgroup.get(columnName).toString();

							// Set the value of the first level item
							item.setText(j, propValue);
							// The group is stored inside the column loop, so a row gets it only
							// when at least one column other than SENT_NUM exists.
							item.setData(sgroup);

							// Set the value of the second level (invisible) item
							for (int k = 0; k < sgroup.getCount(); k++) {
								childItem[k].setText(j, propValue);
							}

							// Increase the column index
							j++;
						}
					}

					// Add the sentences number in the first column
					if (sgroup.isPrimaryProperty("SENT_NUM")) { //$NON-NLS-1$
						// Only the first hidden child gets the sentence number in column 1, and
						// only when SENT_NUM is a primary property of the group.
						childItem[0].setText(1, sgroup.get("SENT_NUM").toString()); //$NON-NLS-1$
						childItem[0].setData(sgroup);
					}
				} else {
					// This view has at least one multi-valued property

					// Get the values of this property
					aList = (ArrayList) sgroup.get(colName);

					// Create the second and third level items (both invisible)
					childItem = new TableTreeItem[aList.size()];
					grandchildItem = new TableTreeItem[aList.size()];
					for (int k = 0; k < childItem.length; k++) {
						childItem[k] = new TableTreeItem(item, 0);
						grandchildItem[k] = new TableTreeItem(childItem[k], 0);
					}

					// Iterate over all the columns (properties to retrieve)
					while (columnsIter.hasNext()) {
						columnName = columnsIter.next().toString();

						// Check if this is a SENT_NUM column
						if (!columnName.equalsIgnoreCase("SENT_NUM")) { //$NON-NLS-1$
							// Get the property values
							Object temp = sgroup.get(columnName);

							// Determine if this is a single or multi-valued property
							int retrieveAs = mySearchCriteria.getRetrieveAs(columnName);
							if (retrieveAs == 1) {
								// Multi-valued property
								aList = (ArrayList) temp;
								// A column with fewer values than the first one found leaves
								// the later rows blank.
								for (int k = 0; k < childItem.length && k < aList.size(); k++) {
									childItem[k].setText(j, aList.get(k).toString());
									grandchildItem[k].setText(j, aList.get(k).toString());
								}
							} else {
								// Single-valued property
								for (int k = 0; k < childItem.length; k++) {
									childItem[k].setText(j, temp.toString());
									grandchildItem[k].setText(j, temp.toString());
								}
							}

							// Set the value of the first level item
							item.setText(j, temp.toString());
							item.setData(sgroup);

							// Increase the column index
							j++;
						}
					}
				}

				// Increase the counter of processed sentence groups
				counter++;
			}
		} catch (Exception e) {
			Log.log(this, e);
		}
	}

	/**
	 * Create the table tree widget with a Table as its child, and
	 * build the model and methods that use the model to help construct the table rows.
	 *
	 */
	public void createTableTree() {
		//	 Create the main table tree.
		if (virtualTest) {
			createVirtualTableTree();
			tabletree = virtualTableTree.getTableTree();
		} else {
			tabletree = new TableTree(parent, 65538);
		}

		// Everything below attaches to the tabletree just created: a new editor, cell modifier and
		// undo history, columns, rows and listeners. That is why setColumnList can dispose the old
		// tree and simply call this method again.
		tableTreeEditor = new TableTreeEditor(tabletree);
		cellModifier = new SentenceListCellModifier();

		initCellEditorListener();

		// Create the table columns
		final TableColumn column0 = new TableColumn(tabletree.getTable(), 16384);
		column0.setText(" "); //$NON-NLS-1$
		column0.setWidth(50);
		column0.setData(new Integer(0));
		column0.setImage(sortDownImage);
		column0.addSelectionListener(integerColumnListener);
		final TableColumn column1 = new TableColumn(tabletree.getTable(), 16384);
		column1.setText(" "); //$NON-NLS-1$
		column1.setWidth(50);
		column1.setData(new Integer(1));
		column1.addSelectionListener(integerColumnListener);
		String temp_name = null;
		SelectionAdapter sa = null;
		int i = 0, tempNumber = 2;
		Iterator iter = null;
		TableColumn[] column = null;

		// Determine column list
		if (columnList != null) {
			// Get property names from column names
			columnArray = new ArrayList();
			for (i = 0; i < columnList.length; i++) {
				columnArray.add(i, getPropertyName(columnList[i]));
			}

			// Create editors
			prepareEditors(columnArray);

			// Removes properties whose type is not INTEGER, DATE, STRING, DECIMAL or LIST.
			// prepareEditors already kept only the first four types plus enumerated properties, so
			// this pass drops enumerated properties of other types.
			iter = columnArray.iterator();
			while(iter.hasNext()) {
				try {
					String propName = iter.next().toString();
					PropertyResult property = nluData.getProperty(propName);
					String propType = property.getPrimitiveType();
					if (!(propType.equals("INTEGER") || propType.equals("DATE") || propType.equals("STRING") || propType.equals("DECIMAL") || propType.equals("LIST"))) {
						iter.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Generate column names and insert into table
			for (i = 0; i < columnList.length; i++) {
				temp_name = columnList[i];

				// Skip the sentence number column
				if (!temp_name.equalsIgnoreCase("SENT #")) { //$NON-NLS-1$
					final TableColumn tableColumn = new TableColumn(tabletree.getTable(), 16384);
					tableColumn.setText(temp_name);
					tableColumn.setWidth(100);
					tableColumn.setData(new Integer(tempNumber++));
					tableColumn.addSelectionListener(textColumnListener);
					tableColumn.setImage(sortDownImage);
				}
			}
		} else {
			// Create editors
			columnArray = (ArrayList) mySearchCriteria.getIncludedProperties();
			prepareEditors(columnArray);

			iter = columnArray.iterator();
			while(iter.hasNext()) {
				try {
					String propName = iter.next().toString();
					PropertyResult property = nluData.getProperty(propName);
					String propType = property.getPrimitiveType();
					if (!(propType.equals("INTEGER") || propType.equals("DATE") || propType.equals("STRING") || propType.equals("DECIMAL") || propType.equals("LIST"))) {
						iter.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Generate column name
			iter = columnArray.iterator();
			// Create the required number of columns
			columnList = new String[columnArray.size()];
			// i counts every remaining property, so columnList holds one label per entry even when
			// the 'SENT #' header is skipped.
			for (i = 0; iter.hasNext();) {
				String propName = iter.next().toString();
				columnList[i] = getPropertyLabel(propName);
				temp_name = columnList[i];

				// Skip the sentence number column
				if (!temp_name.equalsIgnoreCase("SENT #")) { //$NON-NLS-1$
					final TableColumn tableColumn = new TableColumn(tabletree.getTable(), 16384);
					tableColumn.setText(temp_name);
					tableColumn.setWidth(100);
					tableColumn.setData(new Integer(tempNumber++));
					tableColumn.addSelectionListener(textColumnListener);
					tableColumn.setImage(canSortDownImage);
				}
				i++;
			}

		}

		// Rows are made only after every column exists, so setText has a target at each index, and
		// columns are packed afterwards so widths fit the texts.
		createTableTreeItems();

		// Pack the columns once the items are created
		column = tabletree.getTable().getColumns();
		for (i = 0; i < column.length; i++) {
			column[i].pack();
		}
		tabletree.getTable().setHeaderVisible(true);
		tabletree.getTable().setLinesVisible(false);

		tabletree.addTraverseListener(new TraverseListener() {
			//listen for enter
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == 4) {
					e.doit = true;
					e.detail = 0;
					// Opens the properties editor for the first selected row, the same as a double
					// click.
					currentItem = ((TableTree) e.widget).getSelection()[0];
					launchSentenceEditor();
				}
			}
		});


		tabletree.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {
			}

			// Finds the first-level ancestor of the clicked item, which may be up to two levels
			// deep, and shows its one-based position; a grandchild under row index 4 puts 5 in the
			// title.
			public void widgetSelected(SelectionEvent event) {
				//Update the status bar
				String widgetMessage = MessageFormat.format(
						Messages.getString("SentenceList.Selected_items"), //$NON-NLS-1$
						new Object[] { Integer.toString(tabletree.getSelectionCount())});
				statusMgr.setMessage(widgetMessage);

				//update Title with the current selected row
				TableTreeItem tempItem = (TableTreeItem) event.item;
				if (tempItem.getParentItem() == null) {
					currentlySelectedRow = tabletree.indexOf(tempItem);
				} else if (tempItem.getParentItem().getParentItem() != null)
					currentlySelectedRow = tabletree.indexOf(tempItem.getParentItem().getParentItem());
				else
					currentlySelectedRow = tabletree.indexOf(tempItem.getParentItem());

				updateTitle(++currentlySelectedRow);
			}
		});

		// Single clicks start inline editing and double clicks open the properties editor.
		TableTreeMouseListener listener = new TableTreeMouseListener(this);
		MenuManager popActions = new MenuManager("#sentencecontext");
		// The listener rebuilds the menu every time it opens, so the enablement below follows the
		// current criteria and project properties.
		popActions.setRemoveAllWhenShown(true);
		popActions.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
				setFocus();
				mgr.add(showPropertiesAction);
				MenuManager ModelValue = new MenuManager(Messages.getString("SentenceList.RunThrough"));
				ModelValue.setRemoveAllWhenShown(false);
				ModelValue.addMenuListener(new IMenuListener() {
					public void menuAboutToShow(IMenuManager mgr) {
						setFocus();
					}
				});
				// Each model entry is enabled only when its project property names a data file and
				// the criteria include what it needs. The named-entity model needs TEXT and
				// CONTEXT, the action model CLASSED_TEXT, and the context model CLASSED_TEXT and
				// CONTEXT. The parser model needs CLASSED_TEXT and ACTION plus one parser model
				// with a stored location.
				List list = null;
				if (mySearchCriteria != null)
					list = mySearchCriteria.getIncludedProperties();
				ModelValue.add(runNamedEntityModel);
				String namedentityModel = IdePlugin.getProjectProperty(project, "data-NAMEDENTITY");
				boolean isEntities = false;
				if (list != null) {
					if (namedentityModel != null && namedentityModel.trim().length() > 0
							&& (list.contains("TEXT") && list.contains("CONTEXT"))) {
						isEntities = true;
					}
				}
				if (isEntities)
					runNamedEntityModel.setEnabled(true);
				else
					runNamedEntityModel.setEnabled(false);
				ModelValue.add(runActionModel);
				String actionModel = IdePlugin.getProjectProperty(project, "data-AC");
				boolean isAC = false;
				if (list != null) {
					if (actionModel != null && actionModel.trim().length() > 0
							&& list.contains("CLASSED_TEXT")) {
						isAC = true;
					}
				}
				if (isAC)
					runActionModel.setEnabled(true);
				else
					runActionModel.setEnabled(false);


				ModelValue.add(runContextDependenceModel);
				String contextModel = IdePlugin.getProjectProperty(project, "data-CDD");
				boolean isCDD = false;
				if (list != null) {
					if (contextModel != null && contextModel.trim().length() > 0
							&& (list.contains("CLASSED_TEXT")) && list.contains("CONTEXT")) {
						isCDD = true;
					}
				}
				if (isCDD)
					runContextDependenceModel.setEnabled(true);
				else
					runContextDependenceModel.setEnabled(false);

				Iterator iter = null;
				try {
					// Parser models named <NONE>, or without a parserLocation project property,
					// are left out.
					iter = nluData.getPropertyValues("PARSER_MODEL").iterator();
					String parsermodelname = null;
					parserModelsArray = new ArrayList();
					while (iter.hasNext()) {
						parsermodelname = ((PropertyValueResult) iter.next()).getValue().toString();
						if (parsermodelname.equals("<NONE>"))
							continue;
						// Get the last location of this model
						String pkgLocation = IdePlugin.getProjectProperty(project, "parserLocation-" + parsermodelname); //$NON-NLS-1$
						if (pkgLocation == null || pkgLocation.equalsIgnoreCase("")) //$NON-NLS-1$
							continue;

						parserModelsArray.add(parsermodelname);
					} // iter
				} catch (DataAccessException dae) {
				}
				parserModelsArray.trimToSize();
				ModelValue.add(runParserModel);
				if (parserModelsArray.isEmpty() || list == null) {
					runParserModel.setEnabled(false);
				} else {
					if (list != null && (list.contains("CLASSED_TEXT") && list.contains("ACTION"))) {
						runParserModel.setEnabled(true);
					} else {
						runParserModel.setEnabled(false);
					}
				}
				ModelValue.setVisible(true);
				mgr.add(ModelValue);
				// When no model entry is enabled, all its entries are hidden rather than shown
				// greyed. An empty table hides them too and disables Properties, and more than one
				// selected row also disables Properties.
				boolean oneTrue = false;
				IContributionItem items[] = ModelValue.getItems();
				for (int i = 0; i < items.length; i++) {
					if (items[i].isEnabled()) {
						oneTrue = true;
						break;
					}
				}
				if (!oneTrue) {
					items = ModelValue.getItems();
					for (int i = 0; i < items.length; i++)
						items[i].setVisible(false);
				}
				if (tabletree.getItemCount() == 0) {
					showPropertiesAction.setEnabled(false);
					items = ModelValue.getItems();
					for (int i = 0; i < items.length; i++)
						items[i].setVisible(false);
				} else if (tabletree.getSelectionCount() > 1) {
					showPropertiesAction.setEnabled(false);
				} else
					showPropertiesAction.setEnabled(true);
			}
		});
		Menu menu = popActions.createContextMenu(tabletree);

		tabletree.setMenu(menu);

		tabletree.getTable().addMouseListener(listener);

		// Selects the first row so the selection-based actions have a target from the start.
		if (tabletree.getItemCount() > 0) {
			tabletree.getTable().setSelection(0);
		}

		// Add the drag support
		int operations = 27;
		// Drag data is plain text built in dragSetData; this view listens for drag start, data and
		// finish.
		Transfer[] transferTypes = new Transfer[] {TextTransfer.getInstance()};
		final DragSource source = new DragSource(tabletree.getTable(), operations);
		source.setTransfer(transferTypes);
		source.addDragListener(this);

		tabletree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent e) {}

			// On first expansion, turns the hidden placeholder children of a row into real
			// sentence rows. The group is expanded on SENT_NUM, giving one new child per sentence
			// that copies the placeholder's texts and holds its own SentenceGroup, and the
			// placeholders are then disposed. The new children carry text in column 1, which the
			// null test below uses to skip them on later expansions.
			public void treeExpanded(TreeEvent e) {
				TableTreeItem parentItem = (TableTreeItem) e.item;
				SentenceGroup sGroup = (SentenceGroup) parentItem.getData();
				SentenceGroup[] group = null;
				TableTreeItem[] ttItem = null, treeInvisible = null;
				TableTreeItem temp = null;

				try {
					//Section of code that gets sentence data for the child items dummy row
					if (parentItem.getItemCount() > 0) {
						//We know that a dummy TableTreeItem (invisible one) has no children
						if (parentItem.getItems()[0].getItemCount() == 0) {
							treeInvisible = parentItem.getItems();
							temp = treeInvisible[0];
							//This section of code gets the SENT_NUM which is needed to update the TableItem
							if (temp.getText(1) == null) {
								// A row with no group yet is resolved through the placeholder,
								// whose data lookup falls back to the first-level row.
								if (sGroup == null) {
									ttItem = new TableTreeItem[1];
									ttItem[0] = temp;
									group = generateSentenceGroups( ttItem, null, false);
									sGroup = group[0];
								}
								if (sGroup != null) {
									SentenceBuffer sBuffer = sGroup.expand("SENT_NUM");
									for (int i = 0; i < sBuffer.size(); i++) {
										TableTreeItem tableTreeItem = new TableTreeItem(parentItem, 0);
										sGroup = (SentenceGroup) sBuffer.get(i);
										//Fill in the item with a reference to the SentenceGroup that is inside of it
										tableTreeItem.setText(1, sGroup.get("SENT_NUM").toString());
										tableTreeItem.setData(sGroup);
										copyTableTreeContents(tableTreeItem, temp);
									}
									//Once all the rows have been created we remove the dummy or invisible row
									for (int i = 0; i < treeInvisible.length; i++)
										treeInvisible[i].dispose();
								} else
									Log.log(this, Messages.getString("SentenceList.A_sentence_group_could_not_be_retrieved_in_order_to_expand_a_row._65"));
							} else
								Log.log(this, Messages.getString("SentenceList.A_sentence_group_could_not_be_retrieved_in_order_to_expand_a_row._65"));

						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				//Pack the column after the resize is performed
				tabletree.getTable().getColumn(1).pack();

			}
		});

	}





	private void createVirtualTableTree() {
		virtualTableTree = new SentenceListVirtualTableTree(this, parent, 65538);
	}

	/**
	 * Resolves the sentence groups of the given items.
	 * @param items
	 * @param m
	 * @return
	 */
	final SentenceGroup[] generateSentenceGroups( final TableTreeItem[] items, IProgressMonitor m, boolean getwholesentence ) {
		// Returns an array the same length as items, leaving null where an item is null, and
		// returns null for a null array. Item data is read inside syncExec so the method also
		// works off the UI thread. Items without a SentenceGroup take their first-level ancestor's
		// data.
		if ( items == null )
			return null;

		if ( m == null )
			m = new NullProgressMonitor();

		m.beginTask( Messages.getString("SentenceList.Resolving_items_79"), items.length);
		final IProgressMonitor monitor = m;

		final SentenceGroup[] result = new SentenceGroup[items.length];
		for( int i = 0; i < items.length; i++ ) {
			final TableTreeItem item = items[i];
			if ( item != null ) {
				final Vector found = new Vector();
				getSite().getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						Object rval = item.getData();
						if( rval != null ) {
							found.add( rval );
						}
					}
				});

				Object rval = null;
				if ( found.size() > 0 ) {
					rval = found.get(0);
				}

				if ( rval == null || !(rval instanceof SentenceGroup) ) {
					// Find the parent and resolve it
					TableTreeItem startItem = item.getParentItem();
					while( startItem != null && startItem.getParentItem() != null ) {
						startItem = startItem.getParentItem();
					}

					result[i] = (SentenceGroup)startItem.getData();
				} else if (getwholesentence && isMultipleValueView) {
					String columnName = null;
					Object value = null;
					int j = 0;
					boolean checkAL = false;
					SentenceGroup sgroup = (SentenceGroup) rval;
					try {
						for (j = 0; j < columnList.length; j++) {
							columnName = getPropertyName(columnList[j]);
							int retrieveAs = mySearchCriteria.getRetrieveAs(columnName);
							if (retrieveAs == 1) {
								value = sgroup.get(columnName);
								if (value instanceof Collection && ((Collection) value).size() == 1)
									checkAL = true;
							}
						}

						if (checkAL) {
							result[i] = sgroup.expand("ACTION").get(0);
						} else {
							result[i] = sgroup;
						}
					} catch (Exception e) {
							e.printStackTrace();
					}
				} else
					// use cached value
					result[i] = (SentenceGroup)rval;
			}
			// Progress advances one unit per item, null items included.
			monitor.worked( 1 );
		}
		m.done();
		return result;
	}








	/**
	 * Opens the sentence properties editor for the current item.
	 */
	private void launchSentenceEditor() {
		// Resolves the current row's group when needed, then opens the properties editor with the
		// row, filter, project and this list as input, and hands it the group. In a multi-valued
		// view the group resolved with getwholesentence true goes to the editor, while the row
		// keeps its stored one.
		try {
			int i = 0;
			TableTreeItem temp = null;
			TableTreeItem[] item = null;
			SentenceGroup sGroup = null;
			SentenceGroup[] group = null;
			if (currentItem.getData() == null) {
				item = new TableTreeItem[1];
				item[0] = currentItem;
				group = generateSentenceGroups( item, null, false );
				if ( group.length > 0 ) {
					currentItem.setData(group[0]);
				} else {
					// Inform the user about the error
					showMessage(Messages.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor"));
				}
			} else {
				if (isMultipleValueView) {
					item = new TableTreeItem[1];
					item[0] = currentItem;
					group = generateSentenceGroups( item, null, true );
					if ( group.length > 0 ) {
						sGroup = group[0];
					} else {
						// Inform the user about the error
						showMessage(Messages.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor"));
					}
				}
			}

			if (currentItem.getData() != null) {
				SentenceListEditorInput sentenceListInput = new SentenceListEditorInput();
				sentenceListInput.setIndex(currentlySelectedRow);
				sentenceListInput.setFilterName(filterName);
				sentenceListInput.setProject(project);
				sentenceListInput.setList(this);

				IEditorPart part = getSite().getPage().openEditor(sentenceListInput, "com.ibm.nlutools.sentenceeditor.sentencepropertieseditor");

				if (part instanceof ISentencePropertiesEditor) {
					ispe = (ISentencePropertiesEditor) part;
					// setPosition receives the same one-based row and row count that updateTitle
					// shows.
					ispe.setPosition(currentlySelectedRow, tabletree.getItemCount());
					if (isMultipleValueView && sGroup != null) {
						ispe.setSentence(sGroup);
					} else {
						ispe.setSentence((SentenceGroup) currentItem.getData());
					}
				}
			} else {
				// Inform the user about the error
				showMessage(Messages.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor"));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 *  Getting connection from Project
	 */
	private void startConnection() {
		// Does nothing when a Data object already exists or no project is set. DAOFactory.conn is
		// a static field, so the project's connection must be stored before asking for a Data
		// object, and later callers of the factory see this connection too. Failures are printed
		// and leave nluData null, which createPartControl reports as no database.
		try {
			if (nluData == null && project != null) { //check for project
					// We do not have a connection to the database
					// Setup the connection
					conn = IdePlugin.getProjectConnection(project);
					// Initialize the DAO
					DAOFactory.conn = conn;
					try {
						nluData = DAOFactory.getDataDAO();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/*
	 * Refreshes the current View
	 */
	public void refresh() {
			// Rebuilds every row from the database on a new thread whose widget work runs in
			// syncExec. The current row's cell texts are saved before clearing. Afterwards the
			// first row whose texts from column 2 on match them, ignoring case, is selected,
			// otherwise the first row, or nothing when the list is empty.
			try {
				startConnection();
				//	Refresh message comes from Properties file
				String msg = ""; //$NON-NLS-1$
				msg = Messages.getString("SentenceList.Refreshing_Data_88");
				statusMgr.setMessage(msg);
				statusMgr.setCancelEnabled(false);
				final IProgressMonitor ipm = statusMgr.getProgressMonitor();
				ipm.setCanceled(false);
				ipm.beginTask(Messages.getString("SentenceList.Refreshing_89"), tabletree.getItemCount());

				Thread t = new Thread(new Runnable() {
					public void run() {
						try {
							Display.getDefault().syncExec( new Runnable() {
								public void run() {
									String[] cellValue = null;
									if (currentItem != null) {
										cellValue = new String[tabletree.getTable().getColumnCount()];
										for (int i = 0; i < cellValue.length; i++)
											cellValue[i] = currentItem.getText(i);
									}
									tabletree.removeAll();

									//clear total sentence count
									total_count = 0;

									createTableTreeItems();
									if (currentItem != null) {
										TableTreeItem[] tableItem = tabletree.getItems();
										// Texts [1, 4, hello, a] match a new row whose columns 2
										// and 3 are HELLO and A; with only the two fixed columns,
										// match stays false and the first row is chosen.
										int i = 0, j = 0, count = tabletree.getTable().getColumnCount();
										boolean match = false;
										int tempTableIndex = -1;
										for (i = 0; i < tableItem.length; i++) {
											for (j = 2; j < count; j++) {
												if (!cellValue[j].equalsIgnoreCase(tableItem[i].getText(j))) {
													match = false;
													break;
												} else
													match = true;
											}
											if (match) {
												tempTableIndex = i;
												break;
											}
										}
										if (match)
											currentItem = tableItem[tempTableIndex];
										else
											currentItem = tableItem.length > 0 ? tableItem[0] : null;
										TableTreeItem[] selectedItem = new TableTreeItem[1];
										selectedItem[0] = currentItem;
										if (currentItem != null)
											tabletree.setSelection(selectedItem);

									}
								}
							});

							Display.getDefault().syncExec( new Runnable() {
								public void run() {
									ipm.done();
									updateTitle(1);
									statusMgr.setMessage(null);
								}
							});
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				});

				t.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
	}


	/**
     * Contribute toolbar items and menu items.
     */
	private void contributeToActionBars() {
		// fillLocalPullDown must run first, since it creates columnConfigAction, which
		// fillLocalToolBar adds.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
     * Add the items to the pull menu.
     * @param manager
     */
	private void fillLocalPullDown(IMenuManager manager) {
		// After the fixed actions come extensions of the nluDialog point whose showIn is
		// 'sentencelist' and whose object is an INLUDialogAction. The column configuration class
		// gets its text, icon, this view as source, the Data and the project; any other extension
		// gets its name as text plus project and Data. A failing extension is printed and skipped.
		manager.add(refreshAction);

		manager.add(GotoAction);
		manager.add(exportToFileAction);
		manager.add(ACRegressionAction);

		// Add actions registered via an extension point
		IExtensionPoint extensionPoint =
			Platform.getExtensionRegistry()
			.getExtensionPoint("com.ibm.nlutools.nluDialog"); //$NON-NLS-1$
		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0;i < extensions.length;i++) {
				IConfigurationElement[] configurationElements =
					extensions[i].getConfigurationElements();
				for (int j = 0;j < configurationElements.length;j++) {
					try {
						Object obj = configurationElements[j].createExecutableExtension("class"); //$NON-NLS-1$
						String className =
							configurationElements[j].getAttribute("class"); //$NON-NLS-1$
						String name =
							configurationElements[j].getAttribute("name"); //$NON-NLS-1$
						String showIn =
							configurationElements[j].getAttribute("showIn"); //$NON-NLS-1$
						if (obj instanceof INLUDialogAction
							&& showIn != null
							&& showIn.equalsIgnoreCase("sentencelist")) { //$NON-NLS-1$
							if (className.equals("com.ibm.nlutools.dialogs.ColumnConfigurationAction")) {
								columnConfigAction = (INLUDialogAction) obj;
								columnConfigAction.setText(Messages.getString("SentenceList.ConfigurePropertyColumns"));
								columnConfigAction.setToolTipText(Messages.getString("Tooltip.ConfigurePropertyColumns"));
								columnConfigAction.setImageDescriptor(
									ImageDescriptor.createFromFile(
										SentenceList.class,
										"images/edit.gif"));
								columnConfigAction.setSource( this );
								columnConfigAction.setNLUDB(getData());
								columnConfigAction.setProject(project);
								manager.add(columnConfigAction);
							} else {
								INLUDialogAction action =
									(INLUDialogAction) obj;
								action.setText(name);
								action.setProject(project);
								action.setNLUDB(getData());
								manager.add(action);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		manager.add(dictionaries);
}

	/**
	 * Add items to the context menu.
	 * @param manager
	 */
	private void fillContextMenu(IMenuManager manager) {
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("Additions")); //$NON-NLS-1$
	}

	/**
     *  Add the items to the tool bar.
     * @param manager
     */
	private void fillLocalToolBar(IToolBarManager manager) {
		// columnConfigAction is set only when fillLocalPullDown found its extension.
		manager.add(columnConfigAction);
		manager.add(refreshAction);
		manager.add(GotoAction);
	}


	/*
	 * Creates the set of actions that this view makes available to its
	 * parent (i.e. WorkBench)
	 */
	private void makeActions() {
		// statusMgr is assigned here, before anything that writes to it runs. Expand all and
		// collapse all get command ids and are registered with the key binding service, and the
		// view's scope is set so their bindings apply in this view.
		statusMgr = getViewSite().getActionBars().getStatusLineManager();
		expandAllAction = new ExpandRootItemsAction(this);
		expandAllAction.setActionDefinitionId("com.ibm.nlutools.sentencelist.expandall"); //$NON-NLS-1$
		getViewSite().getKeyBindingService().registerAction(expandAllAction);

		final String[] scopes = new String[]{"com.ibm.nlutools.sentencelist.sentenceListScope"}; //$NON-NLS-1$
		getViewSite().getKeyBindingService().setScopes(scopes);


		collapseAllAction = new SentenceListClosure22(this);
		collapseAllAction.setActionDefinitionId("com.ibm.nlutools.sentencelist.collapseall"); //$NON-NLS-1$
		getViewSite().getKeyBindingService().registerAction(collapseAllAction);

		final String[] scopes1 = new String[]{"com.ibm.nlutools.sentencelist.sentenceListScope"}; //$NON-NLS-1$
		getViewSite().getKeyBindingService().setScopes(scopes1);

		//	Menu Entry for Move To Action
		GotoAction = new SentenceListClosure23(this);
		GotoAction.setText(Messages.getString("SentenceList.Goto"));
		GotoAction.setToolTipText(Messages.getString("Tooltip.Goto"));
		GotoAction.setImageDescriptor(ImageDescriptor.createFromFile( SentenceList.class, "images/run.gif"));


		// export to file
		exportToFileAction = new ExportSentencesAction(this);
		exportToFileAction.setText(Messages.getString("SentenceList.ExportToFile"));
		exportToFileAction.setToolTipText(Messages.getString("Tooltip.ExportToFile"));
		try {
			 // The icon is loaded from another plugin by platform URL; a failure leaves the action
			 // without an image.
			 URL exportURL = new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/importwiz.gif");//$NON-NLS-1$
			 ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(exportURL);
			 exportToFileAction.setImageDescriptor(imageDescriptor);
		}
		catch(Exception e){
		}

		refreshAction = new ReloadListAction(this);
		refreshAction.setText(Messages.getString("SentenceList.Refresh"));
		refreshAction.setToolTipText(Messages.getString("Tooltip.Refresh"));
		refreshAction.setImageDescriptor(ImageDescriptor.createFromFile( SentenceList.class, "images/refresh.gif" ));


		//makes the context-sensitive menu option "Properties..." work
		showPropertiesAction = new SentenceListClosure28(this, Messages.getString("SentenceList.Properties"));

		showClassTreeDictionary = new SentenceListClosure29(this);

		showClassTreeDictionary.setText(Messages.getString("SentenceList.WordDictionary"));
		showClassTreeDictionary.setToolTipText(Messages.getString("SentenceList.WordDictionary"));

		showPhraseDictionary = new PhraseDictionaryAction(this);

		showPhraseDictionary.setText(Messages.getString("SentenceList.PhraseDictionary"));
		showPhraseDictionary.setToolTipText(Messages.getString("SentenceList.PhraseDictionary"));
											URL iconURL;
		try {
			      iconURL = new URL("platform:/plugin/com.ibm.nlutools.dictionary/icons/dictionaries.gif");
			      ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(iconURL);
				  showClassTreeDictionary.setImageDescriptor(imageDescriptor);
				  showPhraseDictionary.setImageDescriptor(imageDescriptor);
			     }
		catch(Exception e){
		}

		// This submenu is added at the end of the view's pull-down menu.
		dictionaries = new MenuManager(Messages.getString("SentenceList.ShowDictionary"));
		dictionaries.add(showClassTreeDictionary);
		dictionaries.add(showPhraseDictionary);

		// Context menu actions running the models
		runNamedEntityModel = new SentenceListClosure31(this, Messages.getString("SentenceList.NamedEntityModel"));
		runActionModel = new SentenceListClosure36(this, Messages.getString("SentenceList.ActionModel"));
		runContextDependenceModel = new SentenceListClosure41(this, Messages.getString("SentenceList.ContextDependentDetector"));
		runParserModel = new ReparseSelectionAction(this, Messages.getString("SentenceList.ParserModel"));
		ACRegressionWithProgress = new IRunnableWithProgress() {
			public void run( IProgressMonitor m ) throws InvocationTargetException, InterruptedException {
				// Returns quietly unless the shown columns include CLASSED_TEXT and ACTION, the
				// project has a data-AC property, AC.getAC returns for it without throwing, and
				// getSentences succeeds. Each group's CLASSED_TEXT string is then passed to
				// classify, counts per stored ACTION value are kept, and the accuracies are shown
				// in a dialog.
				Iterator iterator = columnArray.iterator();
				boolean hasText = false, hasAction = false;

				while ( iterator.hasNext() ) {
					String value = iterator.next().toString();
					if ( value.equals( "CLASSED_TEXT" ) ) {
						hasText = true;
					} else if ( value.equals( "ACTION" ) ) {
						hasAction = true;
					}
				}

				if ( !hasText || !hasAction )
					return;

				String myACDataFile = IdePlugin.getProjectProperty( project, "data-AC" );
				if( myACDataFile == null )
					return;

				boolean goodModel = false;

				try {
					acModel = AC.getAC( myACDataFile );
					goodModel = true;
				} catch (Exception ex) {
				}

				if ( !goodModel ) {
					return;
				}

				SentenceBuffer sentences = null;
				try {
					sentences = nluData.getSentences( mySearchCriteria );
				} catch ( DataAccessException e ) {
					// No sentences matching our search criteria
				}

				if ( sentences == null )
					// No sentences in database
					return;

				// The task length is the number of first-level rows, and each pass through the
				// loop reports one unit.
				int total = tabletree.getItemCount();

				m.beginTask( Messages.getString("SentenceList.Testing_Action_Classification_Model_19"), total);

				HashMap expectedCount = new HashMap();
				HashMap countedBefore = new HashMap();

				while ( sentences.hasMoreElements() ) {
					// A cancel drops the loaded model and ends without a dialog.
					if ( m.isCanceled() ) {
						acModel = null;
						m.done();
						return;
					}

					SentenceGroup sg = sentences.next();

					// For each sentence, we will compare the "known" to the "predicted"
					Object text = null, action = null;
					try {
						text = sg.get("CLASSED_TEXT");
						action = sg.get("ACTION");
					} catch ( DataAccessException e ) {
					}

					if ( text != null && text instanceof String && action != null ) {
						ArrayList al = null;

						// ACTION arrives either as a list or as a single string; any other type
						// skips the group.
						if ( action instanceof ArrayList ) {
							al = (ArrayList) action;
						} else if ( action instanceof String ) {
							al = new ArrayList();
							al.add( (String) action );
						} else {
							continue;
						}

						String s = (String) text;
						AC.ResultList result = acModel.classify( s, 4 );

						if ( result != null && result.size() > 0 ) {
							// Compare each known answer (action)
							// with each predicted answer
							// Only matches count as acceptable

							for( int i = 0; i < al.size(); i++ ) {
								String s1 = (String) al.get( i );
								if ( !expectedCount.containsKey( s1 ) )
									expectedCount.put( s1, new Integer( 0 ) );

								if ( !countedBefore.containsKey( s1 ) )
									countedBefore.put( s1, new Integer( 0 ) );

								Integer exp = (Integer) expectedCount.get( s1 );
								expectedCount.put( s1, new Integer( exp.intValue() + 1 ) );
							}

							// With one expected action, the sentence counts as correct when
							// result.accept() is true and the first target equals it; expected pay
							// with first target pay adds 1 to countedBefore for pay.
							if ( al.size() == 1 ) {
								// Straighforward comparison if we only have one expected result
								AC.Result r1 = result.get( 0 );
								String s1 = (String) al.get( 0 );
								if ( result.accept() && r1.getTarget().equals( s1 ) ) {
									// Match!
									Integer cb = (Integer) countedBefore.get( r1.getTarget() );
									Integer toConvert = new Integer( cb.intValue() + 1 );
									countedBefore.put( r1.getTarget(), toConvert );
								}
							} else {
								// With more than one expected answer, count a match
								// only if all expected results were among the predictions
								if ( result.ambiguous() ) {
									// Assume it worked until we prove
									// that at least one did not match
									boolean success = true;
									for( int i = 0; i < al.size(); i++ ) {
										// If we have a match, we are okay
										boolean contained = false;
										String expected = (String) al.get( i );
										for( int j = 0; !contained && j < result.size() && j < al.size(); j++ ) {
											if ( result.get(j).getTarget().equals( expected ) )
												contained = true;
										}
										if ( !contained )
											// Fail if it was not in the list
											success = false;
									}

									if ( success ) {
										// Found a match
										for ( int i = 0; i < al.size(); i++ ) {
											String s1 = (String) al.get(i);
											Integer cb = (Integer) countedBefore.get( s1 );
											countedBefore.put( s1, new Integer( cb.intValue() + 1 ) );
										}
									}
								}
							}
						}
					}
					m.worked( 1 );
				}

				m.done();
				acModel = null;

				// Total up the counts based on what was in the model test
				int totalExpect = 0;
				int totalCorrect = 0;
				StringBuffer detail = new StringBuffer();
				// Actions are reported in sorted order through a TreeSet of the keys.
				for ( Iterator iter = new TreeSet( expectedCount.keySet() ).iterator(); iter.hasNext(); ) {
					// For each action, display the results
					String action = (String) iter.next();
					int expect = ( (Integer) expectedCount.get( action ) ).intValue();
					int correct = ( (Integer) countedBefore.get( action ) ).intValue();

					totalExpect += expect;
					totalCorrect += correct;

					// Percentage rounded to two decimals: correct/expect times 10000, plus 0.5,
					// floored, divided by 100. Two of three gives 6666.67 + 0.5, floored to 6667,
					// shown as 66.67; expect is at least 1 for every key.
					double accuracy = Math.floor( (float) correct / expect * 10000.0 + 0.5 ) / 100.0;

	                detail.append(
	            			MessageFormat.format(
	            					Messages.getString("SentenceList.{0}__{1}%_accurate_(Predicted_{2}_out_of_{3}_sentences_correctly)_2") + "\n", //$NON-NLS-1$
	                       			new Object[] {
	            							action,
	            							Double.toString( accuracy ),
	            							Integer.toString(correct),
	            							Integer.toString(expect),
	                       			}
	            			)
	            	);
				}

				// Same rounding over all actions. With no expected actions both totals are 0, and
				// the float division yields NaN, which is what the message then shows.
				double accuracy = Math.floor( (float) totalCorrect / totalExpect * 10000.0 + 0.5 ) / 100.0;
				StringBuffer overall = new StringBuffer();
            	overall.append(
            			MessageFormat.format(
            					Messages.getString("SentenceList.Model_predicted_{0}_out_of_{1}_actions_correctly_({2}%_accurate)_4") + "\n", //$NON-NLS-1$
                       			new Object[] {
                       				Integer.toString(totalCorrect),
                       				Integer.toString(totalExpect),
                       				Double.toString( accuracy )
                       			}
            			)
            	);
            	overall.append( "\n" + Messages.getString("SentenceList.Model_Performance_by_Action__7") + "\n\n" );
            	String message = overall.toString() + detail.toString();

            	final String displayString = message;
			// The runnable may be off the UI thread, so the dialog is opened through asyncExec on
			// the display.
			getSite().getShell().getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						RegressionResultDialog dlg = new RegressionResultDialog( getSite().getShell(), Messages.getString("SentenceList.Regression_Test_Results_27"), displayString );
						dlg.open();
					}
				}
			);
			}
		};

		ACRegressionAction = new RunActionRegressionAction(this);
		ACRegressionAction.setText(Messages.getString("SentenceList.Test_Action_Classification_Model_28"));
	}

	/*
	 *  Generic method to show a message box
	 */
	final void showMessage( String message ){
		// Uses the table's shell, so the table must exist.
		MessageDialog.openError( tabletree.getShell(), Messages.getString("SentenceList.SentenceList_155"), message);//$NON-NLS-1$
	}

	/**
     * Copy contents of the source item into the destination item
     * @param childItem
     * @param parentItem
     */
	private void copyTableTreeContents(TableTreeItem childItem, TableTreeItem parentItem) {
		// Copies every column's text that is not null; parentItem is the source and childItem the
		// target.
		for (int j = 0; j < tabletree.getTable().getColumnCount(); j++) {
			if (parentItem.getText(j) != null)
				childItem.setText(j, parentItem.getText(j));
		}
	}


	/**
	 * Finds the clicked label in columnList and sets it as the sort column with the given
	 * direction, then calls setSubSortColumnName for each later column in order. Columns [A, B, C]
	 * and a click on A set sort A, then sub-sort B and then C. refresh then reloads the rows; a
	 * label not in the list only refreshes.
	 */
	public void sortUsingDB(String name, boolean sortOrder) {
		Data myData = getData();
		boolean subSort = true;

		for (int i=0; i < columnList.length; i++) {
			if(name.equals(columnList[i])) {
				myData.setSortColumnName(getPropertyName(columnList[i]));
				myData.setSortDirection(sortOrder);
				subSort = false;
			} else if (!subSort) {
				myData.setSubSortColumnName(getPropertyName(columnList[i]));
			}

		}
		refresh();
	}

	/**
	 * Shows a sorting message and runs sortUsingDB on a new thread, inside syncExec because it
	 * touches widgets. isColumnImage chooses between two threads with the same steps, except that
	 * t also clears the status message on failure.
	 */
	final void sortColumn( int index, final boolean isColumnImage, final boolean sortOrder, final String name ) {
		statusMgr.setMessage (Messages.getString("SentenceList.Sorting_Sentence_List_157") ); //$NON-NLS-1$
	    statusMgr.setCancelEnabled(false);
	    final IProgressMonitor ipm = statusMgr.getProgressMonitor();
	    ipm.setCanceled(false);
	    ipm.beginTask(Messages.getString("SentenceList.Sorting_158"), tabletree.getItemCount() ); //$NON-NLS-1$)
	    final int unusedIndex = index;

	    Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					/* -------------------------------------------------------
					 *
					 * Perform the sorting
					 *
					 * ------------------------------------------------------- */
					boolean staleData = false;
					Display.getDefault().syncExec( new Runnable() {
						public void run() {

								sortUsingDB(name, sortOrder);
						}
					});

					if ( ipm.isCanceled() )
						staleData = true;

					// Clean up labels
					Display.getDefault().syncExec( new Runnable() {
						public void run() {
							ipm.done();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Display.getDefault().syncExec( new Runnable() {
						public void run() {
							ipm.done();
								statusMgr.setMessage( null );
						}
					});
				}
			}
		});



		Thread t1 = new Thread(new Runnable() {
			public void run() {
				try {
					/* -------------------------------------------------------
					 *
					 * Perform the sorting
					 *
					 * ------------------------------------------------------- */
					boolean staleData = false;
		    		Display.getDefault().syncExec( new Runnable() {
		    			public void run() {
								sortUsingDB(name, sortOrder);
		    			}
		    		});
					if ( ipm.isCanceled() )
						staleData = true;

			    	// Clean up labels
	    			Display.getDefault().syncExec( new Runnable() {
			    		public void run() {
			    			ipm.done();
			    		}
			    	});
		    	} catch (Exception e) {
		    		e.printStackTrace();
	    			Display.getDefault().syncExec( new Runnable() {
			    		public void run() {
			    			ipm.done();
			    		}
			    	});
		    	}
			}
		});

		if ( isColumnImage )
			t.start();
		else
			t1.start();
	}



	public void setFocus() {
		// createPartControl can stop before building the table, so it may be null here.
		if(tabletree != null ) {
			tabletree.getTable().setFocus();
		}
	}

	/**
	 * Writes the format init reads back: id, filter_name, COLUMNS with COLUMNCOUNT and COL1..COLn,
	 * and FILTER with PROPCOUNT plus, for each included property i, PROPi, PROPi_RETRIEVE_AS and
	 * its value. A string is stored under the property name and a list as <name>1..<name>k with
	 * <name>COUNT; ACTION [a, b] writes ACTION1=a, ACTION2=b, ACTIONCOUNT=2. Needs
	 * mySearchCriteria.
	 */
	public void saveState(IMemento memento) {
		memento.putString("id", projectId); //$NON-NLS-1$
		memento.putString("filter_name", filterName); //$NON-NLS-1$

		List includedNames = mySearchCriteria.getIncludedProperties();
		int temp = 1;
		String name = null;
		ArrayList columnArray = null;

		IMemento columnMemento = memento.createChild("COLUMNS");
		IMemento filterMemento = memento.createChild("FILTER");

		filterMemento.putInteger("PROPCOUNT", includedNames.size());
		temp = 1;
		int temp1 = 1;
		if (columnList != null && columnList.length != 0 ) {
			columnMemento.putInteger("COLUMNCOUNT", columnList.length);
			for (int i = 0; i < columnList.length; i++) {
					columnMemento.putString("COL" + String.valueOf(i+1), columnList[i]);
			}
		}
				for (Iterator incIter = includedNames.iterator(); incIter.hasNext();) {
					String rName = incIter.next().toString();
					filterMemento.putString("PROP" + String.valueOf(temp++), rName);
					filterMemento.putInteger("PROP" + String.valueOf(temp-1) + "_RETRIEVE_AS", mySearchCriteria.getRetrieveAs(rName));

					Object propValueObj = mySearchCriteria.getIncludeValue(rName);
					if (propValueObj instanceof String) {
						filterMemento.putString(rName, (String) propValueObj);
					} else if (propValueObj instanceof ArrayList) {
						columnArray = (ArrayList) propValueObj;
						for (Iterator proIter = columnArray.iterator(); proIter.hasNext();) {
							name = proIter.next().toString();
							filterMemento.putString(rName + String.valueOf(temp1++), name);
						}
						filterMemento.putInteger(rName + "COUNT", temp1 - 1);
						// Numbering restarts at 1 for the next list property.
						temp1 = 1;
				}
			}

		// Delegate the rest to the parent
		super.saveState(memento);
	}


	/**
	 * Applies the value dropped on the filter navigator to every dragged row. The drop value array
	 * holds the property name at [0] and the value at [1], and [2] appears in the status message;
	 * without a drop value nothing changes. The update runs as a forked runnable with progress
	 * that sends widget changes back through syncExec.
	 */
	public void dragFinished( DragSourceEvent event ) {
		// Set the value dropped on the filter navigator on the dragged sentences
		if (ifn == null)
			ifn = (IFilterNavigator) getViewSite().getPage().findView("com.ibm.nlutools.filternavigator");
			final String[] dropValue = ifn.getDropValue();
		SentenceGroup[] group = null;
		if (dropValue != null) {
			final String statusMsg = MessageFormat.format(
					Messages.getString("SentenceList.SetPropertyValue"),//$NON-NLS-1$
					new Object[] { dropValue[2], dropValue[1]}
				);
			// Rows with no data get their resolved group, so selectedDragItems and sgToChange line
			// up index by index.
			group = generateSentenceGroups( selectedDragItems, null, false );
			sgToChange = new Vector();
			for (int i = 0; i < selectedDragItems.length; i++) {
				if (selectedDragItems[i].getData() == null)
					selectedDragItems[i].setData(group[i]);
				sgToChange.add((SentenceGroup) selectedDragItems[i].getData());
			}

		try {
		getViewSite().getWorkbenchWindow().run(true, false, new IRunnableWithProgress() {
			public void run( IProgressMonitor m ) throws InvocationTargetException, InterruptedException {
				if ( m == null )
					m = new NullProgressMonitor();
				m.beginTask( statusMsg, sgToChange.size() );

				final IProgressMonitor monitor = m;
				final Iterator x = sgToChange.iterator();
				boolean enum_check = true;
				boolean t = true;
				Object members = null;
				rc = 0;
				try {
					PropertyResult result = nluData.getProperty(dropValue[0]);
					// For a multiple-valued property with a value other than <NONE>: when one row
					// is dragged and already holds the value, rc becomes 1 and nothing changes;
					// when it holds only <NONE>, no confirmation is asked and editValueAsSet keeps
					// its current setting. Otherwise the confirm dialog decides, and any answer
					// other than 1 sets editValueAsSet.
					if (result.multipleValues() && !dropValue[1].equalsIgnoreCase("<NONE>")) {
						if (sgToChange.size() == 1) {
							SentenceGroup tempGroup = (SentenceGroup) sgToChange.get(0);
							String actionValue = tempGroup.get(dropValue[0]).toString();
							if (actionValue.equalsIgnoreCase("[<NONE>]"))
								t = false;
							members = tempGroup.get(dropValue[0]);

							if (members instanceof Collection) {
								ArrayList mList = (ArrayList) members;
								for (int i = 0; i < mList.size(); i++) {
									actionValue = mList.get(i).toString();
									if (actionValue.equalsIgnoreCase(dropValue[1])) {
										t = false;
										rc = 1;
									}
								}
							} else {
								actionValue = members.toString();
								if (actionValue.equalsIgnoreCase(dropValue[1])) {
									t = false;
									rc = 1;
								}
							}
						}
						if (t) {
							Display.getDefault().syncExec( new Runnable() {
								public void run() {
									ConfirmActionDialog cad = new ConfirmActionDialog(getViewSite().getShell(), statusMsg);
									cad.setBlockOnOpen(true);
									rc = cad.open();
									if (rc != 1)
										editValueAsSet = cad.isEditValueAsSet();
								}
							});
						}
					}

					if (rc != 1) {


						Vector sgNewValue = new Vector();
						Vector actionCount = new Vector();


						while (x.hasNext()) {
							monitor.worked(1);
							SentenceGroup sg = (SentenceGroup) x.next();
							// For multiple values, append mode adds the value with sg.add and a
							// new child and grandchild copying the row's first child. Replace mode
							// replaces a list with a one-element list unless it already holds the
							// value, and sets a non-list value directly.
							if (result.multipleValues()) {

							if (!editValueAsSet){
								//Add the value to the previous values of that member
								sg.add(dropValue[0],dropValue[1]);
								final int index = sgToChange.indexOf(sg);
								Display.getDefault().syncExec( new Runnable() {
									public void run() {
										TableTreeItem childItem1 = new TableTreeItem(selectedDragItems[index], 0);
										copyTableTreeContents(childItem1, selectedDragItems[index].getItems()[0]);
										TableTreeItem childItem2 = new TableTreeItem(childItem1, 0);
										copyTableTreeContents(childItem2, childItem1);
										}

								});
								try {
									actionCount.add(String.valueOf(((ArrayList) sg.get("ACTION")).size()));
								} catch (Exception e) {
									continue;
								}
							} else if (sg.get(dropValue[0]) instanceof Collection) {
								ArrayList t_al = (ArrayList) sg.get(dropValue[0]);
								for (int i = 0; i < t_al.size(); i++) {
									if (t_al.get(i).toString().equalsIgnoreCase(dropValue[1])) {
										enum_check = false;
									}
								}
								if (enum_check) {
									ArrayList setThis = new ArrayList(1);
									setThis.add(dropValue[1]);
									sg.setMultiple(dropValue[0], setThis);

									actionCount.add(String.valueOf(setThis.size()));
								}
							} else {
								sg.set(dropValue[0], dropValue[1]);
								sgNewValue.add(dropValue[1]);
								enum_check = false;
							}
							try {
								if (enum_check){
									sgNewValue.add(sg.get(dropValue[0]).toString());
								}
							} catch (Exception e) {
								continue;
							}
							// The flag is reset so each group is tested on its own.
							enum_check = true;//Reset the value for this flag
							// This is for ACTION column
							if (dropValue[0].equalsIgnoreCase("ACTION")) {
								sg.set("ACTION_STATUS","EDITED");
							}
							}
							else
							{
								try {
									if (!sg.get(dropValue[0]).toString().equalsIgnoreCase(dropValue[1]))
									{
										sg.set(dropValue[0],dropValue[1]);
										sgNewValue.add(dropValue[1]);
									//	This is for CDD column
										if (dropValue[0].equalsIgnoreCase("CDD")) {
											sg.set("CDD_STATUS","EDITED");
										}
									}
								} catch (Exception e) {
								}
							}
						}
						editValueAsSet = true;
						try {
							// Cells are redrawn only when some group changed. For multiple values
							// that is Action Count when ACTION_COUNT is shown, Action Status and
							// the property's own column; for single values the property column
							// and, for CDD, CDD Status. Columns are found by header label, and a
							// missing one only recolours the rows.
							if (!sgNewValue.isEmpty()) {
								if (result.multipleValues()) {
									Display.getDefault().syncExec( new Runnable() {
										public void run() {
											// Redraw action count only if the column exists
											if (columnArray.contains(String.valueOf("ACTION_COUNT"))) {
												changeColumnValue(selectedDragItems, actionCount, "Action Count", false);
											}
												Vector vec = new Vector(1);
												vec.add(String.valueOf("EDITED"));
												changeColumnValue(selectedDragItems, vec, "Action Status", false);
												changeColumnValue(selectedDragItems, sgNewValue, getPropertyLabel(dropValue[0]), true);
										}
									});
								} else {
									Display.getDefault().syncExec( new Runnable() {
										public void run() {
											changeColumnValue(selectedDragItems, sgNewValue, getPropertyLabel(dropValue[0]), false);
											if (dropValue[0].equalsIgnoreCase("CDD")) {
												Vector vec = new Vector(1);
												vec.add(String.valueOf("EDITED"));
												changeColumnValue(selectedDragItems, vec, "CDD Status", false);
											}
										}
									});

								}
							}
						} catch (Exception e) {
							Log.log( this, e );
						}
					}
				m.done();
				} catch( Exception e ) {
					m.done();
					// The failure message goes to the UI thread with asyncExec because this code
					// runs in the forked runnable.
					Display.getDefault().asyncExec(new Runnable() { public void run() {
						showMessage( Messages.getString("SentenceList.Drag_Operation_failed._180") ); //$NON-NLS-1$
					}});
					Log.log( this, e );
				}
			}
		});
		}
		catch( Exception e ) { e.printStackTrace(); }
		}

		// Runs after every drag, so a drop value from one drag is not read by the next.
		ifn.resetDropValue();

	}

	public void dragSetData( DragSourceEvent event ) {
		// Text of the form view id, colon, project name.
		event.data = getViewSite().getId() + ":" + project.getName();
	}

	public void dragStart( DragSourceEvent event ) {
		TableTreeItem[] selections = tabletree.getSelection();

	    // In a single-valued view any rows may be dragged; the selection is kept for dragFinished
	    // even when the drag is refused.
	    boolean value = true;

			// In a multiple-value view only first level items may be dragged
			if( isMultipleValueView ) {
				for (int i = 0; i < selections.length; i++) {
					if (selections[i].getParentItem() != null) {
						value = false;
						break;
					}
				}
			}

		event.doit = value;
		selectedDragItems = selections;

	}


	public SentenceGroup getSentenceAt( int i ) {
		// Retrieve the row at i
		TableTreeItem tti = tabletree.getItems()[i];
		return (SentenceGroup) tti.getData();
	}


	public int size() {
		// Counts first-level rows only, one per sentence group.
		return tabletree.getItemCount();
	}

	/**
	 * Moves currentItem to the next sibling, else to the parent's next sibling, else to the next
	 * first-level row, wrapping from the last row to the first; entering a row goes down into its
	 * first child, and that child's first child, only through expanded levels. tempIndex ends as
	 * the first-level index used for the title and ispe.setPosition. From the last child of row
	 * index 2 of 5, the move reaches row index 3, or its first child if expanded, and the title
	 * shows 4.
	 */
	public SentenceGroup moveNext() {
		int index = -1, tempIndex = -1;
		SentenceGroup sg = null;

		if (currentItem == null || tabletree.isDisposed())
			return null;

		TableTreeItem tableItem = currentItem.getParentItem();
		TableTreeItem[] tableTreeItem = null;
		if (tableItem != null) {
			TableTreeItem parentItem = tableItem.getParentItem();
			if (parentItem != null) {
				index = tableItem.indexOf(currentItem);
				//this section of code is used for the third level items
				if (index == tableItem.getItemCount() - 1) {
					tempIndex = parentItem.indexOf(tableItem);
					tableTreeItem = parentItem.getItems();
					//If this is the last item of the sentence group, go to the next group
					if (tempIndex == parentItem.getItemCount() - 1) {
						tempIndex = tabletree.indexOf(parentItem);
						if (tempIndex + 1 < tabletree.getItemCount()) {
							tempIndex++;
							tableItem = tabletree.getItems()[tempIndex];
							if (tableItem.getExpanded()) {
								tableTreeItem = tableItem.getItems();
								if (tableTreeItem[0].getExpanded())
									currentItem = tableTreeItem[0].getItems()[0];
								else
									currentItem = tableTreeItem[0];
							} else
								currentItem = tableItem;
						} else {
							tableItem = tabletree.getItems()[0];
							tempIndex = 0;
							if (tableItem.getExpanded()) {
								tableTreeItem = tableItem.getItems();
								if (tableTreeItem[0].getExpanded())
									currentItem = tableTreeItem[0].getItems()[0];
								else
									currentItem = tableTreeItem[0];
							} else
								currentItem = tableItem;
						}
					} else { //Go to the next second level item
						tableItem = tableTreeItem[tempIndex + 1];
						if (tableItem.getExpanded())
							currentItem = tableItem.getItems()[0];
						else
							currentItem = tableItem;
						tempIndex = tabletree.indexOf(parentItem);
					}
				} else {
					currentItem = tableItem.getItems()[index + 1];
					tempIndex = tabletree.indexOf(parentItem);
				}
			} else {
				tempIndex = tableItem.indexOf(currentItem);
				//this section of code is used for the second level items
				if (tempIndex == tableItem.getItemCount() - 1) {
					tempIndex = tabletree.indexOf(tableItem);
					//Pick the next sentence group
					if (tempIndex + 1 < tabletree.getItemCount()) {
						tempIndex++;
						tableItem = tabletree.getItems()[tempIndex];
						if (tableItem.getExpanded()) {
							tableTreeItem = tableItem.getItems();
							//Once we've picked the next row, pick the first item for that row
							if (tableTreeItem[0].getExpanded())
								currentItem = tableTreeItem[0].getItems()[0];
							else
								currentItem = tableTreeItem[0];
						} else
							currentItem = tableItem;
					} else { //If at the last row, go back to the first row
						tempIndex = 0;
						tableItem = tabletree.getItems()[tempIndex];
						if (tableItem.getExpanded()) {
							tableTreeItem = tableItem.getItems();
							//Once we've picked the next row, pick the first item for that row
							if (tableTreeItem[0].getExpanded())
								currentItem = tableTreeItem[0].getItems()[0];
							else
								currentItem = tableTreeItem[0];
						} else
							currentItem = tableItem;
					}
				} else { //Go to the next item in the list
					currentItem = tableItem.getItems()[tempIndex + 1];
					tempIndex = tabletree.indexOf(tableItem);
				}
			}
		} else {
			tempIndex = tabletree.indexOf(currentItem);
			if (tempIndex + 1 < tabletree.getItemCount()) {
				tempIndex++;
				tableItem = tabletree.getItems()[tempIndex];
				if (tableItem.getExpanded()) {
					tableTreeItem = tableItem.getItems();
					if (tableTreeItem[0].getExpanded())
						currentItem = tableTreeItem[0].getItems()[0];
					else
						currentItem = tableTreeItem[0];
				} else
					currentItem = tableItem;
			} else {
				tempIndex = 0;
				tableItem = tabletree.getItems()[tempIndex];
				if (tableItem.getExpanded()) {
					tableTreeItem = tableItem.getItems();
					if (tableTreeItem[0].getExpanded())
						currentItem = tableTreeItem[0].getItems()[0];
					else
						currentItem = tableTreeItem[0];
				} else
					currentItem = tableItem;
			}
		}
		currentlySelectedRow = tempIndex;
		updateTitle(++currentlySelectedRow);
		// The new item's group is resolved as in launchSentenceEditor, stored on the item and
		// returned.
		if (currentItem.getData() == null) {
			tableTreeItem = new TableTreeItem[1];
			tableTreeItem[0] = currentItem;
			SentenceGroup[] group = generateSentenceGroups( tableTreeItem, null, false );
			if ( group.length > 0 ) {
				sg = group[0];
				currentItem.setData(sg);
			}
		} else {
			if (isMultipleValueView) {
				tableTreeItem = new TableTreeItem[1];
				tableTreeItem[0] = currentItem;
				SentenceGroup[] group = generateSentenceGroups( tableTreeItem, null, true );
				if ( group.length > 0 ) {
					sg = group[0];
					currentItem.setData(sg);
				}
			}
		}
		tableTreeItem = new TableTreeItem[1];
		tableTreeItem[0] = currentItem;
		tabletree.setSelection(tableTreeItem);
		// ispe must have been set by launchSentenceEditor before navigating.
		ispe.setPosition(currentlySelectedRow, tabletree.getItemCount());
		return (SentenceGroup) currentItem.getData();
	}

	/**
	 * Moves currentItem to the item shown before it, wrapping from the first row to the last.
	 * Moving into an expanded row or child lands on its last descendant, and from a first child
	 * the move goes to the previous first-level row instead of the child's own parent. index ends
	 * as the first-level row used for the title and editor position.
	 */
	public SentenceGroup movePrev() {
		TableTreeItem tableItem = null;
		TableTreeItem[] tableTreeItem = null;
		int index = -1;
		if (currentItem == null || tabletree.isDisposed())
			return null;

		tableItem = currentItem.getParentItem();
		if (tableItem != null) {
			TableTreeItem parentItem = tableItem.getParentItem();
			if (parentItem != null) {
				index = tableItem.indexOf(currentItem);
				if (index == 0) {
					index = parentItem.indexOf(tableItem);
					if (index == 0) {
						index = tabletree.indexOf(parentItem);
						if (index != 0) {
							index--;
							tableItem = tabletree.getItems()[index];
							if (tableItem.getExpanded()) {
								tableTreeItem = tableItem.getItems();
								if (tableTreeItem[tableTreeItem.length - 1].getExpanded()) {
									parentItem =
										tableTreeItem[tableTreeItem.length - 1];
									tableTreeItem = parentItem.getItems();
									currentItem = tableTreeItem[tableTreeItem.length - 1];
								} else
									currentItem = tableTreeItem[tableTreeItem.length - 1];
							} else
								currentItem = tableItem;

						} else {
							index = tabletree.getItemCount() - 1;
							tableItem = tabletree.getItems()[index];
							if (tableItem.getExpanded()) {
								tableTreeItem = tableItem.getItems();
								if (tableTreeItem[tableTreeItem.length - 1].getExpanded()) {
									parentItem =
										tableTreeItem[tableTreeItem.length - 1];
									tableTreeItem = parentItem.getItems();
									currentItem = tableTreeItem[tableTreeItem.length - 1];
								} else
									currentItem = tableTreeItem[tableTreeItem.length - 1];
							} else
								currentItem = tableItem;

						}
					} else {
						index--;
						tableItem = parentItem.getItems()[index];
						if (tableItem.getExpanded())
							currentItem = tableItem.getItems()[tableItem.getItemCount() - 1];
						else
							currentItem = tableItem;
						index = tabletree.indexOf(parentItem);
					}
				} else {
					currentItem = tableItem.getItems()[index - 1];
					index = tabletree.indexOf(parentItem);
				}
			} else /* root - parent level */
			{
				index = tableItem.indexOf(currentItem);
				if (index == 0) {
					index = tabletree.indexOf(tableItem);
					//wrap around to the last row
					if (index == 0) {
						index = tabletree.getItemCount() - 1;
						tableItem = tabletree.getItems()[index];
						if (tableItem.getExpanded()) {
							tableTreeItem = tableItem.getItems();
							if (tableTreeItem[tableTreeItem.length - 1].getExpanded()) {
								parentItem =
									tableTreeItem[tableTreeItem.length - 1];
								tableTreeItem = parentItem.getItems();
								currentItem = tableTreeItem[tableTreeItem.length - 1];
							} else
								currentItem = tableTreeItem[tableTreeItem.length - 1];
						} else
							currentItem = tableItem;
					} else {
						index--;
						tableItem = tabletree.getItems()[index];
						if (tableItem.getExpanded()) {
							tableTreeItem = tableItem.getItems();
							if (tableTreeItem[tableTreeItem.length - 1].getExpanded()) {
								parentItem =
									tableTreeItem[tableTreeItem.length - 1];
								tableTreeItem = parentItem.getItems();
								currentItem = tableTreeItem[tableTreeItem.length - 1];
							} else
								currentItem = tableTreeItem[tableTreeItem.length - 1];
						} else
							currentItem = tableItem;
					}
				} else {
					TableTreeItem tableTree = tableItem.getItems()[index - 1];
					if (tableTree.getExpanded()) {
						tableTreeItem = tableTree.getItems();
						currentItem = tableTreeItem[tableTreeItem.length - 1];
					} else
						currentItem = tableTree;
					index = tabletree.indexOf(tableItem);
				}
			}
		} else {
			index = tabletree.indexOf(currentItem);
			if (index != 0) {
				index--;
				tableItem = tabletree.getItems()[index];
				if (tableItem.getExpanded()) {
					tableTreeItem = tableItem.getItems();
					if (tableTreeItem[tableTreeItem.length - 1].getExpanded()) {
						TableTreeItem lastChild = tableTreeItem[tableTreeItem.length - 1];
						tableTreeItem = lastChild.getItems();
						currentItem = tableTreeItem[tableTreeItem.length - 1];
					} else
						currentItem = tableTreeItem[tableTreeItem.length - 1];
				} else
					currentItem = tableItem;
			} else {
				index = tabletree.getItemCount() - 1;
				tableItem = tabletree.getItems()[index];
				if (tableItem.getExpanded()) {
					if (tableItem.getExpanded()) {
						tableTreeItem = tableItem.getItems();
						currentItem = tableTreeItem[tableTreeItem.length - 1];
					} else
						currentItem = tableItem;
				} else
					currentItem = tableItem;
			}
		}

		currentlySelectedRow = index;
		updateTitle(++currentlySelectedRow);
		// Same group resolution as moveNext before the item is selected and returned.
		if (currentItem.getData() == null) {
			tableTreeItem = new TableTreeItem[1];
			tableTreeItem[0] = currentItem;
			SentenceGroup[] group = generateSentenceGroups( tableTreeItem, null, false );
			if ( group.length > 0 ) {
				currentItem.setData( group[0] );
			}
		} else {
			if (isMultipleValueView) {
				tableTreeItem = new TableTreeItem[1];
				tableTreeItem[0] = currentItem;
				SentenceGroup[] group = generateSentenceGroups( tableTreeItem, null, true );
				if ( group.length > 0 ) {
					currentItem.setData( group[0] );
				}
			}
		}

		tableTreeItem = new TableTreeItem[1];
		tableTreeItem[0] = currentItem;
		tabletree.setSelection(tableTreeItem);
		ispe.setPosition(currentlySelectedRow, tabletree.getItemCount());
		return (SentenceGroup) currentItem.getData();
	}

	public SearchCriteria getSearchCriteria() {
		/*
		 * Returns a clone of the current search criteria, so that changes
		 * made by the caller do not affect this instance.
		 */
		return (SearchCriteria) mySearchCriteria.clone();
	}

	/**
	 * When the new list has the same size and every label is already shown, t2 moves texts within
	 * the existing rows; otherwise t adds missing properties to the criteria and rebuilds the
	 * table. In both cases the filter navigator gets the new list for this project and filter.
	 */
	public void setColumnList(final String[] cl) {
		final List newList = Arrays.asList(cl);
		List oldList = Arrays.asList(columnList);
		boolean noAction = false;
		//if the old list contains all the new list and their sizes are same
		if (oldList.containsAll(newList) && oldList.size() == newList.size())
			noAction = true;

		final String[] newColumnList = cl;
		// Position of each old column in the new column list
		final HashMap newColumnsHash = new HashMap();
		final Iterator iterator = oldList.iterator();

		while (iterator.hasNext()) {
			String tempText = iterator.next().toString();
			// Maps each old label to its index in the new list, stored as a string; old [A, B, C]
			// and new [C, A, B] give A to 1, B to 2 and C to 0.
			newColumnsHash.put(tempText, String.valueOf(newList.indexOf(tempText)));
		}

		Thread t = new Thread(new Runnable() {
			boolean hasChanged = false;

			public void run() {
				// Reset the table items to the new column list
				columnList = newColumnList;
				// Reset the column names array
				if (columnList != null) {
					// Get property names from column names
					columnArray = new ArrayList();
					for (int a = 0; a < columnList.length; a++) {
						columnArray.add(a, getPropertyName(columnList[a]));
					}
				}

				// add columns if they are not already in the filter
				Collection includedCollection = mySearchCriteria.getIncludedProperties();
				String[] propNames = new String[columnList.length];
				int ignoreCols = 0;
				for (int i = 0; i < columnList.length; i++) {
					propNames[i] = getPropertyName(columnList[i]);
				}
				for (int i = 0; i < propNames.length; i++) {
					// A property missing from the criteria is added with the __CRITERIA_ALL value:
					// includeMultiple with code 1 for multiple values, include otherwise.
					if (!includedCollection.contains(propNames[i])) {
						hasChanged = true;
						// Use default search criteria for the property
						try {
							if (nluData.getProperty(propNames[i]).multipleValues())
								mySearchCriteria.includeMultiple(propNames[i], "__CRITERIA_ALL", 1);
							else
								mySearchCriteria.include(propNames[i], "__CRITERIA_ALL");
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						// Disposing and recreating the TableTree also rebuilds editors, columns,
						// listeners and rows from the new columnList, and parent.layout() sizes
						// the new widget.
						tabletree.dispose();
						createTableTree();
						parent.layout();
					}
				});
			}
		});

		Thread t2 = new Thread(new Runnable() {
			public void run() {

				Display.getDefault().syncExec(new Runnable() {
					public void run() {

						// Only the column order changed: move the cell texts
						TableTreeItem[] tableTreeItem = tabletree.getItems();
						TableColumn[] tableColumn = tabletree.getTable().getColumns();

						// Header k+2 takes the k-th new label, after the two fixed columns.
						for (int i = 0; i < newColumnList.length; i++) {
							int k = i + 2;
							tableColumn[k].setText(newColumnList[i]);
						}
						// For each row and hidden descendant, the texts from column 2 on are read
						// in old order into cellText and written back at their new positions. With
						// old [A, B, C] and new [C, A, B], A's text moves from column 2 to 3 and
						// C's from 4 to 2.
						String[] cellText = new String[columnList.length];
						for (int i = 0; i < tabletree.getItemCount(); i++) {
							for (int j = 0; j < columnList.length; j++) {
								cellText[j] = tableTreeItem[i].getText(j + 2);
							}
							for (int k = 0; k < columnList.length; k++) {
								int j = Integer.parseInt((newColumnsHash.get(columnList[k])).toString());
								tableTreeItem[i].setText(j + 2, cellText[k]);
							}
							if (tableTreeItem[i].getItemCount() > 0) {
								TableTreeItem[] tableTreeInvisibleItem = tableTreeItem[i].getItems();
								for (int j = 0; j < tableTreeInvisibleItem.length; j++) {
									for (int l = 0; l < columnList.length; l++) {
										cellText[l] = tableTreeInvisibleItem[j].getText(l + 2);
									}
									for (int m = 0; m < columnList.length; m++) {
										int n = Integer.parseInt((newColumnsHash.get(columnList[m])).toString());
										tableTreeInvisibleItem[j].setText(n + 2, cellText[m]);
									}
									if (tableTreeInvisibleItem[j].getItemCount() > 0) {
										TableTreeItem[] tableTreeInvisibleItemTemp = tableTreeInvisibleItem[j].getItems();
										for (int k = 0; k < tableTreeInvisibleItemTemp.length; k++) {
											for (int l = 0; l < columnList.length; l++) {
												cellText[l] = tableTreeInvisibleItemTemp[k].getText(l + 2);
											}
											for (int m = 0; m < columnList.length; m++) {
												int n = Integer.parseInt((newColumnsHash.get(columnList[m])).toString());
												tableTreeInvisibleItemTemp[k].setText(n + 2, cellText[m]);
											}
										}
									}
								}
							}
						}

						parent.layout();
						// columnList and columnArray switch only after the moves, since the loops
						// above read the old order; prepareEditors then rebuilds the editors in
						// the new order.
						columnList = newColumnList;
						if (columnList != null) {
							columnArray = new ArrayList();
							for (int i = 0; i < columnList.length; i++) {
								columnArray.add(i, getPropertyName(columnList[i]));
							}
						}

						prepareEditors(columnArray);

					}
				});
			}
		});

		if (noAction)
			t2.start();
		else
			t.start();

		((IFilterNavigator) getViewSite().getPage().findView("com.ibm.nlutools.filternavigator")).setFilterColumnList(project.getName(), filterName, newColumnList);
	}

	private String getPropertyName(String label) {
		// Gives null for a label not in the table.
		return (String) propNameTable.get(label);
	}

	final String getPropertyLabel(String name) {
		return (String) propLabelTable.get(name);
	}

	public Data getData() {
		return nluData;
	}

	/**
	 * This method is triggered by an event fired by the
	 * Sentence Properties Editor or Sentence List Table View
	 * that a sentence has been changed.
	 * Assumes that changes is a HashMap of property name to
	 * new value.
	 */
	public void sentenceChanged(HashMap changes) {
		// For each non-null entry, the first-level ancestor of currentItem is updated. For ACTION
		// its SentenceGroup is changed first, setMultiple for a list and set otherwise; then the
		// labelled column shows value.toString(), with multi true only for ACTION so children take
		// their texts from the group's list. Needs currentItem.
		Iterator properties = changes.keySet().iterator();
		while (properties.hasNext()) {
			final String propName = properties.next().toString();
			final Object value = changes.get(propName);
			if (value == null)
				continue;
			Display.getDefault().syncExec(
				new Runnable() {
					public void run() {
						Vector vec = new Vector(1);
						vec.add(value.toString());
						TableTreeItem[] tableTreeItems = new TableTreeItem[1];
						TableTreeItem tableTreeItem = currentItem;
						while (tableTreeItem.getParentItem() != null) {
							tableTreeItem = tableTreeItem.getParentItem();
						}
						tableTreeItems[0] = tableTreeItem;
						if (propName.equalsIgnoreCase("ACTION")) {
							SentenceGroup sg = (SentenceGroup) tableTreeItems[0].getData();
							if (sg != null) {

								try {
									if (value instanceof ArrayList)
										sg.setMultiple(propName, (ArrayList) value);
									else
										sg.set(propName, value);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						changeColumnValue(tableTreeItems, vec, getPropertyLabel(propName), true && propName.equalsIgnoreCase("ACTION") ? true : false);
					}
				}
			);
		}
	}

	protected int getColumnIndex(String value) {
		// Matches header text ignoring case from column 2 on, and returns -1 when no property
		// column has the label.
		TableColumn[] tableColumn = tabletree.getTable().getColumns();
		for (int i = 2 /*skip the index and sentence number columns */
		; i < tableColumn.length; i++)
			if (tableColumn[i].getText().equalsIgnoreCase(value))
				return i;
		return -1;
	}

	/**
	 * Writes a value into the column headed colValue for each given first-level row and its
	 * descendants, and colours every touched row with a system colour; when the column is missing
	 * only the colour changes. A single value applies to every row; with more than one, row k
	 * takes entry k, so there must then be at least one entry per row.
	 */
	public void changeColumnValue(
		TableTreeItem[] tableTreeItem,
		Vector modelTree,
		String colValue,
		boolean multi) {
		int index = getColumnIndex(colValue);
		if (index == -1) {
			for (int k = 0; k < tableTreeItem.length; k++) {
				tableTreeItem[k].setForeground(Display.getDefault().getSystemColor(9));
				int a = tableTreeItem[k].getItemCount();
				if (a > 0) {
//					Iterate over all second level rows
					TableTreeItem[] tableTreeInvisibleItems = tableTreeItem[k].getItems();
					for (int j = 0; j < tableTreeInvisibleItems.length; j++) {
						tableTreeInvisibleItems[j].setForeground(Display.getDefault().getSystemColor(9));
						a = tableTreeInvisibleItems[j].getItemCount();
						if (a > 0) {
//							Iterate over all third level rows
							TableTreeItem[] tableTreeInvisibleItemsTemp = tableTreeInvisibleItems[j].getItems();
							for (int l = 0; l < tableTreeInvisibleItemsTemp.length; l++)
								tableTreeInvisibleItemsTemp[l].setForeground(Display.getDefault().getSystemColor(9));
						}
					}
				}
			}

			return;
		}

		Vector array = modelTree;
		String value = null;
		// A null or empty vector leaves rows untouched, colour included.
		if (array == null || array.size() == 0) // 	When the modelTree is empty or null
			return;
		else
			value = (String) array.get(0);

		int tempIndex = -1;

		for (int k = 0; k < tableTreeItem.length; k++) {
			if (array.size() > 1)
				/*
				 * There is one value for each first level item
				 */
				value = (String) array.get(k);

			tableTreeItem[k].setText(index, value);
			tableTreeItem[k].setForeground(Display.getDefault().getSystemColor(9));
			int a = tableTreeItem[k].getItemCount();
			if (a > 0) {
//				Iterate over all second level rows
				TableTreeItem[] tableTreeInvisibleItems = tableTreeItem[k].getItems();
				for (int j = 0; j < tableTreeInvisibleItems.length; j++) {
					// Children copy the row's text, but with multi child j shows entry j of the
					// group's list, or entry 0 when the list has one value; grandchildren copy
					// their child.
					if (!multi) {
						tableTreeInvisibleItems[j].setText(index, tableTreeItem[k].getText(index));
					} else {
						SentenceGroup sGroup = (SentenceGroup) tableTreeItem[k].getData();
						ArrayList aList = null;
						String propName = getPropertyName(colValue);
						if (sGroup != null)
							try {
								aList = (ArrayList) sGroup.get(propName);
								if (aList != null && aList.size() > 1)
									tableTreeInvisibleItems[j].setText(index, aList.get(j).toString());
								else if (aList != null)
									tableTreeInvisibleItems[j].setText(index, aList.get(0).toString());
							} catch (Exception e) {
								e.printStackTrace();
							}
						else
							tableTreeInvisibleItems[j].setText(index, tableTreeItem[k].getText(index));
					}
					a = tableTreeInvisibleItems[j].getItemCount();
					tableTreeInvisibleItems[j].setForeground(Display.getDefault().getSystemColor(9));
					if (a > 0) {
//							Iterate over all third level rows
						TableTreeItem[] tableTreeInvisibleItemsTemp = tableTreeInvisibleItems[j].getItems();
						for (int l = 0; l < tableTreeInvisibleItemsTemp.length; l++) {
							tableTreeInvisibleItemsTemp[l].setText(index, tableTreeInvisibleItems[j].getText(index));
							tableTreeInvisibleItemsTemp[l].setForeground(Display.getDefault().getSystemColor(9));
						}
					}
				}
			}
		}
	}

	public String[] getColumnList() {
		// Header texts of the property columns, skipping the two fixed ones; the table must exist.
		TableColumn[] tableColumn = tabletree.getTable().getColumns();
		String[] columnNames = new String[tableColumn.length - 2];
		for (int i = 0; i < columnNames.length; i++) {
			columnNames[i] = tableColumn[i + 2].getText();
		}
		return columnNames;
	}


	/**
	 * Update the title bar with the row and total
	 */
	public void updateTitle( int current_index ) {
		// With rows, current 3, 10 rows and total_count 25 give '<title> - 3/10 <unique matches>
		// (25 <Total>)', the bracketed words coming from the message bundle; an empty table shows
		// just the title.
		int total = tabletree.getItemCount();
		if ( total != 0 ) {
			setPartName(title + " - " + String.valueOf( current_index ) + "/" + String.valueOf( total ) + " " + Messages.getString("SentenceList.unique_matches_60") + " (" + String.valueOf(total_count) + " " + Messages.getString("SentenceList.Total_63") + ")" );
		} else {
			setPartName( title );
		}
	}

	protected void showDictionary( String mode ) {
		// Launch the dictionary plug-in to show the dictionary information
		String rc = IdePlugin.getDefault().launchDictionary( mode, projectId, mySearchCriteria );
		if ( rc == null )
			showMessage( Messages.getString("SentenceList.Cannot_launch_another_sentence_list.__Close_one_of_the_sentence_list_views._31") ); //$NON-NLS-1$ $NON-NLS-2$
	}

	/**
	 * Cell editor that opens a dialog to edit a property
	 * with multiple values.
	 */
	static class ActionDialogEditor extends DialogCellEditor {
		/**
		 * True only while openDialogBox has the dialog open.
		 */
		boolean _dialogOpen;
		private final SentenceList sentenceList;
		public Label getLabel() {
			return getDefaultLabel();
		}
		public ActionDialogEditor(SentenceList sentenceList, Composite parent) {
			super(parent);
			this.sentenceList = sentenceList;
			_dialogOpen = false;
		}

		protected Button createButton(Composite parent) {

			Button button = super.createButton(parent);

			button.addFocusListener(new SentenceListClosure6(this));

			return button;
		}

		/**
		 * Opens the list's shared actionEditDialog, which SentenceListCellModifier.getValue
		 * prepares first. Returns Integer 0 when open() returns 0 and 1 otherwise, and modify
		 * applies the dialog's result only for 0.
		 */
		protected Object openDialogBox(Control cellEditorWindow) {
			_dialogOpen = true;

			if (sentenceList.actionEditDialog.open() == 0) {
				_dialogOpen = false;
				return new Integer(0);
			}
			else {
				_dialogOpen = false;
				return new Integer(1);
			}
		}
	}

	private static class TableTreeMouseListener extends MouseAdapter {
		private final SentenceList sentenceList;
		private TableTreeMouseListener(SentenceList sentenceList) {
			this.sentenceList = sentenceList;
		}
			/**
			 * Left button only. Stores the event time plus the display's double-click interval,
			 * then starts inline editing on the clicked cell when exactly one row is selected;
			 * otherwise tableItem is cleared so no editor opens.
			 */
			public void mouseUp(MouseEvent event) {
				if (event.button != 1)
					return;

				sentenceList.doubleClickExpirationTime = event.time + Display.getCurrent().getDoubleClickTime() ;

				Item[] items = sentenceList.getSelection();
				if (items.length != 1) {
					sentenceList.tableItem = null;
					return;
				}

				sentenceList.tableItem = items[0];
				sentenceList.activateCellEditor(event);
			}

			/**
			 * Opens the properties editor for the first selected row.
			 */
			public void mouseDoubleClick(MouseEvent e) {
				sentenceList.currentItem = sentenceList.tabletree.getSelection()[0];
				sentenceList.launchSentenceEditor();
			}
	}


	/**
	 * This class is responsible for handling callbacks from the Table-based
	 * Cell Editors that allow the stored values to be changed.
	 */
	private class SentenceListCellModifier implements ICellModifier {
		/**
		 * getCellKind always returns one of the three kinds, so only a lookup exception makes a
		 * cell read-only here; read-only properties are already kept out by their null editors.
		 */
		public boolean canModify(Object element, String property) {
			try {
				return ( getCellKind(property) == COMBO_CELL
						|| getCellKind(property) == TEXT_CELL
						|| getCellKind(property) == DIALOG_CELL);
			}
			catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		/**
		 * element must be the row's SentenceGroup. Text cells get the raw value, and combo cells
		 * reload their items with the sorted distinct values and return the current value's index,
		 * 0 when absent; [a, b, c] with current b gives 1. Dialog cells get a new ActionDialog
		 * with the choices and current value. Errors are logged and give an empty string.
		 */
		public Object getValue(Object element, String property) {
			Assert.isTrue(element instanceof SentenceGroup);
			SentenceGroup sgroup = (SentenceGroup) element;
			 try {
				switch (getCellKind(property)) {
					case TEXT_CELL: {
						return sgroup.get(getPropertyName(property));
					} // case TEXT_CELL:
					case COMBO_CELL: {
						int columnIndex = getColumnIndex(property);
						ComboBoxCellEditor propertyCellEditor = (ComboBoxCellEditor) cellEditors[columnIndex];

						// Must update the list of values because the combo must be
						// updated based on the property name
						String[] propertyValues = getPropertyValues( sgroup, property);
						propertyCellEditor.setItems(propertyValues);

						// Return the current selection as an index, since that is what ComboBoxCellEditor accepts
						int i = 0;
						String current = (String) sgroup.get(getPropertyName(property)); // gets its current selection
						while (i < propertyValues.length && ! propertyValues[i].equals(current))
							i++;

						if (i < propertyValues.length)
							return new Integer(i);
						else
						    return new Integer(0);
					}
					case DIALOG_CELL: {
						actionEditDialog = new ActionDialog( tabletree.getShell(), Messages.getString("InlineEdit.Action_edit_dialog_title"));
						actionEditDialog.setInitData( getPropertyValues( sgroup, property), sgroup.get(getPropertyName(property)));
						return sgroup.get(getPropertyName(property));
					}

					default:
						return "";
				}
			 } catch (Exception e) {
			 	Log.log( this, e );
			 }

			 return "";
		}

		/**
		 * element is the row item from saveEditorValue, and other objects are ignored. Text values
		 * are stored as given, a combo index is turned back into its item text, and the dialog's
		 * result list is stored only when the dialog returned 0. A new value marks ACTION or CDD
		 * as EDITED, redraws the row, and reopens the properties editor when the row contains
		 * currentItem.
		 */
		public void modify(Object element, String property, Object value) {
			if (element instanceof TableTreeItem) {
				TableTreeItem ttItem = (TableTreeItem) element;
				SentenceGroup sgroup = (SentenceGroup) ttItem.getData();
				String newValue = null;
				String propName = getPropertyName(property);
				boolean fromDialog = false;
				try {
					switch (getCellKind(property)) {
						case TEXT_CELL: {
							sgroup.set(propName, value);
							newValue = (String) value;
							break;

						} // case TEXT_CELL:

						case COMBO_CELL: {
							int columnIndex = getColumnIndex(property);

							// Cast the CellEditors back to ComboBoxCellEditors
							ComboBoxCellEditor cbCellEditor = (ComboBoxCellEditor) cellEditors[columnIndex];
							int valueAsInt = ((Integer) value).intValue();
							newValue = ((CCombo) cbCellEditor.getControl()).getItem(valueAsInt);
							sgroup.set(propName, newValue);
							break;

						} // case COMBO_CELL:
						case DIALOG_CELL: {
							if (((Integer) value).intValue() == 0) {
								sgroup.setMultiple(propName,actionEditDialog.result);
								newValue = actionEditDialog.result.toString();
								fromDialog = true;
							}
						}
					}

					if (newValue != null) {
						if( propName.equals( "ACTION" ) ) { //$NON-NLS-1$
							sgroup.set( "ACTION_STATUS", "EDITED" ); //$NON-NLS-1$
						}
						if( propName.equals( "CDD" ) ) { //$NON-NLS-1$
							sgroup.set( "CDD_STATUS", "EDITED" ); //$NON-NLS-1$
						}
						Vector modelTree = new Vector(1);
						modelTree.add(newValue);
						TableTreeItem tableTreeItem[] = new TableTreeItem[1];
						tableTreeItem[0] = ttItem;
						// fromDialog makes each child show its own entry of the new list.
						changeColumnValue(tableTreeItem, modelTree, property, fromDialog);
						if (isAncestor(ttItem, currentItem)) {
							launchSentenceEditor();
						}
					}
				} catch (Exception e) {
					Log.log( this, e );
				}
			}
		}
	}

	private class RawTextEditorValidator implements ICellEditorValidator {

		/**
		 * Blank text after trimming is refused first. For the TEXT property the text must also be
		 * unique per InputVerifier. null means valid, and any other string is the message
		 * saveEditorValue shows.
		 */
		public String isValid(Object value) {
			Assert.isTrue(value instanceof String);

			if (isEmpty(value)) {
				return Messages.getString("InlineEdit.Empty_sentence_dialog_message");
			}

			boolean sentenceTextIsUnique = true;

			SentenceGroup group = (SentenceGroup) tableItem.getData();

			String property = null;
			if (columnProperties != null && columnNumber < columnProperties.length)
				property = getPropertyName(columnProperties[columnNumber]);

			if (property != null && property.equals("TEXT")) {
				InputVerifier inputVerifier = new InputVerifier();
				sentenceTextIsUnique = inputVerifier.isSentenceTextUnique(group.getData(), (String) value);
			}

			if (!sentenceTextIsUnique) {
				return Messages.getString("InlineEdit.Sentence_text_not_unique");
			}

			return null;
		}

		/**
		 * @param value
		 * @return whether the text is blank
		 */
		private boolean isEmpty(Object value) {
			String text = ((String) value).trim();
			if (text.equals("")){
				return true;
			}
			return false;
		}
	}

	/**
	 * Event time until which a further click counts as a double click, set on each left mouse-up.
	 */
	int doubleClickExpirationTime;

	/**
	 * Column of the cell being edited; activateCellEditor(MouseEvent) sets it, and the validator
	 * and saveEditorValue read it.
	 */
	private int columnNumber;

	/**
	 * Row of the cell being edited, null when the selection is not a single row.
	 */
	private Item tableItem;

	/**
	 * Column labels matching cellEditors position by position, with Index and SENT # at 0 and 1.
	 */
	private String[] columnProperties;

	/**
	 * Header listeners shared by all property columns and by the two fixed columns.
	 */
	private SelectionAdapter textColumnListener = new TextColumnSortListener(this);
	private SelectionAdapter integerColumnListener = new IntegerColumnSortListener(this);


	/**
	 * Values getCellKind returns, chosen from the property's enumeration settings.
	 */
	final int TEXT_CELL = 0;
	final int COMBO_CELL = 1;
	final int DIALOG_CELL = 2;

	Action selectAllAction = null;

	Action undoAction = null;

	Vector editorStack = null;
	int editorStackPos = -1;
	/**
	 * History consulted by canUndo and canRedo when no editor is active.
	 */
	Vector committedStack = null;
	int committedStackPos = -1;

	/**
	 * Created by getValue for dialog cells and read by openDialogBox and modify.
	 */
	ActionDialog actionEditDialog = null;

	private static class RedoAction extends Action {
		private final SentenceList sentenceList;
		private RedoAction(SentenceList sentenceList) {
			this.sentenceList = sentenceList;
		}

		/**
		 * Shows the next entry of editorStack with the cursor at the end of the text; only text
		 * editors keep a history, hence the assertion. Enablement of both actions is recomputed
		 * after every run.
		 */
		public void run() {
			if (sentenceList.cellEditor != null && sentenceList.cellEditor.isActivated()) {
				Assert.isTrue(
					sentenceList.cellEditor instanceof TextCellEditor
				);

				sentenceList.cellEditor.setValue(sentenceList.editorStack.get(++sentenceList.editorStackPos));

				Text text = (Text) sentenceList.cellEditor.getControl();
				text.setSelection(text.getCharCount());
			}

			setEnabled(sentenceList.canRedo());
			sentenceList.undoAction.setEnabled(sentenceList.canUndo());
		}
	}
	Action redoAction = null;

	private static class UndoAction extends Action {
		private final SentenceList sentenceList;
		private UndoAction(SentenceList sentenceList) {
			this.sentenceList = sentenceList;
		}

		/**
		 * Steps back one entry; stack [a, ab] at position 1 shows a, leaves position 0, disables
		 * undo and enables redo.
		 */
		public void run() {
			if (sentenceList.cellEditor != null && sentenceList.cellEditor.isActivated()) {
				Assert.isTrue(
					sentenceList.cellEditor instanceof TextCellEditor
				);

				sentenceList.cellEditor.setValue(sentenceList.editorStack.get(--sentenceList.editorStackPos));

				Text text = (Text) sentenceList.cellEditor.getControl();
				text.setSelection(text.getCharCount()); // move the cursor to the end of update text
			}

			setEnabled(sentenceList.canUndo());
			sentenceList.redoAction.setEnabled(sentenceList.canRedo());
		}
	}

	/**
	 * Replaced on each text edit activation and removed again by removeInternalListeners.
	 */
	VerifyListener inputVerifier = null;

	/**
	 * Held while the regression runnable runs, and cleared when it completes or is cancelled.
	 */
	AC acModel;
	AC cddModel;
}
