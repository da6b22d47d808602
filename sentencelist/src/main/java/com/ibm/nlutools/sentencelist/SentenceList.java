/*
 * Shows the sentence groups that a project's database returns for one SearchCriteria filter, as an
 * Eclipse view with inline editing, sorting, find, drag-and-drop value assignment and navigation
 * for the sentence properties editor. The view is a flat Table driven by a TableViewer. If any
 * shown column is retrieved as multiple values (retrieveAs 1), it is instead a three-level
 * TableTree whose rows a background job adds one by one. init restores the filter, columns and
 * project from a memento or from the plugin's shared list settings. createPartControl then opens
 * the connection, builds the label/name maps, creates the actions and builds the table, and
 * refresh, sorting and column changes rebuild it the same way. A gray row foreground marks items
 * that are locked during a drop, and blue marks edited rows.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IFindTarget;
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
import com.ibm.nlutools.db.SentenceBuffer2DBImpl;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.dialogs.ViewEditActionDialog;
import com.ibm.nlutools.sentencelist.search.FindOption;
import com.ibm.nlutools.sentencelist.search.ISentenceListFindTarget;
import com.ibm.nlutools.sentencelist.search.SearchCriteriaWithFindOption;
import com.ibm.nlutools.sentencelist.search.SentenceListFindAction;
import com.ibm.nlutools.sentencelist.search.SentenceListSearcher;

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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.custom.TableTree;
import org.eclipse.swt.custom.TableTreeEditor;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.dnd.DND;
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
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * Serves as the view part, as the drag source for its own table, as the ISentenceList the
 * properties editor pages through, and as the IColumnList that column configuration reads and
 * writes.
 */
