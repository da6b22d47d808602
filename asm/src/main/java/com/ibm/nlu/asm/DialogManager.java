package com.ibm.nlu.asm;

import com.ibm.nlu.asm.exceptions.ApplicationException;
import com.ibm.nlu.asm.exceptions.FatalException;
import com.ibm.nlu.asm.plugin.DefaultApplicationPlugin;
import com.ibm.nlu.asm.plugin.forms.APP;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.nlp.NLP;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.registry.Registry;
import com.ibm.nlu.util.Cache;
import com.ibm.nlu.util.Timer;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Stack;

import org.w3c.dom.Element;

/**
 * DialogManager
 * 
 * Takes a utterance SI and process it completely through the application until there is
 * no more events left to process and a prompt buffer collected.
 * 
 */
public class DialogManager implements IDialogManager, IController
{
    private NLP		nlp = new NLP();
    private NLPConfig	nlpconfig = null;
    private int		nlpState = 0;
    public ASM asm;
    public static boolean		debugMode = false;

    /**
     * Creates a new DialogManager object.
     */
    public DialogManager() throws IOException
    {
    }
    
    /**
     * Creates a new DialogManager object from an ASM instance
     */
    public DialogManager(ASM asm) throws IOException
    {
        this.asm = asm;
        register(this);
    }    
    
    /**
     * Creates a new DialogManager object.
     * 
     * @param project
     */
    public DialogManager(String project) throws IOException
    {
        XML dom = load(project);
        asm = DefaultApplicationPlugin.createApplication(dom);
        register(this);
    }
    
    /**
     * Creates a new DialogManager object.
     * 
     * @param app
     */
    public DialogManager(XML app) throws IOException
    {
        asm = DefaultApplicationPlugin.createApplication(app);
        register(this);
    }

    /**
     * Gets the working natural language SI.
     * @return
     */
    public SI getNLProcessorSI(){
        return asm.getNLProcessorSI();
    }
    
    /**
     * Gets the context of the application.
     * 
     * @return
     */
    public String getContext(){
    	return NLUUtility.getContext(asm);
    }
    
    /**
     * Processes ASM events throughout the application until no
     * events are left.
     * 
     * @param si
     * 
     * @return
     */
    public XML processUtterance(SI si)
    {
    	if (debugMode){
        		asm.node.processIncludes(null);
    	}
        Timer timer = new Timer();
        if(asm.log.trace()) asm.log.trace(asm.log, getClass().getName(), "processUtterance","*** RECO TEXT *** ("+(si == null?null:si.getString("text"))+")");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$
        XML appState = asm.getAppState();
        cleanAppState(appState);
        asm.setNLProcessorSI(si);
        
		// Events run from a stack so that error and exit handlers can be queued by the failing
		// event itself; run always goes first.
		Stack stack = new Stack();
		stack.push("app/state/event/run");
		boolean exitFired = false;
		while(stack.size() > 0){
			String event = (String)stack.pop();
			if(event.equals("app/state/event/exit")) exitFired = true;
		    try
		    {
		    		// initialize is called on every event but only starts NLP loading while
		    		// nlpconfig is still null.
		    		initialize();
	            fireEvent(event);
		    }
		    catch (FatalException fatal)
		    {
		        asm.log.error( asm.log, DefaultApplicationPlugin.class.getName(), "processUtterance", "Fatal application specific exception. The application will be shutdown. Details:{0}", Util.getStacktrace(fatal));  
		        fatal.printStackTrace();
		        asm.isRunning = false;
		    }
		    catch (ApplicationException ae)
		    {
		        asm.log.error( asm.log, DefaultApplicationPlugin.class.getName(), "processUtterance", "Application specific exception. The onError event will be called to handle it. Details:{0}",Util.getStacktrace(ae.getTargetException()));  
		        asm.applicationException = ae.getTargetException();
		        
		        // An ApplicationException inside the error handler moves on to exit instead of
		        // re-firing error, which would loop forever.
		        if(event.equals("app/state/event/error")) {
		        		//we're currently processing the onError event above.
		        		//When the onError finishes, we want to call the onExit event
		        		//unless onExit has already run in this turn
			        if(!exitFired) stack.push("app/state/event/exit");
		        }
		        else
		        {
		        		//Force an onError event
			        stack.push("app/state/event/error");                
		        }
		    }
		    catch (Throwable t)
		    {
		        asm.log.error(asm.log, DefaultApplicationPlugin.class.getName(), "processUtterance", "Fatal Exception.  The application will be shutdown. Details:{0}",t.toString()); 
		        asm.log.exception(asm.log, DefaultApplicationPlugin.class.getName(), "processUtterance", t); 
		        // A failure inside the exit handler does not queue exit again, so the loop ends;
		        // any other Throwable queues exit once.
		        if(event.equals("app/state/event/exit")) {
		        		//The failure came from the onExit handler itself, so it is not fired again
			        asm.log.error(asm.log,  DefaultApplicationPlugin.class.getName(), "processUtterance", "Fatal application exception while executing the onExit event handler. The application will be shutdown immediately. Details:{0}",Util.getStacktrace(t)); 		        	
		    }
		    else
		    {
		    	    asm.log.error(asm.log,  DefaultApplicationPlugin.class.getName(), "processUtterance", "Fatal framework exception, the application will be notified via onExit event handler and then shutdown. Details:{0}",Util.getStacktrace(t));
				stack.push("app/state/event/exit");
			}
			// Any Throwable outside the application exceptions marks the application stopped even
			// though the exit event may still run.
			asm.isRunning = false;
			}
		}

        //Update response and turn counters
        asm.fire(null, "app/state/event/response", ""+appState.get("event/turn", 0));
        asm.fire(null, "app/state/event/turn", ""+(appState.get("event/turn", 0)+1));
        asm.buf.close();
        if(asm.log.trace()) asm.log.trace(asm.log, DefaultApplicationPlugin.class.getName(), "processUtterance", "Transaction time: "+((int)timer.getTimeStamp())+"ms"); 
        // Fetched again from asm because handlers may have replaced the state node during
        // processing.
        return asm.getAppState().getTheOnly("response");
    }    
    
