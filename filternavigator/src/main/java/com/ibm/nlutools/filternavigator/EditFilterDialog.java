/*
 * Builds a dialog for editing the named filters of the project that owns the node selected in the
 * filter navigator tree. Each filter is a list of property labels: the user moves labels between
 * an available-properties list and the filter's list, and names the filter in a combo box. Saving
 * updates four things: the Filter object stored as combo data under its name, the filters vector,
 * the project node's tree children, and dialog settings (one section per filter holding PROPERTIES
 * and COLUMNS, plus a FILTERS list). Property labels and a label-to-name map load on a background
 * thread and are applied on the UI thread. The oldFilterName field, kept by the focus and
 * selection listeners, decides whether a save renames a filter or updates it.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.NameSorter;
import com.ibm.nlutools.PropertyListContentProvider;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog that lets the user edit the filters of a project.
 */
public class EditFilterDialog extends ToolsBasicDialog implements IColumnList {
	private Composite middle;
	/**
	 * Read-only heading above the filter list, showing the "properties in filter" text followed by
	 * the current filter name.
	 */
	Text filterpropertiesLabel;

	private Shell myShell;

	// Declare all buttons ID's in this dialog
	private static final int ID_FILTERS = 100;
	/**
	 * These IDs are stored as widget data and dispatched by buttonPressed, so they must stay
	 * distinct from each other and from the dialog's standard IDs.
	 */
	private static final int ID_LEFT = 101;
	private static final int ID_RIGHT = 102;
	private static final int ID_REMOVE = 103;
	private static final int ID_SAVE = 104;
	private static final int ID_COLUMNS = 105;
	private static final int ID_NEW = 106;

	private List propList = null;
	/**
	 * Lists the labels of properties available for filters, kept sorted by NameSorter.
	 */
	ListViewer propListviewer = null;
	/**
	 * Lists the labels in the current filter; it has no sorter, so labels keep the order in which
	 * they were moved in, and that order is what gets saved.
	 */
	ListViewer filterListviewer = null;

	private List filterpropList = null;

	private Button left = null;
	private Button right = null;
	private Button remove = null;
	private Button save = null;
	private Button cancel = null;

	/**
	 * Each item text is a filter name, and setData(name, filter) maps it to its Filter object, so
	 * the combo is the lookup for filters by name throughout the dialog.
	 */
	Combo filterCombo = null;
	private Button newfilter = null;

	/**
	 * Filter objects of the project; a save moves the saved filter to the end.
	 */
	private Vector filters = null;
	private CheckboxTreeViewer myViewer = null;
	/**
	 * Snapshot of the project node's children, re-read after every save so the name-matching loops
	 * see the current nodes.
	 */
	private TreeObject[] filterTree = null;
	private ProjectTreeParent ParentProject = null;
	private Data data;

	private FilterNavigator parent = null;

	/**
	 * Filter node holding the selection, or null when the project node itself was selected; used
	 * to preselect the combo.
	 */
	private FilterTreeParent selectedFilterNode = null;
	/**
	 * Maps each property label to its property name for all properties; null until the background
	 * load fills it.
	 */
	private Hashtable labelMap;
	/**
	 * Labels of the properties flagged DISPLAY_IN_FILTER, filled by the background load.
	 */
	String[] justFilterProperties = null;

	// Name of the filter before the current edit, used to detect renames
	private String oldFilterName = null;

	private IDialogSettings settings;

	/**
	 * Settings section named after the project; it holds the FILTERS list and one subsection per
	 * saved filter.
	 */
	private IDialogSettings projectSection;

