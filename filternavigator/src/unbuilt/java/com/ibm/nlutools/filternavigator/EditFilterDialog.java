/*
 * Edits the filters of one project in the filter navigator tree. Each filter is a named, ordered
 * list of property labels, and it is kept in four places: a combo entry, a Filter object in the
 * filters vector, a child node under the project, and a dialog-settings section. The constructor
 * finds the project and the preselected filter from the navigator selection, and picks up an
 * optional column-configuration action from the nluDialog extension point. createDialogArea builds
 * the combo, the two lists and the arrow buttons, then a background thread loads the property
 * labels and the label-to-name map and fills both lists on the UI thread. Naming, moving labels
 * and saving go through buttonPressed and the combo listeners into doSave, which compares the
 * combo text with oldFilterName to choose between updating a filter in place and renaming it.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IColumnList;
import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.NameSorter;
import com.ibm.nlutools.PropertyListContentProvider;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.util.AttributeValues;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionListener;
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

/*
 * Dialog for creating, renaming, editing and removing the filters of a project.
 * 
 */
public class EditFilterDialog extends Dialog implements IColumnList {

	/**
	 * Single-column holder for the two arrow buttons between the lists.
	 */
	private Composite middle;

	/**
	 * Read-only text above the right list naming the filter whose properties it shows.
	 */
	Text filterpropertiesLabel;

	private Shell myShell;

	/**
	 * Custom ids kept in widget data or passed to createButton, which buttonPressed switches on;
	 * ID_FILTERS only tags the combo.
	 */
	private final static int ID_FILTERS = 100;

	private final static int ID_LEFT = 101;

	private final static int ID_RIGHT = 102;

	private final static int ID_REMOVE = 103;

	private final static int ID_SAVE = 104;

	private final static int ID_COLUMNS = 105;

	private final static int ID_NEW = 106;

	private List propList = null;

	/**
	 * Left list: labels of the properties marked DISPLAY_IN_FILTER, sorted by name; a label stays
	 * here when it is moved right.
	 */
	ListViewer propListviewer = null;

	/**
	 * Right list: the ordered labels of the current filter; it has no sorter, so the order of
	 * moves is the order that is saved.
	 */
	ListViewer filterListviewer = null;

	private List filterpropList = null;

	private Button left = null;

	private Button right = null;

	private Button remove = null;

	private Button save = null;

	private Button cancel = null;

	/**
	 * Filter names; each item's data, keyed by its text, holds its Filter object.
	 */
	Combo filterCombo = null;

	private Button newfilter = null;

	/**
	 * Filter objects of the project, seeded from the tree children; each save moves a changed
	 * filter to the end.
	 */
	private Vector filters = null;

	private CheckboxTreeViewer myViewer = null;

	/**
	 * Snapshot of the project's children, re-read after each save so that name matching sees the
	 * new nodes.
	 */
	private TreeObject[] filterTree = null;

	/**
	 * Project node found from the navigator selection; its data, children and settings section
	 * scope the whole dialog.
	 */
	private ProjectTreeParent ParentProject = null;

	private Data data;

	private FilterNavigator parent = null;

	/**
	 * Direct child of the project that contains the selected node, or null when the project itself
	 * is selected; its filter is preselected.
	 */
	private FilterTreeParent selectedFilterNode = null;

	/**
	 * Property label mapped to property name, built by the background load; null until then.
	 */
	private Hashtable labelMap;

	/**
	 * Labels shown in the left list; stays null if the project has no data or the load fails.
	 */
	String[] justFilterProperties = null;

	/**
	 * Name the current filter had when the combo last gained focus or was last saved; doSave
	 * treats a different combo text as a rename.
	 */
	private String oldFilterName = null;

	private IDialogSettings settings;

	/**
	 * Settings section named after the project, holding the FILTERS name list and one subsection
	 * per filter with PROPERTIES and COLUMNS.
	 */
	private IDialogSettings projectSection;