    /**
     * Processes the n-best utterances of one turn, of which the first, with its confidence, is
     * interpreted; none (or a null first one) is the opening turn.
     * 
     * @param utterances
     * @param confidences
     * 
     * @return
     */
    public XML processUtterance(String[] utterances, double[] confidences)
    {
        SI si = null;
        if (utterances != null && utterances.length > 0 && utterances[0] != null) {
            si = SIUtil.parseUtterance(utterances[0], getContext());
            if (confidences != null && confidences.length > 0)
                si.setConfidence(confidences[0]);
        }
        return processUtterance(si);
    }

    /**
     * Gets the response of the last turn as markup, an empty response before the first turn.
     * 
     * @return
     */
    public String getResponse(){
        XML response = asm.getAppState().getTheOnly("response");
        return response == null ? "<response/>" : response.toString();
    }

    /**
     * Gets a value of the application data, such as the markup the client asked for.
     * 
     * @param name
     * @return
     */
    public String getAttribute(String name){
        return getApplicationData().getString(name);
    }

    /**
     * Sets a value of the application data.
     * 
     * @param name
     * @param value
     */
    public void setAttribute(String name, String value){
        getApplicationData().set(name, value);
    }

    /**
     * Fires the event with the ASM instance for the application.
     * 
     * @param event
     */
    private void fireEvent(String event){
    		if (event.equals("app/state/event/run")){  //$NON-NLS-1$
    			while(true) {
    				// Polls every 100 ms until the NLP thread sets nlpState to 1, or to -1 on
    				// failure; nlpState is not volatile, so visibility across threads rests on the
    				// sleep.
    				if (nlpState > 0){
				    		// NLP works on a deep copy so the stored SI is replaced, not mutated
				    		// in place.
				    		SI result = new SI(asm.getNLProcessorSI().getNode().cloneNode(true));
				    		String utterance = result.getString("text");
				    		System.out.println(new XML(result.getNode()).getRoot().toString());
				    		// Text beginning with ";" is treated as already interpreted and skips
				    		// NLP, matching the ";MAINMENU" seed SI.
				    		result = utterance.startsWith(";") ? result:nlp.process(result, nlpconfig);
				    		
		            asm.setNLProcessorSI(result);
		            asm.fire(null, asm.node, event, ""); //$NON-NLS-1$
		            break;
    				}
    				else {
    					try {
						Thread.sleep(100);
					}
					catch (Exception e) {
						throw new RuntimeException("DM Interrupted waiting for NLP");
					}
    				}
    				if (nlpState == -1){
    					throw new RuntimeException("NLP Failed to inialize.");
    				}
    			}
    		}
    		else
    			asm.fire(null, asm.node, event, ""); //$NON-NLS-1$
    }
    
