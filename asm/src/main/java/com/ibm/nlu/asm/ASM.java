package com.ibm.nlu.asm;

import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.plugin.forms.APP;
import com.ibm.nlu.asm.util.AppLog;
import com.ibm.nlu.asm.util.PromptBuffer;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;

/**
 * ASM
 * 
 * Observer implementation
 * 
 */
public class ASM {
    private static final Log logger = LogFactory.create(ASM.class);
    public Log              	log         = new Log();
    public AppLog				appLog		= new AppLog();
    public PromptBuffer         buf         = new PromptBuffer();
    public XML                  node;
    public ASM                  asm;

    protected Map               pluginPathMap   = new HashMap();
    protected Map				cache			= new HashMap();
    protected Map				simplePathCache = new HashMap();
    protected List              plugins         = new ArrayList();
    protected List				pluginsXML		= new ArrayList();
    public boolean              isRunning       = true;
    public Throwable            applicationException = null;
    public IDialogManager		dialogManager	= null;
    protected NluContext		context			= null;
	/**
     * Set a cached object for the givin key.
     * 
     * @param key
     * @param value
     */
    public void setCachedObject(Object key, Object value){
		cache.put(key, value);
	}

	/**
     * Get a cached object for the givin key.
     * 
     * @param key
     * @return
     */
    public Object getCachedObject(Object key){
		return cache.get(key);
	}

	private void checkCount() throws RuntimeException
    { 
        System.gc();
        System.runFinalization();
    }

    /**
     * Creates a new ASM object based on the information in the node DOM.
     * 
     * @param root
     */
    public ASM(XML root)
    {
        node = root;
        asm = this;
        checkCount();
        reloadPlugins();
    }
    
    /**
     * Gets the remapped application path.
     * 
     * @param plugin
     * @param simplePath
     * @return
     */
    protected String getRemappedPath(Object plugin, String simplePath){
    	if (plugin == null)
    		return simplePath;
    	XML[] outgoing = null;
    	if (plugin instanceof IPlugin){
    		outgoing = node.get("plugins/plugin[className="+plugin.getClass().getName()+"]/outgoing");  //$NON-NLS-1$//$NON-NLS-2$
    	}else if (plugin instanceof XML)
    		outgoing = ((XML)plugin).get("outgoing");  //$NON-NLS-1$
    	
    	// When plugin is neither an IPlugin nor an XML, outgoing stays null and this loop throws
    	// NullPointerException.
    	for (int i = 0; i < outgoing.length; i++){
    		
    		// Matching on path is case-insensitive; the first matching outgoing entry wins and its
    		// remap value defaults to the simple path.
    		if (outgoing[i].getString("path").equalsIgnoreCase(simplePath))  //$NON-NLS-1$
    			return outgoing[i].get("remap", simplePath);  //$NON-NLS-1$
    	}
    	return simplePath;
    }
    
    /**
     * Get the application path (with no XPATH predicates).
     * 
     * @param path
     * @param node
     * @return
     */
    protected String getSimplePath(String path, XML node){
    	String		simplePath = null;
    	// Cache is two levels, path then DOM node, because the same path string can resolve to
    	// different nodes; an empty inner map is created on the first miss for a path.
    	Map nodeMap = (Map)simplePathCache.get(path);
    	if (nodeMap != null)
    		simplePath = (String)nodeMap.get(node.node);
    	else {
    		nodeMap = new HashMap();
            simplePathCache.put(path, nodeMap);
        }
    	
    	if (simplePath != null)
    		return simplePath;
    	
    	simplePath = ""; //$NON-NLS-1$
        String simplePath2 = ""; //$NON-NLS-1$
        XML current = node;
        String name = current.node.getNodeName();
	    // Walks from the node up to the element named "root", prepending each name; for an
	    // attribute the owner element is used because attributes have no parent node. Example:
	    // root/app/state/x gives "app/state/x".
	    while((current != null) && (!name.equalsIgnoreCase("root"))){ //$NON-NLS-1$
	    		simplePath = name+" "+simplePath; //$NON-NLS-1$
		    String id = current.getString("id");  //$NON-NLS-1$
		    id = (id.equals(""))?current.getString("name"):id; //$NON-NLS-1$ //$NON-NLS-2$
		    // Builds a variant with [id] or [name] predicates, e.g. form[main]; it is assembled
		    // but not returned or cached.
		    id = (id.equals(""))?"":"["+id+"]"; //$NON-NLS-1$ //$NON-NLS-2$
		    simplePath2 = name+id+" "+simplePath2; //$NON-NLS-1$
		    Node n = (current.node instanceof Attr)?((Attr)current.node).getOwnerElement():current.node.getParentNode();
		    current = new XML(n);
		    name = current.node.getNodeName();
	    }
	    simplePath = simplePath.trim().replace(' ','/');
	    simplePath2 = simplePath2.trim().replace(' ','/');
        // The cached value keeps the original case, so a cache hit returns the same path as the
        // first call.
        nodeMap.put(node.node, simplePath);
        return simplePath;
    }
    
    
    /**
     * Firing an event for a plugin at a givin path with a new value.
     * 
     * @param plugin
     * @param path
     * @param newValue
     */
    public void fire(Object plugin, String path, Object newValue)
    {
        fire(plugin, node, path, newValue);
    }

