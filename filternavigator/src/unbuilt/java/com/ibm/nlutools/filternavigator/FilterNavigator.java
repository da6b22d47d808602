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
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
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

/*******************************************************************************
 * The FilterNavigator class implements Filter Navigator view.
 ******************************************************************************/
public class FilterNavigator extends ViewPart implements IFilterNavigator,IDoubleClickListener
{
	private String[] currentColumnList = null;
	IDialogSettings settings;
	private String filterName;
	private String projectId;		// corresponds to the active filter's project

	CheckboxTreeViewer filterviewer;
	private FilterViewContentProvider fcp = null;
	private Action editFilter;	//right click menu for editing filter
	private Action showSentenceList;	//right click for launching sentence list view based on selected filter
	private Action showSentenceListAll;	//right click for launching the sentence list view showing all sentences
	private Action editProjectConnection;	//right click for launching project database settings editor
	private Action showParseTreeDictionary;
	private Action showClassTreeDictionary;
	private Action showPhraseDictionary;
	private Action deleteProjectAction;
	private MenuManager dictionaries;
	private MenuManager builders;
	private ArrayList otherActions;
	private Filter[] filters = null;
	private List projects = null;
	private Vector filterList = null;
	private SearchCriteria currentSearchCriteria = null;
	private String[] dropValue = null;
	private IMemento memento = null;
	private Shell shell;
	private IResourceChangeListener addProjectListener;
	private IResourceChangeListener deleteProjectListener;

	/******************************************************************************
	 * Default constructor.
	 ******************************************************************************/
	public FilterNavigator (){
		super ();
		settings = FilterNavigatorPlugin.getDefault().getDialogSettings();
	}