	// Forwards button clicks to buttonPressed using the button's ID stored as widget data
	private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			buttonPressed((Integer) e.widget.getData());
		}
	};

	/**
	 * Action contributed with showIn "editfilter"; it stays null when no such contribution exists.
	 */
	private INLUDialogAction columnConfigAction = null;

	/**
	 * Creates the dialog for the project of the node selected in the filter navigator.
	 */
	EditFilterDialog(FilterNavigator parent, IDialogSettings settings) {
		// The dialog is parented to the active workbench window's shell.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		myShell = this.getParentShell();

		// Get the title from the properties and set it
		this.setTitle(FilterNavigatorPlugin.getResourceString("EditFilterDialog.Title"));
		this.myViewer = parent.getFilterviewer();
		this.settings = settings;

		this.parent = parent;
		filters = new Vector();

		// Walk up from the selected node to its project node
		TreeObject selected = (TreeObject) ((IStructuredSelection) myViewer
				.getSelection()).getFirstElement();
		TreeObject curNode = selected;
		// Climbs until the current node's parent is the root node, so the node directly below root
		// is taken as the project.
		while (curNode.getParent().getName() != "root") {
			curNode = curNode.getParent();
		}

		ParentProject = (ProjectTreeParent) curNode;
		
		// A filter (or a node below one) is selected: remember that filter
		if (selected != ParentProject) {
			curNode = selected;
			// The second climb stops one level below the project, which is the filter node that
			// contains the selection.
			while (curNode.getParent() != ParentProject) {
				curNode = curNode.getParent();
			}
			selectedFilterNode = (FilterTreeParent)curNode;
		}

		data = ParentProject.getData();
		// Every child of the project is cast to FilterTreeParent, so the project node must hold
		// only filter nodes.
		filterTree = ParentProject.getChildren();
		for (int i = 0; i < filterTree.length; i++) {
			Filter filter = ((FilterTreeParent) filterTree[i]).getFilter();
			filters.add(filter);
		}

		projectSection = settings.getSection(ParentProject.getName());

		// Each configuration element of the extension point is instantiated from its "class"
		// attribute.
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint ep = registry
                .getExtensionPoint("com.ibm.nlutools.nluDialog");
        if (ep != null) {
            IExtension[] extensions = ep.getExtensions();
            for (int i = 0; i < extensions.length; i++) {
                IConfigurationElement[] elements = extensions[i]
                        .getConfigurationElements();
                for (int j = 0; j < elements.length; j++) {
                    try {
                        Object extension = elements[j].createExecutableExtension("class");
                        String location = elements[j].getAttribute("showIn");
                        if (location != null && extension instanceof INLUDialogAction) {
                            // If several elements match, the last one processed is kept.
                            if (location.equals("editfilter")) {
                                columnConfigAction = (INLUDialogAction) extension;
                                columnConfigAction
                                        .setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.ConfigureColumns")
                                                + "...");
                                // The action gets this dialog as its source so it can read and
                                // write columns through getColumnList and setColumnList.
                                columnConfigAction.setSource(this);
                                columnConfigAction.setNLUDB(data);
                                columnConfigAction.setProject(ParentProject.getProject());
                            }
                        }
                    } catch (Exception e) {
                    	// A failing element is only printed, and the loop moves on to the next
                    	// one.
                    	e.printStackTrace();
                    }
                }
            }    
        }
		
	}

	/**
	 * Adds a filter under the fixed "new filter" resource name, and only when no combo item has
	 * that name yet, so a second click before renaming does nothing.
	 */
	private void doNew() {
		String name = FilterNavigatorPlugin.getResourceString("EditFilterDialog.NewFilter");
		// Add only if this name doesn't already exist
		if (filterCombo.indexOf(name) == -1) {
			doSaveUI(name);
			filterCombo.setFocus();
			doSave();
		}

	}

	/**
	 * Appends the name as the last combo item with a fresh, empty Filter and selects it. The
	 * filter list is cleared only for the new-filter name; a typed name keeps the shown labels,
	 * which the following doSave then stores under that name.
	 */
	private void doSaveUI(String name) {
		filterCombo.add(name);
		filterCombo.setData(name, new Filter(name));
		filterCombo.select(filterCombo.getItemCount() - 1);
		if (name.equals(FilterNavigatorPlugin.getResourceString("EditFilterDialog.NewFilter"))) {
			filterListviewer.setInput(null);
		}
		this.filterpropertiesLabel.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.PropertiesInFilter") + " - " + name);
	}

	/**
	 * Deletes the selected filter. The method removes the filter from the
	 * filters, the combo box and the project tree.
	 */
	private void doRemove() {
		// The combo's current text is the key for the filter being removed.
		filters.remove(filterCombo.getData(filterCombo.getText()));
		filterCombo.setData(filterCombo.getText(), null);
		// remove from tree
		// need to loop through filterTree, check all names for filter.name
		// remove matches
		for (int i = 0; i < filterTree.length; i++) {
			// Tree nodes are matched to the filter name ignoring case.
			if (filterTree[i].getName().equalsIgnoreCase(filterCombo.getText())) {
				ParentProject.removeChild(filterTree[i]);
			}
		}
		// refresh tree
		myViewer.refresh(ParentProject);

		// remove from filterCombo
		filterCombo.remove(filterCombo.getSelectionIndex());
		filterListviewer.setInput(null);
		// After the removal the first item is selected. If any items remain, a synthetic Selection
		// event makes the selection listener load that filter's labels and reset oldFilterName.
		filterCombo.select(0);
		if (filterCombo.getItemCount() > 0) {
			filterCombo.notifyListeners(SWT.Selection, new Event());
		}
		// The stored FILTERS list is rewritten from the remaining combo items.
		projectSection.put("FILTERS", filterCombo.getItems());
	}

	private void doSave() {
		// Until the background load has filled labelMap, listed labels (or the loading entry) have
		// no property names, so nothing is saved.
		if (labelMap == null && filterListviewer.getList().getItemCount() > 0) {
			return;
		}
		// Example: oldFilterName "A" with combo text "A" gives a regular save; with text "B" it
		// gives a rename save.
		if (oldFilterName.equals(filterCombo.getText())) {
			doRegularSave();
		} else {
			doRenameSave();
		}
		// The saved name becomes the baseline for the next rename check.
		setOldFilterName(filterCombo.getText());
	}

	/**
	 * Typing "B" over filter "A" leads here: doSaveUI has already added item "B" with an empty
	 * Filter, and this method moves A's Filter under key "B" and drops item "A".
	 */
	private void doRenameSave() {
		// Create String [] out of filterPropertiesList
		String[] tmpList = filterListviewer.getList().getItems();
		String tmpProperties[] = new String[tmpList.length];
		for (int i = 0; i < tmpList.length; i++) {
			// Labels without an entry in labelMap become null property names.
			tmpProperties[i] = getPropertyName(tmpList[i]);
		}

		// get filter from old name
		Filter filter = (Filter) filterCombo.getData(oldFilterName);
		// change name
		filter.setName(filterCombo.getText());
		// update combo
		filterCombo.setData(filterCombo.getText(), filter);
		// remove old
		filterCombo.setData(oldFilterName, null);
		// Only the old item is removed; the item with the new name was added by doSaveUI.
		filterCombo.remove(filterCombo.indexOf(oldFilterName));

		// Set properties
		filter.setProperties(tmpProperties);

		// Set labels
		filter.setLabels(tmpList);

		// save old position for reference
		int position = filters.indexOf(filter);

		// Refresh in master list
		if (position != -1) {
			filters.remove(position);
			filters.add(filter);

			// remove from tree
			// need to loop through filterTree, check all names for filter.name
			// remove matches
			for (int i = 0; i < filterTree.length; i++) {
				// Old-name nodes are removed ignoring case; addFilter then adds a node for the
				// renamed filter.
				if (filterTree[i].getName().equalsIgnoreCase(oldFilterName)) {
					ParentProject.removeChild(filterTree[i]);
					myViewer.refresh(ParentProject);
				}
			}

			ParentProject.addFilter(filter);

			// refresh tree
			myViewer.refresh(ParentProject);

			// Save properties selected per project
			IDialogSettings filterSettings = null;

			// A fresh section named after the filter stores its property names and columns.
			filterSettings = projectSection.addNewSection(filter.getName());
			filterSettings.put("PROPERTIES", filter.getProperties());
			filterSettings.put("COLUMNS", filter.getColumns());
		}

		filterCombo.setData(filter.getName(), filter);

		filterTree = ParentProject.getChildren();

		projectSection.put("FILTERS", filterCombo.getItems());
	}

	private void doRegularSave() {
		// Create String [] out of filterPropertiesList
		String[] tmpList = filterListviewer.getList().getItems();
		String tmpProperties[] = new String[tmpList.length];
		for (int i = 0; i < tmpList.length; i++) {
			tmpProperties[i] = getPropertyName(tmpList[i]);
		}

		// The data is null when the combo text has no filter stored under it; then an item and a
		// Filter with null columns are created.
		Filter filter = (Filter) filterCombo.getData(filterCombo.getText());
		if (filter == null) {
			filterCombo.add(filterCombo.getText());
			filter = new Filter(filterCombo.getText(), tmpProperties, null);
			filterCombo.setData(filter.getName(), filter);
		} else {
			// Set properties
			filter.setProperties(tmpProperties);
		}

		// Set labels
		filter.setLabels(tmpList);

		// save old position for reference
		int position = filters.indexOf(filter);

		// Refresh in master list
		if (position != -1) {
			filters.remove(position);
			filters.add(filter);

			// remove from tree
			// need to loop through filterTree, check all names for filter.name
			// remove matches
			for (int i = 0; i < filterTree.length; i++) {
				// Existing tree nodes whose name matches the combo text, ignoring case, are
				// replaced by a fresh node for the filter.
				if (filterTree[i].getName().equalsIgnoreCase(
						filterCombo.getText())) {
					ParentProject.removeChild(filterTree[i]);
					myViewer.refresh(ParentProject);
				}
			}

			ParentProject.addFilter(filter);

			// refresh tree
			myViewer.refresh(ParentProject);

			// Save properties selected per project
			IDialogSettings filterSettings = null;

            filterSettings = projectSection.addNewSection(filter.getName());
			filterSettings.put("PROPERTIES", filter.getProperties());
			filterSettings.put("COLUMNS", filter.getColumns());
		} else {
			filters.add(filter);
			ParentProject.addFilter(filter);

			// refresh tree
			myViewer.refresh(ParentProject);
			IDialogSettings filterSettings = null;

			// New filters get a new settings section with their property names and columns.
			filterSettings = projectSection.addNewSection(filter.getName());

			filterSettings.put("PROPERTIES", filter.getProperties());
			filterSettings.put("COLUMNS", filter.getColumns());

		}

		filterCombo.setData(filter.getName(), filter);

		// Refresh the cached children of the project node
		filterTree = ParentProject.getChildren();

		// The combo items, and so the current filter names, are persisted as the project's FILTERS
		// list.
		projectSection.put("FILTERS", filterCombo.getItems());
	}

	private void createComboListeners() {
		filterCombo.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return saves a newly typed name, and detail TRAVERSE_NONE cancels the traversal
				// so Return does not trigger the default Close button.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = true;
					e.detail = SWT.TRAVERSE_NONE;
					String name = filterCombo.getText();
					if (filterCombo.indexOf(name) == -1) {
						doSaveUI(name);
						doSave();
					}
				}
			}
		});
		
		filterCombo.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {
				// Records the name before the user edits the text, so focusLost and doSave can
				// detect a rename.
				setOldFilterName(filterCombo.getText());
			}

			@Override
			public void focusLost(FocusEvent e) {
				String name = filterCombo.getText();
				// An unknown name is added and saved, which renames the old filter when the names
				// differ.
				if (filterCombo.indexOf(name) == -1) {
					doSaveUI(name);
					doSave();
				} else if (!oldFilterName.equals(name))	{
					MessageDialog
					.openError(
							myShell,
							FilterNavigatorPlugin.getResourceString("EditFilterDialog.NameConflictionTitle"),
							FilterNavigatorPlugin.getResourceString("EditFilterDialog.NameConflictionMessage"));
					// Reselects the old name, which puts its text back in the combo.
					filterCombo.select(filterCombo.indexOf(oldFilterName));
					filterCombo.setFocus();
				}
			}
		
		});
		
		// User selected another filter
		filterCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				// Reset the available property names
				propListviewer.setInput(justFilterProperties);
				
				// Show the selected filter's label and properties
				String label = filterCombo.getItem(filterCombo.getSelectionIndex());
				Filter filter = (Filter) filterCombo.getData(label);
				// Filter of the chosen item; its stored labels fill the filter list.
				filterListviewer.setInput(filter.getLabels());
				filterpropertiesLabel.setText(FilterNavigatorPlugin
						.getResourceString("EditFilterDialog.PropertiesInFilter")
						+ " - " + label);

				setOldFilterName(label);

			}
		});

	}

	/**
	 * Gives complete layout to the edit filter dialog box.
	 */
	protected Control createDialogArea(Composite parent) {
		// Use super method for regular layout
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns: the available list, the arrow buttons and the filter list.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.BEGINNING));

		// Filters label
		Label filtersLabel = createLabel(composite,
				FilterNavigatorPlugin.getResourceString("EditFilterDialog.FilterNames"));
		GridData data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 3;
		filtersLabel.setLayoutData(data);

		Composite filterComboComposite = new Composite(composite, SWT.NONE);
		data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 3;
		data.grabExcessHorizontalSpace = true;
		filterComboComposite.setLayoutData(data);
		filterComboComposite.setLayout(new GridLayout(2, false));

		// Filter names combo box
		filterCombo = createComboBox(filterComboComposite, ID_FILTERS, null,
				100, // width
				null, 0, 0);

		filterCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// New button
		newfilter = createPushButton(filterComboComposite, ID_NEW,
				FilterNavigatorPlugin.getResourceString("EditFilterDialog.New"), buttonListener, 3);

		createComboListeners();

		// Items follow the order of the filters vector, each paired with its Filter as data.
		Enumeration elem = filters.elements();
		while (elem.hasMoreElements()) {
			Filter tmpFtr = (Filter) elem.nextElement();
			filterCombo.add(tmpFtr.getName());
			filterCombo.setData(tmpFtr.getName(), tmpFtr);
		}

		// Add spacer
		Label spacer = createSpacer(composite);
		data = new GridData(GridData.BEGINNING);
		data.horizontalSpan = 3;
		spacer.setLayoutData(data);

		// Properties labels
		Label propLabel = createLabel(composite,
				FilterNavigatorPlugin.getResourceString("EditFilterDialog.ListOfProperties"));
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		data.horizontalSpan = 2;
		propLabel.setLayoutData(data);

		filterpropertiesLabel = new Text(composite, SWT.LEFT | SWT.READ_ONLY);
		filterpropertiesLabel.setTextLimit(100);

		// The heading starts with the first filter's name.
		if (filterCombo.getItemCount() > 0) {
			filterpropertiesLabel.setText(FilterNavigatorPlugin
					.getResourceString("EditFilterDialog.PropertiesInFilter")
					+ " - " + filterCombo.getItem(0));
		}

		// Available properties list
		propListviewer = new ListViewer(composite);
		propListviewer.setSorter(new NameSorter());
		propListviewer.setContentProvider(new PropertyListContentProvider());
		propListviewer.setLabelProvider(new LabelProvider());

		// set loading message
		String[] tmpProps = new String[1];
		tmpProps[0] = FilterNavigatorPlugin.getResourceString("Loading");
		propListviewer.setInput(tmpProps);
		data = new GridData(GridData.FILL_VERTICAL);
		data.grabExcessVerticalSpace = true;
		data.heightHint = 275;
		data.widthHint = 160;
		propListviewer.getList().setLayoutData(data);

		// Button composite
		middle = createComposite(composite, 5, 1);

		// Buttons
		left = createPushButton(middle, ID_LEFT, "<--", buttonListener, 2);

		// Indent the button to center it in its column
		GridData tmpdata = (GridData) left.getLayoutData();
		tmpdata.horizontalIndent = 25;
		left.setLayoutData(tmpdata);

		right = createPushButton(middle, ID_RIGHT, "-->", buttonListener, 2);

		// Indent the button to center it in its column
		tmpdata = (GridData) right.getLayoutData();
		tmpdata.horizontalIndent = 25;
		right.setLayoutData(tmpdata);

		// Filter properties list
		filterListviewer = new ListViewer(composite);
		filterListviewer.setContentProvider(new PropertyListContentProvider());
		filterListviewer.setLabelProvider(new LabelProvider());
		
		data = new GridData(GridData.FILL_VERTICAL);
		data.heightHint = 275;
		data.widthHint = 160;
		filterListviewer.getList().setLayoutData(data);
		filterListviewer.setInput(tmpProps);

		// Load the properties in the background, then fill the lists on the UI thread
		new Thread(new Runnable() {

			public void run() {
				try {
					// A 200 ms pause comes before loading; an interruption is only printed.
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				try {
					// Without project data, justFilterProperties and labelMap stay null, and the
					// UI update below sets empty input.
					if (ParentProject.getData() != null) {
						AttributeValues values = new AttributeValues();
						values.setValue("DISPLAY_IN_FILTER", true);
						Collection filterPropsArray = EditFilterDialog.this.data
								.getProperties(values);

						// The array is sized from the flagged collection and filled by index in
						// its iteration order.
						justFilterProperties = new String[filterPropsArray
								.size()];
						Collection PropresultsArray = EditFilterDialog.this.data.getProperties();
						// Built from all properties, not only flagged ones; a null label or name
						// makes Hashtable.put throw, which is caught and printed below.
						labelMap = new Hashtable();
						Iterator tempIt = PropresultsArray.iterator();
						while (tempIt.hasNext()) {
							PropertyResult tempPropertyResult = (PropertyResult) tempIt
									.next();
							labelMap.put(tempPropertyResult.getLabel(),
									tempPropertyResult.getName());
						}

						Iterator it = filterPropsArray.iterator();
						int i = 0;
						while (it.hasNext()) {
							PropertyResult tempPropertyResult = (PropertyResult) it
									.next();

							justFilterProperties[i++] = tempPropertyResult
									.getLabel();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Widget updates are posted to the display thread, because SWT widgets may be
				// touched only from that thread.
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						propListviewer.setInput(justFilterProperties);
						// widen the list to its preferred width
						org.eclipse.swt.widgets.List tmp = propListviewer.getList();
						// The list is widened to its preferred width, and then its parent is laid
						// out again.
						tmp.setSize(propListviewer
								.getList()
								.computeSize(SWT.DEFAULT,
										propListviewer.getList().getSize().y).x,
								tmp.getSize().y);
						tmp.getParent().layout(true);

						// Combo.select sends no Selection event, so this runnable fills the filter
						// list from the selection made at the end of createDialogArea.
						if (filterCombo.getSelectionIndex() != -1) {
							String label = filterCombo.getItem(filterCombo
									.getSelectionIndex());
							Filter filter = (Filter) filterCombo.getData(label);
							filterListviewer.setInput(filter.getLabels());
							filterpropertiesLabel.setText(FilterNavigatorPlugin
									.getResourceString("EditFilterDialog.PropertiesInFilter")
									+ " - " + label);
						} else {
							filterListviewer.setInput(null);
						}

						// This local list shadows the filters field.
						org.eclipse.swt.widgets.List filters = filterListviewer.getList();
						filters.setSize(filterListviewer.getList().computeSize(
								SWT.DEFAULT,
								filterListviewer.getList().getSize().y).x,
								filters.getSize().y);
						filters.getParent().layout(true);

					}
				});
			}
		}).start();

		WorkbenchHelp.setHelp(composite,
				"com.ibm.nlutools.editor.doc.edit_filter");
		

		
		// Preselects the filter that contained the navigator selection, or else the first filter.
		if (selectedFilterNode != null)	{
			filterCombo.select(filterCombo.indexOf(selectedFilterNode.getFilter().getName()));
		} else {
			filterCombo.select(0);
		}
		
		return composite;
	}

	/**
	 * Reacts to the buttons of this dialog: moves properties between the two
	 * lists, removes, saves or creates filters, configures columns and closes
	 * the dialog.
	 */
	protected void buttonPressed(int buttonID) {

		switch (buttonID) {
		// Removing and re-adding lets the sorter place the labels back in order.
		case ID_LEFT: {
			// Move the selected properties from the filter list back to the property list
			Object[] tmpSelections = ((StructuredSelection) filterListviewer
					.getSelection()).toArray();
			// to make sure these elements are sorted, we remove and add them
			// back
			propListviewer.remove(tmpSelections);
			propListviewer.add(tmpSelections);
			filterListviewer.remove(tmpSelections);
			break;
		}
		case ID_RIGHT: {
			// Append the selected properties to the filter list
			Object[] tmpSelections = ((StructuredSelection) propListviewer
					.getSelection()).toArray();
			// Removing before adding stops duplicates and appends the labels at the end of the
			// filter list; the available list keeps them, only deselected.
			filterListviewer.remove(tmpSelections);
			filterListviewer.add(tmpSelections);
			propListviewer.getList().deselectAll();
			break;
		}
		case ID_REMOVE: {

			doRemove();
			break;
		}
		case ID_SAVE: {

			doSave();
			break;
		}
		case ID_NEW: {
			doNew();
			break;

		}
		case ID_COLUMNS: {
			// Runs the contributed action, which talks back through getColumnList and
			// setColumnList.
			columnConfigAction.run();
			break;

		}
		// Close goes to cancelPressed, so edits not yet saved are not stored.
		case IDialogConstants.CLOSE_ID: {

			cancelPressed();
			break;
		}
		default:
			super.buttonPressed(buttonID);
		}
	}

	/**
	 * Creates the necessary buttons on the dialog.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		// Close is created as the default button.
		createButton(parent, ID_COLUMNS, FilterNavigatorPlugin
				.getResourceString("EditFilterDialog.ConfigureColumns"), false);
		createButton(parent, ID_REMOVE,
				FilterNavigatorPlugin.getResourceString("EditFilterDialog.Remove"), false);
		createButton(parent, ID_SAVE,
				FilterNavigatorPlugin.getResourceString("EditFilterDialog.Save"), false);
		createButton(parent, IDialogConstants.CLOSE_ID,
				IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * Returns null for a label missing from labelMap; the map must already be loaded.
	 */
	private String getPropertyName(String label) {
		return (String) labelMap.get(label);
	}

	/**
	 * When the current filter has no columns, they default to the labels now in the filter list
	 * and are stored on the filter. Example: labels X and Y with no columns give ["X", "Y"].
	 */
	public String[] getColumnList() {
		Filter filter = (Filter) filterCombo.getData(filterCombo.getText());
		String cols[] = filter.getColumns();
		if (cols == null || cols.length == 0) {
			filter.setColumns(filterListviewer.getList().getItems());
		}
		return filter.getColumns();
	}

	/**
	 * Stores the columns on the current filter and then saves it through the Save path, which
	 * persists COLUMNS.
	 */
	public void setColumnList(String[] cols) {
		Filter filter = (Filter) filterCombo.getData(filterCombo.getText());
		filter.setColumns(cols);
		buttonPressed(ID_SAVE);
	}

	/**
	 * Called by the focus and selection listeners and after each save; doSave compares the combo
	 * text against this value.
	 */
	public void setOldFilterName(String oldFilterName) {
		this.oldFilterName = oldFilterName;
	}

}