    /**
     * Firing an event for a plugin at a givin path with a new value and node context.
     * 
     * @param plugin
     * @param node
     * @param path
     * @param newValue
     */
    public void fire(Object plugin, XML node, String path, Object newValue)
    {
    		XML changedNode = setNodeValue(node, path, newValue);
        String simplePath = getSimplePath(path, changedNode);
        simplePath = getRemappedPath(plugin, simplePath);
        // Listeners are keyed by the remapped simple path, so the key must match an incoming path
        // or path/subnode registered in reloadPlugins.
        IPlugin[] plugins = (IPlugin[]) pluginPathMap.get(simplePath);
        //This is so we don't keep logging all the reloads.
        if (plugins == null)
        {
            // The synthetic "reloadPlugins" event usually has no listener, so its warning is
            // suppressed.
            if (path.indexOf("reloadPlugins") == -1)  //$NON-NLS-1$
            {
                logger.warn(log, this, "fire", "Application Warning. No listeners are available for the path {0}", simplePath);  //$NON-NLS-1$//$NON-NLS-2$
            }
        }
        else
        {
        		int i = 0;
		    // Dispatch stops as soon as the changed node no longer shares this application's root,
		    // so a handler that swaps or detaches the document ends delivery to the remaining
		    // plugins.
		    while(i < plugins.length && changedNode.getRoot().node == this.node.getRoot().node){
            	plugins[i++].handleDOMChanged(this, changedNode, simplePath);
			}
        }
        
    }

	/**
	 * Sets the new node value and returns the new node.
	 * 
	 * @param node
	 * @param path
	 * @param newValue
	 * @return
	 */
	public XML setNodeValue(XML node, String path, Object newValue) {
		XML changedNode = null;
		if (newValue != null){
        		if (newValue instanceof String)
        			node.set(path,(String) newValue);
        		else if (newValue instanceof XML[])
        			node.set(path,(XML[]) newValue);
        		else
        			node.set(path,(XML) newValue);
            // get(true, true, path) is relied on to create the node when absent, so index 0
            // exists; a null value only resolves the node without writing it.
            changedNode = node.get(true, true, path)[0];
        } else {
        	changedNode = node.get(true, true, path)[0];
		}
		return changedNode;
	}
    
    /**
     * Sets the new natural language SI.
     * 
     * @param si
     */
    public void setNLProcessorSI (SI si){
    		// Every child of the nlp node is removed first so it holds exactly one SI, which
    		// getNLProcessorSI reads as children[0].
    		XML nlp = getAppState().get(true, true, "nlp")[0];  //$NON-NLS-1$
    		nlp.remove(nlp.getChildren());
    		if (si != null)
    			nlp.appendChild(new XML(si.getNode()));
    		else
    			nlp.appendChild(new XML(SIUtil.parseUtterance(";MAINMENU", ":MAINMENU :MAYIHELPYOU").getNode()));  //$NON-NLS-1$//$NON-NLS-2$

    }
    
