/*
 * Fills the call-flow editor's right-click menu with actions from a GEF ActionRegistry and with
 * code generation actions that other plugins contribute through an extension point. The
 * constructor looks up the extension point once and stores the registry. buildContextMenu then
 * pulls actions from the registry by id and adds most of them only when they are enabled. It also
 * calls getExtensions, which collects matching configuration elements and passes each one to
 * addExtension, which builds a CodeGenerationAction for the save submenu. All menu code reads the
 * registry through getActionRegistry, so the constructor must set it before any menu is built.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.actions.AddChildAction;
import com.ibm.nlutools.designer.actions.AddChildLink;
import com.ibm.nlutools.designer.actions.CodeGenerationAction;
import com.ibm.nlutools.designer.actions.CopyAction;
import com.ibm.nlutools.designer.actions.ImportXML;
import com.ibm.nlutools.designer.actions.SelectGotoAction;
import com.ibm.nlutools.designer.actions.SimulateAction;
import com.ibm.nlutools.designer.actions.ValidateAction;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.net.URL;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPluginRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.HelpEvent;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Menu provider when user right-clicks
 * 
 */
public class CallflowMenuProvider extends ContextMenuProvider {

    /**
     * Together, the plugin id and extension point id name the extension point queried in the
     * constructor. The tag and attribute names below must match the elements that contributing
     * plugins declare.
     */
    private static final String PLUGIN_ID             = "com.ibm.nlutools.designer";
          
    /**
     * Only configuration elements named EXTENSION_TAG are collected. Of their attributes, label
     * and action are required for a menu item, while icon and helpContextId are optional.
     */
    private static final String EXTENSION_POINT_ID    = "codeGenerationAction";
    private static final String EXTENSION_TAG         = "codeGeneration";
    private static final String EXTENSION_TAG_ACTION_ATTRIB = "action";
    private static final String EXTENSION_TAG_LABEL_ATTRIB = "label";
    private static final String EXTENSION_TAG_ICON_ATTRIB = "icon";
    private static final String EXTENSION_TAG_HELP_ATTRIB = "helpContextId";

  	/**
  	 * Source of every built-in action in the menu; actions are looked up by id on each menu build.
  	 */
  	private ActionRegistry actionRegistry;  	

	private IPluginRegistry pluginRegistry;
	/**
	 * Stays null when no extension point with these ids is registered. In that case getExtensions
	 * adds nothing, so the save submenu stays empty and is left out.
	 */
	private IExtensionPoint point;
 
 
    public CallflowMenuProvider(EditPartViewer viewer, ActionRegistry registry) {
        super(viewer);
        pluginRegistry = Platform.getPluginRegistry();      
        point = pluginRegistry.getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
        setActionRegistry(registry);
    }
 
    /**
     * Build contextual menu of a ActionRegistry obj
     * @param menu of action registry obj
     */
    public void buildContextMenu(IMenuManager menu) {
    	
        // Creates the standard group markers. Every appendToGroup call below targets one of these
        // groups, so this must run first or the appends would find no group.
        GEFActionConstants.addStandardActionGroups(menu);
        // Undo and redo are added whatever their enabled state, so they show greyed out instead of
        // disappearing. The edit actions below are different: they are added only when enabled.
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.UNDO.getId()));
        menu.appendToGroup(GEFActionConstants.GROUP_UNDO, getActionRegistry().getAction(ActionFactory.REDO.getId()));

        IAction action = getActionRegistry().getAction(ActionFactory.PASTE.getId());
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
        action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_EDIT, action);

        // Create Alignment submenu containing supported subactions
        MenuManager alignMenu =new MenuManager(CallFlowResourceHandler.getString("AlignmentAction.AlignSubmenu.ActionLabelText")); 
        
        // Each alignment action is added only if it is enabled for the current selection. The
        // submenu is attached further down only if at least one action went in.
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_LEFT);
        if (action.isEnabled())
            alignMenu.add(action);
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_CENTER);
        if (action.isEnabled())
            alignMenu.add(action);
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_RIGHT);
        if (action.isEnabled())
            alignMenu.add(action);
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_TOP);
        if (action.isEnabled())
            alignMenu.add(action);
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_MIDDLE);
        if (action.isEnabled())
            alignMenu.add(action);
        action = getActionRegistry().getAction(GEFActionConstants.ALIGN_BOTTOM);
        if (action.isEnabled())
            alignMenu.add(action);
        if (!alignMenu.isEmpty())
            menu.appendToGroup(GEFActionConstants.GROUP_REST,alignMenu); 
        
        // Save is always appended, like undo and redo, and shows disabled when there is nothing to
        // save.
        menu.appendToGroup(GEFActionConstants.GROUP_SAVE, getActionRegistry().getAction(ActionFactory.SAVE.getId()));


        action = getActionRegistry().getAction(AddChildAction.ADDCHILD);
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_REST, action);

        action = getActionRegistry().getAction(AddChildLink.ADDCHILD);
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_REST, action);        

        action = getActionRegistry().getAction(SelectGotoAction.SELECTGOTO);
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_REST, action);        