	/**
	 * One listener shared by the New and arrow buttons, which carry their ids as Integer data.
	 */
	private SelectionAdapter buttonListener = new EditFilterDialogClosure(this);

	/**
	 * Action from the extension point marked showIn editfilter, or null if none matched.
	 */
	private INLUDialogAction columnConfigAction = null;

	/**
	 * Creates the dialog for the project of the current selection in the
	 * given navigator.
	 */
	EditFilterDialog(FilterNavigator parent, IDialogSettings settings) {
		// The dialog is parented to the active workbench window's shell, and the navigator's
		// viewer supplies the selection.
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.myViewer = parent.getFilterviewer();

		this.settings = settings;
		this.parent = parent;
		this.filters = new Vector();
		// The selection must hold at least one element; only the first one is used.
		TreeObject selObj = (TreeObject) ((IStructuredSelection) this.myViewer.getSelection()).getFirstElement();
		TreeObject parentobj = selObj;

		// Climbs from the selected node to the ancestor whose parent is named root, and takes that
		// ancestor as the project.
		while (parentobj.getParent().getName() != "root") { //$NON-NLS-1$
			parentobj = parentobj.getParent();
		}
		this.ParentProject = (ProjectTreeParent) parentobj;

		TreeObject searchNode = null;
		// Example: selecting a node two levels under filter F climbs to F, whose parent is the
		// project, so F becomes the preselected filter node.
		if (selObj != this.ParentProject) {
			searchNode = selObj;
			while (searchNode.getParent() != this.ParentProject) {
				searchNode = searchNode.getParent();
			}
			this.selectedFilterNode = (FilterTreeParent) searchNode;
		}

		this.data = this.ParentProject.getData();
		this.filterTree = this.ParentProject.getChildren();
		// Each project child is cast to FilterTreeParent, so the project's children must all be
		// filter nodes.
		for (int i = 0; i < this.filterTree.length; i++) {
			this.filters.add(((FilterTreeParent) this.filterTree[i]).getFilter());
		}
		this.projectSection = settings.getSection(this.ParentProject.getName());

		IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(
				"com.ibm.nlutools.nluDialog"); //$NON-NLS-1$
		// Without the extension point, the column action stays null.
		if (null == extPoint) {
			return;
		}
		IExtension[] plugins = extPoint.getExtensions();
		IConfigurationElement[] configElements = null;
		Object obj = null;

		// Each configuration element is instantiated; one that throws is printed and skipped. If
		// several elements match, the last one configured wins.
		for (int i = 0; i < plugins.length; i++) {
			configElements = plugins[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				try {
					obj = configElements[j].createExecutableExtension("class"); //$NON-NLS-1$
					String showIn = configElements[j].getAttribute("showIn"); //$NON-NLS-1$
					// The action receives this dialog as its IColumnList source, plus the
					// project's data and workspace project, so it can read and write the current
					// filter's columns.
					if (null != showIn && obj instanceof INLUDialogAction && showIn.equals("editfilter")) { //$NON-NLS-1$
						this.columnConfigAction = (INLUDialogAction) obj;
						this.columnConfigAction.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.ConfigureColumns") + "..."); //$NON-NLS-1$ //$NON-NLS-2$
						this.columnConfigAction.setSource(this);
						this.columnConfigAction.setNLUDB(this.data);
						this.columnConfigAction.setProject(this.ParentProject.getProject());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Kept so that error dialogs from the focus listener have a parent.
		myShell = shell;
		myShell.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.Title")); //$NON-NLS-1$
	}

	/**
	 * Adds a filter under the default new-filter name only when no entry has that name yet, so
	 * pressing New twice still yields one such entry with an empty list.
	 */
	private void doNew() {
		String str = FilterNavigatorPlugin.getResourceString("EditFilterDialog.NewFilter"); //$NON-NLS-1$
		if (this.filterCombo.indexOf(str) == -1) {
			doSaveUI(str);
			this.filterCombo.setFocus();
			doSave();
		}
	}

	/**
	 * Adds a combo entry for str, stores a placeholder Filter under that key and selects it. Only
	 * the default new-filter name clears the right list; any other typed name keeps the listed
	 * labels, and the save that follows stores them under that name.
	 */
	private void doSaveUI(String str) {
		this.filterCombo.add(str);
		this.filterCombo.setData(str, new Filter(str));
		this.filterCombo.select(this.filterCombo.getItemCount() - 1);

		if (str.equals(FilterNavigatorPlugin.getResourceString("EditFilterDialog.NewFilter"))) //$NON-NLS-1$
			this.filterListviewer.setInput(null);

		this.filterpropertiesLabel.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.PropertiesInFilter") + " - " + str); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Deletes the filter named by the combo text from the vector, the combo data and the tree.
	 * Tree nodes match while ignoring case, so a node named abc is removed for an entry ABC.
	 */
	private void doRemove() {
		this.filters.remove(this.filterCombo.getData(this.filterCombo.getText()));
		this.filterCombo.setData(this.filterCombo.getText(), null);

		for (int i = 0; i < this.filterTree.length; i++) {
			if (this.filterTree[i].getName().equalsIgnoreCase(this.filterCombo.getText())) {
				this.ParentProject.removeChild(this.filterTree[i]);
			}
		}
		this.myViewer.refresh(this.ParentProject);

		this.filterCombo.remove(this.filterCombo.getSelectionIndex());
		this.filterListviewer.setInput(null);

		// The first entry is selected, and selection listeners are notified as if the user had
		// chosen it; this happens only when some entry remains.
		this.filterCombo.select(0);
		if (this.filterCombo.getItemCount() > 0)
			this.filterCombo.notifyListeners(SWT.Selection, new Event());
		// The saved name list is rewritten from the combo, so the removed name drops out of it.
		this.projectSection.put("FILTERS", this.filterCombo.getItems()); //$NON-NLS-1$
	}

	/**
	 * Stores the right list as the properties of the filter named in the combo, then makes that
	 * name the new baseline. oldFilterName must be set before the first call. With an empty right
	 * list no label is looked up, so saving proceeds even before labelMap exists.
	 */
	private void doSave() {
		// Until the background load has filled labelMap, listed labels (or the loading entry) have
		// no property names, so nothing is saved.
		if (this.labelMap == null && this.filterListviewer.getList().getItemCount() > 0)
			return;
		// Example: focus is gained on A and the text is changed to B, so the names differ and
		// filter A is renamed to B; a later save with text B is a regular save.
		if (this.oldFilterName.equals(this.filterCombo.getText())) {
			doRegularSave();
		} else {
			doRenameSave();
		}
		setOldFilterName(this.filterCombo.getText());
	}

	/**
	 * Moves the Filter stored under oldFilterName to the name now in the combo and drops the old
	 * combo entry. The labels are mapped to property names first; a label missing from labelMap
	 * yields a null name.
	 */
	private void doRenameSave() {
		String[] lbllst = this.filterListviewer.getList().getItems();
		String[] propertiesArray = new String[lbllst.length];
		FilterTreeParent filterNode = null;
		for (int i = 0; i < lbllst.length; i++) {
			propertiesArray[i] = getPropertyName(lbllst[i]);
		}

		Filter filt = (Filter) filterCombo.getData(this.oldFilterName);

		String n = filterCombo.getText();
		// Re-keying by the new name overwrites the placeholder that doSaveUI stored, so the same
		// Filter object, with its columns, carries on.
		filt.setName(n);
		filterCombo.setData(n, filt);

		filterCombo.setData(this.oldFilterName, null);
		filterCombo.remove(filterCombo.indexOf(this.oldFilterName));

		filt.setProperties(propertiesArray);
		filt.setLabels(lbllst);

		// Only a filter already in the vector is moved to the end, has its tree node under the old
		// name replaced, and gets a settings subsection under its new name.
		int pos = this.filters.indexOf(filt);
		if (pos != -1) {
			filters.remove(pos);
			filters.add(filt);

			for (int i = 0; i < this.filterTree.length; i++) {
				if (this.filterTree[i].getName().equalsIgnoreCase(this.oldFilterName)) {
					this.ParentProject.removeChild(this.filterTree[i]);
					this.myViewer.refresh(this.ParentProject);
				}
			}
			this.ParentProject.addFilter(filt);
			this.myViewer.refresh(this.ParentProject);

			filterNode = null;
			IDialogSettings set = projectSection.addNewSection(filt.getName());
			set = projectSection.getSection(filt.getName());
			// PROPERTIES holds property names rather than the labels shown in the list.
			set.put("PROPERTIES", filt.getProperties()); //$NON-NLS-1$
			set.put("COLUMNS", filt.getColumns()); //$NON-NLS-1$

		}
		// The snapshot and the saved name list are refreshed for every rename, including one whose
		// filter was not in the vector.
		this.filterCombo.setData(filt.getName(), filt);
		this.filterTree = this.ParentProject.getChildren();
		this.projectSection.put("FILTERS", this.filterCombo.getItems()); //$NON-NLS-1$

	}

	/**
	 * Saves the right list into the Filter stored under the combo text. When there is no Filter
	 * under that text, a new entry and Filter are created with the property names and no columns.
	 */
	private void doRegularSave() {

		String[] lbllst = this.filterListviewer.getList().getItems();
		String[] propertiesArray = new String[lbllst.length];

		for (int i = 0; i < lbllst.length; i++) {
			propertiesArray[i] = getPropertyName(lbllst[i]);
		}

		FilterTreeParent filterNode = null;
		Filter found = (Filter) this.filterCombo.getData(this.filterCombo.getText());
		Filter filt = found;
		if (filt == null) {
			this.filterCombo.add(this.filterCombo.getText());
			filt = new Filter(this.filterCombo.getText(), propertiesArray, null);
			this.filterCombo.setData(filt.getName(), filt);
		} else {
			filt.setProperties(propertiesArray);
		}

		filt.setLabels(lbllst);
		// The vector is searched for the object found under the name. Example: after New, the
		// combo holds a placeholder Filter that is not in the vector, so it is appended and added
		// to the project as a new node instead of replacing one.
		int pos = this.filters.indexOf(found);
		if (pos != -1) {
			this.filters.remove(pos);
			this.filters.add(filt);

			// Tree nodes whose name matches while ignoring case are removed before the updated
			// filter is added back, so the project keeps one node for the filter.
			for (int i = 0; i < this.filterTree.length; i++) {
				if (this.filterTree[i].getName().equalsIgnoreCase(this.filterCombo.getText())) {
					this.ParentProject.removeChild(this.filterTree[i]);
					this.myViewer.refresh(this.ParentProject);
				}
			}
			this.ParentProject.addFilter(filt);
			this.myViewer.refresh(this.ParentProject);

			filterNode = null;
			IDialogSettings set = projectSection.addNewSection(filt.getName());
			set = projectSection.getSection(filt.getName());
			set.put("PROPERTIES", filt.getProperties()); //$NON-NLS-1$
			set.put("COLUMNS", filt.getColumns()); //$NON-NLS-1$

		} else {
			this.filters.add(filt);
			this.ParentProject.addFilter(filt);
			this.myViewer.refresh(this.ParentProject);

			// A filter new to the vector gets its own settings subsection with its properties and
			// columns.
			IDialogSettings set = projectSection.addNewSection(filt.getName());
			set.put("PROPERTIES", filt.getProperties()); //$NON-NLS-1$
			set.put("COLUMNS", filt.getColumns()); //$NON-NLS-1$

		}
		this.filterCombo.setData(filt.getName(), filt);
		this.filterTree = this.ParentProject.getChildren();
		this.projectSection.put("FILTERS", this.filterCombo.getItems()); //$NON-NLS-1$

	}

	/**
	 * Makes typing a name act as create or rename. Pressing Return, or leaving the combo, with a
	 * name not yet listed adds and saves it; a name that belongs to another filter is refused.
	 */
	private void createComboListeners() {
		this.filterCombo.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent event) {
				// Setting detail to TRAVERSE_NONE with doit true cancels the traversal, so Return
				// stays in the combo instead of pressing the default Close button.
				if (event.detail == SWT.TRAVERSE_RETURN) {
					event.doit = true;
					event.detail = SWT.TRAVERSE_NONE;

					String str = filterCombo.getText();
					// Example: with A shown on focus, typing B and pressing Return adds B and
					// renames filter A to B, because oldFilterName is still A.
					if (filterCombo.indexOf(str) == -1) {
						doSaveUI(str);
						doSave();
					}
				}
			}
		});

		this.filterCombo.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent event) {
				// Records the name the combo shows on entry, the baseline that doSave compares
				// against.
				setOldFilterName(filterCombo.getText());
			}

			public void focusLost(FocusEvent event) {
				String str = filterCombo.getText();
				if (filterCombo.indexOf(str) == -1) {
					doSaveUI(str);
					doSave();

				} else if (!oldFilterName.equals(str)) {
					MessageDialog.openError(myShell, FilterNavigatorPlugin
							.getResourceString("EditFilterDialog.NameConflictionTitle"), //$NON-NLS-1$
							FilterNavigatorPlugin.getResourceString("EditFilterDialog.NameConflictionMessage")); //$NON-NLS-1$
					filterCombo.select(filterCombo.indexOf(oldFilterName));
					filterCombo.setFocus();
				}
			}
		});