    /**
     * Reloads the plugins dynamically based on whats configured.
     *
     */
    protected void reloadPlugins()
    {
        XML[] plugins = node.get("plugins/plugin"); //$NON-NLS-1$

        for (int i = 0; i < plugins.length; i++)
        {
            String className = plugins[i].getString("className"); //$NON-NLS-1$

            IPlugin plugin = null;

            try
            {
                // A class that fails to load or is not an IPlugin is logged and skipped, so
                // pluginsXML and plugins stay index-aligned.
                plugin = (IPlugin) Class.forName(className).newInstance();
            }
            catch (Exception e)
            {
                logger.exception(this, "reloadPlugins", e);  //$NON-NLS-1$
                continue;
            }

            this.pluginsXML.add(plugins[i]);
            this.plugins.add(plugin);
            XML[] paths = plugins[i].get("incoming"); //$NON-NLS-1$

            for (int j = 0; j < paths.length; j++)
            {
                String path = paths[j].getString("path"); //$NON-NLS-1$
                String nodes = paths[j].getString("subnodes"); //$NON-NLS-1$
                IPlugin[] pluginList = (IPlugin[]) pluginPathMap.get(path);
                // Each registration copies the array one slot larger, so plugins keep
                // configuration order per path and a plugin listed twice is notified twice.
                IPlugin[] newPluginList = new IPlugin[(pluginList == null) ? 1 : pluginList.length + 1];

                int l = 0;
                while (pluginList != null && l < pluginList.length)
                {
                    newPluginList[l] = pluginList[l];
                    l++;
                }
                newPluginList[l] = plugin;

                int nodeSegments = Util.segCount(nodes, ","); //$NON-NLS-1$
                // Runs segCount+1 times: k=0 registers the bare path, and each later k registers
                // path/segment. Example: subnodes "a,b" registers p, p/a and p/b, each path
                // keeping its own listener array.
                for (int k = 0; k <= nodeSegments; k++)
                {
                    String completePath = path + ((k == 0) ? "" : "/" + Util.segStr(nodes, ",", k - 1)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    pluginPathMap.put(completePath, (k == 0) ? newPluginList : appendPlugin((IPlugin[]) pluginPathMap.get(completePath), plugin));
                }
            }
        }
        // Plugins get their first event once every plugin is registered.
        fire(null, node, "reloadPlugins", null); //$NON-NLS-1$
    }
    
    private static IPlugin[] appendPlugin(IPlugin[] list, IPlugin plugin) {
        IPlugin[] result = new IPlugin[(list == null) ? 1 : list.length + 1];
        if (list != null)
            System.arraycopy(list, 0, result, 0, list.length);
        result[result.length - 1] = plugin;
        return result;
    }

    /**
     * Gets the plugins for the application.
     * 
     * @return
     */
    protected List getPlugins(){
    	return plugins;
    }

    /**
     * Gets the working natural language SI.
     * 
     * @return
     */
    public SI getNLProcessorSI(){
    		XML nlp = getAppState().getTheOnly("nlp"); 	 //$NON-NLS-1$
        XML[] children = (nlp == null)?null:nlp.getChildren();
        return (children != null && children.length > 0)?new SI(children[0].node):null;
    }
    
    /**
     * Gets the plugin for the given name.
     * 
     * @param name
     * @return
     */
    public Object getPlugin(String name){
    	for (int i = 0; i < plugins.size(); i++){
    		// Matches any plugin whose class name contains the substring, so the first plugin in
    		// configuration order wins.
    		if (plugins.get(i).getClass().getName().indexOf(name) >= 0){
    			return plugins.get(i);
    		}
    	}
    	return null;
    }
    
    /**
     * Gets the plugin xml for the given plugin object.
     * 
     * @param plugin
     * @return
     */
    public XML getPluginXML(Object plugin){
    	for (int i = 0; i < plugins.size(); i++){
    		if (plugins.get(i).equals(plugin)){
    			return (XML)this.pluginsXML.get(i);
    		}
    	}
    	return null;    	
    }
    
    /**
     * Returns the string representation of this object.
     * 
     * @return
     */
    public String toString(){
    	return node.toString();
    }
    
    /**
     * Gets an application exception.
     * 
     * @return
     */
    public Throwable getApplicationException(){
    	return applicationException;
    }
    
    /**
     * Gets the application state node.
     * 
     * @return
     */
    public XML getAppState(){
    	return node.get(true, true, "app/state")[0]; //$NON-NLS-1$
    }
    
    /**
     * Gets the APP object.
     * 
     * @return
     */
    public APP getApp(){
    	return new APP(node.get(true, true, "app")[0], this); //$NON-NLS-1$
    }

    /**
     * Gets the NLU context of the application (app/state/nlu-context), created on first use and
     * kept with the engines the plugins install in it.
     * 
     * @return
     */
    public NluContext getContext(){
    	if (context == null)
    		context = new NluContext(this);
    	return context;
    }

	public void setDialogManager(IDialogManager dialogManager) {
		this.dialogManager = dialogManager;
	}

	public IDialogManager getDialogManager() {
		return dialogManager;
	}
}