	/******************************************************************************
	 * Sets up the viewer. Initializes the filter list of each NLU project from the
	 * dialog settings, or stores the project's default filters there.
	 * <p>
	 * Parameters:
	 * <dl>
	 * <dd><tt>Composite parent</tt> - the parent of the viewer.
	 * </dl>
	 ******************************************************************************/
	public void createPartControl(Composite parent) {

	 	 //get the shell of the view's parent
		shell = parent.getShell();
		//create a viewer
	 	filterviewer = new CheckboxTreeViewer(parent,SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL); 	
		 
	 	fcp = new FilterViewContentProvider();
	 	filterviewer.setContentProvider(fcp);	//sets the content provider of the viewer 
	 	filterviewer.setLabelProvider(new FilterViewLabelProvider());	//sets the viewer`s label provider
	 	filterviewer.setSorter(new NameSorter());
	 	
	 	TreeParent root = new TreeParent("root");
 	    IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
 	    //migrate old project to NLU nature
 	    IdePlugin.migrateProjects(projects);
 	    
	    for(int i=0;i<projects.length;i++){
	    	try{
		    	if(projects[i]!=null && projects[i].hasNature("com.ibm.nlutools.NLUNature")){
			    	ProjectTreeParent aParent;
			    	// A project with no settings section gets its default filters written to the
			    	// dialog settings; a project that has one is rebuilt from the stored FILTERS,
			    	// PROPERTIES and COLUMNS entries.
			    	if (settings.getSection(projects[i].getName()) == null){	 			
						IDialogSettings projectDialogSettings = settings.addNewSection(projects[i].getName());
				    	aParent = new ProjectTreeParent(projects[i].getName(),projects[i],null);    			
						Filter[] overwrittenFilters = aParent.getFilters();
						String[] filterNames = new String[overwrittenFilters.length];
						for (int j=0; j<overwrittenFilters.length; j++){
							filterNames[j] = overwrittenFilters[j].getName();
							IDialogSettings filterDialogSettings = projectDialogSettings.addNewSection(filterNames[j]);
							filterDialogSettings.put("PROPERTIES",overwrittenFilters[j].getProperties());
							filterDialogSettings.put("COLUMNS",overwrittenFilters[j].getColumns());
						 }
					 projectDialogSettings.put("FILTERS",filterNames);
						}else{
							IDialogSettings projectDialogSettings = settings.getSection(projects[i].getName());
							// FILTERS is an array of section names; each name must have a child
							// section of the same name holding that filter's PROPERTIES and
							// COLUMNS.
							String[] fnames = projectDialogSettings.getArray("FILTERS");
							Filter[] filters = new Filter[fnames.length];
							for (int j=0; j<fnames.length; j++){
								IDialogSettings tmp = projectDialogSettings.getSection(fnames[j]);
								if (tmp != null)
								{
									String[] props = tmp.getArray("PROPERTIES");
									String[] columns = tmp.getArray("COLUMNS");
									filters[j] = new Filter(fnames[j], props, columns);
								}
								else
								{
									// A filter whose section is missing stays as a null entry in
									// the array passed to ProjectTreeParent, and the user is told
									// by message box.
									filters[j] = null;
									showMessage(MessageFormat.format(FilterNavigatorPlugin.getResourceString("FilterNavigator.FilterRetrieveSettingsErrorMsg"), new Object[]{fnames[j]}));
								}
							}
							  aParent = new ProjectTreeParent(projects[i].getName(),projects[i],filters);
							}	
					root.addChild(aParent);
					}
	    	} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	filterviewer.setInput(root);	   
	//then we need to getStatus of every ProjectTreeParent.if it equals 2,we need to gray it;
	ProjectTreeParent pTree;
	Object[] datas = fcp.getChildren(root);
	for (int i = 0; i < datas.length; i++){
		pTree = (ProjectTreeParent)datas[i];
		int nProjectStatus = pTree.getStatus();
	 	if (nProjectStatus == 2){			 		
	 		  filterviewer.setGrayed(pTree, true);
			}	
		}

	populateSearchCriteria(root);
	// accept dropped text on the viewer
	MyViewerDropAdapter dropAdapter = new MyViewerDropAdapter(filterviewer, this);
	dropAdapter.setScrollExpandEnabled(true);
	int ops = DND.DROP_MOVE | DND.DROP_COPY |     
              DND.DROP_TARGET_MOVE | DND.DROP_DEFAULT;
	Transfer[] transfers = new Transfer[] {TextTransfer.getInstance()};

	filterviewer.addDropSupport(ops, transfers, dropAdapter);

	filterviewer.addCheckStateListener(new ICheckStateListener() {
	public void checkStateChanged(CheckStateChangedEvent event) {
	 // Checking a value also checks its parent property node; checking any node checks its whole
	 // subtree.
	 if(event.getChecked()) {
		  TreeObject tpo = (TreeObject)event.getElement();
		  if (tpo.getParent() instanceof PropertyTreeParent)
			  filterviewer.setChecked(tpo.getParent(), true);
		  filterviewer.setSubtreeChecked(tpo, true);
		  } 
	 else {
		  TreeObject tpo = (TreeObject)event.getElement();
		  if (tpo.getParent() instanceof PropertyTreeParent){
		  	List ltmp = Arrays.asList(filterviewer.getCheckedElements());
	
		 	boolean unChecked = true;
	
		  	List lchild = Arrays.asList(tpo.getParent().getChildren());
	
		  for(Iterator it=lchild.iterator();it.hasNext();){
			   if(ltmp.contains(it.next()))
			   	unChecked = false;
			  }
			  if(unChecked)
			   filterviewer.setChecked(tpo.getParent(),false);
			  }
		  filterviewer.setSubtreeChecked(tpo, false);
		}    
	}
	});

	makeActions();
	hookContextMenu();
	//add newly created projects
	ResourcesPlugin.getWorkspace().addResourceChangeListener(addProjectListener = new IResourceChangeListener()
		{
			public void resourceChanged(final IResourceChangeEvent event)
			{
				IProject project = null;
				// Every added child of the workspace delta is offered to tryToAddProject; a
				// null project is ignored there.
				IResourceDelta[] allResources = event.getDelta().getAffectedChildren(IResourceDelta.ADDED);
			
				for (int k = 0; k < allResources.length; k++)
				{
					project = (IProject)allResources[k].getResource();
					//need to handle the new project
					tryToAddProject(project);
				}

			}
		}, IResourceChangeEvent.POST_CHANGE);
	//delete project
	 ResourcesPlugin.getWorkspace().addResourceChangeListener(deleteProjectListener = new IResourceChangeListener()
		{
			public void resourceChanged(final IResourceChangeEvent event)
			{
	    	 	// remove the project from the FilterNavigator view
	     		final IProject project = (IProject)event.getResource();
	     		try{
					if(project!=null && project.hasNature("com.ibm.nlutools.NLUNature")){
					  Display.getDefault().asyncExec(new Runnable(){
				  	   public void run(){
							TreeParent root = fcp.getRoot();
							TreeObject[] projectArray = root.getChildren();
							for (int i = 0; i < projectArray.length; i++){
								// Projects are matched by name ignoring case, and only the first
								// match is removed.
								if (projectArray[i].getName().equalsIgnoreCase(project.getName())){
										root.removeChild(projectArray[i]);	
										break;
								}
							}
							filterviewer.setInput(root);
							filterviewer.refresh();
							
							// clear filter settings information
							IDialogSettings projectDialogSettings = settings.getSection(project.getName());
							if (projectDialogSettings != null) {
							    // The FILTERS entry is blanked rather than the section removed, so
							    // the section still exists; on next start it is treated as already
							    // set up and read as an empty filter list.
							    projectDialogSettings.put("FILTERS","");
							}
							}
					      });
					  }
	     		}
	     		catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}, IResourceChangeEvent.PRE_DELETE);

	//The help content provider. Associates the Filter Navigator page with the filter navigator help
    WorkbenchHelp.setHelp(filterviewer.getControl(),"com.ibm.nlutools.editor.doc.filternavigator");

 	filterviewer.addDoubleClickListener(this);
	
	// handler for the global DEL key
	deleteProjectAction = new FilterNavigatorClosure5(this);
	getViewSite().getActionBars().setGlobalActionHandler(ActionFactory.DELETE.getId(),deleteProjectAction);
}	
    
    /******************************************************************************
     * try to add the project into Filter Navigator.
     * <p>
     * Parameters:
     * <dl>
     * <dd><tt>IProject projectToAdd</tt> - the project being added
     * </dl>
     * <p>
     * Return: -void-
     ******************************************************************************/
    protected void tryToAddProject(IProject projectToAdd)
    {
    	final IProject project = projectToAdd;

    	try
		{
		if(project!=null && project.hasNature("com.ibm.nlutools.NLUNature")) 
		{
			 // The tree is changed inside asyncExec because resource change events can arrive on a
			 // non-UI thread, and SWT widgets may only be touched on the display thread.
			 Display.getDefault().asyncExec(new Runnable(){
			 	public void run(){		   		
				TreeParent root = fcp.getRoot();
				
				// test: if the project already exists, then returns directly
				// so that avoid adding the same project again
				boolean exist = false;
				TreeObject[] projectArray = root.getChildren();
				for (int i = 0; i < projectArray.length; i++)
				{
					ProjectTreeParent node = (ProjectTreeParent)projectArray[i]; 
					if (node.getProject() != null && node.getProject().equals(project))
					{
						exist = true;
					}
				}
				if (exist)
				{
					return;
				}

				// addNewSection is called even if a section with this name already exists in the
				// settings, so the filters stored here are always the project's defaults,
				// overwriting nothing saved earlier under that name in this lookup.
				IDialogSettings projectDialogSettings = settings.addNewSection(project.getName());	    				        
				ProjectTreeParent aParent = new ProjectTreeParent(project.getName(),project,null);
				Filter[] overwrittenFilters = aParent.getFilters();
				String[] filterNames = new String[overwrittenFilters.length];
				for (int j=0; j<overwrittenFilters.length; j++)
				{
				filterNames[j] = overwrittenFilters[j].getName();
				IDialogSettings filterDialogSettings = projectDialogSettings.addNewSection(filterNames[j]);
				filterDialogSettings.put("PROPERTIES",overwrittenFilters[j].getProperties());
				filterDialogSettings.put("COLUMNS",overwrittenFilters[j].getColumns());			 		 			 				 				
				}
				projectDialogSettings.put("FILTERS",filterNames);	    				        				  
				root.addChild(aParent);
	     		filterviewer.setInput(root);
				
				int nProjectStatus = aParent.getStatus();
				if (nProjectStatus == 2){
				  filterviewer.setGrayed(aParent, true);
				}
			}
			});
		}					
		}catch (Exception e) {
			e.printStackTrace();
		}    
    }

/******************************************************************************
 * Checks the tree nodes included by the search criteria stored for each filter
 * of the projects.
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>TreeParent root</tt> - the root of projects
 * </dl>
 * <p>
 * Return: -void-
 ******************************************************************************/
    protected void populateSearchCriteria(TreeParent root) 
	{
	   try {		   	
			Set all = new HashSet();
			Set included = new HashSet();	   	
			Object[] datas = fcp.getChildren(root);
			for (int i = 0; i < datas.length; i++)
			{
				ProjectTreeParent pTree = (ProjectTreeParent)datas[i];
				TreeObject[] filters = pTree.getChildren();
				for(int l=0; l<filters.length; ++l)
				{
					// The property key comes from the filter name with spaces turned into dots and
					// lowercased; for example "LM Build" gives "lm.build.search.criteria".
					String key = ((FilterTreeParent)filters[l]).getName().replace(' ','.').toLowerCase() + ".search.criteria";
					SearchCriteria sc = null;
					
					System.out.println("FilterNavigator.populateSearchCriteria() - " + key);
					
					String value = IdePlugin.getProjectProperty(pTree.getProject(), key);
					
					if(value != null){
						// Stored criteria are read back from the project property; a filter with
						// no stored value is left unchecked.
						sc = SearchCriteriaUtil.deserialize(value);   
						all.addAll(sc.getAllProps());		
						TreeObject[] props = ((FilterTreeParent)filters[l]).getChildren();
						for(int p=0; p<props.length; ++p)
						{
						    PropertyTreeParent prop = (PropertyTreeParent) props[p];							
							
							if(all.contains(prop.getDBName()))
							{
								Object s = sc.getIncludeValue( prop.getDBName() );
								// The marker "__CRITERIA_ALL" means every value of the property is
								// included, so the whole subtree is checked.
								if( "__CRITERIA_ALL".equals( s ) )
								{
									filterviewer.setSubtreeChecked( prop, true );
								}
								else if(s instanceof List)
								{
									// The included set is reused per property and cleared after
									// each, so values from one property never check nodes of
									// another.
									included.addAll( (List) s );
									TreeObject[] values = prop.getChildren();
									for(int v = 0; v<values.length; ++v)
									{
										if(included.contains(values[v].getName()))
										{ 
											filterviewer.setChecked(values[v], true);
											filterviewer.setChecked(values[v].getParent(), true);
										}
									}
									included.clear();
								}
							}
						}
						// The all set is cleared per filter for the same reason, so one filter's
						// properties do not leak into the next.
						all.clear();
					}
				}
			}
	   } catch(Throwable e) {
		   // Throwable is caught so a bad stored criteria string cannot stop the view from being
		   // created.
		   e.printStackTrace();
	   }
	}

/******************************************************************************
 * Implements the right click menu.
 * <p>
 * Parameters: -void-
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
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
		otherActions = new ArrayList();
		// Menu entries contributed through the com.ibm.nlutools.nluDialog extension point are
		// added here; dialog actions go in the main menu and build actions in the builders
		// submenu.
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.nlutools.nluDialog");
		if (extensionPoint != null)
		{
			IExtension[] extensions = extensionPoint.getExtensions();
			for (int i=0; i<extensions.length; i++)
			{
				IConfigurationElement[] configurationElements = extensions[i].getConfigurationElements();
				for (int j=0; j<configurationElements.length; j++)
				{
					try
					{
						Shell s = shell;
						Object extension = configurationElements[j].createExecutableExtension("class");
						String label = configurationElements[j].getAttribute("name");
						// getAttributeAsIs returns null when showIn is absent; such an element is
						// not added to this menu.
						String showIn = configurationElements[j].getAttributeAsIs("showIn");
						if (("filternavigator".equals(showIn)) && (extension instanceof INLUDialogAction))
						{
							INLUDialogAction action = (INLUDialogAction)extension;
							action.setText(label);
							menuMgr.add(action);
							otherActions.add(action);
						}
						else if (("filternavigator".equals(showIn)) && (extension instanceof INLUBuildAction))
						{
							INLUBuildAction action = (INLUBuildAction)extension;
							action.setShell(s);
							builders.add(action);
						}
					}
					catch (CoreException e)
					{
					}
				}
			}
		}
		// The builders submenu is added only when at least one build action was contributed.
		if (builders.getItems().length > 0)
			menuMgr.add(builders);
		
		menuMgr.addMenuListener(new IMenuListener(){
			private void setMenuEnablement(MenuManager manager,boolean enablement)
			{
				IContributionItem[] items = manager.getItems();
				for (int i=0; i<items.length; i++)
				{
					items[i].setVisible(enablement);
				}
			}
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection ss = (IStructuredSelection) filterviewer.getSelection();

				// always turn these off rather than keep track of whether they were
				// on when the menu was invoked
				editProjectConnection.setEnabled(false);
				editFilter.setEnabled(false);
				showSentenceList.setEnabled(false);
				showSentenceListAll.setEnabled(false);
				setMenuEnablement(dictionaries,false);
				builders.setVisible(true);
				ArrayList list = otherActions;
				for (Iterator i = list.iterator(); i.hasNext(); )
				{
					INLUDialogAction extension = (INLUDialogAction)i.next();
					extension.setEnabled(false);
				}

				// Only a single selection enables actions; with zero or several nodes selected
				// everything stays disabled.
				if (ss.size() == 1) {
					editProjectConnection.setEnabled(true);
					Object obj = ss.getFirstElement();
					ProjectTreeParent parent = null;
					IProject project = null;
					if (obj != null) {
					  if (obj instanceof ProjectTreeParent) {
					  	// A grayed project enables only the database connection action.
					  	if(!filterviewer.getGrayed(obj)){
							editFilter.setEnabled(true);
							showSentenceListAll.setEnabled(true);
							showSentenceList.setEnabled(false);
							setMenuEnablement(dictionaries,true);
							builders.setVisible(true);
							enableBuilder(builders);
							parent = (ProjectTreeParent)obj;
							project = parent.getProject();
							ArrayList list1 = otherActions;
							for (Iterator i = list1.iterator(); i.hasNext(); )
							{
								INLUDialogAction extension = (INLUDialogAction)i.next();
								extension.setProject(project);
								extension.setNLUDB(parent.getData());
								extension.setEnabled(true);
							}
					  	}
					  } else if (obj instanceof FilterTreeParent) {
						parent = (ProjectTreeParent) ((FilterTreeParent)obj).getParent();
					  	showSentenceList.setEnabled(true);
						setMenuEnablement(dictionaries,true);
						enableBuilder((FilterTreeParent)obj,builders);
					  } else if (obj instanceof PropertyTreeParent) {
						// The tree has four levels: project, filter, property, value; the number
						// of getParent calls depends on which level was selected.
						parent = (ProjectTreeParent) ((PropertyTreeParent)obj).getParent().getParent();
					  	showSentenceList.setEnabled(true);
						setMenuEnablement(dictionaries,true);
					  } else {
						parent = (ProjectTreeParent) ((TreeObject)obj).getParent().getParent().getParent();
					  	showSentenceList.setEnabled(true);
						setMenuEnablement(dictionaries,true);
					  }
					  
					  if (!(obj instanceof ProjectTreeParent)) // project nodes were already handled above
					  {
						  project = parent.getProject();
						  ArrayList list2 = otherActions;
						  for (Iterator i = list2.iterator(); i.hasNext(); )
						  {
							  INLUDialogAction extension = (INLUDialogAction)i.next();
							  extension.setProject(project);
							  extension.setNLUDB(parent.getData());
							  extension.setEnabled(true);
						  }
						  editFilter.setEnabled(true);
				      }
				  }
				}
				// hidden "additions" separator for contributed menu items
				Separator separator = new Separator("additions"); //$NON-NLS-1$
				separator.setVisible(false); 
				manager.add(separator);
				manager.updateAll(true);
			}
			private void enableBuilder(MenuManager manager)
			{
				IContributionItem[] items = manager.getItems();
				for (int i=0; i<items.length; i++)
				{
					IAction item = ((ActionContributionItem)items[i]).getAction();
					if (item != null)
					  item.setEnabled(true);
				}
			}
			// A filter node enables only the build action whose label equals the filter name,
			// ignoring case.
			private void enableBuilder(FilterTreeParent filter,MenuManager manager)
			{
				IContributionItem[] items = manager.getItems();
				for (int i=0; i<items.length; i++)
				{
					IAction item = ((ActionContributionItem)items[i]).getAction();
					// Every item must be an ActionContributionItem; the cast fails for any other
					// contribution type.
					if ((item != null) && (item.getText().equalsIgnoreCase(filter.getName())))
					  item.setEnabled(true);
					else
					item.setEnabled(false);
				}
			}
		});

		Menu menu = menuMgr.createContextMenu(filterviewer.getControl());
		filterviewer.getControl().setMenu(menu);
		getViewSite().registerContextMenu(menuMgr, this.filterviewer);
	}
	
/******************************************************************************
 * Implements actions for various menu items.
 * <p>
 * Parameters: -void-
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
	private void makeActions() {
		editProjectConnection = new FilterNavigatorClosure8(this);
		editProjectConnection.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ChangeDatabaseConnection"));
		editProjectConnection.setToolTipText(FilterNavigatorPlugin.getResourceString("Tooltip.changeDBConnection="));
		// The class reference is cached in a static field the first time it is needed and then
		// reused.
		editProjectConnection.setImageDescriptor(ImageDescriptor.createFromFile(
			(filterNavigatorClass == null ? filterNavigatorClass = loadClass("com.ibm.nlutools.filternavigator.FilterNavigator") : filterNavigatorClass),
			"images/edit.gif"));		

		editFilter = new FilterNavigatorClosure9(this);
		editFilter.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.EditFiltersMenuItem"));
		editFilter.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.EditFiltersTooltip"));
		editFilter.setImageDescriptor(ImageDescriptor.createFromFile(
				(filterNavigatorClass == null ? filterNavigatorClass = loadClass("com.ibm.nlutools.filternavigator.FilterNavigator") : filterNavigatorClass),
				"images/edit.gif"));
		
		showSentenceListAll = new FilterNavigatorClosure10(this);
		showSentenceListAll.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowAllSentences"));
		showSentenceListAll.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowAllSentencesTooltip"));		

		showSentenceList = new FilterNavigatorClosure11(this);
		showSentenceList.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowSentenceList"));
		showSentenceList.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.ShowSentenceList"));

		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.sentencelist/icons/sentenceList.gif"); //$NON-NLS-1$
			showSentenceListAll.setImageDescriptor(ImageDescriptor.createFromURL(url));
			showSentenceList.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e2) {}

		showClassTreeDictionary = new FilterNavigatorClosure12(this);
		showClassTreeDictionary.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.WordDictionary"));
		showClassTreeDictionary.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.WordDictionary"));

		showPhraseDictionary = new FilterNavigatorClosure13(this);
		showPhraseDictionary.setText(FilterNavigatorPlugin.getResourceString("FilterNavigator.PhraseDictionary"));
		showPhraseDictionary.setToolTipText(FilterNavigatorPlugin.getResourceString("FilterNavigator.PhraseDictionary"));
		
		try {
			URL url = new URL("platform:/plugin/com.ibm.nlutools.dictionary/icons/dictionaries.gif"); //$NON-NLS-1$
			showClassTreeDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url));
			showPhraseDictionary.setImageDescriptor(ImageDescriptor.createFromURL(url));
		} catch (Exception e2) {}
	}

/******************************************************************************
 * Gets the filter containing the selected node in the filter view hierarchy,
 * fills the search criteria from it and opens the sentence list based on it.
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>Object obj</tt> - the selected object.
 * <dd><tt>boolean showAll</tt> - 'true' to show all sentences of a project, 'false' to show the filter's sentence list.
 * </dl>
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
protected void showSentenceList(Object obj, boolean showAll) {
		try {
			// Showing all sentences uses fresh criteria that include every TEXT and SENT_NUM
			// value, with no column list.
			if(showAll && (obj instanceof ProjectTreeParent)){
				projectId = IdePlugin.getProjectID(((ProjectTreeParent)obj).getProject());
				filterName = "All Sentences";
				// create default search criteria to include the TEXT and SENT_NUM fields; ie, all
				currentSearchCriteria = new SearchCriteria();
				currentSearchCriteria.include("TEXT", "__CRITERIA_ALL", 1);
				currentSearchCriteria.include("SENT_NUM", "__CRITERIA_ALL", 2);			
				if (IdePlugin.getDefault().launchNewSentenceList(currentSearchCriteria, filterName, projectId, null) == null) 
					showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.SentenceListLaunchErrorMsg"));
				return;
			}

			// Fill the search criteria 
			ProjectTreeParent project = null;
			if (obj instanceof FilterTreeParent) {
				filterName = ((TreeObject) obj).getName();
				project = (ProjectTreeParent) ( (TreeObject)obj ).getParent();
			} else if (obj instanceof PropertyTreeParent) {
				
				project = (ProjectTreeParent)(((TreeObject)obj).getParent().getParent());
				obj = ((TreeObject)obj).getParent();
			} else if(obj instanceof TreeObject){
				
				project = (ProjectTreeParent)(((TreeObject)obj).getParent().getParent().getParent());
				obj = ((TreeObject)obj).getParent().getParent();
			}			
			// By this point obj has been moved up to the filter node, so filterName is always the
			// filter's name; a project node with showAll false throws on the cast below and is
			// only printed.
			filterName = ( (TreeObject)obj ).getName();
			
			//also pass the project id 
			projectId = IdePlugin.getProjectID(project.getProject());
			
			fillSearchCritera( (FilterTreeParent) obj);
			
			if (IdePlugin.getDefault().launchNewSentenceList(currentSearchCriteria, filterName, projectId, currentColumnList) == null) 
				showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.SentenceListLaunchErrorMsg"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

/******************************************************************************
 * Launches a dictionary for projectId
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>Object obj</tt> - the selected object
 * <dd><tt>String which</tt> - the name of the dictionary to be launched
 * </dl>
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
protected void showDictionary(Object obj, String which) 
{
	try
	{
		if (obj instanceof ProjectTreeParent) // project
		{
			projectId = IdePlugin.getProjectID(((ProjectTreeParent)obj).getProject());
			if (IdePlugin.getDefault().launchDictionary(which, projectId) == null)
				showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.DictionaryLaunchErrorMsg"));
		}
		else
		{
			ProjectTreeParent project = null;
			if (obj instanceof FilterTreeParent) {
				project = (ProjectTreeParent) ((TreeObject)obj).getParent();
			} else if (obj instanceof PropertyTreeParent) {
				project = (ProjectTreeParent)(((TreeObject)obj).getParent().getParent());
				obj = ((TreeObject)obj).getParent();
			} else if (obj instanceof TreeObject) {
				project = (ProjectTreeParent)(((TreeObject)obj).getParent().getParent().getParent());
				obj = ((TreeObject)obj).getParent().getParent();
			}			
			projectId = IdePlugin.getProjectID(project.getProject());
			fillSearchCritera((FilterTreeParent)obj);
			
			if (IdePlugin.getDefault().launchDictionary(which, projectId, currentSearchCriteria) == null)
				showMessage(FilterNavigatorPlugin.getResourceString("FilterNavigator.DictionaryLaunchErrorMsg"));
		}
	}
	catch (Exception e)
	{
		e.printStackTrace();
	}
}

/******************************************************************************
 * Fills the search criteria for the NewSentenceListView.
 * <p>
 * Parameters: FilterTreeParent obj - the filter from the filter viewer
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt> - currentSearchCriteria is set
 * </dl>
 ******************************************************************************/
protected void fillSearchCritera(FilterTreeParent obj)
{
	Filter filter = obj.getFilter();
	ProjectTreeParent projectTree = (ProjectTreeParent) obj.getParent();
	TreeObject[] chd = obj.getChildren();
	PropertyTreeParent col = null;
	if (currentSearchCriteria != null)
	{
		currentSearchCriteria = null;
	}
	currentSearchCriteria = new SearchCriteria();

	// Only property nodes that have values take part; an unchecked property with values means no
	// restriction, so it is included with "__CRITERIA_ALL".
	for (int j = 0, jn = chd.length; j < jn; j++)
	{
		if (((TreeParent) chd[j]).hasChildren())
		{
			if (filterviewer.getChecked(chd[j]))
			{
				TreeObject[] values = ((TreeParent) chd[j]).getChildren();
				for (int l = 0; l < values.length; ++l)
				{
					if (filterviewer.getChecked(values[l]))
					{
						col = (PropertyTreeParent) chd[j];
						// Multi-valued properties use includeMultiple; others use include.
						if(col.isMultipleValues())
							currentSearchCriteria.includeMultiple(col.getDBName(), values[l].getName(), 1, 1);
						else
							currentSearchCriteria.include(col.getDBName(), values[l].getName());
					}
				}
			}
			else
			{
				col = (PropertyTreeParent) chd[j];
				if(col.isMultipleValues())
					currentSearchCriteria.includeMultiple(col.getDBName(), "__CRITERIA_ALL", 1, 1);
				else
					currentSearchCriteria.include(col.getDBName(), "__CRITERIA_ALL");
			}
		}
	}
	// A filter with no stored columns falls back to its labels and keeps them as its columns from
	// then on.
	currentColumnList = filter.getColumns();
	if (currentColumnList == null)
	{
		currentColumnList = filter.getLabels();
		filter.setColumns(currentColumnList);
	}
	// Every displayed column is added as an unrestricted criterion when not already present, so
	// the sentence list can show it.
	for (int x = 0; x < currentColumnList.length; ++x)
	{
		String column = projectTree.getPropertyName(currentColumnList[x]);
		if (!currentSearchCriteria.getIncludedProperties().contains(column))
		{
			currentSearchCriteria.include(column, "__CRITERIA_ALL");
		}
	}
}

/******************************************************************************
 * Shows a message box with the given string.
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>String msg</tt> - the message to be displayed.
 * </dl>
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
private void showMessage(String msg) {
	MessageDialog.openInformation(filterviewer.getControl().getShell(),FilterNavigatorPlugin.getResourceString("FilterNavigator.Title"), msg);
	
	return;
}

/******************************************************************************
 * Override inherited method. Sets focus to the FilterNavigator.
 * <p>
 * Parameters: -void-
 * <p>
 * Return:
 * <dl>
 * <dd><tt>-void-</tt>.
 * </dl>
 ******************************************************************************/
	public void setFocus() {
		filterviewer.getControl().setFocus();
	}

	public void dispose() {
		if (addProjectListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(addProjectListener);
		if (deleteProjectListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(deleteProjectListener);
		super.dispose();
	}

/******************************************************************************
 * Override inherited method. Initializes this view with the given view site and
 * memento.
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>viewSite</tt> - view site.
 * <dd><tt>memento</tt> - memento.
 * </dl>
 ******************************************************************************/
	public void init(IViewSite viewSite, IMemento memento) throws PartInitException{
		super.init(viewSite, memento);
	}

/******************************************************************************
 * Returns a copy of the most recently created search criteria.
 * <p>
 * Parameters: -void-
 * <p>
 * Return:
 * <dl>
 * <dd><tt>SearchCriteria</tt> - the search criteria, or null if there is none.
 * </dl>
 ******************************************************************************/	
	public SearchCriteria getSearchCriteria(){
		// A clone is returned so callers cannot change the navigator's own criteria.
		return currentSearchCriteria != null ? (SearchCriteria)currentSearchCriteria.clone() : null;
	}
	
	/******************************************************************************
	 * Gets the filter named in the name parameter from the selected project and returns an initialized SearchCriteria.
	 * A missing build filter is added with its default setup, and missing required columns are added to it.
	 * <p>
	 * Parameters:
	 * <dl>
	 * <dd><tt>String name</tt> - name of the filter to use as the base for search criteria.
	 * <dd><tt>boolean doLMBC</tt> - not used
	 * </dl>
	 * <p>
	 * Return:
	 * <dl>
	 * <dd><tt>SearchCriteria</tt> the search criteria or null on error.
	 * </dl>
	 ******************************************************************************/
	public SearchCriteria getSearchCriteria(String name, boolean doLMBC)
	{
		IStructuredSelection ss = (IStructuredSelection) getFilterviewer().getSelection();
	    if(ss.isEmpty())
	    	return null;
		Object obj = ss.iterator().next();

	    	System.out.println("FilterNavigator.getSearchCriteria() - " + obj);
		
		ProjectTreeParent proj = null;
		// The selection is walked up to its project node; this loops on a node with no project
		// ancestor.
		while(!(obj instanceof ProjectTreeParent))
			obj = ((TreeObject) obj).getParent();
		proj =  (ProjectTreeParent)obj;

		Filter filterInUse = null;
		Filter[] filters = proj.getFilters();
		for (int i = 0; i < filters.length; i++)
		{
			if(filters[i].getName().equalsIgnoreCase(name))
			{
				filterInUse = filters[i];
			}
		}

		// check to see if filter is missing, if so then add a new filter with
		// default setup.
		if(filterInUse == null)
		{
			System.out.println("FilterNavigator.getSearchCriteria() - filter name - " + name);
			// Only the three build filters can be recreated with defaults; any other missing name
			// is an error and returns null.
			if (name.equalsIgnoreCase("LM Build"))
			{
				filterInUse = new Filter("LM Build", ProjectTreeParent.LMDefault, ProjectTreeParent.LMDefaultColumns);
				proj.addFilter(filterInUse);
			}
			else if (name.equalsIgnoreCase("AC Build"))
			{
				filterInUse = new Filter("AC Build", ProjectTreeParent.ACBDefault, ProjectTreeParent.ACBDefaultColumns);
				proj.addFilter(filterInUse);
			} 
			else if (name.equalsIgnoreCase("CDD Build"))
			{
				filterInUse = new Filter("CDD Build", ProjectTreeParent.CDDBDefault, ProjectTreeParent.CDDBDefaultColumns);
				proj.addFilter(filterInUse);
			} 
			else {
				MessageDialog.openError(this.getSite().getShell(),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.error.cdd.missing.required.build.filter"),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.unable.to.find.a.filter"));
				return null;
			}
			System.out.println("FilterNavigator.getSearchCriteria() - " + Arrays.asList(proj.getFilterNames()));
			// The new filter list is stored right away so the added filter survives a restart.
			getProjectSettings(proj.getProject().getName()).put("FILTERS", proj.getFilterNames());
			IDialogSettings newFilterSettings = getProjectSettings(proj.getProject().getName()).addNewSection(filterInUse.getName());
			newFilterSettings.put("PROPERTIES", filterInUse.getProperties());
			newFilterSettings.put("COLUMNS", filterInUse.getColumns());
			
			getFilterviewer().refresh();
			MessageDialog.openWarning(this.getSite().getShell(),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.general.missing.required.filter"),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.general.unable.to.find") + name +
				FilterNavigatorPlugin.getResourceString("FilterNavigator.general.filter.require.for.model.one.built.automatically"));
		}

		TreeObject filter = null;
		TreeObject[] objChild = proj.getChildren();
		// The matching filter node is looked up again by name after the possible addFilter and
		// refresh above, so a newly added default filter is found here. If several children match,
		// the last one wins.
		for(int i = 0; i < objChild.length; i++)
		{
			System.out.println("FilterNavigator.getSearchCriteria() - " + objChild[i]);
			if(((FilterTreeParent) objChild[i]).getFilter().getName().equals(filterInUse.getName()))
			{
				filter = objChild[i];
		    }
		}

		if (filter == null)
		{
			MessageDialog.openError(this.getSite().getShell(),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.filter.tree.null.error"),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.filter.tree.unable.to.find.required.filter"));
			return null;
		}
									
		// check to see if required columns are missing
		FilterTreeParent currentFilter = (FilterTreeParent)filter;
		// The set loses the original column order, so after a required column is added the stored
		// COLUMNS array comes back in hash order, not the user's order.
		Set filterColSet = new HashSet(Arrays.asList(currentFilter.filter.getColumns() != null ? currentFilter.filter.getColumns()
				: currentFilter.filter.getLabels()));
		if(currentFilter.filter.getName().equalsIgnoreCase("lm build"))
		{
			// A non-short-circuit | is used on purpose so both required columns are added even
			// when the first add already changed the set; with || a filter missing both columns
			// would get only "Classed Text".
			if (filterColSet.add("Classed Text") | filterColSet.add("Context")) {
				MessageDialog.openWarning(this.getViewSite().getShell(),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.lm.missing.filter.columns"),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.lm.the.filter") + currentFilter.filter.getName() + 
					FilterNavigatorPlugin.getResourceString("FilterNavigator.lm.filter.requires.classedtext.and.context"));
				currentFilter.filter.setColumns((String []) filterColSet.toArray(new String[filterColSet.size()]));
				getFilterSettings(proj.getProject().getName(), currentFilter.filter.getName()).put("COLUMNS", currentFilter.filter.getColumns());
				getFilterviewer().refresh(proj);
			}	
		}
		else if(currentFilter.filter.getName().equalsIgnoreCase("ac build"))
		{
			if (filterColSet.add("Classed Text") | filterColSet.add("Action")) {
				MessageDialog.openWarning(this.getViewSite().getShell(),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.ac.missing.filter.colums"),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.the") + currentFilter.filter.getName() + 
					FilterNavigatorPlugin.getResourceString("FilterNavigator.classedtext.and.action.required"));
				currentFilter.filter.setColumns((String []) filterColSet.toArray(new String[filterColSet.size()]));
				getFilterSettings(proj.getProject().getName(), currentFilter.filter.getName()).put("COLUMNS", currentFilter.filter.getColumns());
				getFilterviewer().refresh(proj);
			}	
		}
		// This is a separate if rather than else-if, but since the names differ only one of the
		// three branches can match a given filter.
		if (currentFilter.filter.getName().equalsIgnoreCase("cdd build"))
		{
			if (filterColSet.add("Classed Text") | filterColSet.add("Context")) {
				MessageDialog.openWarning(this.getViewSite().getShell(),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.missing.filter.colums"),
					FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.the") + currentFilter.filter.getName() + 
					FilterNavigatorPlugin.getResourceString("FilterNavigator.cdd.classedtext.and.context.required"));
				currentFilter.filter.setColumns((String []) filterColSet.toArray(new String[filterColSet.size()]));
				getFilterSettings(proj.getProject().getName(), currentFilter.filter.getName()).put("COLUMNS", currentFilter.filter.getColumns());
				getFilterviewer().refresh(proj);
			}	
		}
		