		this.filterCombo.addSelectionListener(new EditFilterDialogClosure4(this));

	}

	/**
	 * Lays the dialog out on a three-column grid: a name row, captions, then the left list, the
	 * arrow column and the right list.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite bigBox = (Composite) super.createDialogArea(parent);
		bigBox.setLayout(new GridLayout(3, false));
		bigBox.setLayoutData(new GridData(GridData.BEGINNING));
		GridData gd;

		Label lbl = new Label(bigBox, SWT.NULL);
		lbl.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.FilterNames")); //$NON-NLS-1$
		gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = 3;
		lbl.setLayoutData(gd);

		Composite comboBox = new Composite(bigBox, SWT.NULL);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		gd.grabExcessHorizontalSpace = true;
		comboBox.setLayoutData(gd);
		comboBox.setLayout(new GridLayout(2, false));

		// Names are limited to 100 characters, with no width or height hint.
		this.filterCombo = this.createComboBox(comboBox, ID_FILTERS, null, 100, null,
				0, 0);
		this.filterCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		this.newfilter = this.createPushButton(comboBox, ID_NEW, FilterNavigatorPlugin
				.getResourceString("EditFilterDialog.New"), this.buttonListener, SWT.END); //$NON-NLS-1$

		createComboListeners();

		// Each filter becomes a combo entry whose data, keyed by its name, is the Filter; every
		// later lookup by combo text relies on this link.
		Iterator iter = this.filters.iterator();
		while (iter.hasNext()) {
			Filter current = (Filter) iter.next();
			this.filterCombo.add(current.getName());
			this.filterCombo.setData(current.getName(), current);
		}

		// An empty label spanning all three columns leaves a blank row.
		lbl = new Label(bigBox, SWT.NULL);
		gd = new GridData(GridData.BEGINNING);
		gd.horizontalSpan = 3;
		lbl.setLayoutData(gd);

		lbl = new Label(bigBox, SWT.NULL);
		lbl.setText(FilterNavigatorPlugin.getResourceString("EditFilterDialog.ListOfProperties")); //$NON-NLS-1$
		gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gd.horizontalSpan = 2;
		lbl.setLayoutData(gd);

		this.filterpropertiesLabel = new Text(bigBox, SWT.LEFT | SWT.READ_ONLY);
		this.filterpropertiesLabel.setTextLimit(100);
		// The caption names the first entry; the background load later sets it from the actual
		// selection.
		if (this.filterCombo.getItemCount() > 0)

			this.filterpropertiesLabel.setText(FilterNavigatorPlugin
					.getResourceString("EditFilterDialog.PropertiesInFilter") + " - " + this.filterCombo.getItem(0)); //$NON-NLS-1$ //$NON-NLS-2$

		this.propListviewer = new ListViewer(bigBox);
		this.propListviewer.setSorter(new NameSorter());
		this.propListviewer.setContentProvider(new PropertyListContentProvider());
		this.propListviewer.setLabelProvider(new LabelProvider());
		// Both lists share this one-item loading input until the background load replaces it.
		String[] input = { FilterNavigatorPlugin.getResourceString("Loading") }; //$NON-NLS-1$
		this.propListviewer.setInput(input);
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.grabExcessVerticalSpace = true;
		gd.heightHint = 275;
		gd.widthHint = 160;
		this.propListviewer.getList().setLayoutData(gd);

		// Five pixels between the arrows; the zero margin from createComposite is widened to 10
		// here.
		this.middle = createComposite(bigBox, 5, 1);
		GridLayout middleLayout = (GridLayout) middle.getLayout();
		middleLayout.marginWidth = 10;
		middle.setLayout(middleLayout);

		this.left = new Button(middle, SWT.ARROW | SWT.LEFT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 25;
		this.left.setLayoutData(gd);
		this.left.setData(new Integer(ID_LEFT));
		this.left.addSelectionListener(this.buttonListener);

		this.right = new Button(middle, SWT.ARROW | SWT.RIGHT);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 25;
		this.right.setLayoutData(gd);
		this.right.setData(new Integer(ID_RIGHT));
		this.right.addSelectionListener(this.buttonListener);

		// No sorter here, so labels stay in the order they were moved, which becomes the filter's
		// property order.
		this.filterListviewer = new ListViewer(bigBox);
		this.filterListviewer.setContentProvider(new PropertyListContentProvider());
		this.filterListviewer.setLabelProvider(new LabelProvider());
		gd = new GridData(GridData.FILL_VERTICAL);
		gd.heightHint = 275;
		gd.widthHint = 160;
		this.filterListviewer.getList().setLayoutData(gd);
		this.filterListviewer.setInput(input);

		// loads the property labels in the background, then fills the lists on the UI thread
		new Thread(new Runnable() {

			public void run() {
				try {
					// Sleeps 200 ms before querying; an interrupt is printed and the load goes on.
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				try {
					if (ParentProject.getData() != null) {

						AttributeValues filterattr = new AttributeValues();
						filterattr.setValue("DISPLAY_IN_FILTER", true); //$NON-NLS-1$
						// Only properties with DISPLAY_IN_FILTER set are offered, but the map is
						// built from the unfiltered property query.
						Collection col = data.getProperties(filterattr);
						justFilterProperties = new String[col.size()];
						Collection allProperties = data.getProperties();

						labelMap = new Hashtable();
						Iterator iter = allProperties.iterator();
						while (iter.hasNext()) {
							PropertyResult pr = (PropertyResult) iter.next();
							// Keyed by label: if two properties share a label, the later one in
							// the collection wins.
							labelMap.put(pr.getLabel(), pr.getName());
						}

						iter = col.iterator();

						int pos = 0;
						while (iter.hasNext()) {
							justFilterProperties[pos++] = ((PropertyResult) iter.next()).getLabel();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Widgets may only be touched on the UI thread, so the update is posted there. It
				// runs even when loading failed, in which case the left list gets null input.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						propListviewer.setInput(justFilterProperties);

						org.eclipse.swt.widgets.List l2Tmp = propListviewer.getList();
						// Widens the list to its preferred width at its current height, then
						// relayouts the parent so that longer labels fit.
						l2Tmp.setSize(propListviewer.getList().computeSize(SWT.DEFAULT,
								propListviewer.getList().getSize().y).x, l2Tmp.getSize().y);
						l2Tmp.getParent().layout(true);

						// Reads the combo selection when the update runs, so the right list shows
						// the filter selected at that moment, or nothing if none is selected.
						int sel = filterCombo.getSelectionIndex();
						String lbl = sel == -1 ? null : filterCombo.getItem(sel);
						Filter filt = lbl == null ? null : (Filter) filterCombo.getData(lbl);

						filterListviewer.setInput(filt == null ? null : filt.getLabels());

						if (lbl != null)
							filterpropertiesLabel.setText(FilterNavigatorPlugin
									.getResourceString("EditFilterDialog.PropertiesInFilter") + " - " + lbl); //$NON-NLS-1$ //$NON-NLS-2$

						org.eclipse.swt.widgets.List l2Tmp1 = filterListviewer.getList();
						l2Tmp1.setSize(filterListviewer.getList().computeSize(SWT.DEFAULT,
								filterListviewer.getList().getSize().y).x, l2Tmp1.getSize().y);
						l2Tmp1.getParent().layout(true);

					}
				});
			}

		}).start();

		WorkbenchHelp.setHelp(bigBox, "com.ibm.nlutools.contexts.doc.edit_filter"); //$NON-NLS-1$
		// Preselects the filter that held the navigator selection, or else the first entry.
		if (this.selectedFilterNode != null) {
			this.filterCombo.select(this.filterCombo.indexOf(this.selectedFilterNode.getFilter().getName()));
		} else {
			this.filterCombo.select(0);
		}
		return bigBox;
	}

	/**
	 * Dispatches the button-bar ids and the ids passed by the shared listener. Left drops the
	 * selected labels from the right list after removing and re-adding them in the left list, so
	 * none appears twice there. Right appends the selected labels to the right list, moving any
	 * already present to the end, and keeps them in the left list.
	 */
	protected void buttonPressed(int buttonId) {

		Object[] listData;
		switch (buttonId) {
			case ID_LEFT:
				listData = ((StructuredSelection) this.filterListviewer.getSelection()).toArray();
				this.propListviewer.remove(listData);
				this.propListviewer.add(listData);
				this.filterListviewer.remove(listData);
				break;
			case ID_RIGHT:
				listData = ((StructuredSelection) this.propListviewer.getSelection()).toArray();
				this.filterListviewer.remove(listData);
				this.filterListviewer.add(listData);
				this.propListviewer.getList().deselectAll();
				break;
			case ID_REMOVE:
				doRemove();
				break;
			case ID_SAVE:
				doSave();
				break;
			case ID_COLUMNS:
				// Runs the extension's action, which may call setColumnList on this dialog.
				this.columnConfigAction.run();
				break;
			case ID_NEW:
				doNew();
				break;
			// Close acts as cancel; ids not handled here go to Dialog.
			case IDialogConstants.CLOSE_ID:
				cancelPressed();
				break;
			default:
				super.buttonPressed(buttonId);
				break;
		}
	}

	/**
	 * Close is the default button, which is why the combo cancels Return traversal.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, ID_COLUMNS, FilterNavigatorPlugin
				.getResourceString("EditFilterDialog.ConfigureColumns"), false); //$NON-NLS-1$
		createButton(parent, ID_REMOVE, FilterNavigatorPlugin.getResourceString("EditFilterDialog.Remove"), false); //$NON-NLS-1$
		createButton(parent, ID_SAVE, FilterNavigatorPlugin.getResourceString("EditFilterDialog.Save"), false); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	/**
	 * Returns null for a label absent from labelMap; labelMap must be loaded before any label is
	 * looked up.
	 */
	private String getPropertyName(String label) {
		return (String) this.labelMap.get(label);
	}

	/**
	 * Returns the current filter's columns, first defaulting them to the right list's labels when
	 * it has none. Example: a filter with no columns whose list shows X and Y reports columns X
	 * and Y, and stores them on the filter. The combo text must name a stored filter.
	 */
	public String[] getColumnList() {
		Filter obj = (Filter) this.filterCombo.getData(this.filterCombo.getText());
		String[] columns = obj.getColumns();
		if (null == columns || columns.length == 0) {
			obj.setColumns(this.filterListviewer.getList().getItems());
		}
		return obj.getColumns();
	}

	/**
	 * Stores the columns on the current filter and saves through the Save path, so they reach the
	 * settings subsection.
	 */
	public void setColumnList(String[] columns) {
		Filter obj = (Filter) this.filterCombo.getData(this.filterCombo.getText());
		obj.setColumns(columns);
		this.buttonPressed(ID_SAVE);
	}

	/**
	 * Sets the baseline that doSave uses to tell a rename from an in-place save.
	 */
	public void setOldFilterName(String oldFilterName) {
		this.oldFilterName = oldFilterName;
	}

	/*
	 * UTILITY METHODS
	 */
	/**
	 * Creates a new push button and sets up its layout data.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param id
	 *            The button id.
	 * @param text
	 *            The button label.
	 * @param listener
	 *            The selection listener.
	 * @param hAlignment
	 *            The horizontal alignment of the button within its grid cell.
	 */
	protected Button createPushButton(Composite parent, int id, String text, SelectionListener listener,
			int hAlignment) {

		Button button = new Button(parent, SWT.PUSH);
		if (text != null) {
			button.setText(text);
		}
		GridData data = new GridData();
		// hAlignment is a GridData alignment such as SWT.END, and the button does not grab extra
		// width.
		data.horizontalAlignment = hAlignment;
		data.grabExcessHorizontalSpace = false;
		button.setLayoutData(data);
		button.setData(new Integer(id));
		if (listener != null) {
			button.addSelectionListener(listener);
		}
		return button;
	}

	/**
	 * Creates a new combo and sets up its layout data.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param id
	 *            The combo id.
	 * @param value
	 *            A text string that defines the current selection.
	 * @param maxChars
	 *            The maximum number of chars the user can enter into the edit
	 *            control portion of the combo. This value will not be used if
	 *            it is 0 or less.
	 * @param listener
	 *            A ModifyListener object. If this value is non-null it will be
	 *            registered as a ModifyListener to the new combo.
	 * @param widthHint
	 *            The widthHint of the combo.
	 * @param heightHint
	 *            The heightHint of the combo.
	 */
	protected Combo createComboBox(Composite parent, int id, String value, int maxChars, ModifyListener listener,
			int widthHint, int heightHint) {

		Combo combo = new Combo(parent, SWT.BORDER);
		if (maxChars > 0) {
			combo.setTextLimit(maxChars);
		}
		// A non-empty value is added as the only item and selected; hints of zero or less keep the
		// default size.
		if (value != null && value.length() > 0) {
			combo.add(value);
			combo.select(0);
		}
		GridData gd = new GridData();
		if (widthHint > 0) {
			gd.widthHint = widthHint;
		}
		if (heightHint > 0) {
			gd.heightHint = heightHint;
		}
		gd.horizontalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = true;
		combo.setLayoutData(gd);
		combo.setData(new Integer(id));
		if (listener != null) {
			combo.addModifyListener(listener);
		}

		return combo;
	}

	/**
	 * Creates a new composite and sets up its layout data.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param verticalSpacing
	 *            The vertical spacing between controls.
	 * @param numColumns
	 *            The number of columns in the new composite.
	 */
	protected Composite createComposite(Composite parent, int verticalSpacing, int numColumns) {

		// create composite
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Zero margins leave spacing to callers; createDialogArea widens marginWidth afterward.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.verticalSpacing = verticalSpacing;
		layout.numColumns = numColumns;
		composite.setLayout(layout);

		// create layout data
		GridData data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);

		// return composite
		return composite;
	}

}