    private void initialize(){
    		if (nlpconfig == null){
    			SI	si = SIUtil.parseUtterance(";MAINMENU", ":MAINMENU :MAYIHELPYOU");
    			asm.setNLProcessorSI(si);
    			//setup NLP in different thread
    			String	configUri = asm.getApp().getDataNode().getString("properties/property[name=nlp-config-uri]/value");

    			// With no nlp-config-uri property, falls back to nlp-config.xml under the project
    			// path.
    			if (configUri.length() == 0)
    				configUri = asm.getAppState().getString("@projectpath")+"/nlp-config.xml";
    			final String uri = configUri;
    			Runnable r = new Runnable(){
				public void run() {
					try {
						// Parsed configurations are shared through the process-wide cache keyed by
						// URI, so the costly init runs once per URI.
						nlpconfig = (NLPConfig)Cache.defaultCache.get("nlpconfig:" + uri);
						if (nlpconfig == null) {
							nlpconfig = new NLPConfig(uri);
							nlp.init(nlpconfig);
							Cache.defaultCache.put("nlpconfig:" + uri, nlpconfig);
						}
					} catch (Exception e) {
						// On failure nlpState becomes -1 so the waiting run event throws instead
						// of polling forever; the thrown exception only ends this thread.
						nlpconfig = null;
						nlpState = -1;
						throw new RuntimeException("Failed to initialize NLP:"+e.getMessage(), e);
					}
					nlpState = 1;
				};
    			};
			// Loading runs on its own thread; the run event blocks in fireEvent until it finishes.
			new Thread(r,"initializeNLP").start();
    		}
    }
    
    /**
     * Cleans the application state object prior to be processed.
     * 
     * @param appState
     */
    public void cleanAppState(XML appState){
		String sessionId = asm.node.getString("app/state/sessionId"); 					 //$NON-NLS-1$
		// The session id is kept across turns and only generated when state has none yet.
		if (sessionId.length() == 0)
			appState.set("sessionId", Util.generateGUID());  //$NON-NLS-1$
		appState.set("startingTimeStamp", ""+System.currentTimeMillis());  //$NON-NLS-1$ //$NON-NLS-2$
		// Per-turn output is cleared before the utterance so prompts and responses from the prior
		// turn do not leak in.
		appState.remove("prompt/accum");  //$NON-NLS-1$
		appState.remove("prompt/accum-annotated");  //$NON-NLS-1$
		appState.remove("prompt/audio-segments");  //$NON-NLS-1$
		appState.remove("response");  //$NON-NLS-1$
        appState.remove("eventlog"); //$NON-NLS-1$
    }

    /**
     * Returns the string value of the ASM.
     * 
     * @return
     */
    public String toString()
    {
        return asm.toString();
    }

    
    /**
     * Reloads the project.
     *
     */
    public void reload() throws IOException
    {
    		String projectPath = asm.getAppState().getString("@projectpath"); //$NON-NLS-1$
    		// Clearing the cache entry makes load rebuild from disk; the fresh DOM is returned but
    		// not installed into asm.
    		Cache.defaultCache.put(this.getClass().getName()+":"+projectPath, null);
        load(projectPath);
    }
    
    /**
     * Loads a new application from the project path and reloads the cache for that application.
     * 
     * @param projectPath
     * @return
     */
    public XML load(String projectPath) throws IOException
    {
    		XML basedom = (XML)Cache.defaultCache.get(this.getClass().getName()+":"+projectPath);
    		if (basedom == null){
	        basedom = loadBaseDom(projectPath);
	        Cache.defaultCache.put(this.getClass().getName()+":"+projectPath, basedom);
    		}
        // Callers get a deep clone so state changes never touch the cached base DOM shared by
        // later loads.
        return basedom.clone(true);
    }
    
