/*
 * Shows an Eclipse view holding a checkbox tree of workspace projects that have the NLU nature,
 * each with its filters, their properties and the properties' values, and turns the checked values
 * into a SearchCriteria used to open sentence lists, dictionaries and model accuracy tests.
 * createPartControl builds the tree from the plugin's dialog settings, restores check states from
 * stored project properties, and hooks up drag and drop, check propagation, the context menu and
 * workspace listeners for added and deleted projects. fillSearchCriteria writes the shared fields
 * currentSearchCriteria and currentColumnList, which the show methods and getSearchCriteria read
 * right after calling it. Filter definitions persist in the dialog settings as one section per
 * project, holding a FILTERS name array and one subsection per filter with PROPERTIES and COLUMNS
 * arrays. Work that touches the tree after a workspace change or refresh request is posted to the
 * UI thread with asyncExec.
 */
package com.ibm.nlutools.filternavigator;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.INLUBuildAction;
import com.ibm.nlutools.INLUDialogAction;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.NameSorter;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;
import com.ibm.nlutools.util.SearchCriteriaUtil;

import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.part.ViewPart;

/**
 * This viewer shows the projects and filters. It allows setting filter values.
 */
public class FilterNavigator extends ViewPart implements IFilterNavigator, IDoubleClickListener {
	/**
	 * Column labels of the last filter passed to fillSearchCriteria with importColumns true;
	 * showSentenceList hands them to the sentence list it opens for a filter node.
	 */
	private String[] currentColumnList = null;

	/**
	 * Plugin dialog settings: one section per project name, each with a FILTERS array of filter
	 * names and one subsection per filter holding PROPERTIES and COLUMNS arrays.
	 */
	IDialogSettings settings;

	/**
	 * Name of the filter last opened as a sentence list, or "All Sentences" for a whole project;
	 * read back through getFilterName.
	 */
	private String filterName;

	/**
	 * ID of the project last used to open a sentence list, dictionary or accuracy test; read back
	 * through getProjectId.
	 */
	private String projectId;

	CheckboxTreeViewer filterviewer;

	/**
	 * The content provider also holds the invisible root, so later additions, removals and
	 * refreshes start from fcp.getRoot().
	 */
	private FilterViewContentProvider fcp = null;

	private Action editFilter; // edit the filter property values

	private Action showSentenceList; // go to the sentence list for a filter

	private Action showSentenceListAll; // go to the sentence list for all sentences of a project

	private Action editProjectConnection; // edit the db connection for the project

	private Action showParseTreeDictionary; // show dictionary for parse tree filter

	private Action showClassTreeDictionary; // show dictionary for class tree filter

	private Action showPhraseDictionary; // show dictionary for phrase filter

	private Action deleteProjectAction;

	// above dictionary entries exist under this menu
	private MenuManager dictionaries;

	// the build action extensions exist under this menu
	private MenuManager builders;

	// This keeps track of the Dialog Actions that get added via extension so
	// that the project and database can be set on them and they can be
	// enabled whenever this viewer gets a selection.
	private ArrayList otherActions;

	private Filter[] filters = null;

	private List projects = null;

	private Vector filterList = null;

	/**
	 * Rebuilt from scratch by each fillSearchCriteria call and read by the launch calls that
	 * follow it; getSearchCriteria() returns a clone of it.
	 */
	private SearchCriteria currentSearchCriteria = null;

	/**
	 * Set by the drag and drop code through setDropValue and cleared by resetDropValue.
	 */
	private String[] dropValue = null;

	private IMemento memento = null;

	/**
	 * Last selection reported by the viewer's selection listener; the context menu and lookups
	 * read the viewer's selection directly instead.
	 */
	ISelection currentSelection = null;

	Shell shell; // this is passed to the build actions so that they can display dialogs

	// the model accuracy test entries exist under this menu
	private MenuManager perftests;

	private IAction showACPerfTest;

	private IAction showLMPerfTest;

	/**
	 * Both listeners are kept in fields so dispose can unregister them from the workspace.
	 */
	private IResourceChangeListener projectAddListener;

	private IResourceChangeListener projectDeleteListener;

	/**
	 * Filter navigator that displays the projects and their filters.
	 */
	public FilterNavigator() {
		super();
		// Settings are fetched here, before createPartControl, which reads and writes project
		// sections through this field.
		settings = FilterNavigatorPlugin.getDefault().getDialogSettings();
	}

