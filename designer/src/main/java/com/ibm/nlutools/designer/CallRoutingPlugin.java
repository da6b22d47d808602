/*
 * Plug-in class that keeps static references to its own instance and builds the GEF palette for
 * the call routing editor. createPalette makes the root and hands it to createCategories. That
 * yields a control group holding the selection and connection tools, then a components drawer of
 * creation entries for Start, Statement, Comment, CallRouter and Goto model objects. Labels come
 * from CallFlowResourceHandler keys, and icons load relative to model classes.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.PaletteContainer;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.PaletteSeparator;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.SimpleFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class CallRoutingPlugin extends AbstractUIPlugin {
  /**
   * Set only by the first construction, so a later instance never replaces it.
   */
  private static CallRoutingPlugin singleton;
  /**
   * Overwritten by every construction, so it holds the most recent instance.
   */
  protected static CallRoutingPlugin instance = null;
  
  /**
   * The first instance fills both fields; any later instance changes only instance.
   */
  public CallRoutingPlugin() {
    super();
    instance = this;
    
    if (singleton == null) {
      singleton = this;
    }

  }
  /**
   * Returns null until a CallRoutingPlugin has been constructed.
   */
  public static CallRoutingPlugin getInstance() {
    return instance;
  }
  /**
   * Returns the first instance ever constructed, which can differ from getInstance if more than
   * one is created.
   */
  public static CallRoutingPlugin getDefault() {
    return singleton;
  }
  
	/**
	 * The control group comes first, so the selection and connection tools sit above the drawer.
	 * It needs the root so it can make the selection tool the root's default entry.
	 */
	private static List createCategories(PaletteRoot root) { 	
		List categories = new ArrayList();  	
		categories.add(createControlGroup(root));  	
		categories.add(createComponentsDrawer());     
		return categories; 
	}   
	/**
	 * Each entry pairs a small and a large icon with a SimpleFactory, which creates a new instance
	 * of the given model class for each placement.
	 */
	private static PaletteContainer createComponentsDrawer() {  	
		PaletteDrawer componentsDrawer = new PaletteDrawer(    		CallFlowResourceHandler.getString("CallRoutingPlugin.Category.Components.Label"),			
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Statement.class,"icons/comp.gif"));  	
		List entries = new ArrayList();  	
		entries.add(new CombinedTemplateCreationEntry(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Start.Label"),    				  	    		CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Start.Description"),
      "Start template",          new SimpleFactory(Start.class),     	
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Start.class,     	    		"icons/start.gif"),    	
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Start.class,     	    		"icons/start36.gif")  		  	    		  		));  	
		entries.add(new CombinedTemplateCreationEntry(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Statement.Label"),    				  	    		CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Statement.Description"),
      "Statement template",          new SimpleFactory(Statement.class),     			
      ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.        Statement.class,"icons/Statement16.gif"),    	
      ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Statement.class,     	    		"icons/Statement32.gif")));  	

  // The same resource key supplies both the label and the description, so the two texts are
  // identical.
  entries.add(new CombinedTemplateCreationEntry(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Comment"),  	
CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Comment"),   	// Description
    "Comment template",        	// Template id
    new SimpleFactory(Comment.class),   	
    ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Comment.class,   	    		"icons/label16.gif"),   	
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Comment.class,   	    		"icons/label24.gif")));
  // Separates the start, statement and comment entries from the call router and goto entries
  // below.
  entries.add(new PaletteSeparator());
   
            // Unlike the other entries, this one uses fixed English strings rather than resource
            // keys, and loads its icons relative to the Prompt class.
            entries.add(new CombinedTemplateCreationEntry("Call Router",  	
            "Call Router Main Object",  	
            "CallRouter template",        	// Template id
            new SimpleFactory(CallRouter.class),   	
            ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Prompt.class,   	    		"icons/Prompt16.gif"),   	
            ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Prompt.class,   	    		"icons/Prompt32.gif")));
  
// Adding goto entry  	
		entries.add(new CombinedTemplateCreationEntry(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Goto.Label"),                 				
CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Goto.Description"),                 				
"Goto template",                 				
new SimpleFactory(Goto.class),                 				
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Goto.class,"icons/Goto16.gif"),                 				
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Goto.class,"icons/Goto32.gif"))); 
		// A trailing separator closes the drawer after the goto entry.
		entries.add(new PaletteSeparator());
		componentsDrawer.addAll(entries);  	
		return componentsDrawer; 
	}   
  private static PaletteContainer createTemplateComponentsDrawer() {
    return null;
  }

  

	/**
	 * Builds the fixed tools group in order: selection tool, separator, connection tool.
	 */
	private static PaletteContainer createControlGroup(PaletteRoot root) {  	
		PaletteGroup controlGroup = new PaletteGroup(CallFlowResourceHandler.getString("CallRoutingPlugin.Category.ControlGroup.Label"));  	
		List entries = new ArrayList();   
	   	
		// Add a selection tool to the group    	
		ToolEntry tool = new SelectionToolEntry();  	
		entries.add(tool);  	
		// Makes the selection tool the palette's default entry.
		root.setDefaultEntry(tool);     
   	
		// create a separator for other tool or components
    PaletteSeparator separator = new PaletteSeparator("com.ibm.voicetools.callflow.logicplugin.sep2") ;
    // The separator is marked unmodifiable so palette customization cannot change it.
    separator.setUserModificationPermission(PaletteEntry.PERMISSION_NO_MODIFICATION);
    entries.add(separator);
    
    // Add the connection tool to the group
		entries.add(  		new ConnectionCreationToolEntry(	CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Label"),						     		CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.ConnectionCreationTool.ConnectionCreationTool.Description"),							   		null,  			
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Start.class,     			    		"icons/connection16.gif"),    			
ImageDescriptor.createFromFile(com.ibm.nlutools.designer.model.Start.class,     			    		"icons/connection24.gif")  	
  		  			  		  )  		  			  		);
   		  			  		  
// Add all of the defaults to the group 		  			  		  
controlGroup.addAll(entries);  		  			  		  
return controlGroup;  		  			  		} 
/**
 * Builds a fresh palette on each call.
 */
static PaletteRoot createPalette() {   
  PaletteRoot palette = new PaletteRoot();
  palette.addAll(createCategories(palette));
  return palette;
}

}