//      Extensions 
        MenuManager saveSubMenu = new MenuManager(CallFlowResourceHandler.getString("PersistentSaveSubMenu"));
    
        // Fills the submenu with contributed code generation actions; new action objects are
        // created on every menu build.
        getExtensions(saveSubMenu);

        // An empty submenu is not attached. This happens, for example, when the extension point is
        // missing or no contribution has both a label and an action.
        if (!saveSubMenu.isEmpty())
            menu.appendToGroup(GEFActionConstants.GROUP_REST, saveSubMenu); 
        
        action = getActionRegistry().getAction(ValidateAction.VALIDATE);
        if (action.isEnabled())
            menu.appendToGroup(GEFActionConstants.GROUP_REST, action);        
        
        // Speech simulation is checked only for presence in the registry, not for enabled state.
        // When registered, it is therefore always shown, even if disabled.
        action = getActionRegistry().getAction(SimulateAction.SIMULATE_SPEECH);
        if (action != null)
        	menu.appendToGroup(GEFActionConstants.GROUP_REST, action);        

		// Hook in the copy action.
		action = getActionRegistry().getAction( CopyAction.COPY );
		// Copy is appended to the edit group after paste and delete, so it appears after them,
		// because groups keep insertion order.
		if (action.isEnabled()) 
		    menu.appendToGroup( GEFActionConstants.GROUP_EDIT, action);

		// The import action is only shown when "ImportAction" is set to "enabled" in the resources.
		if (CallFlowResourceHandler.getString("ImportAction").equals("enabled")){
	        // Appended to the save group after Save, so it appears below Save when shown.
	        action = getActionRegistry().getAction(ImportXML.IMPORTXML);
	        if (action.isEnabled())
	            menu.appendToGroup(GEFActionConstants.GROUP_SAVE, action);        
		}      	
    }
    
    /**
     * Get the Action Registry
     * @return the ActionRegistry obj
     */
    private ActionRegistry getActionRegistry() {
        return this.actionRegistry;
    }

    /**
     * Set the Action Registry
     * @param actionRegistry the actionRegistry obj to be set
     */
    private void setActionRegistry(ActionRegistry actionRegistry) {
        this.actionRegistry = actionRegistry;
    }
    
	/**
	 * Get the current list of code generation action extensions
	 * @param omgr - Manager for the menu item
	 */
	private void getExtensions(MenuManager omgr){

		// Collects the qualifying elements first so that each one can be compared with the next
		// when deciding where separators go.
		Vector CODEGENVector = new Vector();

		if (point != null)
		{
				// Extensions and their elements are walked in the order the registry returns them.
				// Elements with another name or without a label attribute are skipped.
				IExtension[] extensions = point.getExtensions();
				for (int i = 0; i < extensions.length; i++)
				{
					IConfigurationElement[] elements = extensions[i].getConfigurationElements();
					for (int j = 0; j < elements.length; j++)
					{
						IConfigurationElement element = elements[j];

						if (element.getName().equals(EXTENSION_TAG))
						{
							if(element.getAttribute(EXTENSION_TAG_LABEL_ATTRIB) != null){
						    	  CODEGENVector.add(element);

							}                        		                        		 
						}
					}
				}

		}	
		
		String previous;
		
		for (int i = 0; i < CODEGENVector.size(); i++)
		{
			// Namespace identifier of the contributing plugin, used to group menu items by plugin.
			previous = ((IConfigurationElement)CODEGENVector.elementAt(i)).getDeclaringExtension().getNamespaceIdentifier();
			IMenuManager previousMenumgr = null;
			addExtension((IConfigurationElement)CODEGENVector.elementAt(i),omgr);
			// Places a separator between consecutive items from different plugins. For elements
			// from plugins A, A, B, comparing the second A with B adds a separator named B before
			// B's item. Nothing follows the last element, which is found by comparing object
			// identity.
			if (CODEGENVector.elementAt(i) != CODEGENVector.lastElement()){
					
				String next = ((IConfigurationElement)CODEGENVector.elementAt(i + 1)).getDeclaringExtension().getNamespaceIdentifier();
				
				// if on different plugin, add separator
				if (previous.compareTo(next) != 0){
					// The separator is added even when addExtension then adds no item for the next
					// element because it lacks an action attribute.
					Separator sap = new Separator(next);
					omgr.add(sap); 
				}
			}
		}	
	}

	/**
	 * Add a code generation action extension to the menu
	 * @param ce - Configuration element
	 * @param omgr - Menu manager
	 */
	private void addExtension(IConfigurationElement ce, MenuManager omgr){
		String label,className,icon = null,helpContextId= null;
        
        try{
			label = ce.getAttribute(EXTENSION_TAG_LABEL_ATTRIB);
            className = ce.getAttribute(EXTENSION_TAG_ACTION_ATTRIB);
            icon = ce.getAttribute(EXTENSION_TAG_ICON_ATTRIB);
            helpContextId  = ce.getAttribute(EXTENSION_TAG_HELP_ATTRIB);            
            // Both the label and the action class name must be present; otherwise nothing is added
            // for this element.
            if(className != null && label != null){
            	// Instantiates the class named by the action attribute through the contributing
            	// plugin and casts it to CodeGenerationAction. A CoreException here skips the item
            	// and is printed by the outer catch.
            	CodeGenerationAction action = (CodeGenerationAction) ce.createExecutableExtension(EXTENSION_TAG_ACTION_ATTRIB);
        		action.setText(label);
        		    
        		if(icon != null){
        		    try {
        		        final String path;
        		        // Builds the icon URL by appending the icon attribute to the contributing
        		        // bundle's root entry URL, e.g. a root URL ending in a slash plus
        		        // icons/gen.gif. Any failure is printed, and the item is still added
        		        // without an image.
        		        path = Platform.getBundle(ce.getDeclaringExtension().getNamespaceIdentifier()).getEntry("/") + icon;
        		        ImageDescriptor imagePath  = ImageDescriptor.createFromURL(new URL(path));
        		        action.setImageDescriptor(imagePath);
        		    } catch (Exception e) {
        		        e.printStackTrace();
        		    }
        		}
    		    // Copied into a final local so the anonymous listener can read it.
    		    final String help = helpContextId;        		    
        		if(helpContextId != null){
        		    action.setHelpListener(new HelpListener()
        		            { 
        		                public void helpRequested(HelpEvent event)
        		                { 
	        		                    // Opens workbench help for the contributed context id when
	        		                    // the user asks for help on this menu item.
	        		                    WorkbenchHelp.displayHelp(help);
        		                } } );        		
        		}

            	// Items are added in the order getExtensions passes elements, after any separator
            	// it has already placed.
            	omgr.add(action);
            	
            }            	
        } catch (CoreException e){
            e.printStackTrace();
        }         


	}
}