	/**
	 * This creates a viewer for projects and filters. The viewer listens to resource changes.
	 * 
	 * @param parent the parent composite for this viewer
	 */
	public void createPartControl(Composite parent) {
		shell = parent.getShell();
		// SWT.MULTI allows several rows to be selected at once, but the context menu enables its
		// actions only when exactly one node is selected.
		filterviewer = new CheckboxTreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fcp = new FilterViewContentProvider();
		filterviewer.setContentProvider(fcp);
		filterviewer.setLabelProvider(new FilterViewLabelProvider());
		filterviewer.setSorter(new NameSorter());
		// The root is never displayed; its children, one ProjectTreeParent per NLU project, are
		// the top-level rows.
		TreeParent invisibleRoot = new TreeParent("root");

		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		// This handles migrating between versions of the tools where the properties or columns have changed
		IdePlugin.migrateProjects(projects);

		for (int i = 0; i < projects.length; i++) {
			try {
				// Only open projects with the NLU nature become tree nodes; a CoreException from a
				// closed or missing project lands in the catch below.
				if (projects[i] != null && projects[i].hasNature("com.ibm.nlutools.NLUNature")) {
					ProjectTreeParent tree;
					// A project seen for the first time has no settings section, so its node is
					// built with null filters, which gives the node's own filters, and each is
					// written to a new subsection.
					if (settings.getSection(projects[i].getName()) == null) {
						IDialogSettings projectSettings = settings.addNewSection(projects[i].getName());
						tree = new ProjectTreeParent(projects[i].getName(), projects[i], null);
						Filter[] newFilters = tree.getFilters();
						String[] names = new String[newFilters.length];
						for (int j = 0; j < newFilters.length; j++) {
							names[j] = newFilters[j].getName();
							IDialogSettings filterSettings = projectSettings.addNewSection(names[j]);
							filterSettings.put("PROPERTIES", newFilters[j].getProperties());
							filterSettings.put("COLUMNS", newFilters[j].getColumns());
						}
						// FILTERS keeps the filter names in order so the next start can rebuild
						// the same filters from their subsections.
						projectSettings.put("FILTERS", names);
					} else {
						// A known project rebuilds each Filter from its stored PROPERTIES and
						// COLUMNS. Example: FILTERS {"A","B"} with only a section for "A" gives
						// newFilters {Filter A, null} and one message naming B.
						IDialogSettings projectSettings = settings.getSection(projects[i].getName());
						String[] names = projectSettings.getArray("FILTERS");
						Filter[] newFilters = new Filter[names.length];

						// filters whose settings section is missing are left null and reported
						for (int j = 0; j < names.length; j++) {
							IDialogSettings filterSettings = projectSettings.getSection(names[j]);
							if (filterSettings == null) {
								newFilters[j] = null;
								showMessage(MessageFormat.format(FilterNavigatorPlugin
										.getResourceString("FilterNavigator.FilterRetrieveSettingsErrorMsg"), names[j]));
							} else {
								String[] properties = filterSettings.getArray("PROPERTIES");
								String[] columns = filterSettings.getArray("COLUMNS");
								newFilters[j] = new Filter(names[j], properties, columns);
							}

						}
						tree = new ProjectTreeParent(projects[i].getName(), projects[i], newFilters);
					}
					invisibleRoot.addChild(tree);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The input must be set before getChildren, setGrayed and populateSearchCriteria, since
		// all of them work on the viewer items built from this root.
		filterviewer.setInput(invisibleRoot);
		Object[] items = fcp.getChildren(invisibleRoot);
		for (int h = 0; h < items.length; h++) {
			ProjectTreeParent proj = (ProjectTreeParent) items[h];
			// grey the disconnected project nodes
			if (proj.getStatus() == ProjectTreeParent.DISCONNECTED) {
				filterviewer.setGrayed(proj, true);
			}
		}
		// Check states are restored only after the tree input exists, because setChecked needs the
		// items in the viewer.
		populateSearchCriteria(invisibleRoot);
		// This is to tell the filter navigator that it is the drop target
		MyViewerDropAdapter adapter = new MyViewerDropAdapter(filterviewer, this);
		adapter.setScrollExpandEnabled(true);
		// copy, move, target move and default operations
		int ops = DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT;
		// Drag and drop both use TextTransfer, so tree nodes travel as plain text.
		Transfer[] drop = new Transfer[] { TextTransfer.getInstance() };
		filterviewer.addDropSupport(ops, drop, adapter);
		filterviewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				currentSelection = event.getSelection();
			}
		});

		// This tells the filter navigator that it's tree items can be dragged
		DragSource source = new DragSource(filterviewer.getControl(), ops);
		source.setTransfer(drop);
		source.addDragListener(new FilterNavigatorDragSourceListener(this));

		// Checking a node checks its whole subtree and, when its parent is a property node, the
		// parent too; unchecking a value unchecks its property only when no sibling value stays
		// checked.
		filterviewer.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				if (event.getChecked()) {
					TreeObject node = (TreeObject) event.getElement();
					if (node.getParent() instanceof PropertyTreeParent) {
						filterviewer.setChecked(node.getParent(), true);
					}
					filterviewer.setSubtreeChecked(node, true);
				} else {
					TreeObject node = (TreeObject) event.getElement();
					if (node.getParent() instanceof PropertyTreeParent) {
						// Example: values X and Y of one property are checked and the user
						// unchecks Y; X is still in the checked list, so the property stays
						// checked. Unchecking X afterwards finds no checked sibling and unchecks
						// the property.
						List checked = Arrays.asList(filterviewer.getCheckedElements());
						boolean nothingElseSelected = true;
						Iterator nodeIt = Arrays.asList(node.getParent().getChildren()).iterator();
						while (nodeIt.hasNext()) {
							if (checked.contains(nodeIt.next())) {
								nothingElseSelected = false;
							}
						}
						if (nothingElseSelected) {
							filterviewer.setChecked(node.getParent(), false);
						}
					}
					// Unchecking always clears the whole subtree, whatever happened to the parent.
					filterviewer.setSubtreeChecked(node, false);
				}
			}
		});

		// The actions must exist before hookContextMenu adds them to the menu managers.
		makeActions();
		hookContextMenu();
		// When a project is added to the workspace, load its filters and add it to the navigator.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectAddListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				// check the delta if it is a project added then...
				IProject project = null;
				// Every added child of the workspace delta is handled, so several projects added in
				// one change are all added here.
				IResourceDelta[] affectedChildren = event.getDelta().getAffectedChildren(IResourceDelta.ADDED);
				for (int k = 0; k < affectedChildren.length; k++) {
					// Each added child of the workspace root is cast to IProject; tryToAddProject
					// skips projects without the NLU nature and projects already shown.
					project = (IProject) affectedChildren[k].getResource();
					tryToAddProject(project);
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);

		// When an NLU project is about to be deleted, remove it from the navigator and clear its filters.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectDeleteListener = new IResourceChangeListener() {
			public void resourceChanged(IResourceChangeEvent event) {
				// For a PRE_DELETE event the resource is the project about to be deleted, so its
				// nature can still be read here.
				final IProject project = (IProject) event.getResource();
				try {
					if (project != null && project.hasNature("com.ibm.nlutools.NLUNature")) {
						// The tree is changed on the UI thread through asyncExec, since resource
						// events can arrive on other threads.
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								TreeParent root_node = fcp.getRoot();
								TreeObject[] children_nodes;
								children_nodes = root_node.getChildren();
								for (int i = 0; i < children_nodes.length; i++) {
									// Projects are matched by name, ignoring case, and only the
									// first match is removed.
									if (children_nodes[i].getName().equalsIgnoreCase(project.getName())) {
										// remove the node
										root_node.removeChild(children_nodes[i]);
										break;
									}
								}
								// Setting the input again and refreshing makes the viewer rebuild
								// its rows from the changed root.
								filterviewer.setInput(root_node);
								filterviewer.refresh();
								// clear the 'FILTERS' entry instead of deleting the project's section
								IDialogSettings existentProjectSection = settings.getSection(project.getName());
								if (existentProjectSection != null) {
									existentProjectSection.put("FILTERS", "");
								}
							}
						});
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}, IResourceChangeEvent.PRE_DELETE);

		// Binds the context help ID to the tree control so help opens for this view.
		WorkbenchHelp.setHelp(filterviewer.getControl(), "com.ibm.nlutools.contexts.doc.filternavigator");

		// A double-click opens a sentence list; see doubleClick.
		filterviewer.addDoubleClickListener(this);
		deleteProjectAction = new FilterNavigatorConfirmDeleteProjectsAction(this);
		// The workbench Delete command runs the confirm-delete action while this view is active.
		getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(), deleteProjectAction);

	}

	/**
	 * Adds the project to the navigator unless it is already shown.
	 * 
	 * @param projectToAdd the project to add
	 */
	protected void tryToAddProject(final IProject projectToAdd) {
		// if the project is already here don't add it

		final IProject project = projectToAdd;
		// The nature check runs on the calling thread; the tree update is deferred to the UI
		// thread.
		try {
			if (project != null && project.hasNature("com.ibm.nlutools.NLUNature")) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						TreeParent root_node = fcp.getRoot();
						TreeObject[] children_nodes;
						children_nodes = root_node.getChildren();
						boolean alreadyDisplayed = false;
						// The duplicate check compares project resources with equals, not names,
						// unlike the name match in the delete listener.
						for (int i = 0; i < children_nodes.length; i++) {
							ProjectTreeParent pn = (ProjectTreeParent) children_nodes[i];
							if (pn.getProject() != null) {
								IResource res = pn.getProject();
								if (res.equals(project)) {
									alreadyDisplayed = true;
								}
							}
						}
						if (alreadyDisplayed) {
							// the project was already on the filter navigator
							return;
						}

						// Unlike createPartControl, this always writes a new section filled with
						// the node's own filters instead of reading an existing one.
						IDialogSettings existentProjectSection = settings.addNewSection(project.getName());
						ProjectTreeParent projectNode = new ProjectTreeParent(project.getName(), project, null);
						Filter[] newFilters = projectNode.getFilters();
						String[] names = new String[newFilters.length];
						for (int j = 0; j < newFilters.length; j++) {
							names[j] = newFilters[j].getName();
							IDialogSettings filterSettings = existentProjectSection.addNewSection(names[j]);
							filterSettings.put("PROPERTIES", newFilters[j].getProperties());
							filterSettings.put("COLUMNS", newFilters[j].getColumns());
						}
						existentProjectSection.put("FILTERS", names);
						// Adding the child and setting the input again makes the new project row
						// appear.
						root_node.addChild(projectNode);
						filterviewer.setInput(root_node);
						// Disconnected projects are shown greyed, as in createPartControl; greyed
						// projects get no project actions in the context menu.
						if (projectNode.getStatus() == ProjectTreeParent.DISCONNECTED) {
							filterviewer.setGrayed(projectNode, true);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * populates the check states from the search criteria stored for each filter
	 */
	protected void populateSearchCriteria(TreeParent root) {
		// Throwable is caught so that any failure while restoring check states is printed instead
		// of aborting createPartControl.
		try {
			String searchCriteriaQuery = null;

			Set includedProps = new HashSet();
			Set includedVals = new HashSet();
			// loop over the projects
			Object[] projects = fcp.getChildren(root);
			for (int h = 0; h < projects.length; h++) {
				ProjectTreeParent proj = (ProjectTreeParent) projects[h];
				// then look at the filters
				TreeObject[] filters = proj.getChildren();
				for (int i = 0; i < filters.length; i++) {
					// The stored property key comes from the filter name with spaces turned into
					// dots, in lower case, plus a suffix. Example: "AC Build" gives
					// "ac.build.search.criteria".
					searchCriteriaQuery =
							((FilterTreeParent) filters[i]).getName().replace(' ', '.').toLowerCase() + ".search.criteria";

					String searchCriteriaLabel = null;
					searchCriteriaLabel = IdePlugin.getProjectProperty(proj.getProject(), searchCriteriaQuery);
					if (searchCriteriaLabel != null) {
						// The stored string is turned back into a SearchCriteria whose property
						// names are compared with each property node's DB name.
						SearchCriteria searchCriteria = SearchCriteriaUtil.deserialize(searchCriteriaLabel);
						includedProps.addAll(searchCriteria.getAllProps());

						TreeObject[] props = ((FilterTreeParent) filters[i]).getChildren();
						for (int j = 0; j < props.length; j++) {
							// set each property checked as necessary
							PropertyTreeParent prop = ((PropertyTreeParent) props[j]);
							// Only properties named in the stored criteria are checked; all others
							// keep their current state.
							if (includedProps.contains(prop.getDBName())) {
								Object criteria = searchCriteria.getIncludeValue(prop.getDBName());
								// SearchCriteria.ALL marks a property whose values are all selected,
								// so the whole property subtree is checked.
								if (SearchCriteria.ALL.equals(criteria)) {
									filterviewer.setSubtreeChecked(prop, true);
								} else if (criteria instanceof List) {
									// need to loop over and set the visible filter values
									List vals = (List) criteria;
									includedVals.addAll(vals);
									TreeObject[] onscreenVals = prop.getChildren();
									for (int k = 0; k < onscreenVals.length; k++) {
										if (includedVals.contains(onscreenVals[k].getName())) {
											filterviewer.setChecked(onscreenVals[k], true);
											filterviewer.setChecked(onscreenVals[k].getParent(), true);
										}
									}
									// The sets are cleared after each property and each filter, so
									// values from one do not leak into the next.
									includedVals.clear();
								}
							}
						}
						includedProps.clear();
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the popup menu from the fixed actions, the Dictionaries and accuracy-test submenus,
	 * the actions contributed by extensions, and a Builders submenu; a menu listener resets and
	 * then re-enables items each time the menu opens.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");

		menuMgr.add(editProjectConnection);
		menuMgr.add(editFilter);
		menuMgr.add(showSentenceListAll);
		menuMgr.add(showSentenceList);
		dictionaries = new MenuManager(FilterNavigatorPlugin.getResourceString("FilterNavigator.Dictionaries"));
		dictionaries.add(showClassTreeDictionary);
		dictionaries.add(showPhraseDictionary);
		menuMgr.add(dictionaries);
		builders = new MenuManager(FilterNavigatorPlugin.getResourceString("FilterNavigator.build.menu"));
		perftests = new MenuManager(FilterNavigatorPlugin.getResourceString("FilterNavigator.AccuracyModelTest.menu"));
		perftests.add(showACPerfTest);
		perftests.add(showLMPerfTest);
		menuMgr.add(perftests);
		otherActions = new ArrayList();
		// Reads the nluDialog extension point and instantiates each configuration element's class
		// attribute; nothing is added when the extension point is absent.
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.nluDialog");
		if (ep != null) {
			IExtension[] extensions = ep.getExtensions();
			for (int i = 0; i < extensions.length; i++) {
				IConfigurationElement[] ce = extensions[i].getConfigurationElements();
				for (int j = 0; j < ce.length; j++) {
					try {
						Shell shell = this.shell;
						Object o = ce[j].createExecutableExtension("class");
						String name = ce[j].getAttribute("name");
						// A missing showIn attribute gives null, and such an extension is not added.
						String showIn = ce[j].getAttributeAsIs("showIn");
						// Dialog actions go straight into the main menu and are tracked in
						// otherActions so they can get a project and database on each opening;
						// build actions go under Builders and get the shell for their dialogs.
						if ("filternavigator".equals(showIn) && o instanceof INLUDialogAction) {
							INLUDialogAction wa = (INLUDialogAction) o;
							wa.setText(name);
							menuMgr.add(wa);
							otherActions.add(wa);
						} else if ("filternavigator".equals(showIn) && o instanceof INLUBuildAction) {
							INLUBuildAction ba = (INLUBuildAction) o;
							ba.setShell(shell);
							builders.add(ba);
						}
					} catch (CoreException e1) {
					}
				}
			}
		}
		// The Builders submenu is added only when at least one build action was contributed.
		if (builders.getItems().length > 0) {
			menuMgr.add(builders);
		}

		menuMgr.addMenuListener(new IMenuListener() {
			// Despite its name, this sets the visibility, not the enablement, of every item in the
			// given submenu.
			private void setMenuEnablement(MenuManager list, boolean v) {
				IContributionItem[] items = list.getItems();
				for (int i = 0; i < items.length; i++)
					items[i].setVisible(v);
			}

			// Each opening first disables or hides every item, then enables only what fits a
			// single selected node.
			public void menuAboutToShow(IMenuManager mgr) {
				IStructuredSelection selection = (IStructuredSelection) filterviewer.getSelection();
				editProjectConnection.setEnabled(false);
				editFilter.setEnabled(false);
				showSentenceList.setEnabled(false);
				showSentenceListAll.setEnabled(false);
				setMenuEnablement(dictionaries, false);
				setMenuEnablement(perftests, false);
				builders.setVisible(true);
				Iterator it = otherActions.iterator();
				while (it.hasNext())
					((INLUDialogAction) it.next()).setEnabled(false);

				// With an empty or multiple selection the menu keeps the disabled defaults set
				// above.
				if (selection.size() == 1) {
					ProjectTreeParent selected = null;
					IProject nluProj = null;

					// Editing the database connection is offered for any single selected node,
					// greyed projects included.
					editProjectConnection.setEnabled(true);
					Object sel = selection.getFirstElement();
					if (sel != null) {
						if (sel instanceof ProjectTreeParent) {
							// A greyed, disconnected project gets no other project actions; only
							// the connection edit stays enabled.
							if (!filterviewer.getGrayed(sel)) {
								editFilter.setEnabled(true);
								showSentenceListAll.setEnabled(true);
								showSentenceList.setEnabled(false);
								setMenuEnablement(dictionaries, true);
								builders.setVisible(true);
								enableBuilder(builders);
								selected = (ProjectTreeParent) sel;
								nluProj = selected.getProject();
								Iterator it2 = otherActions.iterator();
								while (it2.hasNext()) {
									INLUDialogAction wa = (INLUDialogAction) it2.next();
									wa.setProject(nluProj);
									wa.setNLUDB(selected.getData());
									wa.setEnabled(true);
								}
							}
						} else if (sel instanceof FilterTreeParent) {
							// The owning project is found by depth: a filter's parent, a
							// property's grandparent, and for any other node the
							// great-grandparent, so the last branch takes every remaining node to
							// be a value node.
							selected = (ProjectTreeParent) ((FilterTreeParent) sel).getParent();

							showSentenceList.setEnabled(true);
							setMenuEnablement(dictionaries, true);
							setMenuEnablement(perftests, true);
							// Only the build action whose text matches the filter name is enabled;
							// see enableBuilder below.
							enableBuilder((FilterTreeParent) sel, builders);
						} else if (sel instanceof PropertyTreeParent) {
							selected = (ProjectTreeParent) ((PropertyTreeParent) sel).getParent().getParent();
							showSentenceList.setEnabled(true);
							setMenuEnablement(dictionaries, true);
							setMenuEnablement(perftests, true);
						} else {
							selected = (ProjectTreeParent) ((TreeObject) sel).getParent().getParent().getParent();
							showSentenceList.setEnabled(true);
							setMenuEnablement(dictionaries, true);
							setMenuEnablement(perftests, true);
						}
						// For nodes below a project, the extension actions get the owning project
						// and its database and are enabled.
						if (!(sel instanceof ProjectTreeParent)) {
							nluProj = selected.getProject();
							Iterator it3 = otherActions.iterator();
							while (it3.hasNext()) {
								INLUDialogAction wa = (INLUDialogAction) it3.next();
								wa.setProject(nluProj);
								wa.setNLUDB(selected.getData());
								wa.setEnabled(true);
							}
							editFilter.setEnabled(true);
							String ne;
							String ac;
							// Each accuracy test is enabled only when its project property is
							// present and not blank. Example: a value of " " trims to length 0, so
							// the test stays disabled.
							ne = IdePlugin.getProjectProperty(nluProj, "data-NAMEDENTITY");
							ac = IdePlugin.getProjectProperty(nluProj, "data-AC");
							showACPerfTest.setEnabled((ac != null && ac.trim().length() > 0));
							showLMPerfTest.setEnabled((ne != null && ne.trim().length() > 0));
						}
					}
				}
				// An invisible separator named additions is added on each opening, giving a group
				// where contributions registered through registerContextMenu can appear.
				Separator separator = new Separator("additions");
				separator.setVisible(false);
				mgr.add(separator);
				mgr.updateAll(true);
			}

			// Enables every action in the Builders submenu; each item is cast to
			// ActionContributionItem.
			private void enableBuilder(MenuManager builders) {
				IContributionItem[] items = builders.getItems();
				for (int i = 0; i < items.length; i++) {
					IContributionItem item = items[i];
					IAction action = ((ActionContributionItem) item).getAction();
					if (action != null) {
						action.setEnabled(true);
					}
				}
			}

			// Enables the action whose text equals the filter name, ignoring case, and disables
			// all others. Example: filter "AC Build" enables an action titled "ac build" only.
			private void enableBuilder(FilterTreeParent a, MenuManager builders) {
				IContributionItem[] items = builders.getItems();
				for (int i = 0; i < items.length; i++) {
					IContributionItem item = items[i];
					IAction action = ((ActionContributionItem) item).getAction();
					if (action != null && action.getText().equalsIgnoreCase(a.getName())) {
						action.setEnabled(true);
					} else {
						action.setEnabled(false);
					}
				}
			}
		});

		// The menu is attached to the tree control and registered with the site so other plugins
		// can contribute to it.
		Menu menu = menuMgr.createContextMenu(filterviewer.getControl());
		filterviewer.getControl().setMenu(menu);
		getViewSite().registerContextMenu(menuMgr, filterviewer);
	}

	/**
	 * Creates the actions with labels from the resource bundle; icons come from files or
	 * platform:/plugin URLs, and when a URL cannot be built the action just has no image.
	 */
	private void makeActions() {
		editProjectConnection = new FilterNavigatorEditProjectDBAction(this);

		editProjectConnection.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ChangeDatabaseConnection"));
		editProjectConnection.setToolTipText(FilterNavigatorPlugin.getResourceString("Tooltip.changeDBConnection="));
		editProjectConnection.setImageDescriptor(ImageDescriptor.createFromFile(FilterNavigator.class, "images/edit.gif"));

		editFilter = new FilterNavigatorEditFilterAction(this);
		editFilter.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.EditFiltersMenuItem"));
		editFilter.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.EditFiltersTooltip"));
		editFilter.setImageDescriptor(ImageDescriptor.createFromFile(FilterNavigator.class, "images/edit.gif"));

		showSentenceListAll = new FilterNavigatorShowAllSentencesAction(this);
		showSentenceListAll.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowAllSentences"));
		showSentenceListAll.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowAllSentencesTooltip"));

		showSentenceList = new FilterNavigatorShowSentenceListAction(this);
		showSentenceList.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowSentenceList"));
		showSentenceList.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowSentenceList"));

		// set the icons
		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.sentencelist/icons/sentenceList.gif");
			showSentenceListAll.setImageDescriptor(ImageDescriptor.createFromURL(url));
			showSentenceList.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e) {
		}

		showClassTreeDictionary = new FilterNavigatorShowWordDictionaryAction(this);
		showClassTreeDictionary.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.WordDictionary"));
		showClassTreeDictionary.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.WordDictionary"));

		showPhraseDictionary = new FilterNavigatorShowPhraseDictionaryAction(this);
		showPhraseDictionary.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.PhraseDictionary"));
		showPhraseDictionary.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.PhraseDictionary"));

		// set the icons
		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.dictionary/icons/dictionaries.gif");
			showClassTreeDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url));
			showPhraseDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e) {
		}

		showACPerfTest = new FilterNavigatorActionClassifierTestAction(this);

		showACPerfTest.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.AccuracyModelTest.menu.AC")); //$NON-NLS-1$

		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.modelaccuracytesttool/icons/batchtest.gif");
			showACPerfTest.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e) {
		}

		showLMPerfTest = new FilterNavigatorLanguageModelTestAction(this);

		showLMPerfTest.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.AccuracyModelTest.menu.SLM"));

		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.modelaccuracytesttool/icons/batchtest.gif");
			showLMPerfTest.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e) {
		}

	}

	/**
	 * Opens a model accuracy test of the given type for a filter; a property or value node is
	 * first climbed up to its filter, whose checked values become the criteria. A project node
	 * does nothing.
	 */
	protected void showModelPerformanceTest(Object node, int testType) {
		try {

			// project nodes are not tested, only filters and their properties and values
			if (!(node instanceof ProjectTreeParent)) {
				ProjectTreeParent nluProject = null;

				if (node instanceof FilterTreeParent) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent();
				}

				else if (node instanceof PropertyTreeParent) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent();
					node = ((TreeObject) node).getParent();
				} else if (node instanceof TreeObject) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent().getParent();
					node = ((TreeObject) node).getParent().getParent();
				}
				// The project ID is taken from the node found by climbing, which is set for every
				// non-project TreeObject.
				projectId = IdePlugin.getProjectID(nluProject.getProject());

				// Fills currentSearchCriteria, which the launch call on the next line passes on.
				fillSearchCriteria((FilterTreeParent) node, true);

				Object view = IdePlugin.getDefault().launchAccuracyModelTest(testType, projectId,
						currentSearchCriteria);

				// A null view means the launch failed, and the user gets a message.
				if (view == null) {
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.ModelAccuracyTestLaunchErrorMsg"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two modes: isAll with a project node opens every sentence of the project; otherwise the node
	 * is resolved to its filter and the criteria come from its checked values and columns.
	 */
	protected void showSentenceList(Object node, boolean isAll) {
		try {

			// Get the project to launch the editor on
			if (isAll && node instanceof ProjectTreeParent) {
				projectId = IdePlugin.getProjectID(((ProjectTreeParent) node).getProject());
				filterName = "All Sentences";
				currentSearchCriteria = new SearchCriteria();

				// All values of TEXT and SENT_NUM are included, so every sentence of the project
				// matches.
				currentSearchCriteria.include("TEXT", SearchCriteria.ALL, 1);
				currentSearchCriteria.include("SENT_NUM", SearchCriteria.ALL, 2);

				Object view;
				// The all-sentences list gets a null column list instead of a filter's columns.
				view = IdePlugin.getDefault().launchNewSentenceList(currentSearchCriteria, filterName, projectId, null);

				if (view == null) {
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.SentenceListLaunchErrorMsg"));
				}
			} else {
				ProjectTreeParent nluProject = null;

				if (node instanceof FilterTreeParent) {
					//this is a filter so we should be able to grab all the search criteria
					filterName = ((TreeObject) node).getName();
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent();
				}

				else if (node instanceof PropertyTreeParent) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent();
					node = ((TreeObject) node).getParent();
				} else if (node instanceof TreeObject) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent().getParent();
					node = ((TreeObject) node).getParent().getParent();
				}

				// Taken after climbing, so for a property or value node the name is that of its
				// filter.
				filterName = ((TreeObject) node).getName();
				projectId = IdePlugin.getProjectID(nluProject.getProject());

				// Also sets currentColumnList, which is passed to the sentence list below.
				fillSearchCriteria((FilterTreeParent) node, true);

				Object view = IdePlugin.getDefault().launchNewSentenceList(currentSearchCriteria, filterName,
						projectId, currentColumnList);

				if (view == null) {
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.SentenceListLaunchErrorMsg"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A project node opens the dictionary for the whole project; any other node is resolved to its
	 * filter and opens the dictionary with that filter's criteria.
	 */
	protected void showDictionary(Object node, String dictionaryId) {
		try {

			// Get the project to launch the editor on
			if (node instanceof ProjectTreeParent) {
				projectId = IdePlugin.getProjectID(((ProjectTreeParent) node).getProject());
				Object view = IdePlugin.getDefault().launchDictionary(dictionaryId, projectId);

				if (view == null) {
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.DictionaryLaunchErrorMsg"));
				}
			} else {
				ProjectTreeParent nluProject = null;

				if (node instanceof FilterTreeParent) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent();
				}

				else if (node instanceof PropertyTreeParent) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent();
					node = ((TreeObject) node).getParent();
				} else if (node instanceof TreeObject) {
					nluProject = (ProjectTreeParent) ((TreeObject) node).getParent().getParent().getParent();
					node = ((TreeObject) node).getParent().getParent();
				}
				projectId = IdePlugin.getProjectID(nluProject.getProject());

				// Builds the criteria from the filter's check states before launching with them.
				fillSearchCriteria((FilterTreeParent) node, true);

				Object view = IdePlugin.getDefault()
						.launchDictionary(dictionaryId, projectId, currentSearchCriteria);

				if (view == null) {
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.DictionaryLaunchErrorMsg"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds currentSearchCriteria from the check states under one filter node; with importColumns
	 * it also sets currentColumnList and adds every column's property that is not yet included, so
	 * the criteria cover all displayed columns.
	 */
	protected void fillSearchCriteria(FilterTreeParent node, boolean importColumns) {
        final int retrieveAsList = 1;
        final int sortOrder = 1;
        Filter filter = node.getFilter();
        ProjectTreeParent nluProject = (ProjectTreeParent) node.getParent();
        TreeObject[] propertyNodes = node.getChildren();

        // clear out the previous search criteria
        if (currentSearchCriteria != null) {
            currentSearchCriteria = null;
        }

        // A new object on every call; the criteria from a previous filter are dropped, not merged.
        currentSearchCriteria = new SearchCriteria();
        for (int i = 0; i < propertyNodes.length; i++) {
            // set each property checked as necessary
            if (((TreeParent) propertyNodes[i]).hasChildren()) {
                // A checked property includes only its checked values. Example: values a, b, c
                // with only b checked includes b alone.
                if (filterviewer.getChecked(propertyNodes[i])) {
                    final TreeObject[] filters = ((TreeParent) propertyNodes[i]).getChildren();
                    for (int j = 0; j < filters.length; j++) {
                        if (filterviewer.getChecked(filters[j])) {
                            // Properties with multiple values use includeMultiple with the list
                            // flag and sort order, both 1; others use plain include.
                            if (((PropertyTreeParent) propertyNodes[i]).isMultipleValues()) {
                                currentSearchCriteria.includeMultiple(((PropertyTreeParent) propertyNodes[i]).getDBName(),
                                        filters[j].getName(), retrieveAsList, sortOrder);
                            } else {
                                currentSearchCriteria.include(((PropertyTreeParent) propertyNodes[i]).getDBName(), filters[j].getName());
                            }
                        }
                    }
                } else {
                    // no values selected then turn on ALL
                    if (((PropertyTreeParent) propertyNodes[i]).isMultipleValues()) {
                        currentSearchCriteria.includeMultiple(((PropertyTreeParent) propertyNodes[i]).getDBName(),
                                SearchCriteria.ALL, retrieveAsList, sortOrder);
                    } else {
                        currentSearchCriteria.include(((PropertyTreeParent) propertyNodes[i]).getDBName(),
                                SearchCriteria.ALL);
                    }
                }
            }
        }
        if (importColumns) {
            // while we have the filter populate the columns setting
            currentColumnList = filter.getColumns();
            // With no stored columns, the labels are used and written back to the filter, so later
            // calls find columns set.
            if (currentColumnList == null) {
                currentColumnList = filter.getLabels();
                filter.setColumns(currentColumnList);
            }
            for (int i = 0; i < currentColumnList.length; i++) {
                // Each column label is mapped to its DB name through the project; ACTION goes in
                // with includeMultiple, every other missing column with include and ALL.
                String DBName = nluProject.getPropertyName(currentColumnList[i]);
                if (!currentSearchCriteria.getIncludedProperties().contains(DBName)) {
                    if (DBName.equals("ACTION")) {
                        currentSearchCriteria.includeMultiple(DBName, SearchCriteria.ALL, retrieveAsList, sortOrder);
                    } else {
                        currentSearchCriteria.include(DBName, SearchCriteria.ALL);
                    }
                }
            }
        }
    }

	/**
	 * Opens an information dialog titled from the resource bundle, parented to the tree's shell.
	 */
	private void showMessage(String message) {
		MessageDialog.openInformation(filterviewer.getControl().getShell(), FilterNavigatorPlugin
				.getResourceString("FilterNavigator.Title"), message);
	}

	/**
	 * Gives the focus to the filter viewer.
	 */
	public void setFocus() {
		filterviewer.getControl().setFocus();
	}

	/**
	 * Removes both workspace listeners added in createPartControl; the null checks cover a view
	 * disposed before its control was built.
	 */
	public void dispose() {
		if (projectAddListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectAddListener);
		}
		if (projectDeleteListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectDeleteListener);
		}
		super.dispose();
	}

	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
	}

	/**
	 * Get the searchCriteria for the currently selected filter
	 * 
	 * @return searchcriteria
	 */
	public SearchCriteria getSearchCriteria() {
		// Returns a clone of the current criteria, or null before any criteria were built.
		if (currentSearchCriteria != null) {
			return (SearchCriteria) currentSearchCriteria.clone();
		}
		return null;
	}

	/**
	 * Finds the named filter on the project of the selected node, creates and saves a default one
	 * for the three build names when it is missing, adds required columns for build filters, then
	 * builds criteria from that filter's check states and returns a copy.
	 */
	public SearchCriteria getSearchCriteria(String filterName, boolean defaultFilterIfUndefined) {
		IStructuredSelection selection = (IStructuredSelection) getFilterviewer().getSelection();
		if (selection.isEmpty()) {
			return null;
		}
		Object selected = selection.iterator().next();
		// Climbs parents until it reaches a project node; every node in this tree has a project
		// ancestor.
		while (!(selected instanceof ProjectTreeParent)) {
			selected = ((TreeObject) selected).getParent();
		}
		ProjectTreeParent proj = (ProjectTreeParent) selected;
		Filter[] filters = proj.getFilters();
		Filter foundFilter = null;
		for (int i = 0; i < filters.length; i++) {
			// The match ignores case, and with duplicate names the last match wins.
			if (filters[i].getName().equalsIgnoreCase(filterName)) {
				foundFilter = filters[i];
			}
		}
		// auto generate the filters as needed
		if (foundFilter == null) {
			if (filterName.equalsIgnoreCase("LM Build")) {
				foundFilter = new Filter("LM Build", ProjectTreeParent.LMDefault,
						ProjectTreeParent.LMDefaultColumns);
				proj.addFilter(foundFilter);
			} else if (filterName.equalsIgnoreCase("AC Build")) {
				foundFilter = new Filter("AC Build", ProjectTreeParent.ACBDefault,
						ProjectTreeParent.ACBDefaultColumns);
				proj.addFilter(foundFilter);
			} else if (filterName.equalsIgnoreCase("CDD Build")) {
				foundFilter = new Filter("CDD Build", ProjectTreeParent.CDDBDefault,
						ProjectTreeParent.CDDBDefaultColumns);
				proj.addFilter(foundFilter);
			} else {
				// no build filter matches the requested name
				MessageDialog.openError(getSite().getShell(), FilterNavigatorPlugin
						.getResourceString("FilterNavigator.error.cdd.missing.required.build.filter"),
						FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.unable.to.find.a.filter"));
				return null;
			}
			// The new filter is persisted: FILTERS gets the updated name list and a new subsection
			// holds its PROPERTIES and COLUMNS.
			IDialogSettings projectSettings = getProjectSettings(proj.getProject().getName());
			projectSettings.put("FILTERS", proj.getFilterNames());
			IDialogSettings newFilterSettings = projectSettings.addNewSection(foundFilter.getName());
			newFilterSettings.put("PROPERTIES", foundFilter.getProperties());
			newFilterSettings.put("COLUMNS", foundFilter.getColumns());
			// The refresh lets the new filter node appear in the tree before the node lookup
			// below.
			getFilterviewer().refresh();
			MessageDialog.openWarning(getSite().getShell(), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.general.missing.required.filter"),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.general.unable.to.find") +
					filterName +
					FilterNavigatorPlugin
							.getResourceString("FilterNavigator.general.filter.require.for.model.one.built.automatically"));
		}
		FilterTreeParent filter = null;
		TreeObject[] filterNodes = proj.getChildren();
		for (int i = 0; i < filterNodes.length; i++) {
			// This lookup compares names exactly, while the one above ignores case.
			if (((FilterTreeParent) filterNodes[i]).getFilter().getName().equals(foundFilter.getName())) {
				filter = (FilterTreeParent) filterNodes[i];
			}
		}
		if (filter == null) {
			// the filter tree has no node for the required filter
			MessageDialog.openError(getSite().getShell(), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.filter.tree.null.error"), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.filter.tree.unable.to.find.required.filter"));
			return null;
		}
		// The column set starts from the filter's stored columns, or from its labels when none are
		// stored.
		Set columnSet = new HashSet(Arrays.asList(filter.filter.getColumns() != null ? filter.filter.getColumns()
				: filter.filter.getLabels()));
		if (filter.filter.getName().equalsIgnoreCase("lm build")) {
			boolean require = false;
			// Set.add returns true only when the column was absent, so require is true if either
			// needed column was missing. Example: columns {Classed Text, Intent} give false then
			// true, so a warning appears and Context is added.
			require = columnSet.add("Classed Text");
			require |= columnSet.add("Context");
			if (require) {
				MessageDialog.openWarning(getViewSite().getShell(), FilterNavigatorPlugin
						.getResourceString("FilterNavigator.lm.missing.filter.columns"),
						FilterNavigatorPlugin.getResourceString("FilterNavigator.lm.the.filter") + filter.filter.getName()
						+ FilterNavigatorPlugin
										.getResourceString("FilterNavigator.lm.filter.requires.classedtext.and.context"));
				// The new column array comes from the HashSet, whose iteration order is
				// unspecified, and is written to the filter and its settings.
				filter.filter.setColumns((String[]) columnSet.toArray(new String[columnSet.size()]));
				IDialogSettings filterSettings = getFilterSettings(proj.getProject().getName(), filter.filter.getName());
				filterSettings.put("COLUMNS", filter.filter.getColumns());
				getFilterviewer().refresh(proj);

			}
		} else if (filter.filter.getName().equalsIgnoreCase("ac build")) {
			boolean require = false;
			require = columnSet.add("Classed Text");
			require |= columnSet.add("Action");
			if (require) {
				MessageDialog.openWarning(getViewSite().getShell(), FilterNavigatorPlugin
						.getResourceString("FilterNavigator.ac.missing.filter.colums"),
						FilterNavigatorPlugin.getResourceString("FilterNavigator.the") + filter.filter.getName()
						+ FilterNavigatorPlugin
										.getResourceString("FilterNavigator.classedtext.and.action.required"));
				filter.filter.setColumns((String[]) columnSet.toArray(new String[columnSet.size()]));
				IDialogSettings filterSettings = getFilterSettings(proj.getProject().getName(), filter.filter.getName());
				filterSettings.put("COLUMNS", filter.filter.getColumns());
				getFilterviewer().refresh(proj);
			}
		}
		// This check stands apart from the else-if chain above; as the three names differ, at most
		// one of the three branches runs.
		if (filter.filter.getName().equalsIgnoreCase("cdd build")) {
			boolean require = false;
			require = columnSet.add("Classed Text");
			require |= columnSet.add("Context");
			if (require) {
				MessageDialog.openWarning(getViewSite().getShell(), FilterNavigatorPlugin
						.getResourceString("FilterNavigator.cdd.missing.filter.colums"),
						FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.the") +
						filter.filter.getName() +
						FilterNavigatorPlugin
								.getResourceString("FilterNavigator.cdd.classedtext.and.context.required"));
				filter.filter.setColumns((String[]) columnSet.toArray(new String[columnSet.size()]));
				IDialogSettings filterSettings = getFilterSettings(proj.getProject().getName(), filter.filter.getName());
				filterSettings.put("COLUMNS", filter.filter.getColumns());
				getFilterviewer().refresh(proj);
			}
		}
		// Criteria are rebuilt from the chosen filter node, and getSearchCriteria returns a clone
		// of them.
		fillSearchCriteria(filter, true);
		return getSearchCriteria();
	}

	/**
	 * Reads the same plugin dialog settings as the settings field; returns null when the project
	 * has no section.
	 */
	private IDialogSettings getProjectSettings(String projectName) {
		IDialogSettings wbSettings = FilterNavigatorPlugin.getDefault().getDialogSettings();
		IDialogSettings projectSettings = wbSettings.getSection(projectName);
		return projectSettings;
	}

	/**
	 * Returns the filter's subsection of the project section; the project section must exist, or
	 * the second lookup fails.
	 */
	private IDialogSettings getFilterSettings(String projectName, String filterName) {
		IDialogSettings wbSettings = FilterNavigatorPlugin.getDefault().getDialogSettings();
		IDialogSettings projectSettings = wbSettings.getSection(projectName);
		return projectSettings.getSection(filterName);
	}

	/**
	 * Same as getNLUProject(true), which shows an error dialog when no NLU project is selected.
	 */
	public IProject getNLUProject() {
		return getNLUProject(true);
	}

	/**
	 * Climbs from the first selected node to its project and returns it only when it has the NLU
	 * nature; returns null for an empty selection or a project without the nature.
	 */
	public IProject getNLUProject(boolean showError) {
		IProject nluProject = null;
		Object selected = null;
		IStructuredSelection selection = (IStructuredSelection) getFilterviewer().getSelection();
		if (!selection.isEmpty()) {
			selected = selection.iterator().next();
			while (!(selected instanceof ProjectTreeParent)) {
				selected = ((TreeObject) selected).getParent();
			}
			nluProject = ((ProjectTreeParent) selected).getProject();
			if (!hasNature(nluProject, "com.ibm.nlutools.NLUNature")) {
				nluProject = null;
			}
		}
		if (nluProject == null && showError) {
			MessageDialog.openError(getSite().getShell(), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.no.nlu.project.selected.error"), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.choose.nlu.project"));
		}
		return nluProject;
	}

	/**
	 * Any CoreException from hasNature is printed and counted as false, as are null arguments.
	 */
	private boolean hasNature(IProject project, String natureID) {
		try {
			if (project != null && natureID != null) {
				if (project.hasNature(natureID)) {
					return true;
				}
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return false;
	}

	public void saveState(IMemento memento) {
		super.saveState(memento);
	}

	public String getFilterName() {
		return filterName;
	}

	public String getProjectId() {
		return projectId;
	}

	/**
	 * Each project is refreshed on its own, so each one schedules its own UI update.
	 */
	public void refreshAll() {
		TreeParent root = fcp.getRoot();
		TreeObject[] projects = root.getChildren();
		for (int i = 0; i < projects.length; i++) {
			refresh(((ProjectTreeParent) projects[i]).getProject());
		}
	}

	/**
	 * The new thread only posts a Runnable to the UI thread, where all tree work happens. A known
	 * project has its filters refreshed, an unknown one is passed to tryToAddProject, and null
	 * refreshes the filters of every project.
	 */
	public void refresh(final IProject projectToRefresh) {
		new Thread(new Runnable() {
			public void run() {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						TreeParent root = fcp.getRoot();
						TreeObject[] projects = root.getChildren();
						if (projectToRefresh != null) {
							boolean alreadyDisplayed = false;
							for (int i = 0; i < projects.length; i++) {
								ProjectTreeParent nluProject = (ProjectTreeParent) projects[i];
								if (nluProject.getProject().equals(projectToRefresh)) {
									alreadyDisplayed = true;
									TreeObject[] filters = nluProject.getChildren();
									for (int j = 0; j < filters.length; j++) {
										((FilterTreeParent) filters[j]).refresh();
									}
								}
							}
							if (!alreadyDisplayed) {
								// tryToAddProject posts another asyncExec, so the new node appears
								// after the viewer refresh below.
								tryToAddProject(projectToRefresh);
							}
						} else {
							for (int i = 0; i < projects.length; i++) {
								TreeObject[] filters = ((ProjectTreeParent) projects[i]).getChildren();
								for (int j = 0; j < filters.length; j++) {
									((FilterTreeParent) filters[j]).refresh();
								}
							}
						}
						filterviewer.refresh();
					}
				});
			}
		}).start();
	}

	public void setDropValue(String[] val) {
		dropValue = val;
	}

	public String[] getDropValue() {
		return dropValue;
	}

	public CheckboxTreeViewer getFilterviewer() {
		return filterviewer;
	}

	/**
	 * Finds the project and filter nodes by name, ignoring case, and returns without a change when
	 * either is missing; otherwise stores the columns on the filter, refreshes the project's
	 * filters and saves the filter's settings.
	 */
	public void setFilterColumnList(String projectName, String filter, String[] columnList) {
		ProjectTreeParent node = null;
		TreeParent root = fcp.getRoot();
		TreeObject[] projects = root.getChildren();
		for (int i = 0; i < projects.length; i++) {
			if (projects[i].getName().equalsIgnoreCase(projectName)) {
				node = (ProjectTreeParent) projects[i];
				break;
			}
		}

		if (node == null) {
			return;
		}

		TreeObject[] filters = node.getChildren();
		FilterTreeParent filterNode = null;
		for (int j = 0; j < filters.length; j++) {
			if (filters[j].getName().equalsIgnoreCase(filter)) {
				filterNode = (FilterTreeParent) filters[j];
				break;
			}
		}

		if (filterNode == null) {
			return;
		}

		filterNode.getFilter().setColumns(columnList);
		// refresh the filters of the project
		node.refreshFilters();
		// The project and filter settings sections are expected to exist, which createPartControl
		// and tryToAddProject set up for every shown project.
		IDialogSettings projectSettings = settings.getSection(node.getName());
		IDialogSettings filterSettings = projectSettings.getSection(filterNode.getFilter().getName());
		filterSettings.put("PROPERTIES", filterNode.getFilter().getProperties());
		filterSettings.put("COLUMNS", filterNode.getFilter().getColumns());
	}

	public void resetDropValue() {
		dropValue = null;
	}

	/**
	 * A project node opens all of its sentences; any other node opens the sentence list of its
	 * filter.
	 */
	public void doubleClick(DoubleClickEvent doubleclickevent) {
		Object source = ((IStructuredSelection) doubleclickevent.getSelection()).getFirstElement();
		if (source instanceof ProjectTreeParent) {
			showSentenceList(source, true);
		} else {
			showSentenceList(source, false);
		}
	}

	/**
	 * Climbs from the first selected node to its project and returns that project's database. When
	 * the project lacks the NLU nature, an error is shown but the database is still returned; an
	 * empty selection shows the error and returns null.
	 */
	public Data getNLUProjectDB() {
		IProject proj = null;
		Data db = null;
		Object selected = null;
		IStructuredSelection selection = (IStructuredSelection) getFilterviewer().getSelection();
		if (!selection.isEmpty()) {
			selected = selection.iterator().next();
			while (!(selected instanceof ProjectTreeParent)) {
				selected = ((TreeObject) selected).getParent();
			}
			db = ((ProjectTreeParent) selected).getData();
			proj = ((ProjectTreeParent) selected).getProject();
			if (!hasNature(proj, "com.ibm.nlutools.NLUNature")) {
				proj = null;
			}
		}
		if (proj == null) {
			MessageDialog.openError(getSite().getShell(), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.no.nlu.project.selected.error"), FilterNavigatorPlugin
					.getResourceString("FilterNavigator.choose.nlu.project"));
		}
		return db;
	}

}