    /**
     * Perform a recursive load of the project and store the information in the
     * 'app' node.
     *
     */
    private XML loadBaseDom(String projectPath) throws FileNotFoundException, IOException
    {
        if(!(new File(projectPath)).exists())
            throw new FileNotFoundException(projectPath + " does not exist or is not a directory"); //$NON-NLS-1$
        File pf = new File(projectPath).getCanonicalFile();
        if(!pf.exists() && !pf.isDirectory())
            throw new FileNotFoundException(pf.getCanonicalPath() + " does not exist or is not a directory"); //$NON-NLS-1$
        // Includes resolve against the project directory, or the working directory when given a
        // file.
        String includes = (new File(projectPath)).isDirectory() ? projectPath : "."; //$NON-NLS-1$
        String appStr = DefaultApplicationPlugin.resolveApp(new File(projectPath));
        XML basedom = new XML(appStr, null, includes);
        basedom.set("app/state/@projectpath", pf.getCanonicalPath()); //$NON-NLS-1$
        basedom.set("app/state/@classpath", pf.getCanonicalPath()+File.separator+"WEB-INF"+File.separator+"classes"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        
        String promptsDir = basedom.get("app/data/properties/property[@name='prompts-baseuri']/@value", "prompts");
        String formsDir =  basedom.get("app/data/properties/property[@name='forms-baseuri']/@value", "forms");

        //now load the prompts schedule
        File projdir = new File(projectPath+File.separator+promptsDir);

        File prompts[] = projdir.listFiles(new java.io.FileFilter(){
            public boolean accept(final File file)
            {
                if (file.getName().toLowerCase().endsWith(".xml"))
                    return true;
                return false;
            }
        });

        //now load the forms schedule
        File forms[] = new File(projectPath+File.separator+formsDir).listFiles(new java.io.FileFilter(){
            public boolean accept(final File file)
            {
                return file.getName().toLowerCase().endsWith(".xml"); //$NON-NLS-1$
            }
        });
        buildBaseDom(basedom, forms, prompts, includes);

        return basedom;
    }
    
    private void buildBaseDom(XML basedom, File forms[], File prompts[], String includes) throws IOException{
        XML         app         = basedom.get("app")[0]; //$NON-NLS-1$
        XML         prompt      = basedom.get("prompts")[0]; //$NON-NLS-1$

        // listFiles returns null when the directory is missing, so absent forms or prompts folders
        // are skipped.
        for (int i = 0; (forms != null) && (i < forms.length); i++)
        {
            String filename = forms[i].getName().toUpperCase();
            // File names are upper-cased and the ".XML" suffix dropped, so the form id is upper
            // case; e.g. main.xml gives MAIN.
            String formname = filename.substring(0, filename.lastIndexOf(".XML")); //$NON-NLS-1$
            //Check if the form is already in the 'app' node
            if (app.getTheOnly("form[@id='" + formname + "']") == null)
            {
                XML form = app.appendChild("form"); //$NON-NLS-1$
                XML include = form.appendChild("include"); //$NON-NLS-1$
                ((Element)include.node).setAttribute("file", forms[i].getCanonicalPath()); //$NON-NLS-1$
                ((Element)include.node).setAttribute("ignore-root-node", "true"); //$NON-NLS-1$
                ((Element)form.node).setAttribute("id", formname); //$NON-NLS-1$
                // Includes are resolved immediately so the form content is inlined before the
                // cached base DOM is stored.
                form.processIncludes(includes);
                ((Element)form.node).setAttribute("filepath", forms[i].getCanonicalPath()); //$NON-NLS-1$
                ((Element)form.node).setAttribute("lastModified", Long.toString((forms[i].lastModified()))); //$NON-NLS-1$
                ((Element)form.node).setAttribute("ignore-root-node", "true"); //$NON-NLS-1$
            }
        }

        for (int i = 0; (prompts != null) && (i < prompts.length); i++)
        {
            String filename = prompts[i].getName().toUpperCase();
            String formname = filename.substring(0, filename.lastIndexOf(".XML")); //$NON-NLS-1$

            //Check to see if the form is already in the 'app' node
            if (app.getTheOnly("form[@id='" + formname + "']") == null)
            {
                XML form = app.appendChild("form"); //$NON-NLS-1$
                form.appendChild("onFormFocus"); //$NON-NLS-1$
                form.appendChild("onFormLosingFocus"); //$NON-NLS-1$
                ((Element)form.node).setAttribute("id", formname); //$NON-NLS-1$
            }

            //See if the prompt form is already been loaded
            if (prompt.getTheOnly("form[@id='" + formname + "']") == null)
            {
                XML promptform = prompt.appendChild("form"); //$NON-NLS-1$
                XML include = promptform.appendChild("include"); //$NON-NLS-1$
                ((Element)include.node).setAttribute("file", prompts[i].getCanonicalPath()); //$NON-NLS-1$
                ((Element)include.node).setAttribute("ignore-root-node", "true"); //$NON-NLS-1$
                promptform.appendChild("onFormFocus"); //$NON-NLS-1$
                promptform.appendChild("onFormLosingFocus"); //$NON-NLS-1$
                ((Element)promptform.node).setAttribute("id", formname); //$NON-NLS-1$
                promptform.processIncludes(includes);
                ((Element)promptform.node).setAttribute("filepath", prompts[i].getCanonicalPath()); //$NON-NLS-1$
                ((Element)promptform.node).setAttribute("lastModified", Long.toString((prompts[i].lastModified()))); //$NON-NLS-1$
                ((Element)promptform.node).setAttribute("ignore-root-node", "true"); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Gets the application data node.
     * 
     * @return
     */
    public XML getApplicationData(){
        return asm.getApp().getDataNode();
    }   
    
    /**
     * Gets the application object from the asm.
     * @return
     */
    public APP getApplication(){
        return asm.getApp();
    }
    
    protected void finalize() throws Throwable {
        try
        {
            // Releases the application when this manager is collected.
            DefaultApplicationPlugin.destroyApplication(asm);
        }
        finally
        {
            super.finalize();
        }	    	
    }
    
    private void register(IDialogManager dialogManager){
    	asm.dialogManager = dialogManager;
        // The manager is recorded on asm before registering, so registry properties see it.
        Registry.getInstance(dialogManager).register(new DialogManagerRegistryProperties(asm));
    }
        
}