		// fill the search criteria
		fillSearchCritera((FilterTreeParent)filter);
		// The copy returned is the one just built by fillSearchCritera.
		return getSearchCriteria();
	}
	
/******************************************************************************
 * Get the project's settings.
 * <p>
 * Parameters:
 * <dl>
 * <dd><tt>String project</tt> - the project's name
 * </dl>
 * <p>
 * Return:
 * <dl>
 * <dd><tt>IDialogSettings</tt> - the dialog settings
 * </dl>
 ******************************************************************************/
	private IDialogSettings getProjectSettings(String project){
			IDialogSettings settings = FilterNavigatorPlugin.getDefault().getDialogSettings().getSection(project);
			return settings;
	}

	/******************************************************************************
	 * Get the filter's settings.
	 * <p>
	 * Parameters:
	 * <dl>
	 * <dd><tt>String project</tt> - the project's name
	 * <dd><tt>String name</tt> - the filter's name
	 * </dl>
	 * <p>
	 * Return:
	 * <dl>
	 * <dd><tt>IDialogSettings</tt> - the dialog settings
	 * </dl>
	 ******************************************************************************/
	private IDialogSettings getFilterSettings(String project, String name){
			IDialogSettings settings = FilterNavigatorPlugin.getDefault().getDialogSettings().getSection(project);
			// This throws when the project has no settings section, because getSection returns
			// null.
			settings = settings.getSection(name);
			return settings;
	}
	
	public IProject getNLUProject()
	{	
		return this.getNLUProject(true);
	}
	
	/******************************************************************************
	 * Get the selected project within the Filter Navigator view. 
	 * <p>
	 * Parameters:
	 * <dl>
	 * <dd><tt>boolean showBox</tt> - true to show an error box when no NLU project is selected
	 * </dl>
	 * <p>
	 * Return:
	 * <dl>
	 * <dd><tt>IProject</tt> - the selected project.
	 * </dl>
	 ******************************************************************************/
    public IProject getNLUProject(boolean showBox){
    
        IProject project = null;
    
    	IStructuredSelection ss = (IStructuredSelection) getFilterviewer().getSelection();
		Object obj = null;
		if(!ss.isEmpty()){
			Iterator it = ss.iterator();
			obj = it.next();
			ProjectTreeParent p;
			// Both this method and getNLUProjectDB treat a non-NLU project like no selection.
			while(!(obj instanceof ProjectTreeParent))
				obj = ((TreeObject) obj).getParent();
			p =  (ProjectTreeParent)obj;
			project = p.getProject();
		}
		
		if(!hasNature(project, "com.ibm.nlutools.NLUNature"))
			project = null;
		
	    if(project == null && showBox)
	    	MessageDialog.openError(this.getSite().getShell(),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.no.nlu.project.selected.error"),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.choose.nlu.project"));
			
		return project;
	}

 	/******************************************************************************
 	 * Checks if the project has the given nature.
 	 * <p>
 	 * Parameters:
 	 * <dl>
 	 * <dd><tt>IProject project</tt> - the project
 	 * <dd><tt>String natureID</tt> - the nature's id
 	 * </dl>
 	 * <p>
 	 * Return:
 	 * <dl>
 	 * <dd><tt>boolean</tt> - true if yes, false otherwise
 	 * </dl>
 	 ******************************************************************************/
	private boolean hasNature(IProject project, String natureID)
	{
		boolean hasNature = false;

		if (project != null && natureID != null)
		{
			try {
				hasNature = project.hasNature(natureID);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	
		return hasNature;
	}

    /******************************************************************************
     * Override inherited method. 
     * <p>
     * Parameters: 
     * IMemento memento - name state.
     * <p>
     * Return:
     * <dl><tt>void</tt></dl>
    ******************************************************************************/
   	public void saveState(IMemento memento){
   		super.saveState(memento);
    }
   	
   	/******************************************************************************
   	 * Gets the name of the active filter.
   	 * <p>
   	 * Return:
   	 * <dl><tt>String</tt> - the name of the active filter.</dl>
   	******************************************************************************/
   	public String getFilterName(){
   		return filterName;
   	}

   	/******************************************************************************
   	 * Gets the id of the project containing the active filter.
   	 * <p>
   	 * Return:
   	 * <dl><tt>String</tt> - the id of the project containing the active filter.</dl>
   	******************************************************************************/
   	public String getProjectId(){
   		return projectId;
   	}

   	/******************************************************************************
   	 * Called when the database is updated. Refreshes every project.
   	 * <p>
   	 * Return: 
   	 * <dl>-void-</dl>
   	******************************************************************************/
   	public void refreshAll(){
   		TreeObject[] projects = fcp.getRoot().getChildren();
   		for(int i=0; i<projects.length; ++i)
   			this.refresh(((ProjectTreeParent) projects[i]).getProject());
   	}

   	/******************************************************************************
   	 * Called when the database for the project is updated. 
   	 * <p>
   	 * Parameters:
   	 * <dl>
   	 * <dd><tt>IProject projectToRefresh</tt> - the project, or null for all projects.</dd>
   	 * </dl>
   	 * <p>
   	 * Return: 
   	 * <dl>-void-</dl>
   	******************************************************************************/
   	public void refresh(final IProject projectToRefresh){
   		// The worker thread only posts the real work to the UI thread with asyncExec, so every
   		// tree and viewer access below still runs on the display thread.
   		Runnable doPopulate = new Runnable()
   		{
   			public void run()
   			{
   				Display.getDefault().asyncExec(new Runnable()
   				{
   					public void run()
   	   				{
   						TreeObject[] projectArray = fcp.getRoot().getChildren();
   						TreeObject[] filterArray ;
   						int projectNum = projectArray.length;
   						int projectCnt = projectNum;
   		   				
   		   				ProjectTreeParent node = null;
   		   				FilterTreeParent filterNode = null;
   		   				
   		   				// A null project means refresh every project; a project not yet in the
   		   				// tree is handed to tryToAddProject instead of being refreshed.
   		   				if (projectToRefresh != null)
   		   				{
   		   					// check if the project already exists
   		   					boolean exist = false;
   		   					
   			   				for (int i = 0; i < projectCnt; i++)
   			   				{		   					
   			   					node = (ProjectTreeParent)projectArray[i];	
   			   					// The loop does not break on a match, so it keeps scanning after
   			   					// the project is found; the result is the same because project
   			   					// equality is unique in the tree.
   			   					if (node.getProject().equals(projectToRefresh))
   								{			   					    
   								    filterArray = node.getChildren();
   								    exist = true;
   			   				   		for (int j = 0; j < filterArray.length; j++){   		   		
   			   				   			filterNode = (FilterTreeParent)filterArray[j];   		    			
   			   				    		filterNode.refresh();
   			   				    	}
   				   				}
   			   				}
   							if (!exist)
   							{
   								FilterNavigator.this.tryToAddProject(projectToRefresh);
   							}
   		   				}
   		   				else
   		   				{
   			   				for (int i = 0; i < projectCnt; i++){	   		   				
   			   				    node = (ProjectTreeParent)projectArray[i];	   					   					
   			   				    filterArray = node.getChildren();
   			   				    for (int j = 0; j < filterArray.length; j++){   		   		
   			   				    	filterNode = (FilterTreeParent)filterArray[j];   		    			
   			   				    	filterNode.refresh();
   			   				    	}
   			   			    	}
   		   				}
   		   				filterviewer.refresh();
   		   			}
   		   		});
   		   	}
   		};
   		(new Thread(doPopulate)).start();
   	}
   	   
     /******************************************************************************
      * Sets the strings from the drop action.
      * <p>
      * Parameters:
      * <dl> 
      * <dd><tt>String[] value</tt> - the dropped strings.</dd>    
      * </dl>
      * <p>
      * Return: 
      * <dl>-void-</dl>
     ******************************************************************************/   
   public void setDropValue(String[] value){
   	dropValue = value;
   }
   
/******************************************************************************
 * Gets the strings from the drop action.
 * <p>
 * Return: 
 * <dl>String[] value</dl>
******************************************************************************/      
public String[] getDropValue(){
	return dropValue;
}   
   	/******************************************************************************
   	 * Return the CheckboxTreeViewer , to make the FilterDragListener to get the items from it's viewer.
   	 * <p>
   	 * Return: 
   	 * <dl>CheckboxTreeViewer</dl>
   	******************************************************************************/  
	public CheckboxTreeViewer getFilterviewer(){
		return filterviewer;
	}
	
	/******************************************************************************
	 * Sets a list of labels to be displayed for columns in the SentenceListView for the given project and 
	 * filter.
	 * <p>
	 * Parameters:
	 * <dl>
	 * <dd><tt>String projectId</tt> - the name of the project.
	 * <dd><tt>String filterName</tt> - the name of the filter.
	 * <dd><tt>String[] columns</tt> - array of columns for the filter.
	 * </dl>
	 * <p>
	 * Return: -void-
	******************************************************************************/
	public void setFilterColumnList(String projectId, String filterName, String[] columns){
		TreeObject[] projects = fcp.getRoot().getChildren();
		TreeObject[] filters = null;
		ProjectTreeParent project = null;
		FilterTreeParent filter = null;
		TreeObject prj = null;
		for(int i=0; i<projects.length; ++i){
			prj = projects[i];
			// Projects are matched by name ignoring case; the method returns after the first
			// matching project, whether or not the filter was found.
			if (!prj.getName().equalsIgnoreCase(projectId))
				continue;
			project = (ProjectTreeParent) prj;
			if(project != null){
				filters = project.getChildren();
				for(int j=0; j<filters.length; ++j){
					if(filters[j].getName().equalsIgnoreCase(filterName)){
						filter = ((FilterTreeParent)filters[j]);
						filter.getFilter().setColumns(columns);
				 		project.refreshFilters();
				 		// when the new column are chosen need to update the filter settings
						IDialogSettings projectDialogSettings = settings.getSection(project.getName());	    				        				  
						// Both sections must already exist; the column change is written back so
						// it persists.
						IDialogSettings filterDialogSettings = projectDialogSettings.getSection(filter.getFilter().getName());	    				        				  
						filterDialogSettings.put("PROPERTIES",filter.getFilter().getProperties());
						filterDialogSettings.put("COLUMNS",filter.getFilter().getColumns());
						return;
					}
				}
				return;
			}
			return;
	    }
	}
	
	/******************************************************************************
	 * Clears the dropped item.
	 * <p>
	 * Parameters: -void-
	 * <p>
	 * Return: -void-
	******************************************************************************/
	public void resetDropValue(){
		dropValue = null;
	}
	
	public void doubleClick(DoubleClickEvent event) {
		Object obj = ((IStructuredSelection)event.getSelection())
				.getFirstElement();
		if(obj instanceof ProjectTreeParent)
			showSentenceList(obj, true);
		else
			showSentenceList(obj, false);
	}
	
	/******************************************************************************
	 * Get the database of the selected project within the Filter Navigator view. 
	 * <p>
	 * Parameters: -void-
	 * <p>
	 * Return:
	 * <dl>
	 * <dd><tt>Data</tt> - the NLU database.
	 * </dl>
	 ******************************************************************************/
    public Data getNLUProjectDB(){
    
        IProject project = null;
        Data dataService = null;
    	IStructuredSelection ss = (IStructuredSelection) getFilterviewer().getSelection();
		Object obj = null;
		if(!ss.isEmpty()){
			Iterator it = ss.iterator();
			obj = it.next();
			ProjectTreeParent p;
			while(!(obj instanceof ProjectTreeParent))
				obj = ((TreeObject) obj).getParent();
			p =  (ProjectTreeParent)obj;
			dataService = p.getData();
			project = p.getProject();
		}
		
		if(!hasNature(project, "com.ibm.nlutools.NLUNature"))
			project = null;
		
	    if(project == null)
	    	MessageDialog.openError(this.getSite().getShell(),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.no.nlu.project.selected.error"),
				FilterNavigatorPlugin.getResourceString("FilterNavigator.choose.nlu.project"));
			
		// The database is returned even when the error box was shown for a non-NLU project; it is
		// null only when nothing is selected.
		return dataService;
	}

	static Class filterNavigatorClass;
	/**
	 * Loads the class with the given name.
	 */
	static Class loadClass(String className) {
		try {
			// Class.forName failures become NoClassDefFoundError, an unchecked error, so callers
			// need no try block.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