public class SentenceList extends ViewPart implements DragSourceListener,
		ISentenceList, IColumnList {

	/**
	 * Created on first use by getFindTarget and reused after that.
	 */
	private IFindTarget fFindTarget = null;

	/**
	 * Sum of group.getCount() over every row of the current fill, reset before each fill and shown
	 * in the title as the total.
	 */
	private int total_count = 0;

	/**
	 * Maps a property label (the column header text) to its property name. Filled once in
	 * createPartControl and read by getPropertyName.
	 */
	private Hashtable propNameTable;

	/**
	 * Reverse of propNameTable: property name to label, read by getPropertyLabel.
	 */
	private Hashtable propLabelTable;

	/**
	 * Chosen in createTableControl; nearly every helper below branches on it to cast items to
	 * TableTreeItem or TableItem.
	 */
	boolean isMultipleValueView;

	/**
	 * Name of the first listed column whose retrieveAs is 1; its values become the child rows of
	 * the tree view.
	 */
	private String multPropName = null;

	/**
	 * Header index of the last sorted column, or -1; createTableColumns gives that column the up
	 * or down sort image.
	 */
	int lastSortedColumnIndex = -1;

	boolean isSortAscending = true;

	/**
	 * Filter navigator view, looked up the first time a drag finishes.
	 */
	private IFilterNavigator ifn;

	/**
	 * Properties editor opened by launchSentenceEditor; moveNext and movePrev report the new
	 * position to it.
	 */
	private ISentencePropertiesEditor ispe;

	/**
	 * When false, a drop whose value is "<NONE>" is ignored by DnDJob.
	 */
	private boolean allowDropToNone = true;

	private INLUDialogAction columnConfigAction;

	private INLUDialogAction[] nluDialogActions;

	private Action expandAllAction;

	private Action collapseAllAction;

	private Action showPropertiesAction;

	private Action refreshAction;

	private Action GotoAction;

	private Action exportToFileAction;

	private Action runParserModel;

	private Action runContextDependenceModel;

	private Action runActionModel;

	private Action runNamedEntityModel;

	private Action showClassTreeDictionary;

	private Action showPhraseDictionary;

	IRunnableWithProgress ACRegressionWithProgress;

	private Action ACRegressionAction;

	private MenuManager dictionaries;

	IProject project;

	IStatusLineManager statusMgr;

	Composite fParent = null;

	private boolean virtualTest = false;

	/**
	 * Exists only in the tree view; fTable is then the TableTree's inner table.
	 */
	TableTree tabletree = null;

	Vector buf;

	Data nluData = null;

	private Connection conn = null;

	/**
	 * The active filter. When it is null, createPartControl shows a message instead of building a
	 * table.
	 */
	SearchCriteria mySearchCriteria = null;

	private String title = null;

	private String filterName = null;

	private String projectId;

	/**
	 * Column header labels in display order, restored from the memento or derived from the filter
	 * in prepareTableColumns.
	 */
	private String[] columnList = null;

	/**
	 * Property names matching columnList, minus those whose primitive type the view cannot show.
	 */
	ArrayList columnArray = null;

	private ArrayList parserModelsArray = null;

	/**
	 * Row the properties editor and next/previous navigation work from; saveCurrentItem records
	 * its texts before a rebuild.
	 */
	Item currentItem = null;

	/**
	 * One-based after selectionChanged (table index plus one), -1 before any selection; the find
	 * methods turn it back into a zero-based index.
	 */
	private int currentlySelectedRow = -1;

	int level = 0;

	private Image canSortUpImage = null;

	private Image canSortDownImage = null;

	Image sortUpImage = null;

	Image sortDownImage = null;

	/**
	 * Inline editor now active, or null. Every method that ends editing clears it first.
	 */
	CellEditor cellEditor;

	/**
	 * Parallel to columnProperties and to the table columns. An entry is null where the column
	 * cannot be edited.
	 */
	private CellEditor[] cellEditors;

	private TableTreeEditor tableTreeEditor;

	int doubleClickExpirationTime;

	/**
	 * Top-level row whose cell a click edits; set by mouse handling and by selectionChanged.
	 */
	private Item tableItem;

	private String[] columnProperties;

	/**
	 * Index of the column the last click fell in; chooses the entry of cellEditors and
	 * columnProperties.
	 */
	private int columnNumber;

	private ICellEditorListener cellEditorListener;

	private FocusListener focusListener;

	MouseListener mouseListener;

	private KeyListener keyListener;

	private ICellModifier cellModifier;

	/**
	 * Cell kinds returned by getCellKind: free text, a combo box for single enumerated values, a
	 * dialog for multiple enumerated values.
	 */
	final int TEXT_CELL = 0;

	final int COMBO_CELL = 1;

	final int DIALOG_CELL = 2;

	/**
	 * Undo history of a text cell editor's values. editorStackPos indexes the value now shown, and
	 * entries after it are redo steps.
	 */
	private Vector editorStack = null;

	private int editorStackPos = -1;

	private ViewEditActionDialog editActionDialog = null;

	private Action undoAction = null;

	private Action redoAction = null;

	private Action selectAllAction = null;

	private VerifyListener inputVerifier = null;

	private IPageListener sentencelistPageListener = null;

	private IPartListener sentencelistPartListener = null;

	/**
	 * Event time before which a table click only activated the view and starts no edit.
	 */
	private int shellActivationExpirationTime;

	/**
	 * Read from the "inline_edit_select" preference on each click. When true, a first click only
	 * selects a row and a second click edits it.
	 */
	private boolean selectActivation = false;

	static boolean defaultSelectActivation = false;

	private IPreferenceStore store;

	AC acModel;

	AC cddModel;

	private SentenceListFindAction findAction;

	private Action findNextAction;

	private Action findPrevAction;

	FindOption findOption = null;

	/**
	 * Outcome of the last getNextSentence/getPreviousSentence call, consumed by moveNext and
	 * movePrev.
	 */
	private Item nextItem = null;

	private int nextIndex = -1;

	private Item prevItem = null;

	private int prevIndex = -1;

	Table fTable = null;

	private TableViewer fTableViewer = null;

	private TableEditor tableEditor = null;

	private SentenceListData sentenceListData;

	private String[] typeList = { "INTEGER", "DATE", "STRING", "DECIMAL",
			"LIST" };

	/**
	 * Texts of currentItem saved before a rebuild so restoreCurrentItem can find the same row
	 * again.
	 */
	private String[] rowdata = null;

	/**
	 * Running one-based row number while rows are created; its digit count decides when columns
	 * are repacked.
	 */
	private int rowCount = -1;

	private String[] tableTreeNoneColumnList = { " ", " ", "Sent Count" };

	private String[] tableNoneColumnList = { " ", "Sent Count" };

	protected Classer classer;

	/**
	 * One listener shared by every sortable column header; createTableColumns stores each header's
	 * index in its data.
	 */
	private SelectionAdapter tableColumnListener = new TableColumnSortListener(this);

	public SentenceList() {

		// buf is set here; title starts as the bare localized name and createPartControl later
		// prefixes it with filter and project.
		buf = new Vector();
		title = Messages.getString("SentenceList.title"); //$NON-NLS-1$
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		String id = null;
		IMemento filterMemento = null;
		IMemento columnsMemento = null;
		// A memento holds the keys saveState writes: "id", "filter_name", and the children FILTER
		// and COLUMNS.
		if (memento != null) {
			id = memento.getString("id"); //$NON-NLS-1$
			filterName = memento.getString("filter_name"); //$NON-NLS-1$
			filterMemento = memento.getChild("FILTER"); //$NON-NLS-1$
			// PROPCOUNT is the number of filtered properties, stored as PROP1 to PROPn, numbered
			// from 1.
			Integer propCount = filterMemento.getInteger("PROPCOUNT");

			String[] propNames = new String[propCount.intValue()];
			mySearchCriteria = new SearchCriteria();
			// For property i, a saved value list sits under name+1 to name+COUNT; a single value
			// sits under the bare name.
			for (int i = 1; i < propCount.intValue() + 1; i++) {
				String tempString = filterMemento.getString("PROP"
						+ String.valueOf(i));
				Integer valueCount = filterMemento
						.getInteger(tempString + "COUNT");
				Integer retrieveAs = filterMemento.getInteger("PROP"
						+ String.valueOf(i) + "_RETRIEVE_AS");
				// A COUNT entry exists only when saveState stored an ArrayList of values for this
				// property.
				if (valueCount != null) {
					for (int j = 1; j < valueCount.intValue() + 1; j++) {
						String tempString2 = filterMemento
								.getString(tempString + String.valueOf(j));
						// retrieveAs 1 marks a property retrieved as multiple values, so it is
						// added with includeMultiple and keeps that mode.
						if (retrieveAs.intValue() != 1)
							mySearchCriteria.include(tempString, tempString2);
						else
							mySearchCriteria.includeMultiple(tempString,
									tempString2, retrieveAs);
					}
				} else if (retrieveAs != null) {
					// Single saved value: the same retrieve-as rule applies without a COUNT loop.
					if (retrieveAs.intValue() != 1)
						mySearchCriteria.include(tempString, filterMemento
								.getString(tempString));
					else
						mySearchCriteria.includeMultiple(tempString,
								filterMemento.getString(tempString), retrieveAs);
				}
			}
			// Column labels are stored as COL1 to COLn under COLUMNCOUNT. Without them columnList
			// stays null, and prepareTableColumns derives it from the filter.
			columnsMemento = memento.getChild("COLUMNS");
			if (columnsMemento != null && columnsMemento.getInteger("COLUMNCOUNT") != null) {
				Integer columnCount = columnsMemento.getInteger("COLUMNCOUNT");
				columnList = new String[columnCount.intValue()];
				for (int i = 0; i < columnCount.intValue(); i++)
					columnList[i] = columnsMemento.getString("COL"
							+ String.valueOf(i + 1));
			}

		} else {
			// A fresh view takes its filter, columns, project and title from the plugin's shared
			// getSlm() settings.
			filterName = IdePlugin.getDefault().getSlm().getFilterName();
			columnList = IdePlugin.getDefault().getSlm().getColumnList();
			// With no filter name, the list title supplied there stands in for it in the view
			// title.
			if (filterName == null) {
				filterName = IdePlugin.getDefault().getSlm().getTitle();
			}
			id = IdePlugin.getDefault().getSlm().getProjectId();
			SearchCriteria sc = IdePlugin.getDefault().getSlm()
					.getSearchCriteria();
			if (sc != null) {
				mySearchCriteria = sc;
			}
		}
		// A blank or missing id leaves project null, and createPartControl then shows the
		// no-connection text.
		if (id != null && !id.trim().equals("")) { //$NON-NLS-1$
			IProject project = IdePlugin.getProjectWithID(id);

			if (project != null) {
				setProject(project);
			} else {
				IdePlugin
						.writeLog(
								SentenceListPlugin.getDefault().getBundle()
										.getSymbolicName(),
								"init error: no project found!");
			}
		}
		// Sort indicator images for the column headers, created once per view.
		canSortUpImage = ImageDescriptor.createFromFile(
				SentenceList.class,
				"images/cansortup.gif").createImage(); //$NON-NLS-1$
		canSortDownImage = ImageDescriptor.createFromFile(
				SentenceList.class,
				"images/cansortdown.gif").createImage(); //$NON-NLS-1$
		sortUpImage = ImageDescriptor.createFromFile(
				SentenceList.class, "images/sortup.gif").createImage(); //$NON-NLS-1$
		sortDownImage = ImageDescriptor.createFromFile(
				SentenceList.class,
				"images/sortdown.gif").createImage(); //$NON-NLS-1$

		// Every callback is empty; the listener only gets registered on the active page.
		sentencelistPartListener = new IPartListener() {
			public void partActivated(IWorkbenchPart part) {
			}

			public void partBroughtToTop(IWorkbenchPart part) {
			}

			public void partClosed(IWorkbenchPart part) {
			}

			public void partDeactivated(IWorkbenchPart part) {
			}

			public void partOpened(IWorkbenchPart part) {
			}

			public void partHidden(IWorkbenchPart part) {
			}

			public void partVisible(IWorkbenchPart part) {
			}

			public void partInputChanged(IWorkbenchPart part) {
			}
		};

		// Registers the part listener again each time a page becomes active in this window.
		sentencelistPageListener = new IPageListener() {

			public void pageActivated(IWorkbenchPage page) {

				if (getSite().getWorkbenchWindow().getActivePage() != null)
					getSite().getWorkbenchWindow().getActivePage()
							.addPartListener(sentencelistPartListener);
			}

			public void pageClosed(IWorkbenchPage page) {
			}

			public void pageOpened(IWorkbenchPage page) {
			}

		};

		// Also registers on the page already active, since no pageActivated event comes for it.
		getSite().getWorkbenchWindow().addPageListener(sentencelistPageListener);
		if (getSite().getWorkbenchWindow().getActivePage() != null)
			getSite().getWorkbenchWindow().getActivePage().addPartListener(
					sentencelistPartListener);
		// Preference store read on each click for the inline-edit activation mode.
		store = SentenceListPlugin.getDefault().getPreferenceStore();
	}

	final SentenceBuffer getSentences(SearchCriteria criteria)
			throws DataAccessException {
		return fillSentenceBuffer(criteria);
	}

	/**
	 * Runs the database query. If the criteria also carry a FindOption, the result is narrowed to
	 * matching groups through the find target.
	 */
	private SentenceBuffer fillSentenceBuffer(SearchCriteria criteria)
			throws DataAccessException {
		SentenceBuffer sentences = nluData.getSentences(criteria);
		if (criteria instanceof SearchCriteriaWithFindOption) {
			sentences = ((ISentenceListFindTarget) getFindTarget()).findAll(
					sentences,
					((SearchCriteriaWithFindOption) criteria).getFindOption());
		}
		return sentences;
	}

	/**
	 * Position 0 holds the value loaded when the editor opened, so undo needs at least one later
	 * entry. One edit makes pos 1 and enables undo.
	 */
	private boolean canUndo() {
		if (cellEditor == null)
			return false;
		return cellEditor.isActivated() && editorStackPos > 0;
	}

	/**
	 * Redo exists only after an undo has moved pos back from the end of the history.
	 */
	private boolean canRedo() {
		if (cellEditor == null)
			return false;
		return cellEditor.isActivated() && editorStackPos + 1 < editorStack
				.size();
	}

	/**
	 * With no active editor, select-all acts on the table, so it stays enabled; inside an editor
	 * only text cells support it.
	 */
	private boolean canSelectAll() {
		if (cellEditor == null || !cellEditor.isActivated())
			return true;
		return cellEditor instanceof TextCellEditor;
	}

	/**
	 * Called after every editor event so the workbench Undo, Redo and Select All menu items follow
	 * the editor's state.
	 */
	private void updateGlobalActionState() {
		undoAction.setEnabled(canUndo());
		redoAction.setEnabled(canRedo());
		selectAllAction.setEnabled(canSelectAll());
	}

	/**
	 * Must run before updateGlobalActionState and makeActions, because both read these action
	 * fields.
	 */
	private void hookGlobalActions() {
		undoAction = new UndoAction();
		redoAction = new RedoAction();
		selectAllAction = new SelectAllAction(this);
		findAction = new SentenceListFindAction(this);
		IActionBars actionBars = getViewSite().getActionBars();
		actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(),
				undoAction);
		actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(),
				redoAction);
		actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(),
				selectAllAction);
		actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(),
				findAction);
		updateGlobalActionState();
	}

	/**
	 * A fresh, empty history for every table built; editorStackPos -1 means no entries.
	 */
	private void initCellEditorListener() {

		editorStack = new Vector();
		editorStackPos = -1;
		cellEditorListener = new ICellEditorListener() {

			// Only text editors keep history. setSize(++pos) drops the redo tail before appending:
			// history [a,b,c] at pos 0 plus an edit x gives [a,x] at pos 1.
			public void editorValueChanged(boolean dirty, boolean applied) {
				if (cellEditor instanceof TextCellEditor) {
					if (applied) {
						editorStack.setSize(++editorStackPos);
						editorStack.add(cellEditor.getValue());
					} else if (dirty) {
						editorStack.setSize(++editorStackPos);
						editorStack.add(""); //$NON-NLS-1$
					}
				}
				updateGlobalActionState();
			}

			// Ending the edit discards its history, so the next activation starts clean.
			public void cancelEditor() {
				if (cellEditor instanceof TextCellEditor) {
					editorStack.clear();
					editorStackPos = -1;
				}
				cancelEditing();
				updateGlobalActionState();
			}

			public void applyEditorValue() {
				if (cellEditor instanceof TextCellEditor) {
					editorStack.clear();
					editorStackPos = -1;
				}
				SentenceList.this.applyEditorValue();
				updateGlobalActionState();
			}
		};
	}

	/**
	 * One editor instance serves every row of a column, so an earlier validator is removed before
	 * text editors get the empty-text validator.
	 */
	private void setValidator(CellEditor editor) {
		editor.setValidator(null);
		if (editor instanceof TextCellEditor)
			editor.setValidator(new TextEditorValidator());
	}

	/**
	 * Needs tableItem and columnNumber to be set by mouse handling. Returns quietly when the
	 * column has no editor or no modifier exists.
	 */
	private void activateCellEditor() {
		if (cellEditors == null || cellEditors[columnNumber] == null
				|| cellModifier == null)
			return;

		Object element = tableItem.getData();
		// In the tree only top-level rows are edited; child and grandchild rows repeat the
		// parent's values.
		if (!isTopLevelItem(tableItem)) {
			return; // user clicked a child item
		}
		String property = columnProperties[columnNumber];
		if (!cellModifier.canModify(element, property)) {
			return; // property cannot be modified
		}

		cellEditor = cellEditors[columnNumber];
		setValidator(cellEditor);
		// The listener is removed again in cancelEditing and applyEditorValue, so one listener
		// stays attached per activation.
		cellEditor.addListener(cellEditorListener);
		Object value = cellModifier.getValue(element, property);
		cellEditor.setValue(value);
		Control control = cellEditor.getControl();

		cellEditor.activate();

		// Editors without a control cannot be placed in the cell, so layout and listeners are
		// skipped.
		if (control == null) {
			return;
		}

		setLayoutData(cellEditor.getLayoutData());
		setEditor(control, tableItem, columnNumber);
		cellEditor.setFocus();
		if (focusListener == null)
			focusListener = new CellEditorFocusListener(this);
		control.addFocusListener(focusListener);

		// A new detector per activation; removeInternalListeners takes off only the most recent
		// one.
		mouseListener = new TableDoubleClickDetector(this, control);
		control.addMouseListener(mouseListener);
		if (cellEditor instanceof ActionDialogEditor)
			((ActionDialogEditor) cellEditor).getLabel().addMouseListener(
					mouseListener);

		// Rejects each typed or pasted change that InputVerifier says is not valid sentence text.
		inputVerifier = new VerifyListener() {

			public void verifyText(VerifyEvent e) {
				e.doit = InputVerifier.isValidSentenceText(e.text);
			}

		};

		if (cellEditor instanceof TextCellEditor)
			((Text) cellEditor.getControl()).addVerifyListener(inputVerifier);

		// The loaded value becomes the first history entry, so an immediate undo returns to it.
		editorStack.add(++editorStackPos, value);
		updateGlobalActionState();

		return;
	}

	/**
	 * Undoes the listener additions of activateCellEditor on the given editor's control and, for
	 * the dialog editor, on its label.
	 */
	private void removeInternalListeners(CellEditor editor) {
		if (editor == null)
			return;
		Control control = editor.getControl();

		if (control == null)
			return;

		if (mouseListener != null) {
			control.removeMouseListener(mouseListener);
			if (editor instanceof ActionDialogEditor)
				((ActionDialogEditor) editor).getLabel().removeMouseListener(
						mouseListener);
		}
		if (focusListener != null) {
			control.removeFocusListener(focusListener);
		}
		if (keyListener != null) {
			control.removeKeyListener(keyListener);
		}
		if (inputVerifier != null && editor instanceof TextCellEditor)
			((Text) control).removeVerifyListener(inputVerifier);
		return;
	}

	/**
	 * cellEditor is cleared before deactivate. applyEditorValue and cancelEditing both return at
	 * once when it is null, so a nested call during deactivation does nothing.
	 */
	public void cancelEditing() {
		if (cellEditor != null) {
			removeInternalListeners(cellEditor);
			setEditor(null, null, 0);
			cellEditor.removeListener(cellEditorListener);
			CellEditor oldEditor = cellEditor;
			cellEditor = null;
			oldEditor.deactivate();
		}
		return;
	}

	/**
	 * Only a dirty value on a row that still exists is saved; in every case the editor is detached
	 * and deactivated.
	 */
	public void applyEditorValue() {
		CellEditor oldEditor = cellEditor;
		if (oldEditor != null) {
			cellEditor = null;
			Item oldTableItem = tableItem;
			if (oldTableItem != null && !oldTableItem.isDisposed()) {
				// Report the modification
				if (oldEditor.isDirty()) {
					saveEditorValue(oldEditor, oldTableItem);
				}
			}

			setEditor(null, null, 0);
			oldEditor.removeListener(cellEditorListener);
			removeInternalListeners(oldEditor);
			oldEditor.deactivate();
		}
		return;
	}

	/**
	 * Rejects invalid values with an error dialog, then rejects sentence text already used by
	 * another sentence, and only then passes the value to the cell modifier.
	 */
	private void saveEditorValue(CellEditor editor, Item item) {
		if (cellModifier != null) {

			if (!editor.isValueValid()) {
				MessageDialog
						.openError(
								fTable.getShell(),
								Messages
										.getString("InlineEdit.Empty_sentence_dialog_title"), //$NON-NLS-1$
								editor.getErrorMessage());
				return;
			}

			if (columnProperties != null
					&& columnNumber < columnProperties.length) {
				SentenceGroup group = (SentenceGroup) item.getData();
				String columnName = getPropertyName(columnProperties[columnNumber]);
				// Uniqueness is checked only for the TEXT property; other columns may repeat
				// values freely.
				if (columnName != null && columnName.equals("TEXT")) { //$NON-NLS-1$
					if (!new InputVerifier().isSentenceTextUnique(group
							.getData(), (String) editor.getValue())) {
						MessageDialog
								.openError(
										fTable.getShell(),
										Messages
												.getString("InlineEdit.Sentence_text_not_unique_dialog_title"), //$NON-NLS-1$
										Messages
												.getString("InlineEdit.Sentence_text_not_unique")); //$NON-NLS-1$
						return;
					}
				}
			}

			String property = null;
			if (columnProperties != null
					&& columnNumber < columnProperties.length)
				property = columnProperties[columnNumber];
			// The modifier receives the Item, not its data; SentenceListCellModifier.modify reads
			// the SentenceGroup from the item itself.
			cellModifier.modify(item, property, editor.getValue());
		}
	}

	/**
	 * Finds the column whose cell bounds contain the click. Locked or disposed rows and clicks
	 * outside every cell start no edit.
	 */
	private void activateCellEditor(MouseEvent event) {
		if (tableItem == null || tableItem.isDisposed()
				|| isItemLocked(tableItem))
			return;
		int numberOfColumns = getTableColumnCount();
		int i = 0;
		if (numberOfColumns == 0)
			columnNumber = 0;
		else {

			while (i < numberOfColumns) {
				Rectangle bounds = getBounds(tableItem, i);
				if (bounds.contains(event.x, event.y)) {
					columnNumber = i;
					break;
				}
				i++;
			}
			// The loop ran past every column without a hit, so the click was not on a cell.
			if (i == numberOfColumns)
				return;
		}
		activateCellEditor();
	}

	/**
	 * Maps a column label to a cell kind: enumerated single values give a combo, enumerated
	 * multiple values give a dialog, anything else is free text.
	 */
	private int getCellKind(String columnName) throws DataAccessException {
		String propName = getPropertyName(columnName);
		PropertyResult property = nluData.getProperty(propName);
		boolean inTable = property.enumerateValues();
		if (inTable) {
			boolean multiple = property.multipleValues();
			if (!multiple) {
				return COMBO_CELL;
			} else {
				return DIALOG_CELL;
			}
		} else
			return TEXT_CELL;
	}

	/**
	 * Returns the property's values sorted and without duplicates through a TreeSet: values b, a,
	 * b give {a, b}.
	 */
	private String[] getPropertyValues(SentenceGroup group, String columnName)
			throws DataAccessException {
		Iterator propVals = group.getData().getPropertyValues(
				getPropertyName(columnName)).iterator();
		Vector vec = new Vector();
		while (propVals.hasNext()) {
			vec.add(((PropertyValueResult) propVals.next()).getValue()
					.toString());
		}
		// remove duplicates...
		Iterator it = new TreeSet(vec).iterator();
		ArrayList values = new ArrayList();
		while (it.hasNext()) {
			values.add((String) it.next());
		}
		return (String[]) values.toArray(new String[0]);
	}

	/**
	 * In the flat view every row is top-level.
	 */
	private boolean isTopLevelItem(Item item) {
		return isMultipleValueView ? ((TableTreeItem) item).getParentItem() == null
				: true;
	}

	/**
	 * Depth-first search of the ancestor's subtree; an item counts as its own ancestor. Only valid
	 * in the tree view, as the assertion enforces.
	 */
	private boolean isAncestor(Item ancestor, Item item) {
		if (ancestor == item)
			return true;
		Assert.isTrue(isMultipleValueView);
		for (int i = 0; i < ((TableTreeItem) ancestor).getItemCount(); i++) {
			if (isAncestor(((TableTreeItem) ancestor).getItems()[i], item))
				return true;
		}
		return false;
	}

	/**
	 * This and the next two helpers route to the TableTreeEditor or TableEditor, and the matching
	 * item type, for the current view.
	 */
	Rectangle getBounds(Item item, int columnIndex) {
		return isMultipleValueView ? ((TableTreeItem) item).getBounds(columnIndex)
				: ((TableItem) item).getBounds(columnIndex);
	}

	void setEditor(Control control, Item item, int columnIndex) {
		if (isMultipleValueView)
			tableTreeEditor.setEditor(control, (TableTreeItem) item,
					columnIndex);
		else
			tableEditor.setEditor(control, (TableItem) item, columnIndex);
	}

	void setLayoutData(CellEditor.LayoutData editorLayoutData) {
		if (isMultipleValueView) {
			tableTreeEditor.horizontalAlignment = editorLayoutData.horizontalAlignment;
			tableTreeEditor.grabHorizontal = editorLayoutData.grabHorizontal;
			tableTreeEditor.minimumWidth = editorLayoutData.minimumWidth;
		} else {
			tableEditor.horizontalAlignment = editorLayoutData.horizontalAlignment;
			tableEditor.grabHorizontal = editorLayoutData.grabHorizontal;
			tableEditor.minimumWidth = editorLayoutData.minimumWidth;
		}
	}

	/**
	 * Opens the properties editor for the first selected row unless a drop has locked it.
	 */
	void handleDoubleClickEvent() {
		Item item = getTableSelection()[0];
		if (!isItemLocked(item)) {
			currentItem = item;
			launchSentenceEditor();
		}
	}

	/**
	 * Builds cellEditors and columnProperties in the same column order as createTableColumns: null
	 * editors for the index column, the tree's SENT # column and the count column, then one entry
	 * per property.
	 */
	private void createEditors(Table parent) {
		ArrayList editorList = new ArrayList();
		ArrayList propertyList = new ArrayList();

		String ctype = "";

		// Placeholders for the fixed leading columns, which are never edited inline.
		editorList.add(null);
		if (isMultipleValueView) {
			editorList.add(null);
		}
		editorList.add(null);

		propertyList.add("Index");
		if (isMultipleValueView) {
			propertyList.add("SENT #");
		}
		propertyList.add("Sent Count");

		for (Iterator it = columnArray.iterator(); it.hasNext();) {
			try {
				String name = it.next().toString();
				// SENT_NUM already fills the tree's SENT # column, so it gets no editor column of
				// its own.
				if (isMultipleValueView && name.equals("SENT_NUM")) //$NON-NLS-1$
					continue;
				PropertyResult prop = null;
				prop = nluData.getProperty(name);

				ctype = prop.getPrimitiveType();

				boolean inTable = prop.enumerateValues();

				boolean validType = ctype.equals("INTEGER") || ctype.equals("DATE")
						|| ctype.equals("STRING") || ctype.equals("DECIMAL");

				if (inTable) {
					if (prop.multipleValues()) {
						// Non-editable properties still get a null entry, so later entries stay
						// aligned with the table columns.
						editorList.add(prop.editable() ? new ActionDialogEditor(
								this, parent)
								: null);
					} else {
						editorList.add(prop.editable() ? new ComboBoxCellEditor(
								parent, new String[] {})
								: null);
					}
					propertyList.add(getPropertyLabel(name));
				} else if (validType) {
					editorList.add(prop.editable() ? new TextCellEditor(parent)
							: null);
					propertyList.add(getPropertyLabel(name));
				} else {
					// A non-enumerated property of another primitive type is also dropped from
					// columnArray.
					it.remove();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cellEditors = (CellEditor[]) editorList.toArray(new CellEditor[] {});
		columnProperties = (String[]) propertyList.toArray(new String[] {});
	}

	/**
	 * Keeps the project and its id, which saveState stores and the project connection is opened
	 * for.
	 */
	public void setProject(IProject project) {
		this.project = project;
		this.projectId = IdePlugin.getProjectID(project);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		// Each failure path leaves a read-only text in place of the table and stops.
		fParent = parent;
		if (project != null) {
			try {
				startConnection();

			} catch (Exception e) {
				Text t = new Text(fParent, SWT.CENTER | SWT.READ_ONLY);
				t.setText(Messages
						.getString("SentenceList.No_database_connection_available")); //$NON-NLS-1$
				WorkbenchHelp.setHelp(t,
						"com.ibm.nlutools.contexts.doc.sentencelist");
				IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
						.getSymbolicName(), e.getMessage());
				return;
			}
		}

		if (nluData != null) {
			try {
				// Label/name maps are built once here; every later label to name conversion
				// depends on them.
				Collection props = nluData.getProperties();
				propNameTable = new Hashtable();
				propLabelTable = new Hashtable();
				for (Iterator i = props.iterator(); i.hasNext();) {
					PropertyResult prop = (PropertyResult) i.next();
					propNameTable.put(prop.getLabel(), prop.getName());
					propLabelTable.put(prop.getName(), prop.getLabel());
				}
			} catch (Exception e) {
				Text t = new Text(fParent, SWT.CENTER | SWT.READ_ONLY);
				t.setText(Messages
						.getString("SentenceList.No_database_connection_available")); //$NON-NLS-1$
				WorkbenchHelp.setHelp(t,
						"com.ibm.nlutools.contexts.doc.sentencelist");
				IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
						.getSymbolicName(), e.getMessage());
				return;
			}

			// Order matters: the global actions and makeActions must exist before
			// contributeToActionBars adds them and before createTableControl toggles their
			// enablement.
			if (mySearchCriteria != null) {
				hookGlobalActions();
				makeActions();
				contributeToActionBars();
				// The title becomes "[filter]:project " followed by the localized list name.
				title = "[" + this.filterName + "]:" + this.project.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " " + title; //$NON-NLS-1$
				createTableControl();
			}

			else
				showMessage(Messages
						.getString("SentenceList.No_search_criteria_available._30")); //$NON-NLS-1$
		} else {
			Text t = new Text(fParent, SWT.CENTER | SWT.READ_ONLY);
			t.setText(Messages
					.getString("SentenceList.No_database_connection_available")); //$NON-NLS-1$
			WorkbenchHelp.setHelp(t,
					"com.ibm.nlutools.contexts.doc.sentencelist");
		}
	}

	/**
	 * Rebuilds the whole table from scratch; refresh, sorting and column changes all come here.
	 */
	private void createTableControl() {

		isMultipleValueView = false;
		// columnArray must be ready before the loop below checks retrieve modes.
		prepareTableColumns();
		for (Iterator it = columnArray.iterator(); it.hasNext();) {
			String colName = it.next().toString();
			int retrieveAs = mySearchCriteria.getRetrieveAs(colName);
			// The first column retrieved as multiple values switches the view to a tree grouped by
			// that property.
			if (retrieveAs == 1) {
				isMultipleValueView = true;
				multPropName = colName;
				break;
			}
		}

		// Old widgets are disposed so the new table takes their place in fParent.
		if (tabletree != null && !tabletree.isDisposed())
			tabletree.dispose();
		if (fTable != null && !fTable.isDisposed())
			fTable.dispose();

		if (isMultipleValueView) {
			createTableTree();
		} else {
			createTableViewer();
		}
		fParent.layout(true);
	}

	/**
	 * Listeners used by both views: click editing, the context menu and dragging rows out as text.
	 */
	private void createSharedListeners() {
		fTable.addMouseListener(new TableMouseListener());

		// First we create a menu Manager
		MenuManager menuMgrContext = new MenuManager("#sentencecontext"); //$NON-NLS-1$
		// The menu is emptied before each showing so TableMenuListener can rebuild it from the
		// current selection.
		menuMgrContext.setRemoveAllWhenShown(true);
		menuMgrContext.addMenuListener(new TableMenuListener());
		Menu menu = menuMgrContext.createContextMenu(fTable);
		fTable.setMenu(menu);

		int iOperations = DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_TARGET_MOVE
				| DND.DROP_DEFAULT;
		Transfer[] tTypeDnD = new Transfer[] { TextTransfer.getInstance() };
		DragSource tableDragSource = new DragSource(fTable, iOperations);
		tableDragSource.setTransfer(tTypeDnD);

		// Listener used for "Drag and Drop" capabilities
		tableDragSource.addDragListener(this);
	}

	private void createTableListeners() {

		// Enter opens the properties editor for the first selected row. Setting detail to
		// TRAVERSE_NONE keeps Enter from also moving focus.
		fTable.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_NONE;
					TableItem[] items = ((Table) e.widget).getSelection();
					currentItem = items[0];
					launchSentenceEditor();
				}
			}
		});

		fTable.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}

		});
	}

	/**
	 * Flat view: editors and cell modifier are set up before the viewer, and actions stay disabled
	 * until the data has loaded.
	 */
	private void createTableViewer() {
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER
				| SWT.FULL_SELECTION;
		// virtualTest is false here, so the table is never virtual.
		if (virtualTest)
			style |= SWT.VIRTUAL;

		fTable = new Table(fParent, style);
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(false);

		cellModifier = new SentenceListCellModifier();

		tableEditor = new TableEditor(fTable);

		initCellEditorListener();
		createTableColumns(fTable);
		createEditors(fTable);

		fTableViewer = new TableViewer(fTable);
		fTableViewer.setUseHashlookup(true);

		fTableViewer.setContentProvider(new SentenceListContentProvider());
		fTableViewer.setLabelProvider(new SentenceListLabelProvider());
		setActionsEnablement(false);

		// Loads every group synchronously. On a DataAccessException the error is logged and the
		// actions stay disabled.
		try {
			sentenceListData = new SentenceListData();
			sentenceListData.getData();

			fTableViewer.setInput(sentenceListData);

			createTableDependencies();
			setActionsEnablement();
		} catch (DataAccessException e) {
			IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
					.getSymbolicName(), e.getMessage());
		}
	}

	/**
	 * Leading columns are the row index, the SENT # column (tree view only) and the sentence
	 * count; property columns follow.
	 */
	private void createTableColumns(Table table) {
		TableColumn column1 = new TableColumn(table, SWT.LEFT);
		column1.setText(" "); //$NON-NLS-1$
		column1.setWidth(50);

		if (isMultipleValueView) {
			TableColumn column2 = new TableColumn(table, SWT.LEFT);
			column2.setText(" "); //$NON-NLS-1$
			column2.setWidth(50);
		}

		TableColumn countcolumn = new TableColumn(table, SWT.LEFT);
		countcolumn
				.setText(Messages.getString("SentenceList.SentenceCountColumnText")); //$NON-NLS-1$
		countcolumn.setWidth(100);

		for (int i = 0; i < columnList.length; i++) { // fill the rest of columns
			// only the properties prepareTableColumns kept get a column; the tree view shows SENT_NUM
			// in its SENT # column
			String name = getPropertyName(columnList[i]);
			if (!columnArray.contains(name) || isMultipleValueView && "SENT_NUM".equals(name)) //$NON-NLS-1$
				continue;
			TableColumn propertyColumn = new TableColumn(table, SWT.LEFT);
			propertyColumn.setText(columnList[i]);
			propertyColumn.setWidth(100);
		}

		TableColumn[] columns = table.getColumns();
		// Sortable headers start at the count column in the flat view and after SENT # in the tree
		// view; each stores its own index for the sort listener.
		for (int i = (isMultipleValueView ? 2 : 1); i < columns.length; i++) {
			TableColumn tc = columns[i];
			tc.setData(Integer.valueOf(i));
			tc.addSelectionListener(tableColumnListener);
			if (i == lastSortedColumnIndex)
				tc.setImage((isSortAscending ? sortDownImage : sortUpImage));
			else
				tc.setImage(canSortDownImage);
		}
	}

	/**
	 * Turns column labels into property names in columnArray and drops properties whose primitive
	 * type is not INTEGER, DATE, STRING, DECIMAL or LIST.
	 */
	private void prepareTableColumns() {
		PropertyResult prop;
		String primitiveType = null;
		if (columnList != null) {
			columnArray = new ArrayList();
			for (int i = 0; i < columnList.length; i++) {
				columnArray.add(i, getPropertyName(columnList[i]));
			}

			for (Iterator it = columnArray.iterator(); it.hasNext();) {
				try {
					String name = it.next().toString();
					prop = nluData.getProperty(name);
					primitiveType = prop.getPrimitiveType();

					if (!primitiveType.equals("INTEGER") && !primitiveType.equals("DATE") &&
							!primitiveType.equals("STRING")  && !primitiveType.equals("DECIMAL") &&
							!primitiveType.equals("LIST")) {
						// not a valid type
						it.remove();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		else {
			// With no saved column list, the columns come from the criteria's included properties.
			// columnList is sized before filtering and trimmed afterwards, so a skipped property
			// leaves no entry.
			String temp = null;
            // Example: included TEXT, X and ACTION with X of another type gives columnArray [TEXT,
            // ACTION] and a two-entry columnList of their labels.
            int index = 0;
            columnArray = (ArrayList) mySearchCriteria
                    .getIncludedProperties();
            Iterator it = columnArray.iterator();
            columnList = new String[columnArray.size()];
            while (it.hasNext()) {
                try {
                    temp = it.next().toString();
                    primitiveType = nluData.getProperty(temp)
                            .getPrimitiveType();
                    if (!primitiveType.equals("INTEGER") && !primitiveType.equals("DATE") &&
                            !primitiveType.equals("STRING")  && !primitiveType.equals("DECIMAL") &&
                            !primitiveType.equals("LIST")) {
                        // not a valid type
                        it.remove();
                        continue;
                    }
                    columnList[index++] = getPropertyLabel(temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            columnList = Arrays.asList(columnList).subList(0, index).toArray(new String[0]);
		}

	}

	/**
	 * Tree view: Enter and selection behave as in the flat view; expanding a row fills in its
	 * lower level on demand.
	 */
	private void createTableTreeListeners() {

		tabletree.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_NONE;
					TableTreeItem[] items = ((TableTree) e.widget)
							.getSelection();
					currentItem = items[0];
					launchSentenceEditor();
				}
			}
		});

		tabletree.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				selectionChanged();
			}

		});

		tabletree.addTreeListener(new TreeListener() {
			public void treeCollapsed(TreeEvent event) {
			}

			// Two cases: children that are still placeholders get replaced by real sentence rows,
			// or children without data get matched to an ACTION subgroup.
			public void treeExpanded(TreeEvent event) {
				TableTreeItem parent = (TableTreeItem) event.item;
				SentenceGroup group = (SentenceGroup) parent.getData();
				TableTreeItem child = null;

				try {
					// The first child has no children of its own, so it counts as a placeholder
					// only when its SENT # text is null.
					if (parent.getItemCount() > 0
							&& parent.getItems()[0].getItemCount() == 0) {
						TableTreeItem[] items = parent.getItems();
						TableTreeItem item = items[0];
						if (item.getText(1) == null) {
							if (group == null) {
								// the child carries no group, so resolve it
								// from the parent
								group = (generateSentenceGroups(
										new TableTreeItem[] { item }, null,
										false))[0];
							}
							if (group != null) {
								// One new child per SENT_NUM subgroup, with SENT # in column 1 and
								// the other texts copied from the placeholder.
								SentenceBuffer children = group
										.expand("SENT_NUM");
								for (int i = 0; i < children.size(); i++) {
									child = new TableTreeItem(parent, SWT.NULL);
									SentenceGroup child_group = children.get(i);

									child.setText(1, child_group.get(
											"SENT_NUM").toString());

									child.setData(child_group);
									copyTableTreeContents(child, item);
								}
								// New children start uncolored, so a locked parent is locked again
								// to gray them too.
								if (isItemLocked(parent)) {
									TableTreeItem[] pItems = { parent };
									lockItems(pItems);
								}
								// The placeholders are removed once real children exist.
								for (int i = 0; i < items.length; i++) {
									items[i].dispose();
								}
							} else {
								IdePlugin
										.writeLog(
												SentenceListPlugin.getDefault()
														.getBundle()
														.getSymbolicName(),
												Messages.getString("SentenceList.A_sentence_group_could_not_be_retrieved_in_order_to_expand_a_row._65"));
							}
						}
					} else {
						if (group != null) {
							TableTreeItem[] items = parent.getItems();
							SentenceBuffer children = null;
							// Each child without data gets the ACTION subgroup whose ACTION equals
							// the child's text in the Action column.
							String actionValue = null;
							for (int i = 0; i < items.length; i++) {
								if (items[i].getData() == null) {
									if (children == null) {
										children = group
												.expand("ACTION");
									}
									actionValue = items[i]
											.getText(getColumnIndex("Action")); //$NON-NLS-1$

									SentenceGroup child_group = null;
									while (children.hasMoreElements()) {
										child_group = children.next();
										if (child_group.get("ACTION")
												.equals(actionValue)) {
											items[i].setData(child_group);
											break;
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// New SENT # texts may be wider than before.
				fTable.getColumn(1).pack();
			}
		});

	}

	/**
	 * Runs on the UI thread and blocks the caller until the table is ready.
	 */
	final void createTableDependencies() {

		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				// After a rebuild the saved row is looked up again; otherwise the first row gets
				// selected.
				if (currentItem != null) {
					restoreCurrentItem();
				} else {
					if (getTableItemCount() > 0) {
						setTableSelection(getTableItems(new int[] { 0 }));
					}
				}

				TableColumn[] column_temp = getTableColumns();

				for (int i = 0; i < column_temp.length; i++) {
					column_temp[i].pack();
				}

				// The per-table listeners are attached only after the rows exist.
				createSharedListeners();
				if (isMultipleValueView)
					createTableTreeListeners();
				else
					createTableListeners();

				updateTitle(1);

				WorkbenchHelp.setHelp(fTable,
						"com.ibm.nlutools.contexts.doc.sentencelist");
			}
		});
	}

	/**
	 * Tree view: columns and editors are built at once, while rows are added later by a background
	 * job.
	 */
	public void createTableTree() {
		tabletree = new TableTree(fParent, SWT.MULTI | SWT.FULL_SELECTION);
		fTable = tabletree.getTable();
		fTable.setHeaderVisible(true);
		fTable.setLinesVisible(false);

		cellModifier = new SentenceListCellModifier();
		tableTreeEditor = new TableTreeEditor(tabletree);
		initCellEditorListener();

		createTableColumns(fTable);
		createEditors(fTable);
		createTableTreeItems();
	}

	/**
	 * A user job shows progress; actions stay disabled until the rows are in.
	 */
	protected void createTableTreeItems() {
		setActionsEnablement(false);

		Job workThread = new ConstructTableItemsJob(this,
				Messages.getString("SentenceList.Background.Main.JobName"));
		workThread.setUser(true);
		workThread.schedule();
	}

	/**
	 * Fills the tree one group at a time, handing each row to the UI thread. A cancel stops before
	 * the next group, and the sub-monitor takes one unit of the caller's monitor.
	 */
	final void createTableTreeItems(final IProgressMonitor monitor) {

		try {
			rowCount = 0;
			total_count = 0;
			final SentenceBuffer sentences = getSentences(mySearchCriteria);
			SubProgressMonitor spMonitor = new SubProgressMonitor(monitor, 1);
			spMonitor.beginTask("", sentences.size());
			final String progressFormatString = Messages
					.getString("SentenceList.Background.SPM.Of");
			final Integer finishCount = new Integer(sentences.size());

			while (sentences.hasMoreElements() && !spMonitor.isCanceled()) {
				spMonitor.subTask(MessageFormat.format(progressFormatString,
						new Object[] { new Integer(rowCount), finishCount }));
				spMonitor.worked(1);

				Display.getDefault().syncExec(new Runnable() {
					public void run() {

						// Columns are repacked only when the row number gains a digit, e.g. 9 to
						// 10 or 99 to 100, instead of after every row.
						createOne(sentences.next(), ++rowCount);

						if (Integer.toString(rowCount).length() > Integer
								.toString(rowCount - 1).length()) {
							TableColumn[] column_temp = getTableColumns();

							for (int i = 0; i < column_temp.length; i++) {
								column_temp[i].pack();
							}
						}
					}
				});
			}
			// Any failure is logged and the rows already added are kept.
			spMonitor.done();
		} catch (Exception e) {
			IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
					.getSymbolicName(), e.getMessage());
		}
	}

	/**
	 * Adds one top-level tree row for a group. Property texts start at column 3, after index, SENT
	 * # and count.
	 */
	private void createOne(SentenceGroup group, int count) {
		int index = 3;
		String colLabel = "";
		String colVal = null;

		Iterator it = columnArray.iterator();

		total_count += group.getCount();

		TableTreeItem parentItem = new TableTreeItem(tabletree, SWT.NULL);
		TableTreeItem[] childItems;
		parentItem.setText(0, String.valueOf(count));

		parentItem.setText(2, String.valueOf(group.getCount()));
		try {
			// Without a multiple-value column, each sentence in the group gets an empty child row
			// carrying the parent's texts.
			if (!isMultipleValueView) {
				TableTreeItem childItem = null;
				childItems = new TableTreeItem[group.getCount()];
				for (int i = 0; i < group.getCount(); i++) {
					childItem = new TableTreeItem(parentItem, SWT.NULL);
					childItems[i] = childItem;
				}
				while (it.hasNext()) {
					colLabel = it.next().toString();
					if (colLabel.equalsIgnoreCase("SENT_NUM")) {
						continue;
					}
					colVal = group.get(colLabel).toString();
					parentItem.setText(index, colVal);
					parentItem.setData(group);
					for (int i = 0; i < group.getCount(); i++) {
						childItems[i].setText(index, colVal);
					}
					++index;
				}
				// When SENT_NUM is a primary property of the group, the first child shows it and
				// holds the group.
				if (group.isPrimaryProperty("SENT_NUM")) {
					childItems[0].setText(1, group.get("SENT_NUM")
							.toString());
					childItems[0].setData(group);
				}
			} else {

				TableTreeItem item = null;
				// One child per value of the multiple-value property, each with one placeholder
				// grandchild that treeExpanded later replaces.
				ArrayList values = getMultipleAsList(group, multPropName);

				childItems = new TableTreeItem[values.size()];
				TableTreeItem secondItem[] = new TableTreeItem[values.size()];
				for (int j = 0; j < childItems.length; j++) {
					item = new TableTreeItem(parentItem, SWT.NULL);
					childItems[j] = item;
					secondItem[j] = new TableTreeItem(childItems[j], SWT.NULL);
				}

				while (it.hasNext()) {
					colLabel = it.next().toString();
					if (colLabel.equalsIgnoreCase("SENT_NUM")) {
						continue;
					}
					Object o = group.get(colLabel);
					// For the multiple-value property, child i shows value i; other columns repeat
					// the group value. With ACTION [a, b], child 0 shows a and child 1 shows b.
					if (mySearchCriteria.getRetrieveAs(colLabel) == 1) {
						ArrayList theValues = getMultipleAsList(group, colLabel);

						for (int i = 0; i < childItems.length; i++) {
							childItems[i].setText(index, theValues.get(i)
									.toString());
							secondItem[i].setText(index, theValues.get(i)
									.toString());
						}
					} else {
						for (int i = 0; i < childItems.length; i++) {
							childItems[i].setText(index, o.toString());
							secondItem[i].setText(index, o.toString());
						}
					}
					// The parent shows the whole value, so a list appears in its toString form,
					// e.g. "[a, b]".
					parentItem.setText(index, o.toString());
					parentItem.setData(group);
					++index;
				}
			}
		} catch (DataAccessException e) {
			IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
					.getSymbolicName(), e.getMessage());
		}
	}

	/**
	 * Finds the SentenceGroup behind each item. A null entry in items leaves a null group; a null
	 * array gives null.
	 */
	final SentenceGroup[] generateSentenceGroups(final Item[] items,
			IProgressMonitor paramMonitor, boolean fill) {
		if (items == null) {
			return null;
		}
		IProgressMonitor monitor = paramMonitor;
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor
				.beginTask(
						Messages.getString("SentenceList.Resolving_items_79"), items.length); //$NON-NLS-1$
		SentenceGroup groups[] = new SentenceGroup[items.length];
		Object value = null;
		for (int i = 0; i < items.length; i++) {
			final Item item = items[i];
			if (item != null) {
				final Vector dataList = new Vector();
				// Item data is read on the UI thread because this may run from a background
				// thread; the vector carries the value out of the runnable.
				getSite().getShell().getDisplay().syncExec(new Runnable() {
					public void run() {
						Object value = item.getData();
						if (value != null)
							dataList.add(value);
					}
				});

				if (dataList.size() > 0)
					value = dataList.get(0);
				else
					value = null;
				// A tree item without its own group takes the group of its top-level ancestor; a
				// top-level item without data yields null.
				if (value == null || !(value instanceof SentenceGroup)) {
					Assert.isTrue(isMultipleValueView);
					TableTreeItem group_item = (TableTreeItem) item;
					TableTreeItem parent = group_item.getParentItem();
					while (parent != null && parent.getParentItem() != null) {
						parent = parent.getParentItem();
					}

					groups[i] = (parent == null ? null : (SentenceGroup) parent
							.getData());
				} else {
					// With fill set, a group whose multiple-value column holds exactly one value
					// is narrowed to its first ACTION subgroup.
					if (fill && isMultipleValueView) {
						SentenceGroup group = (SentenceGroup) value;

						boolean haveOne = false;

						Object o = null;
						try {
							for (int j = 0; j < columnList.length; j++) {
								String colLabel = null;
								colLabel = getPropertyName(columnList[j]);
								if (mySearchCriteria.getRetrieveAs(colLabel) == 1) {

									o = group.get(colLabel);
									if (o instanceof Collection
											&& ((Collection) o).size() == 1) {
										haveOne = true;
									}
								}
							}
							if (haveOne) {
								// only when one is in the group.
								SentenceBuffer expanded = group
										.expand("ACTION");
								groups[i] = expanded.get(0);
							} else {
								groups[i] = group;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else
						groups[i] = (SentenceGroup) value;
				}
			}
			monitor.worked(1);
		}
		monitor.done();
		return groups;
	}

	/**
	 * Resolves a group for currentItem, then opens the properties editor on it.
	 */
	void launchSentenceEditor() {
		try {
			SentenceGroup group = null;
			// An item without data gets its group stored on it, so the open step below has data to
			// pass.
			if (currentItem.getData() == null) {
				Assert.isTrue(isMultipleValueView);
				SentenceGroup[] selected = (generateSentenceGroups(
						new TableTreeItem[] { (TableTreeItem) currentItem },
						null, false));
				if (selected.length > 0) {
					currentItem.setData(selected[0]);
				} else
					showMessage(Messages
							.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor")); //$NON-NLS-1$
			} else if (isMultipleValueView) {
				SentenceGroup[] selected = (generateSentenceGroups(
						new TableTreeItem[] { (TableTreeItem) currentItem },
						null, true));
				if (selected.length > 0)
					group = selected[0];
				else
					showMessage(Messages
							.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor")); //$NON-NLS-1$
			}

			if (currentItem.getData() != null) {
				SentenceListEditorInput input = new SentenceListEditorInput();
				// The editor gets this list as its source so it can page through rows with
				// moveNext and movePrev.
				input.setIndex(currentlySelectedRow);
				input.setFilterName(filterName);
				input.setProject(project);
				input.setList(this);
				IEditorPart part = this.getSite().getPage().openEditor(input,
						"com.ibm.nlutools.sentenceeditor.sentencepropertieseditor");
				if (part instanceof ISentencePropertiesEditor) {
					ispe = (ISentencePropertiesEditor) part;
					ispe.setPosition(currentlySelectedRow, getTableItemCount());
					if (isMultipleValueView && group != null)
						ispe.setSentence(group);
					else
						ispe.setSentence((SentenceGroup) currentItem.getData());
				}
			} else {
				showMessage(Messages
						.getString("SentenceList.Error_retrieving_information_to_load_in_Sentence_Editor"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the project connection only once; later calls keep nluData. The static DAOFactory.conn
	 * is set before getDataDAO runs.
	 */
	private void startConnection() {
		try {
			if (nluData == null && project != null) {
				conn = IdePlugin.getProjectConnection(project);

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

	/**
	 * Saves the current row's texts, then rebuilds the table from the database.
	 */
	public void refresh() {
		try {
			startConnection();

			String msg = ""; //$NON-NLS-1$
			statusMgr.setMessage(Messages
					.getString("SentenceList.Refreshing_Data_88")); //$NON-NLS-1$
			if (currentItem != null) {
				saveCurrentItem();
			}
			createTableControl();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * rowdata gets one entry per current column; restoreCurrentItem compares only when the column
	 * count is still the same.
	 */
	private void saveCurrentItem() {
		rowdata = new String[getTableColumnCount()];
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				for (int i = 0; i < rowdata.length; i++) {
					if (isMultipleValueView)
						rowdata[i] = ((TableTreeItem) currentItem).getText(i);
					else
						rowdata[i] = ((TableItem) currentItem).getText(i);
				}
			}
		});
	}

	/**
	 * Selects the first row whose texts match the saved ones (from the first property column on,
	 * ignoring case). If none matches it falls back to row 0, or to none when the table is empty.
	 */
	private void restoreCurrentItem() {

		Display.getDefault().syncExec(new Runnable() {

			public void run() {
				boolean restored = false;
				Item[] items = getTableItems();

				String contents;

				int matchCount = -1;
				// The row-number column is skipped, since the same row may have a different number
				// after a sort.
				int firstColumn = (isMultipleValueView ? 2 : 1);
				for (int j = 0; j < items.length; j++) {
					for (int i = firstColumn; i < getTableColumnCount(); i++) {
						if (isMultipleValueView)
							contents = ((TableTreeItem) items[j]).getText(i);
						else
							contents = ((TableItem) items[j]).getText(i);
						// Every compared column must match, ignoring case, for the row to count as
						// the saved one.
						if (rowdata != null && rowdata.length == getTableColumnCount() && rowdata[i].equalsIgnoreCase(contents)) {
							restored = true;
						} else {
							restored = false;
							break;
						}
					}
					if (restored) {
						matchCount = j;
						break;
					}
				}
				if (restored) {
					currentItem = items[matchCount];
				} else {
					currentItem = items.length > 0 ? items[0] : null;
				}
				if (currentItem != null)
					setTableSelection(new Item[] { currentItem });
			}
		});
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		if (fTable != null)
			fTable.setFocus();
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Order of the view's drop-down menu; the extension dialog actions come after the
	 * accuracy-test action.
	 */
	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(columnConfigAction);
		manager.add(refreshAction);
		manager.add(GotoAction);
		manager.add(exportToFileAction);
		manager.add(ACRegressionAction);
		for (int i = 0; i < nluDialogActions.length; i++) {
			manager.add(nluDialogActions[i]);
		}
		manager.add(dictionaries);
	}

	private void fillContextMenu(IMenuManager manager) {
		manager.add(new Separator("Additions")); //$NON-NLS-1$
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(columnConfigAction);
		manager.add(refreshAction);
		manager.add(GotoAction);
	}

	/**
	 * Obtains the status line first; refresh, sorting and selection messages all write to it.
	 */
	private void makeActions() {

		statusMgr = getViewSite().getActionBars().getStatusLineManager();

		// Next Sentence Action
		findNextAction = new FindNextAction(this);
		// Find next, find previous, expand all and collapse all get command ids for key bindings
		// in the sentence list scope.
		findNextAction
				.setActionDefinitionId("com.ibm.nlutools.sentencelist.findnext");
		getViewSite().getKeyBindingService().registerAction(findNextAction);
		String[] scopingContexts0 = { "com.ibm.nlutools.sentencelist.sentenceListScope" };
		getViewSite().getKeyBindingService().setScopes(scopingContexts0);

		// Previous Sentence Action
		findPrevAction = new FindPreviousAction(this);
		findPrevAction
				.setActionDefinitionId("com.ibm.nlutools.sentencelist.findprev");
		getViewSite().getKeyBindingService().registerAction(findPrevAction);
		String[] scopingContexts1 = { "com.ibm.nlutools.sentencelist.sentenceListScope" };
		getViewSite().getKeyBindingService().setScopes(scopingContexts1);

		expandAllAction = new ExpandAllItemsAction(this);

		expandAllAction
				.setActionDefinitionId("com.ibm.nlutools.sentencelist.expandall");
		getViewSite().getKeyBindingService().registerAction(expandAllAction);
		String[] scopingContexts2 = { "com.ibm.nlutools.sentencelist.sentenceListScope" };
		getViewSite().getKeyBindingService().setScopes(scopingContexts2);

		collapseAllAction = new CollapseAllItemsAction(this);
		collapseAllAction
				.setActionDefinitionId("com.ibm.nlutools.sentencelist.collapseall");
		getViewSite().getKeyBindingService().registerAction(collapseAllAction);
		String[] scopingContexts3 = { "com.ibm.nlutools.sentencelist.sentenceListScope" };
		getViewSite().getKeyBindingService().setScopes(scopingContexts3);

		GotoAction = new GoToSentenceNumberAction(this);
		GotoAction.setText(Messages.getString("SentenceList.Goto")); //$NON-NLS-1$
		GotoAction.setToolTipText(Messages.getString("Tooltip.Goto")); //$NON-NLS-1$
		GotoAction
				.setImageDescriptor(ImageDescriptor
						.createFromFile(
								SentenceList.class,
								"images/run.gif")); //$NON-NLS-1$

		exportToFileAction = new ExportToFileAction(this);
		exportToFileAction.setText(Messages
				.getString("SentenceList.ExportToFile")); //$NON-NLS-1$
		exportToFileAction.setToolTipText(Messages
				.getString("Tooltip.ExportToFile")); //$NON-NLS-1$
		// The icon comes from another plugin; if the URL cannot be built the action simply has no
		// image.
		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.dialogs/icons/importwiz.gif");
			exportToFileAction.setImageDescriptor(ImageDescriptor.createFromURL(url)); //$NON-NLS-1$
		} catch (Exception e) {
			// ignore
		}

		refreshAction = new RefreshListAction(this);
		refreshAction.setText(Messages.getString("SentenceList.Refresh")); //$NON-NLS-1$
		refreshAction.setToolTipText(Messages.getString("Tooltip.Refresh")); //$NON-NLS-1$
		refreshAction
				.setImageDescriptor(ImageDescriptor
						.createFromFile(
								SentenceList.class,
								"images/refresh.gif")); //$NON-NLS-1$

		showPropertiesAction = new ShowSentencePropertiesAction(this, Messages
				.getString("SentenceList.Properties"));

		showClassTreeDictionary = new OpenWordDictionaryAction(this);
		showClassTreeDictionary.setText(Messages
				.getString("SentenceList.WordDictionary")); //$NON-NLS-1$
		showClassTreeDictionary.setToolTipText(Messages
				.getString("SentenceList.WordDictionary")); //$NON-NLS-1$
		showPhraseDictionary = new OpenPhraseDictionaryAction(this);
		showPhraseDictionary.setText(Messages
				.getString("SentenceList.PhraseDictionary")); //$NON-NLS-1$
		showPhraseDictionary.setToolTipText(Messages
				.getString("SentenceList.PhraseDictionary")); //$NON-NLS-1$

		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.dictionary/icons/dictionaries.gif");
			showClassTreeDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url)); //$NON-NLS-1$
			showPhraseDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url)); //$NON-NLS-1$
		} catch (Exception e) {
		}


		dictionaries = new MenuManager(
				Messages.getString("SentenceList.ShowDictionary")); //$NON-NLS-1$
		dictionaries.add(showClassTreeDictionary);
		dictionaries.add(showPhraseDictionary);

		runNamedEntityModel = new RunNamedEntityModelAction(this,
				Messages.getString("SentenceList.NamedEntityModel")); //$NON-NLS-1$

		runActionModel = new RunActionModelAction(this, Messages
				.getString("SentenceList.ActionModel")); //$NON-NLS-1$

		runContextDependenceModel = new RunContextDependenceModelAction(this,
				Messages.getString("SentenceList.ContextDependentDetector")); //$NON-NLS-1$

		runParserModel = new RunParserModelAction(this, Messages
				.getString("SentenceList.ParserModel")); //$NON-NLS-1$

		ACRegressionAction = new LaunchAccuracyTestAction(this);

		ACRegressionAction
				.setImageDescriptor(ImageDescriptor
						.createFromFile(
								SentenceList.class,
								"images/modeltesttool.gif")); //$NON-NLS-1$
		ACRegressionAction.setText(Messages
				.getString("SentenceList.Test_Action_Classification_Model_28")); //$NON-NLS-1$

		// load extension dialogs
		ArrayList nluDialogActionsList = new ArrayList();
		// Actions contributed to "com.ibm.nlutools.nluDialog" whose showIn is "sentencelist" are
		// added to the menu.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("com.ibm.nlutools.nluDialog");

		if (extensionPoint != null) {
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] elements = extensions[i]
						.getConfigurationElements();
				for (int j = 0; j < elements.length; j++) {
					try {
						Object o = elements[j]
								.createExecutableExtension("class");
						String className = elements[j].getAttribute("class");
						String name = elements[j].getAttribute("name");
						String showIn = elements[j].getAttribute("showIn");

						if (o instanceof INLUDialogAction
								&& showIn != null
								&& showIn.equalsIgnoreCase("sentencelist")) {
							// The column configuration contribution is kept separately for the
							// toolbar and gets this view as its source.
							if (className
									.equals("com.ibm.nlutools.dialogs.ColumnConfigurationAction")) {
								columnConfigAction = (INLUDialogAction) o;
								columnConfigAction.setText(Messages
										.getString("SentenceList.ConfigurePropertyColumns")); //$NON-NLS-1$
								columnConfigAction.setToolTipText(Messages
										.getString("Tooltip.ConfigurePropertyColumns")); //$NON-NLS-1$
								columnConfigAction
										.setImageDescriptor(ImageDescriptor
												.createFromFile(
														SentenceList.class,
														"images/edit.gif")); //$NON-NLS-1$
								columnConfigAction.setSource(this);
								columnConfigAction.setNLUDB(getData());
								columnConfigAction.setProject(project);
							} else {
								INLUDialogAction action = (INLUDialogAction) o;
								action.setText(name);
								action.setProject(project);
								action.setNLUDB(getData());
								nluDialogActionsList.add(action);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Always an array, empty when nothing is contributed, so fillLocalPullDown and getActions
		// can loop over it.
		nluDialogActions = (INLUDialogAction[]) nluDialogActionsList
				.toArray(new INLUDialogAction[] {});
	}

	final void showMessage(String s) {
		// Before the table exists, the dialog uses the site's shell.
		MessageDialog.openError(fTable != null ? fTable.getShell() : getSite().getShell(), Messages
				.getString("SentenceList.SentenceList_155"), s); //$NON-NLS-1$
	}

	/**
	 * Copies each column text that is not null from source to child.
	 */
	private void copyTableTreeContents(TableTreeItem child,
			TableTreeItem source) {
		for (int i = 0; i < getTableColumnCount(); i++) {
			if (source.getText(i) != null)
				child.setText(i, source.getText(i));
		}
	}

	/**
	 * Maps the clicked header to a property and asks the database to sort on it, with every listed
	 * column after it as a further key, then rebuilds.
	 */
	public void sortUsingDB(String column, boolean ascending) {

		Data nluData = getData();
		String propertyName = null;
		boolean createdPropertyName = false;
		ArrayList addtlProps = new ArrayList();

		// The count column sorts on its own name, and then every listed property becomes a further
		// key.
		if (column.equals(Messages
				.getString("SentenceList.SentenceCountColumnText"))) { //$NON-NLS-1$
			propertyName = Messages
					.getString("SentenceList.SentenceCountColumnName"); //$NON-NLS-1$
			createdPropertyName = true;
		}

		// With columns [A, B, C], sorting on B gives primary B and further [C]; sorting on the
		// count column gives further [A, B, C].
		for (int i = 0; i < columnList.length; i++) {
			if (createdPropertyName)
				addtlProps.add(getPropertyName(columnList[i]));
			else if (column.equals(columnList[i])) {
				propertyName = getPropertyName(columnList[i]);
				createdPropertyName = true;
			}
		}

		// A header that matches no column leaves the order unchanged and does not refresh.
		if (createdPropertyName) {
			nluData.setSortProperties(propertyName, ascending,
					(String[]) addtlProps.toArray(new String[] {}));
			// sort the DB
			refresh();
		}
	}

	/**
	 * Sorts by the column with the given header text; the column image is set by the caller.
	 */
	final void sortColumn(int column, boolean isColumnImage, boolean ascending, String tag) {
		sortColumn(column, ascending, tag);
	}

	/**
	 * Derives the sort key from the header text at that index.
	 */
	final void sortColumn(int column, boolean isColumnImage, boolean ascending) {
		sortColumn(column, ascending, getColumnText(column));
	}

	/**
	 * Sorting runs on the UI thread; the status line shows a progress task around the database
	 * sort and rebuild.
	 */
	final void sortColumn(final int column, final boolean ascending,
			final String tag) {

		statusMgr.setMessage(Messages
				.getString("SentenceList.Sorting_Sentence_List_157")); //$NON-NLS-1$
		statusMgr.setCancelEnabled(false);
		IProgressMonitor monitor = statusMgr.getProgressMonitor();
		monitor.beginTask(
				Messages.getString("SentenceList.Sorting_158"), getTableItemCount());
		sortUsingDB(tag, ascending);
		monitor.done();
	}

	/**
	 * Writes the keys init reads back: project id, filter name, column labels, and each filtered
	 * property with its retrieve mode and values.
	 */
	public void saveState(IMemento memento) {
		memento.putString("id", projectId); //$NON-NLS-1$
		memento.putString("filter_name", filterName); //$NON-NLS-1$
		// We need to save the current filter and column list configuration
		IMemento columnMemento = memento.createChild("COLUMNS"); //$NON-NLS-1$
		IMemento filter = memento.createChild("FILTER"); //$NON-NLS-1$
		List properties = mySearchCriteria.getIncludedProperties();
		filter.putInteger("PROPCOUNT", properties.size()); //$NON-NLS-1$
		int propCount = 1;
		int valueCount = 1;
		// first save the columns
		if (columnList != null) {
			if (columnList.length != 0) {
				columnMemento.putInteger("COLUMNCOUNT", columnList.length); //$NON-NLS-1$
				for (int i = 0; i < columnList.length; i++) {
					columnMemento.putString("COL" + String.valueOf(i + 1), //$NON-NLS-1$
							columnList[i]);
				}
			}
		}
		for (Iterator i = properties.iterator(); i.hasNext();) {
			String temp = i.next().toString();

			filter.putString("PROP" + String.valueOf(propCount), temp); //$NON-NLS-1$
			filter.putInteger("PROP" + String.valueOf(propCount++) //$NON-NLS-1$
					+ "_RETRIEVE_AS", mySearchCriteria.getRetrieveAs(temp)); //$NON-NLS-1$
			Object o = mySearchCriteria.getIncludeValue(temp);

			if (o instanceof String) {
				filter.putString(temp, o.toString());
			} else if (o instanceof ArrayList) {
				for (Iterator j = ((ArrayList) o).iterator(); j.hasNext();) {
					String crit = j.next().toString();
					filter.putString(temp + String.valueOf(valueCount++), crit);
				}
				filter.putInteger(temp + "COUNT", valueCount - 1); //$NON-NLS-1$
				valueCount = 1; // reset
			}
		}
		super.saveState(memento);
	}

	/**
	 * The filter navigator reports what the rows were dropped on. dropValue[0] is the property
	 * name, [1] the value, and [2] appears in the progress text.
	 */
	public void dragFinished(DragSourceEvent event) {
		if (ifn == null)
			ifn = (IFilterNavigator) getViewSite().getPage().findView(
					"com.ibm.nlutools.filternavigator");

		String[] dropValue = ifn.getDropValue();
		if (dropValue != null) {
			DnDJob dndJob = new DnDJob(
					Messages.getString("SentenceList.DnD.JobName"));

			dndJob.setDropValue(dropValue);
			dndJob.setUser(true);
			dndJob.schedule();
		}
		// Cleared after every drag so a later drag does not reuse it.
		ifn.resetDropValue();
	}

	public void dragSetData(DragSourceEvent event) {
		// The dragged text names this view and project rather than the rows themselves.
		event.data = getViewSite().getId() + ":" + this.project.getName();
	}

	/**
	 * basicLocked actually means the drag may start: it turns false if any selected row is locked
	 * or, in the tree, is not top-level.
	 */
	public void dragStart(DragSourceEvent event) {
		Item[] items = getTableSelection();
		boolean basicLocked = true;
			for (int i = 0; i < items.length; i++) {
				if (isItemLocked(items[i])) {
					basicLocked = false;
					break;
				}

				if (isMultipleValueView) {
					TableTreeItem item = (TableTreeItem) items[i];
					if (item.getParentItem() != null) {
						basicLocked = false;
						break;
					}
				}
			}

		event.doit = basicLocked;
	}

	/**
	 * Index into top-level rows, zero-based.
	 */
	public SentenceGroup getSentenceAt(int index) {
		return (SentenceGroup) getTableItems()[index].getData();
	}

	public int size() {
		return getTableItemCount();
	}

	/**
	 * Moves the selection to the row getNextSentence chose; setTableSelection updates
	 * currentlySelectedRow before the editor is told.
	 */
	public SentenceGroup moveNext() {
		if (getNextSentence() == null)
			return null;
		currentItem = nextItem;

		setTableSelection(new Item[] { currentItem });
		ispe.setPosition(currentlySelectedRow, getTableItemCount());
		return (SentenceGroup) currentItem.getData();
	}

	public SentenceGroup movePrev() {
		if (getPreviousSentence() == null)
			return null;
		currentItem = prevItem;
		setTableSelection(new Item[] { currentItem });
		ispe.setPosition(currentlySelectedRow, getTableItemCount());
		return (SentenceGroup) currentItem.getData();
	}

	/**
	 * Chooses the row after currentItem without selecting it, wrapping from the last row to the
	 * first. In the tree it walks top rows, children and grandchildren in display order, entering
	 * only expanded levels.
	 */
	public synchronized SentenceGroup getNextSentence() {
		if (currentItem == null)
			return null;

		if ((tabletree == null || tabletree.isDisposed())
				&& (fTable == null || fTable.isDisposed()))
			return null;

		int index = -1;
		SentenceGroup nextValue = null;

		if (isMultipleValueView) {
			TableTreeItem item = (TableTreeItem) currentItem;
			TableTreeItem parent = item.getParentItem();
			int currentChild = -1;
			if (parent != null) {
				TableTreeItem guardParent;
				// currentItem is a grandchild (sentence row), so its parent is a child and
				// guardParent the top-level row.
				if ((guardParent = parent.getParentItem()) != null) {
					currentChild = parent.indexOf(item);
					// Last grandchild: continue with the next child, or after the last child with
					// the next top-level row.
					if (currentChild == parent.getItemCount() - 1) {
						currentChild = guardParent.indexOf(parent);
						TableTreeItem[] childItems = guardParent.getItems();
						if (currentChild == guardParent.getItemCount() - 1) { // last
																				// item
							currentChild = getTableItemIndices(new Item[] { guardParent })[0];
							// Moving into the next top-level row descends to its first child, and
							// then to that child's first grandchild, when they are expanded.
							if (currentChild + 1 < getTableItemCount()) {
								TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[++currentChild];
								if (tempToplevel.getExpanded()) {
									TableTreeItem[] ts = tempToplevel
											.getItems();
									TableTreeItem tgrandchild = ts[0];
									if (tgrandchild.getExpanded())
										nextItem = tgrandchild.getItems()[0];
									else
										nextItem = tgrandchild;
								} else
									nextItem = tempToplevel;
							} else {
								// Past the last top-level row, wrap to the first one.
								TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[0];
								currentChild = 0;
								if (tempToplevel.getExpanded()) {
									TableTreeItem[] ts = tempToplevel
											.getItems();
									TableTreeItem tgrandchild = ts[0];
									if (tgrandchild.getExpanded())
										nextItem = tgrandchild.getItems()[0];
									else
										nextItem = tgrandchild;
								} else
									nextItem = tempToplevel;
							}
						} else { // Advancing gchildren
							TableTreeItem tg = childItems[currentChild + 1];
							if (tg.getExpanded()) {
								TableTreeItem ggchild = tg.getItems()[0];
								nextItem = ggchild;
							} else
								nextItem = tg;
						}

					} else {
						// Not the last grandchild: simply the next sibling.
						nextItem = parent.getItems()[currentChild + 1];
						currentChild = getTableItemIndices(new Item[] { guardParent })[0];
					}
				} else { // current parent is toplevel
					// currentItem is a child of a top-level row.
					currentChild = parent.indexOf(item);
					if (currentChild == parent.getItemCount() - 1) {
						currentChild = getTableItemIndices(new Item[] { parent })[0];

						if (currentChild + 1 < getTableItemCount()) {
							TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[++currentChild];

							if (tempToplevel.getExpanded()) {
								TableTreeItem[] ts = tempToplevel.getItems();
								if (ts[0].getExpanded())
									nextItem = ts[0].getItems()[0];
								else
									nextItem = ts[0];
							} else
								nextItem = tempToplevel;
							// advance to next top-level item including
							// expanding last item.
						} else {
							currentChild = 0;
							TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[currentChild];

							if (tempToplevel.getExpanded()) {
								TableTreeItem[] ggi = tempToplevel.getItems();
								if (ggi[0].getExpanded())
									nextItem = ggi[0].getItems()[0];
								else
									nextItem = ggi[0];
							} else
								nextItem = tempToplevel;

						}

					} else {
						nextItem = parent.getItems()[currentChild + 1];
						currentChild = getTableItemIndices(new Item[] { parent })[0];
					}

				}
			} else { // toplevel parent is null (is a parent)
				// currentItem is a top-level row: go to the next one, or wrap to row 0.
				currentChild = getTableItemIndices(new Item[] { item })[0];
				if (currentChild + 1 < getTableItemCount()) {
					TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[++currentChild];
					if (tempToplevel.getExpanded()) {
						TableTreeItem[] ts = tempToplevel.getItems();
						TableTreeItem tgrandchild = ts[0];
						if (tgrandchild.getExpanded()) {
							nextItem = tgrandchild.getItems()[0];
						} else
							nextItem = ts[0];
					} else
						nextItem = tempToplevel;
				} else {
					currentChild = 0;
					TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[currentChild];
					if (tempToplevel.getExpanded()) {
						TableTreeItem[] ts = tempToplevel.getItems();
						TableTreeItem tgrandchild = ts[0];
						if (tgrandchild.getExpanded()) {
							nextItem = tgrandchild.getItems()[0];
						} else
							nextItem = ts[0];
					} else
						nextItem = tempToplevel;
				}
			}
			index = currentChild;
		} else {
			TableItem item = (TableItem) currentItem;
			// Flat view: with 5 rows and index 4, the next index wraps to 0.
			index = getTableItemIndices(new Item[] { item })[0];

			if (index + 1 < getTableItemCount())
				nextItem = getTableItems()[++index];
			else {
				index = 0;
				nextItem = getTableItems()[0];
			}
		}
		Item[] items = new Item[] { nextItem };
		int i = 0;
		SentenceGroup[] nextSentences = null;
		// The chosen row may lack data, or the tree may need the narrowed group, so it is resolved
		// and stored on the item.
		if (nextItem.getData() == null)
			nextSentences = generateSentenceGroups(new Item[] { nextItem },
					null, false);
		else {
			if (isMultipleValueView)
				nextSentences = generateSentenceGroups(items, null, true);
		}
		if (nextSentences != null && nextSentences.length > 0
				&& nextSentences[i] != null) {
			nextItem.setData(nextSentences[i]);
			nextValue = nextSentences[i];
		} else if (nextItem.getData() != null) {
			nextValue = (SentenceGroup) nextItem.getData();
		}
		nextIndex = index;
		return nextValue;
	}

	/**
	 * Mirror of getNextSentence: moves backwards, enters the last child and grandchild of expanded
	 * rows, and wraps from the first row to the last.
	 */
	public synchronized SentenceGroup getPreviousSentence() {
		if (currentItem == null)
			return null;

		if ((tabletree == null || tabletree.isDisposed())
				&& (fTable == null || fTable.isDisposed()))
			return null;

		int index = -1;
		SentenceGroup prevValue = null;

		if (isMultipleValueView) {
			TableTreeItem parent = null, guardParent = null;
			int currentChild = -1;
			TableTreeItem item = (TableTreeItem) currentItem;
			parent = item.getParentItem();
			if (parent != null) {
				if ((guardParent = parent.getParentItem()) != null) {
					currentChild = parent.indexOf(item);
					// First grandchild: step to the previous child, or before the first child to
					// the previous top-level row.
					if (currentChild == 0) {
						currentChild = guardParent.indexOf(parent);
						if (currentChild == 0) // first gchild for group
						{
							currentChild = getTableItemIndices(new Item[] { guardParent })[0];
							if (currentChild != 0) {
								TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[--currentChild];
								if (tempToplevel.getExpanded()) {
									TableTreeItem ggchild = tempToplevel
											.getItems()[tempToplevel
											.getItemCount() - 1];
									if (ggchild.getExpanded())
										prevItem = ggchild.getItems()[ggchild
												.getItemCount() - 1];
									else
										prevItem = ggchild;
								} else {
									prevItem = tempToplevel;
								}
							} else {
								// Before the first top-level row, wrap to the last one.
								currentChild = getTableItemCount();
								TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[currentChild - 1];
								if (tempToplevel.getExpanded()) {
									TableTreeItem gchild = tempToplevel
											.getItems()[tempToplevel
											.getItemCount() - 1];
									if (gchild.getExpanded()) {
										prevItem = gchild.getItems()[gchild
												.getItemCount() - 1];
									} else
										prevItem = gchild;
								} else
									prevItem = tempToplevel;
							}
						} else { // previous gchild (currentChild!=0)
							TableTreeItem guard_GrandParent = guardParent
									.getItems()[--currentChild];
							if (guard_GrandParent.getExpanded())
								prevItem = guard_GrandParent.getItems()[guard_GrandParent
										.getItemCount() - 1];
							else
								prevItem = guard_GrandParent;
						}

					}

					else { // advancing the child item

						prevItem = parent.getItems()[currentChild - 1];

						currentChild = getTableItemIndices(new Item[] { guardParent })[0];
					}

				}

				else { // current parent is toplevel

					currentChild = parent.indexOf(item);
					// First child of a top-level row: step to the previous top-level row's last
					// visible descendant.
					if (currentChild == 0) {
						currentChild = getTableItemIndices(new Item[] { parent })[0];
						if (currentChild != 0) {
							TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[--currentChild];

							if (tempToplevel.getExpanded()) {

								TableTreeItem child = tempToplevel.getItems()[tempToplevel
										.getItemCount() - 1];

								if (child.getExpanded())
									prevItem = child.getItems()[child
											.getItemCount() - 1];
								else
									prevItem = child;
							} else {
								prevItem = tempToplevel;
							}

						}

						else {
							currentChild = getTableItemCount();
							TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[currentChild - 1];
							if (tempToplevel.getExpanded()) {
								TableTreeItem child = tempToplevel.getItems()[tempToplevel
										.getItemCount() - 1];
								if(child.getExpanded())
									prevItem = child.getItems()[child
									.getItemCount() - 1];
								else {
									prevItem = child;
								}
							} else
								prevItem = tempToplevel;

						}
					} else {
						// Otherwise the previous sibling child, or its last grandchild when
						// expanded.
						TableTreeItem previous = parent.getItems()[currentChild - 1];
						if (previous.getExpanded())
							prevItem = previous.getItems()[previous
									.getItemCount() - 1];
						else
							prevItem = previous;
						currentChild = getTableItemIndices(new Item[] { parent })[0];
					}

				}

			} else { // current item is toplevel
				currentChild = getTableItemIndices(new Item[] { item })[0];
				if (currentChild != 0) {
					TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[--currentChild];
					if (tempToplevel.getExpanded()) {
						TableTreeItem child = tempToplevel.getItems()[tempToplevel
								.getItemCount() - 1];
						if (child.getExpanded())
							prevItem = child.getItems()[child
									.getItemCount() - 1];
						else
							prevItem = child;
					} else
						prevItem = tempToplevel;
				} else {
					// Wrapping from the first top-level row to the last one; here only its last
					// child is entered, not a grandchild.
					currentChild = getTableItemCount() - 1;
					TableTreeItem tempToplevel = (TableTreeItem) getTableItems()[currentChild];
					if (tempToplevel.getExpanded()) {
						if (tempToplevel.getExpanded())
							prevItem = tempToplevel.getItems()[tempToplevel
									.getItemCount() - 1];
						else
							prevItem = tempToplevel;
					} else
						prevItem = tempToplevel;
				}
			}
			index = currentChild;
		} else {
			TableItem item = (TableItem) currentItem;
			index = getTableItemIndices(new Item[] { item })[0];

			// Flat view: index 0 wraps to the last row.
			if (index != 0)
				prevItem = getTableItems()[--index];
			else {
				index = getTableItemCount() - 1;
				prevItem = getTableItems()[index];
			}
		}

		Item[] items = new Item[] { prevItem };
		int i = 0;
		SentenceGroup[] prevSentences = null;
		if (prevItem.getData() == null) {
			prevSentences = generateSentenceGroups(items, null, false);
		} else {
			if (isMultipleValueView)
				prevSentences = generateSentenceGroups(items, null, true);
		}
		if (prevSentences != null && prevSentences.length > 0
				&& prevSentences[i] != null) {
			prevItem.setData(prevSentences[i]);
			prevValue = prevSentences[i];
		} else if (prevItem.getData() != null) {
			prevValue = (SentenceGroup) prevItem.getData();
		}

		prevIndex = index;
		return prevValue;
	}

	public SearchCriteria getSearchCriteria() {
		// Returns a copy so callers cannot change this view's filter.
		return (SearchCriteria) mySearchCriteria.clone();
	}

	/**
	 * Chooses between two updates. If the set of columns changed, search criteria are added for
	 * the new properties and the table is rebuilt. If the same columns were only reordered, cell
	 * texts are moved in place, unless a listed column has no table column (the tree view's SENT #,
	 * a tree-typed property): then the table is rebuilt too.
	 */
	public void setColumnList(final String[] newColumnList) {
		HashMap newColumnsHash;
		boolean sameColumns = false;
		// Same columns means the same set and size: [A, B] to [B, A] is a reorder, [A, B] to [A,
		// C] is not.
		List newColumns = Arrays.asList(newColumnList);
		List oldColumns = Arrays.asList(columnList);
		if (oldColumns.containsAll(newColumns) && oldColumns.size() == newColumns.size())
			sameColumns = true;

		Iterator it = oldColumns.iterator();
		String theColumn;
		String theIndex;

		newColumnsHash = new HashMap();
		// Maps each old label to its position in the new list as a string: old [A, B, C], new [C,
		// A, B] gives A "1", B "2", C "0".
		while (it.hasNext()) {
			theColumn = it.next().toString();
			theIndex = String.valueOf(newColumns.indexOf(theColumn));
			newColumnsHash.put(theColumn, theIndex);
		}

		// Rebuild path: newly listed properties are added to the filter with ALL values,
		// multiple-valued ones as retrieveAs 1, then the table is rebuilt on the UI thread.
		Thread t = new Thread(new Runnable() {
			public void run() {
				SentenceList.this.columnList = newColumnList;
				if (SentenceList.this.columnList != null) {
					SentenceList.this.columnArray = new ArrayList();
					for (int i = 0; i < SentenceList.this.columnList.length; i++) {
						SentenceList.this.columnArray.add(i, SentenceList.this.getPropertyName(SentenceList.this.columnList[i]));
					}
				}

				Collection goodNames = SentenceList.this.mySearchCriteria
						.getIncludedProperties();
				String[] cols = new String[SentenceList.this.columnList.length];
				int nonNamedProperties = 0;
				for (int j = 0; j < SentenceList.this.columnList.length; j++) {
					cols[j] = SentenceList.this.getPropertyName(SentenceList.this.columnList[j]);
				}

				for (int k = 0; k < cols.length; k++) {
					if (!goodNames.contains(cols[k])) {
						try {
							if (SentenceList.this.nluData.getProperty(cols[k])
									.multipleValues()) {
								SentenceList.this.mySearchCriteria.includeMultiple(cols[k],
										SearchCriteria.ALL, 1);
							} else {
								SentenceList.this.mySearchCriteria.include(cols[k],
										SearchCriteria.ALL);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				Display.getDefault().syncExec(new Runnable() {

					public void run() {
						SentenceList.this.createTableControl();
					}
				});
			}
		});
		final HashMap myHash = newColumnsHash;
		// Reorder path: headers and cell texts move in place, without a database query.
		Thread t1 = new Thread(new Runnable() {
			public void run() {
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						Item[] items = getTableItems();
						TableColumn[] columns = getTableColumns();
						// Property columns start after index and count in the flat table, and
						// after index, SENT # and count in the tree.
						int offset = SentenceList.this.isMultipleValueView ? 3 : 2;
						for (int idx = 0; idx < newColumnList.length; idx++) {
							// The offset skips the index and count columns of the flat table, and
							// also the SENT # column in the tree view.
							columns[idx + offset].setText(newColumnList[idx]);
						}

						int newIndex = 0;
						// For each row, texts are read at their old positions first and then
						// written to their new ones. With A=a, B=b, C=c and the map above, the row
						// becomes c, a, b.
						String[] storedValues = new String[SentenceList.this.columnList.length];
						for (int j = 0; j < SentenceList.this.getTableItemCount(); j++) {
							if (!SentenceList.this.isMultipleValueView) {
								for (int r = 0; r < SentenceList.this.columnList.length; r++)
									storedValues[r] = ((TableItem) items[j])
											.getText(r + 2);
								for (int q = 0; q < SentenceList.this.columnList.length; q++) {
									newIndex = Integer
											.parseInt(myHash
													.get(
															SentenceList.this.columnList[q])
													.toString());
									((TableItem) items[j]).setText(
											newIndex + 2, storedValues[q]);
								}
							} else {
								for (int r = 0; r < SentenceList.this.columnList.length; r++)
									storedValues[r] = ((TableTreeItem) items[j])
											.getText(r + offset);
								for (int q = 0; q < SentenceList.this.columnList.length; q++) {
									newIndex = Integer
											.parseInt(myHash
													.get(
															SentenceList.this.columnList[q])
													.toString());
									((TableTreeItem) items[j]).setText(
											newIndex + offset, storedValues[q]);
								}
								// In the tree, child and grandchild rows are reordered the same
								// way.
								if (((TableTreeItem) items[j]).getItemCount() > 0) {
									TableTreeItem[] secondLevels = ((TableTreeItem) items[j])
											.getItems();
									for (int k = 0; k < secondLevels.length; k++) {
										for (int r = 0; r < SentenceList.this.columnList.length; r++)
											storedValues[r] = secondLevels[k]
													.getText(r + offset);
										for (int q = 0; q < SentenceList.this.columnList.length; q++) {
											newIndex = Integer
													.parseInt(myHash
															.get(
																	SentenceList.this.columnList[q])
															.toString());
											secondLevels[k].setText(
													newIndex + offset,
													storedValues[q]);
										}
										if (secondLevels[k].getItemCount() > 0) {
											TableTreeItem[] items1 = secondLevels[k]
													.getItems();
											for (int r0 = 0; r0 < items1.length; r0++) {
												for (int r = 0; r < SentenceList.this.columnList.length; r++)
													storedValues[r] = items1[r0]
															.getText(r + offset);
												for (int q = 0; q < SentenceList.this.columnList.length; q++) {
													newIndex = Integer
															.parseInt(myHash
																	.get(
																			SentenceList.this.columnList[q])
																	.toString());
													items1[r0]
															.setText(
																	newIndex + offset,
																	storedValues[q]);
												}
											}
										}
									}
								}
							}
						}
						SentenceList.this.fParent.layout();
						// columnList is replaced only after the moves, because the loops above
						// look up old labels from it.
						SentenceList.this.columnList = newColumnList;
						if (SentenceList.this.columnList != null) {
							SentenceList.this.columnArray = new ArrayList();
							for (int i = 0; i < SentenceList.this.columnList.length; i++) {
								SentenceList.this.columnArray
										.add(i, SentenceList.this.getPropertyName(SentenceList.this.columnList[i]));
							}
						}
						// Editors are rebuilt so their order matches the moved columns.
						SentenceList.this.createEditors(fTable);
					}
				});
			}
		});
		// Rebuilds when the set changed or when the table's column count differs from the list
		// length plus the fixed columns.
		if (!sameColumns || getTableColumnCount() != columnList.length + (isMultipleValueView ? 3 : 2)) {
			t.start();
		} else {
			t1.start();
		}
		((IFilterNavigator) getViewSite().getPage().findView(
				"com.ibm.nlutools.filternavigator"))
				.setFilterColumnList(this.project.getName(),
						filterName, newColumnList);
	}

	/**
	 * Returns null for a label that is not a property label.
	 */
	private String getPropertyName(String tag) {
		return (String) propNameTable.get(tag);

	}

	final String getPropertyLabel(String tag) {
		return (String) propLabelTable.get(tag);

	}

	public Data getData() {
		return nluData;
	}

	/**
	 * Applies changes from the properties editor to the row of currentItem. Keys are property
	 * names; null values are skipped.
	 */
	public void sentenceChanged(HashMap map) {
		String _Key;
		for (Iterator it = map.keySet().iterator(); it.hasNext();) {
			_Key = it.next().toString();
			final Object mVal = map.get(_Key);
			final String colLabel = _Key;
			if (mVal == null)
				continue;
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					Vector app = new Vector(1);
					app.add(mVal.toString());
					Item topItem = SentenceList.this.currentItem;
					// In the tree, changes go to the top-level row that holds the group.
					if (SentenceList.this.isMultipleValueView) {
						while (((TableTreeItem) topItem).getParentItem() != null)
							topItem = ((TableTreeItem) topItem).getParentItem();
					}

					// ACTION is also written into the group here; a list value goes through
					// setMultiple.
					if (colLabel.equalsIgnoreCase("ACTION")) {
						SentenceGroup group = (SentenceGroup) topItem.getData();
						if (group != null) {
							try {
								if (mVal instanceof ArrayList)
									group.setMultiple(colLabel, (ArrayList) mVal);
								else
									group.set(colLabel, mVal);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					changeColumnValue(new Item[] { topItem }, app,
							getPropertyLabel(colLabel), colLabel
									.equalsIgnoreCase("ACTION"));

				}
			});
		}
	}

	/**
	 * Returns a value list only for the tree view's multiple-value property, and null for any
	 * other property. A single String comes back as a one-element list.
	 */
	private ArrayList getMultipleAsList(SentenceGroup group, String labelHeader)
			throws DataAccessException {
		ArrayList al = null;
		if (isMultipleValueView && labelHeader.equals(multPropName)) {
			Object o = group.get(labelHeader);
			if (o instanceof Collection) {
				al = (ArrayList) o;
			} else if (o instanceof String) {
				al = new ArrayList();
				al.add(o);
			}
		}
		return al;
	}

	/**
	 * Shows the selection count, points tableItem at the selected row's top-level ancestor, and
	 * stores its one-based position: the third row gives 3.
	 */
	final void selectionChanged() {
		String sSelected = MessageFormat.format(Messages
				.getString("SentenceList.Selected_items"), //$NON-NLS-1$
				new Object[] { Integer.toString(getTableSelectionCount()) });
		statusMgr.setMessage(sSelected);

		Item item = getTableSelection()[0];
		if (isMultipleValueView) {
			if (((TableTreeItem) item).getParentItem() == null) {
				tableItem = item;
			} else if (((TableTreeItem) item).getParentItem().getParentItem() != null) {
				tableItem = ((TableTreeItem) item).getParentItem()
						.getParentItem();
			} else
				tableItem = ((TableTreeItem) item).getParentItem();
		} else
			tableItem = item;
		currentlySelectedRow = getTableItemIndices(new Item[] { tableItem })[0];
		updateTitle(++currentlySelectedRow);
	}

	/**
	 * The lock state is nothing but a gray foreground; no separate flag exists.
	 */
	private synchronized boolean isItemLocked(Item item) {
		return getItemForeground(item).equals(
				Display.getDefault().getSystemColor(SWT.COLOR_GRAY));
	}

	/**
	 * In the tree, setItemForeground grays the whole subtree.
	 */
	final synchronized void lockItems(Item[] sentenceItems) {
		if (sentenceItems == null)
			return;
		for (int i = 0; i < sentenceItems.length; i++) {
			setItemForeground(sentenceItems[i], SWT.COLOR_GRAY);
		}
	}

	/**
	 * Only gray rows are reset, so rows colored blue as edited keep that color.
	 */
	final void unlockItems(Item[] sentenceItems) {
		if (sentenceItems == null)
			return;
		for (int i = 0; i < sentenceItems.length; i++) {
			if (isItemLocked(sentenceItems[i])) {
				setItemForeground(sentenceItems[i], SWT.COLOR_WIDGET_FOREGROUND);
			}
		}
	}

	private void setItemForeground(Item item, int color) {
		if (isMultipleValueView) {
			TableTreeItem item1 = (TableTreeItem) item;
			item1.setForeground(Display.getDefault().getSystemColor(color));
			if (item1.getItemCount() > 0) {
				TableTreeItem[] items = item1.getItems();
				for (int i = 0; i < items.length; i++)
					setItemForeground(items[i], color);
			}
		} else {
			((TableItem) item).setForeground(Display.getDefault()
					.getSystemColor(color));
		}
	}

	private Color getItemForeground(Item item) {
		if (isMultipleValueView)
			return (((TableTreeItem) item).getForeground());
		else
			return (((TableItem) item).getForeground());
	}

	private void setTableSelection(Item[] items) {
		if (items == null || items.length == 0)
			return;

		if (isMultipleValueView) {
			TableTreeItem[] ti = new TableTreeItem[items.length];
			for (int i = 0; i < items.length; i++)
				ti[i] = (TableTreeItem) items[i];
			tabletree.setSelection(ti);
		} else {
			TableItem[] ti = new TableItem[items.length];
			for (int i = 0; i < items.length; i++)
				ti[i] = (TableItem) items[i];
			fTable.setSelection(ti);
		}
		// Called directly because selecting from code sends no selection event.
		selectionChanged();
	}

	private TableColumn[] getTableColumns() {
		return fTable.getColumns();
	}

	private int getTableColumnCount() {
		return fTable.getColumnCount();
	}

	private int getTableSelectionCount() {
		return (isMultipleValueView ? tabletree.getSelectionCount() : fTable
				.getSelectionCount());
	}

	final int getTableItemCount() {
		return (isMultipleValueView ? tabletree.getItemCount() : fTable
				.getItemCount());
	}

	/**
	 * Positions among top-level rows, in the order of items.
	 */
	private int[] getTableItemIndices(Item[] items) {
		if (items == null) {
			return new int[0];
		}

		int[] indices = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			indices[i] = (isMultipleValueView ? tabletree
					.indexOf((TableTreeItem) items[i]) : fTable
					.indexOf((TableItem) items[i]));
		}
		return indices;
	}

	final Item[] getTableSelection() {
		Item[] selection = null;
		selection = isMultipleValueView ? tabletree.getSelection() : fTable
				.getSelection();
		return selection;
	}

	/**
	 * Maps zero-based top-level indices to items.
	 */
	private Item[] getTableItems(int[] indices) {
		Item[] items = new Item[indices.length];
		Item[] topItems = getTableItems();
		for (int i = 0; i < indices.length; i++) {
			items[i] = topItems[indices[i]];
		}
		return items;
	}

	final Item[] getTableItems() {
		Item[] items = null;
		items = isMultipleValueView ? tabletree.getItems() : fTable.getItems();
		return items;
	}

	private String getColumnText(int columnIndex) {
		TableColumn[] columns = getTableColumns();
		// Returns null for an index outside the columns.
		return ((columnIndex >= 0 && columnIndex < getTableColumnCount()) ? columns[columnIndex]
				.getText()
				: null);
	}

	/**
	 * Matches header text ignoring case; -1 when no column matches.
	 */
	private int getColumnIndex(String columnText) {
		TableColumn[] columns = getTableColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getText().equalsIgnoreCase(columnText))
				return i;
		}

		return -1;
	}

	/**
	 * Writes values into the column whose header equals tag, ignoring case, and marks the rows
	 * blue as edited. If the column is not shown, the rows are only colored. With one value it
	 * goes to every item; with more, values.get(i) goes to items[i], and an item whose value is
	 * null (it got no result) is left as it is.
	 */
	public void changeColumnValue(Item[] items, Vector values, String tag,
			boolean isAction) {
		ArrayList tempValues = null;
		int index = getColumnIndex(tag);
		// The column is not shown: the rows and, in the tree, their children and grandchildren are
		// only colored as edited.
		if (index == -1) {
			for (int i = 0; i < items.length; i++) {
				if (!isMultipleValueView) {
					((TableItem) items[i]).setForeground(Display.getDefault()
							.getSystemColor(SWT.COLOR_BLUE));
				} else {

					TableTreeItem topLevelItem = (TableTreeItem) items[i];

					topLevelItem.setForeground(Display.getDefault()
							.getSystemColor(SWT.COLOR_BLUE));
					if (topLevelItem.getItemCount() > 0) {

						TableTreeItem[] children = topLevelItem.getItems();
						for (int j = 0; j < children.length; j++) {
							children[j].setForeground(Display.getDefault()
									.getSystemColor(SWT.COLOR_BLUE));
							if (children[j].getItemCount() > 0) {
								TableTreeItem[] grandchildren = children[j]
										.getItems();
								for (int k = 0; k < grandchildren.length; k++)
									grandchildren[k].setForeground(Display
											.getDefault().getSystemColor(
													SWT.COLOR_BLUE));
							}
						}
					}
				}
			}
			return;
		}

		if (values == null || values.size() == 0)
			return;

		String value = (String) values.get(0);

		// A single value applies to every item; with several, value i applies to item i.
		for (int i = 0; i < items.length; i++) {

			if (values.size() > 1)
				value = (String) values.get(i);
			if (value == null)
				continue;

			if (!isMultipleValueView) {
				TableItem ti = (TableItem) items[i];
				ti.setText(index, value);
				ti.setForeground(Display.getDefault().getSystemColor(
						SWT.COLOR_BLUE));
			} else {

				TableTreeItem topLevelItem = (TableTreeItem) items[i];
				topLevelItem.setText(index, value);
				topLevelItem.setForeground(Display.getDefault()
						.getSystemColor(SWT.COLOR_BLUE));
				if (topLevelItem.getItemCount() > 0) {
					TableTreeItem[] children = topLevelItem.getItems();
					SentenceGroup group = (SentenceGroup) topLevelItem
							.getData();
					if (group != null) {
						try {
							tempValues = getMultipleAsList(group,
									getPropertyName(tag));
							// For a multiple-value property, the children are rebuilt: one new
							// child per value, each copying the first old child's texts and
							// getting a grandchild, after which the old children are disposed.
							if (tempValues != null) {
								TableTreeItem topLevelItem_save = null;
								TableTreeItem childItem_save = null;
								for (int k = 0; k < tempValues.size(); k++) {
									topLevelItem_save = new TableTreeItem(
											topLevelItem, SWT.NULL);

									copyTableTreeContents(topLevelItem_save,
											children[0]);
									childItem_save = new TableTreeItem(
											topLevelItem_save, SWT.NULL);

									copyTableTreeContents(childItem_save,
											topLevelItem_save);
								}
								for (int j = 0; j < children.length; j++) {
									children[j].dispose();
								}

							}
						} catch (DataAccessException e) {
							IdePlugin
									.writeLog(SentenceListPlugin.getDefault()
											.getBundle().getSymbolicName(), e
											.getMessage());
						}
					}

					children = topLevelItem.getItems();
					for (int j = 0; j < children.length; j++) {
						// For ACTION, child j shows value j: with [a, b], child 0 shows a and
						// child 1 shows b; a single value goes to every child.
						if (!isAction) {
							children[j].setText(index, topLevelItem
									.getText(index));
						} else if (group != null) {
							if (tempValues != null && tempValues.size() > 1)
								children[j].setText(index, tempValues.get(j)
										.toString());
							else if (tempValues != null)
								children[j].setText(index, tempValues.get(0)
										.toString());
						} else
							children[j].setText(index, topLevelItem
									.getText(index));
						children[j].setForeground(Display.getDefault()
								.getSystemColor(SWT.COLOR_BLUE));
						// Grandchildren copy their child's text.
						if (children[j].getItemCount() > 0) {
							TableTreeItem[] grandchildren = children[j]
									.getItems();
							for (int k = 0; k < grandchildren.length; k++) {
								grandchildren[k].setText(index, children[j]
										.getText(index));
								grandchildren[k].setForeground(Display
										.getDefault().getSystemColor(
												SWT.COLOR_BLUE));
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Reads the labels back from the headers, skipping the 2 or 3 fixed columns.
	 */
	public String[] getColumnList() {
		int skipCount = isMultipleValueView ? 3 : 2;
		TableColumn[] allColumns = getTableColumns();
		String[] columnList = new String[allColumns.length - skipCount];
		for (int i = 0; i < columnList.length; i++)
			columnList[i] = allColumns[i + skipCount].getText();
		return columnList;
	}

	/**
	 * With title T, row 3 of 10 and 25 sentences in total, the part name becomes "T - 3/10 <unique
	 * matches> (25 <Total>)", using localized words; an empty table shows just T.
	 */
	public void updateTitle(final int currentRow) {
		final int rowCount = getTableItemCount();
		if (rowCount == 0)
			setPartName(title);
		else
			setPartName(title + " - " + String.valueOf(currentRow) + "/"
					+ String.valueOf(rowCount) + " "
					+ Messages.getString("SentenceList.unique_matches_60") //$NON-NLS-1$
					+ " (" + String.valueOf(total_count) + " "
					+ Messages.getString("SentenceList.Total_63") + ")"); //$NON-NLS-1$

	}

	/**
	 * launchDictionary returns null when it cannot open another list, which is reported to the
	 * user.
	 */
	protected void showDictionary(String type) {
		Object dictionary = IdePlugin.getDefault().launchDictionary(type,
				this.projectId, mySearchCriteria);
		if (dictionary == null) {
			showMessage(Messages
					.getString("SentenceList.Cannot_launch_another_sentence_list.__Close_one_of_the_sentence_list_views._31")); //$NON-NLS-1$
		}
	}

	/**
	 * Searches backwards from the row above the selection. With wrap set and 5 rows, from row 2 it
	 * checks indices 0, 4, 3, 2, 1, adding count to negative indices.
	 */
	final int findPreviousAndSelect(FindOption option) {
		SentenceListSearcher sentenceListSearcher = new SentenceListSearcher(
				option);
		SentenceGroup sentenceGroup = null;
		int count = getTableItemCount();
		int indexFound = -1;
		int index = currentlySelectedRow == -1 ? -1 : currentlySelectedRow - 1;
		int fromIndex = (index == -1 ? -1 : index - 1);
		// Without wrap the search stops below index 0.
		int toIndex = option.isWrap ? fromIndex - count : -1;
		while (fromIndex > toIndex) {
			int i = fromIndex;
			if (i < 0)
				i += count;
			sentenceGroup = getSentenceAt(i % count);
			if (sentenceListSearcher.matchOne(sentenceGroup)) {
				indexFound = i;
				break;
			}
			fromIndex--;
		}
		if (indexFound != -1) {
			setTableSelection(getTableItems(new int[] { indexFound }));
		}
		return indexFound;
	}

	/**
	 * Searches forwards from the row below the selection, or from 0 with no selection. With 5
	 * rows, selection at index 3 and wrap set, it checks 4, 0, 1, 2, 3.
	 */
	final int findNextAndSelect(FindOption option) {

		SentenceListSearcher sentenceListSearcher = new SentenceListSearcher(
				option);
		SentenceGroup sentenceGroup = null;
		int count = getTableItemCount();
		int indexFound = -1;
		int index = currentlySelectedRow == -1 ? -1 : currentlySelectedRow - 1;
		int fromIndex = (index == -1 ? 0 : index + 1);
		int toIndex = option.isWrap ? fromIndex + count : count;
		while (fromIndex < toIndex) {
			int i = fromIndex >= count ? fromIndex - count : fromIndex;
			sentenceGroup = getSentenceAt(i % count);
			if (sentenceListSearcher.matchOne(sentenceGroup)) {
				indexFound = i;
				break;
			}
			fromIndex++;
		}
		if (indexFound != -1) {
			setTableSelection(getTableItems(new int[] { indexFound }));
		}

		return indexFound;
	}

	/**
	 * Gives the workbench find support this view's find target.
	 */
	public Object getAdapter(Class adapter) {

		if (IFindTarget.class.equals(adapter))
			return getFindTarget();
		else
			return super.getAdapter(adapter);

	}

	public IFindTarget getFindTarget() {
		if (fFindTarget == null)
			fFindTarget = new FindTarget();
		return fFindTarget;
	}

	/**
	 * Collects every action, including extension ones, so they can be switched on or off together.
	 */
	private IAction[] getActions() {
		IAction[] actions = { columnConfigAction, expandAllAction,
				collapseAllAction, showPropertiesAction, refreshAction,
				GotoAction, exportToFileAction, runParserModel,
				runContextDependenceModel, runActionModel, runNamedEntityModel,
				showClassTreeDictionary, showPhraseDictionary,
				ACRegressionAction, undoAction, redoAction, selectAllAction,
				findNextAction, findPrevAction
		};
		ArrayList tempList = new ArrayList();
		for (int i = 0; i < actions.length; i++) {
			tempList.add(actions[i]);
		}
		for (int i = 0; i < nluDialogActions.length; i++) {
			tempList.add(nluDialogActions[i]);
		}

		return (IAction[]) tempList.toArray(new IAction[] {});
	}

	private void setActionsEnablement(boolean enabled) {
		IAction[] actions = getActions();
		for (int i = 0; i < actions.length; i++) {
			actions[i].setEnabled(enabled);
		}
	}

	/**
	 * Enables everything, except that the accuracy test needs the tree view and a CLASSED_TEXT
	 * column.
	 */
	final void setActionsEnablement() {
		IAction[] actions = getActions();
		for (int i = 0; i < actions.length; i++) {
			actions[i].setEnabled(true);
		}
		ACRegressionAction.setEnabled(isMultipleValueView
				&& columnArray.contains("CLASSED_TEXT"));
	}

	/**
	 * Find target used by the find dialog. It stores the last option in findOption, which the
	 * find-next and find-previous actions use.
	 */
	class FindTarget implements ISentenceListFindTarget {

		public FindTarget() {
		}

		/**
		 * Filters a buffer down to matching groups in a new buffer. The option is copied first,
		 * with its label resolved to a property name.
		 */
		public SentenceBuffer findAll(SentenceBuffer sb, FindOption options) {
			SentenceBuffer source = sb;
			findOption = (FindOption) options.clone();
			String label = findOption.getPropertyLabel();
			findOption.setPropertyName(getPropertyName(label));
			SentenceListSearcher sentenceListSearcher = new SentenceListSearcher(
					findOption);
			SentenceBuffer2DBImpl results = new SentenceBuffer2DBImpl();

			SentenceGroup oneGroup = null;

			for (int i = 0; i < source.size(); i++) {
				oneGroup = source.get(i);
				if (sentenceListSearcher.matchOne(oneGroup))
					results.addSentenceGroup(oneGroup);
			}
			return results;
		}

		/**
		 * Resolves the property name on the caller's option, keeps a copy, and selects the next
		 * match after the current row.
		 */
		public int findAndSelect(FindOption option) {
			String propertyLabel = option.getPropertyLabel();
			option.setPropertyName(getPropertyName(propertyLabel));
			findOption = (FindOption) option.clone();
			return findNextAndSelect(findOption);
		}

		public boolean canPerformFind() {
			return true;
		}

		public int findAndSelect(int scope, String s, boolean seachForward,
				boolean caseSensitive, boolean wrapSearch) {
			return 0;
		}

		public Point getSelection() {
			return null;
		}

		public String getSelectionText() {
			return null;
		}

		public boolean isEditable() {
			return true;
		}

		public void replaceSelection(String text) {

		}

		/**
		 * Opens matching sentences in a new sentence list titled as a search result for this
		 * project.
		 */
		public void launchNewSentenceList(SearchCriteria criteria) {

			IdePlugin.getDefault().launchNewSentenceList(criteria,
					Messages.getString("FindDialog.Search_Result"),
					SentenceList.this.project, null);

		}

	}

	/**
	 * Background job that writes a dropped property value into every selected group and updates
	 * their rows, locking them while it runs.
	 */
	class DnDJob extends Job {

		final SentenceList sentenceList = SentenceList.this;

		private SentenceGroup group;
		private boolean confirm;
		private Object value;
		private ArrayList values;
		int returnCode;
		/**
		 * When true, a multiple-valued property is replaced by the dropped value; when false, the
		 * value is added to the existing ones. Set back to true after each drop.
		 */
		boolean editValueAsSet;
		String[] dropValue;

		public DnDJob(String string) {
			super(string);
			this.group = null;
            this.confirm = false;
            this.value = null;
            this.values = null;
            this.returnCode = -1;
            this.editValueAsSet = true;
            this.dropValue = null;
		}

		public void setDropValue(String[] dropValue) {
			this.dropValue = dropValue;
		}

		/**
		 * Copies a Collection value into a new list; any other value becomes a one-element list.
		 */
		private ArrayList getValuesAsList(SentenceGroup group, String property)
				throws DataAccessException {
			Object o = group.get(property);
			if (o instanceof Collection)
				return new ArrayList((Collection) o);
			ArrayList al = new ArrayList();
			al.add(o);
			return al;
		}

		/**
		 * Looks at one group's current value. A group showing just "[<NONE>]" lets the drop
		 * proceed without asking; a group lacking the dropped value calls for confirmation.
		 */
		private void checkConfirm(SentenceGroup group) throws DataAccessException {
	        this.value = group.get(dropValue[0]);
	        boolean equalsNONE = value.toString().equalsIgnoreCase("[<NONE>]");
	        boolean localConfirm = (((value instanceof Collection)) ? ((ArrayList) value)
								.contains(dropValue[1])
								: value.toString().equalsIgnoreCase(dropValue[1]));
	        if (equalsNONE)
	            returnCode = 0;
	        else if (!localConfirm)
	            confirm = true;
	    }

	    public IStatus run(final IProgressMonitor monitor) {
	        Vector groups = new Vector();
	        Vector items = new Vector();

	        // collect the selected groups and items on the UI thread
	        Display.getDefault().syncExec(new CollectDragSelectionRunnable(this, groups, items));

	        Item[] itemArray = (Item[]) items.toArray(new Item[0]);

	        String progress = MessageFormat
	                .format(
	                        Messages.getString("SentenceList.SetPropertyValue"),
	                        new Object[] { dropValue[2], dropValue[1] });
	        monitor.beginTask(progress, groups.size());
	        Iterator it = groups.iterator();

	        try {
	            // whenever do this first check, need to reset...
	            this.confirm = false;
	            this.returnCode = 1;
	            PropertyResult prop = nluData.getProperty(dropValue[0]);
	            boolean multiple = prop.multipleValues();
	            boolean isNONE = dropValue[1]
	                    .equalsIgnoreCase("<NONE>");
				if (!allowDropToNone && isNONE) {
					return Status.OK_STATUS;
				}
				// Single-valued properties and drops of "<NONE>" apply without confirmation.
				if (!multiple || isNONE) {
	                returnCode = 0;
	            } else {
	                // Stops at the first group that needs confirmation; one dialog then covers the
	                // whole drop.
	                while (it.hasNext() && !monitor.isCanceled()) {
	                    checkConfirm((SentenceGroup) it.next());
	                    if (this.confirm) {
	                        break;
	                    }
	                }

	                if (this.confirm) {
	                	Display.getDefault().syncExec(new ConfirmDropRunnable(this, progress));
	                }
	            }

	            if (this.returnCode == 0) {
	            	// Selected rows turn gray while values are written and turn back one by one as
	            	// each finishes.
	            	Display.getDefault().syncExec(new LockSelectionRunnable(this));
	                it = groups.iterator();
	                while (it.hasNext() && !monitor.isCanceled()) {
	                	monitor.worked(1);
	                    try {
	                        // get the value and set it in the sentence group.
	                        group = (SentenceGroup)it.next();
	                        int index = groups.indexOf(group);
	                        Vector modVals = new Vector();
	                        Vector modCountList = new Vector();
	                        if (multiple) {

	                            values = getValuesAsList(group, dropValue[0]);
	                            // Adding keeps the group's other values only when its first value
	                            // is not the property default; otherwise the value list is
	                            // replaced.
	                            boolean isDefault = values.get(0).toString()
	                                    .equalsIgnoreCase(
	                                            prop.getDefaultValue().toString());
	                            if (!editValueAsSet && !isDefault) {
	                                // keep the same classification group and add
	                                // the value
	                                group.add(dropValue[0], dropValue[1]);
	                                values = getValuesAsList(group,
	                                        "ACTION");
	                                modCountList.add(String.valueOf(values.size()));
	                                modVals.add(group.get(dropValue[0]).toString());
	                            } else if (!values.contains(dropValue[1])) {
	                                ArrayList temp = new ArrayList(1);
	                                temp.add(dropValue[1]);
	                                group.setMultiple(dropValue[0], temp);
	                                modCountList.add(String.valueOf(1));
	                                modVals.add(group.get(dropValue[0]).toString());
	                            }
	                            if (dropValue[0].equalsIgnoreCase("ACTION")) {
	                                group.set("ACTION_STATUS",
	                                        "EDITED");
	                            }
	                        } else {
	                            // Single values are written only when they differ from the current
	                            // value, ignoring case.
	                            if (!group.get(dropValue[0]).toString().equalsIgnoreCase(dropValue[1])) {
	                                group.set(dropValue[0], dropValue[1]);
	                                modVals.add(dropValue[1]);
	                                if (dropValue[0].equalsIgnoreCase("CDD")) {
	                                    group.set("CDD_STATUS",
	                                            "EDITED");
	                                }
	                            }
	                        }

	                        // update table displays...
	                        Display.getDefault().syncExec(new ApplyDropValueRunnable(this,
	                                modVals, multiple, itemArray, index, modCountList));
	                        Display.getDefault().syncExec(new UnlockItemRunnable(this,
	                                itemArray, index));

	                    } catch (DataAccessException e) {
	                        IdePlugin.writeLog(SentenceListPlugin.getDefault()
	                                .getBundle().getSymbolicName(), e.getMessage());
	                    }
	                }
	                this.editValueAsSet = true;
	            }
	        } catch (Exception e1) {
	            IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
	                    .getSymbolicName(), e1.getMessage());
	            Display.getDefault().asyncExec(new ShowDragFailedRunnable(this));
	        } finally {
	            monitor.done();
	            // Every item is unlocked at the end, even after a failure.
	            Display.getDefault().syncExec(new UnlockItemsRunnable(this, itemArray));
	        }

	        return Status.OK_STATUS;
	    }
	}

	/**
	 * Flat view model: the groups in query order plus each group's one-based row number.
	 */
	private class SentenceListData {

		private Vector items = new Vector();

		public HashMap indexMap = new HashMap();

		public SentenceListData() {

		}

		/**
		 * Resets the counters and reloads every group; the row number is keyed by group.toString()
		 * for the label provider.
		 */
		public void getData() throws DataAccessException {
			SentenceGroup group;
			rowCount = 0;
			total_count = 0;
			this.items.clear();
			this.indexMap.clear();
			SentenceBuffer sentences = getSentences(mySearchCriteria);
			while (sentences.hasMoreElements()) {
				group = sentences.next();
				total_count += group.getCount();
				this.items.add(group);
				this.indexMap.put(group.toString(), new Integer(++rowCount));
			}
		}

		public Vector getItems() {
			return this.items;
		}
	}

	private class SentenceListContentProvider implements
			IStructuredContentProvider {


		/**
		 * The input is always the SentenceListData set in createTableViewer.
		 */
		public Object[] getElements(Object inputElement) {
			Assert.isTrue(inputElement instanceof SentenceListData);
			return ((SentenceListData) inputElement).getItems().toArray();
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	private class SentenceListLabelProvider implements ITableLabelProvider {

		public Image getColumnImage(Object element, int columnIndex) {

			return null;
		}

		/**
		 * Column 0 shows the row number, column 1 the sentence count, and later columns the
		 * property named by the column header.
		 */
		public String getColumnText(Object element, int columnIndex) {
			Assert.isTrue(element instanceof SentenceGroup);
			SentenceGroup group = (SentenceGroup) element;
			String text = "";

			try {
				if (columnIndex == 0)
					text = String.valueOf(sentenceListData.indexMap.get(group
							.toString()));
				else if (columnIndex == 1)
					text = String.valueOf(group.getCount());
				else if (columnIndex >= 2) {
					String colLabel = getPropertyName(SentenceList.this
							.getColumnText(columnIndex));
					text = group.get(colLabel).toString();
				}
			} catch (DataAccessException e) {
				IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
						.getSymbolicName(), e.getMessage());
			}
			return text;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return true;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

	}

	/**
	 * Left-click handling for inline editing: any active edit is committed first.
	 */
	private class TableMouseListener extends MouseAdapter {

        public void mouseDown(MouseEvent event) {
            if (event.button != 1) {
                return;
            }

            if (cellEditor != null) {
                applyEditorValue();
			}

            // ignore the click that only activated the view
            if (shellActivationExpirationTime > event.time) {
                return;
            }

            doubleClickExpirationTime = event.time
                    + Display.getCurrent().getDoubleClickTime();

            Item[] selected = getTableSelection();
            // Editing needs exactly one selected row.
            if (selected.length != 1) {
                tableItem = null;
                return;
            }

            selectActivation = store.getBoolean("inline_edit_select");

            // A second click on the same row always edits; a click on a new row edits at once
            // unless the preference asks for select-first.
            if (tableItem == selected[0]) {
                activateCellEditor(event);
			} else {
                tableItem = selected[0];
				if (!selectActivation) {
					activateCellEditor(event);
				}
            }
        }

        public void mouseDoubleClick(MouseEvent event) {
            handleDoubleClickEvent();
        }
    }

	/**
	 * Cell editor for multiple-valued enumerated properties: its button opens the dialog prepared
	 * in the cell modifier's getValue.
	 */
	static class ActionDialogEditor extends DialogCellEditor {

		boolean _dialogOpen;

		private final SentenceList sentenceList;

		public Label getLabel() {
			return getDefaultLabel();
		}

		public ActionDialogEditor(SentenceList parent, Composite composite) {
			super(composite);
			this.sentenceList = parent;
			_dialogOpen = false;
		}

		protected void fireCancelEditor() {
			super.fireCancelEditor();
		}

		protected Button createButton(Composite parent) {
			Button result = super.createButton(parent);
			result.addFocusListener(new ActionDialogEditorFocusListener(this));
			return result;
		}

		/**
		 * Returns 0 when the dialog returns 0 and 1 otherwise; modify applies the dialog result
		 * only for 0.
		 */
		protected Object openDialogBox(Control cellEditorWindow) {
			_dialogOpen = true;
			int retVal = sentenceList.editActionDialog.open();
			if (retVal == 0) {
				_dialogOpen = false;
				return new Integer(0);
			}
			_dialogOpen = false;
			return new Integer(1);
		}

	}

	/**
	 * Reads and writes cell values; properties arrive as column labels and are turned into
	 * property names.
	 */
	private class SentenceListCellModifier implements ICellModifier {

		/**
		 * True for every cell kind, so it is false only when looking up the property fails.
		 */
		public boolean canModify(Object element, String property) {
			try {
				return getCellKind(property) == COMBO_CELL
						|| getCellKind(property) == TEXT_CELL
						|| getCellKind(property) == DIALOG_CELL;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		public Object getValue(Object element, String property) {
			Object theResult = null;
			SentenceGroup group = (SentenceGroup) element;
			try {
				switch (getCellKind(property)) {
				case TEXT_CELL: {
					theResult = group.get(getPropertyName(property));
					break;
				}
				// The combo lists this group's distinct values and starts on the current one, or
				// on index 0 if it is not among them.
				case COMBO_CELL: {
					int index = getColumnIndex(property);
					ComboBoxCellEditor combox = (ComboBoxCellEditor) cellEditors[index];
					String[] values = getPropertyValues(group, property);
					combox.setItems(values);
					String selectableString = (String) group
							.get(getPropertyName(property));
					int i = 0;
					while (i < values.length
							&& !values[i].equals(selectableString)) {
						i++;
					}
					theResult = i < values.length ? (Number) new Integer(i)
							: new Integer(0);
					break;
				}
				// Creates the dialog that ActionDialogEditor opens, holding all values and the
				// current list.
				case DIALOG_CELL: {
					ArrayList values = getMultipleAsList(group,
							getPropertyName(property));
					editActionDialog = new ViewEditActionDialog(fTable.getShell());
					editActionDialog.setInitData(getPropertyValues(group,
							property), values);
					theResult = values;
					break;
				}
				default:
					theResult = "";
				}
			} catch (Exception e) {
				IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
						.getSymbolicName(), e.getMessage());
				theResult = "";
			}
			return theResult;
		}

		public void modify(Object element, String property, Object value) {
			// element is the row item; saveEditorValue passes the item, not its group.
			SentenceGroup group = (SentenceGroup) ((Item) element).getData();
			String newValue = null;
			String p_name = getPropertyName(property);
			boolean isMultiple = false;
			try {
				switch (getCellKind(property)) {
				case TEXT_CELL: {
					group.set(p_name, value);
					newValue = (String) value;
					break;
				}
				case COMBO_CELL: {
					int index = getColumnIndex(property);
					ComboBoxCellEditor combox = (ComboBoxCellEditor) cellEditors[index];
					int selected = ((Integer) value).intValue();
					newValue = ((CCombo) combox.getControl()).getItem(selected);
					group.set(p_name, newValue);
					break;
				}
				case DIALOG_CELL: {
					int index = ((Integer) value).intValue();
					if (index == 0) {
						isMultiple = true;
						ArrayList al = (ArrayList) editActionDialog.getResult();
						group.setMultiple(p_name, al);
						newValue = al.toString();
					}
				}
				}
				// Only a changed value marks ACTION or CDD as EDITED, updates the row text, and
				// reopens the properties editor if it shows this row.
				if (newValue != null) {
					if (p_name.equals("ACTION")) {
						group.set("ACTION_STATUS", "EDITED");
					}
					if (p_name.equals("CDD")) {
						group.set("CDD_STATUS", "EDITED");
					}
					Vector sComp = new Vector(1);
					sComp.add(newValue);
					changeColumnValue(new Item[] { (Item) element }, sComp,
							property, isMultiple);
					if (isAncestor((Item) element, currentItem)) {
						launchSentenceEditor();
					}
				}
			} catch (Exception e) {
				IdePlugin.writeLog(SentenceListPlugin.getDefault().getBundle()
						.getSymbolicName(), e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds the context menu each time it opens, enabling each model run from project settings
	 * and the filtered properties.
	 */
	private class TableMenuListener implements IMenuListener {

        public void menuAboutToShow(IMenuManager manager) {
            setFocus();
            manager.add(showPropertiesAction);

            MenuManager runThroughMenu = new MenuManager(Messages
					.getString("SentenceList.RunThrough")); //$NON-NLS-1$
			runThroughMenu.setRemoveAllWhenShown(false);
			runThroughMenu.addMenuListener(new IMenuListener() {

				public void menuAboutToShow(IMenuManager manager) {
					setFocus();

				}

			});
			List l = null;
			if (mySearchCriteria != null) {
				l = mySearchCriteria.getIncludedProperties();
            }
            runThroughMenu.add(runNamedEntityModel);
			// Named entity needs a "data-NAMEDENTITY" project setting and both TEXT and CONTEXT
			// among the filtered properties.
			String name = IdePlugin.getProjectProperty(project, "data-NAMEDENTITY");
			if (l != null && name != null && name.trim().length() > 0
					&& l.contains("TEXT")
					&& l.contains("CONTEXT")) {
                runNamedEntityModel.setEnabled(true);
			} else {
                runNamedEntityModel.setEnabled(false);
			}

            runThroughMenu.add(runActionModel);

			name = IdePlugin.getProjectProperty(project, "data-AC");
			if (l != null && name != null && name.trim().length() > 0
					&& l.contains("CLASSED_TEXT")) {
                runActionModel.setEnabled(true);
			} else {
                runActionModel.setEnabled(false);
			}

            runThroughMenu.add(runContextDependenceModel);

			name = IdePlugin.getProjectProperty(project, "data-CDD");
			if (l != null && name != null && name.trim().length() > 0
					&& l.contains("CLASSED_TEXT")
					&& l.contains("CONTEXT")) {
                runContextDependenceModel.setEnabled(true);
			} else {
                runContextDependenceModel.setEnabled(false);
			}

            try {
				Collection vals = nluData.getPropertyValues("PARSER_MODEL");
				Iterator valsIt = vals.iterator();
				PropertyValueResult oneVal = null;
				String valString = null;
				parserModelsArray = new ArrayList();
				// take out "<NONE>"
				while (valsIt.hasNext()) {
					oneVal = (PropertyValueResult) valsIt.next();
					valString = oneVal.getValue().toString();
					if (valString.equals("<NONE>")) {
						continue;
					}
					name = IdePlugin.getProjectProperty(project,
							"parserLocation-" + valString);
					if (name != null && !name.equalsIgnoreCase("")) {
						parserModelsArray.add(valString);
					}
				}
			} catch (DataAccessException e1) {
			}
			parserModelsArray.trimToSize();
			runThroughMenu.add(runParserModel);
			if (parserModelsArray.isEmpty() || l == null
					|| !l.contains("CLASSED_TEXT")
					|| !l.contains("ACTION")) {
                runParserModel.setEnabled(false);
			} else {
                runParserModel.setEnabled(true);
			}

			runThroughMenu.setVisible(true);

			manager.add(runThroughMenu);

			boolean isMenuVisible = false;
			IContributionItem[] subItems = runThroughMenu.getItems();
			for (int i = 0; i < subItems.length; i++) {
				if (subItems[i].isEnabled()) {
					isMenuVisible = true;
					break;
				}
			}
			// If no model can run, the run-through entries are hidden.
			if (!isMenuVisible) {
				subItems = runThroughMenu.getItems();
				for (int i = 0; i < subItems.length; i++) {
					subItems[i].setVisible(isMenuVisible);
				}
			}

            // An empty table hides the run entries and disables properties; properties also need a
            // single selection.
            if (getTableItemCount() == 0) {
                showPropertiesAction.setEnabled(false);
                subItems = runThroughMenu.getItems();
				for (int i = 0; i < subItems.length; i++) {
					subItems[i].setVisible(false);
				}
			} else if (getTableSelectionCount() > 1) {
                showPropertiesAction.setEnabled(false);
			} else {
                showPropertiesAction.setEnabled(true);
			}
		}
    }

	/**
	 * Steps forward in the history and puts the cursor at the end of the text.
	 */
	private class RedoAction extends Action {
		public void run() {
			if (cellEditor.isActivated()) {
				Assert.isTrue(cellEditor instanceof TextCellEditor);
				cellEditor.setValue(editorStack.get(++editorStackPos));
				Text editor = (Text) cellEditor.getControl();
				editor.setSelection(editor.getCharCount());
			}
			updateGlobalActionState();
		}
	}

	/**
	 * Steps back in the history; canUndo keeps the position from going below 0.
	 */
	private class UndoAction extends Action {
		public void run() {
			if (cellEditor.isActivated()) {
				Assert.isTrue(cellEditor instanceof TextCellEditor);
				cellEditor.setValue(editorStack.get(--editorStackPos));
				Text editor = (Text) cellEditor.getControl();
				editor.setSelection(editor.getCharCount());
			}
			updateGlobalActionState();
		}
	}

	private class TextEditorValidator implements ICellEditorValidator {

		/**
		 * Whitespace-only text is invalid and yields the empty-sentence message; anything else
		 * passes.
		 */
		public String isValid(Object value) {
			Assert.isTrue(value instanceof String);
			if (isEmpty(value)) {
				return Messages
						.getString("InlineEdit.Empty_sentence_dialog_message"); //$NON-NLS-1$
			}
			return null;
		}

		private boolean isEmpty(Object value) {
			return ((String) value).trim().equals(""); //$NON-NLS-1$
		}

	}

}
