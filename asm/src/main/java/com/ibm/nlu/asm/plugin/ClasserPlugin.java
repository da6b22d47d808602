/*
 * Reacts to two DOM events for the classer: on reloadPlugins it rereads the plugin's properties,
 * records the remote URL, and installs either a user-named request class or the default
 * ClasserRequestImpl on the context's Classer; on app/state/event/class it builds the classer
 * engine on first use and runs it over the current request into a ClasserResponseImpl made from
 * the context node. The engine is remote when a URL was configured; otherwise ClasserEngineFactory
 * builds it locally from SLM location properties. The isReady flag, set by the URL setter and by
 * local initialization, decides whether an event actually classifies. Reload must run before the
 * class event, since it stores the asm and plugin XML that initialize reads.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.context.Classer;
import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.engines.ClasserEngine;
import com.ibm.nlu.asm.engines.ClasserEngineFactory;
import com.ibm.nlu.asm.engines.ClasserEngineRemoteImpl;
import com.ibm.nlu.asm.engines.ClasserRequest;
import com.ibm.nlu.asm.engines.ClasserRequestImpl;
import com.ibm.nlu.asm.engines.ClasserResponse;
import com.ibm.nlu.asm.engines.ClasserResponseImpl;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * CLASS plugin - installs a set of parameters for the Classifier 
 * prior to the invocation of the actual classification service.  
 */
public class ClasserPlugin implements IPlugin
{
   /**
    * Gate for classification: true after a valid URL is set or a local SLM directory is found to
    * exist, false after a malformed URL or a failed local setup.
    */
   private boolean isReady = false;
   /**
    * Stored on reload and reused by initialize and setClasserURL for logging and for the
    * projectpath lookup.
    */
   private ASM asm;
   /**
    * This plugin's configuration XML; its property[name=...]/value entries supply every setting,
    * and its string form is handed to the remote engine.
    */
   private XML plugin;
   
   // url of slm webservice
   private String classerURL;   
   
   
   /**
    * Handles hierarchical DOM changes i.e. events.
    */
   public void handleDOMChanged(ASM asm, XML node, String path)
   {
      // Paths are compared case-insensitively; any other path is ignored.
      if (path.equalsIgnoreCase("reloadPlugins"))
      {
         onReloadPlugins(asm);
      }
      else if (path.equalsIgnoreCase("app/state/event/class"))
      {
         onAppStateEventClass(asm);
      }
   }

   private void onReloadPlugins(ASM asm)
   {
      Log.logExecutionPosition(asm.log);
      
      // Must be stored before setClasserURL below, which logs through asm.log when the URL is
      // malformed.
      this.asm = asm;
      
      // get updated plug-in parameters
      plugin = NLUUtility.getPlugin(asm, this.getClass().getName());
      
      // get local scoped context
      NluContext ctx = asm.getContext();      
      Classer classer = ctx.getClasser();
      
      // An empty or absent property returns early from the setter, leaving classerURL and isReady
      // as they were, so a URL from an earlier reload stays in effect.
      setClasserURL(plugin.get("property[name=classerURL]/value", "")); 
      
      ClasserRequest req = null;
      
 	   // Optional custom request class, loaded by name and constructed with the NluContext; if
 	   // loading yields null, the default is installed further down.
 	   if (plugin.has("property[name=classerRequestImpl]"))
      {
         Log.logTrace(asm.log,this.getClass().getName() + 
                 ".onReloadPlugins(): attempting to override default request implementation");
         // user-specified request implementation - get the package name (optional)
         String packageName = plugin.get("property[name=requestHandlerPackage]/value", "");  
         // Appends a dot only when a non-empty package lacks one: 'my.pkg' and 'my.pkg.' both give
         // 'my.pkg.', so 'MyRequest' becomes 'my.pkg.MyRequest'; an empty package leaves the class
         // name as given.
         packageName = packageName.length() > 0 ? (packageName.endsWith(".") ? packageName : packageName + ".") : ""; 
         // user-defined request implementation     
         String requestImpl = packageName +
                 plugin.get("property[name=classerRequestImpl]/value", ""); 
         req = 
            (ClasserRequest)(Util.getInstance(requestImpl, 
                                               new Class[]{NluContext.class}, 
                                               new Object[]{ctx}, 
                                               null));
         // A null result leaves the Classer untouched here and lets the fallback below install the
         // default.
         if (req == null) 
            Log.logError(asm.log, this.getClass().getName() + 
                ".onReloadPlugins(): failed to use user-defined request implementation " + requestImpl +
                 ", please check the spelling of the class name and ensure that it implements " +
                 ClasserRequest.class.getName());
         else
         {
            classer.setRequestImpl(req);
            Log.logTrace(asm.log,this.getClass().getName() + 
                    ".onReloadPlugins(): default request implementation has been overriden using " + requestImpl);
         }  
      }
      
      // Covers both the no-property case and a failed load, so the Classer always ends the reload
      // with a request implementation.
      if (req == null) classer.setRequestImpl(new ClasserRequestImpl(ctx)); 
   }

   /**
    * Invoke a classification request on the Latent Semantic Map
    * and parse the output into the hierarchical DOM tree.
    */
   protected void onAppStateEventClass(ASM asm)
   {
      Log.logExecutionPosition(asm.log);
      NluContext ctx = asm.getContext();      
      // Nothing happens unless the classify parameter is true; the engine is built lazily on the
      // first such event and reused afterwards, because initialize runs only while getEngine() is
      // null.
      Classer classer = ctx.getClasser();
      
      // classify only if the classify parameter is set
      if (asm.node.get("app/data/parameter[name=classify]/value", false))
      {
         // setup classifier engine.  We only expect to execute once. 
         if (classer.getEngine() == null) initialize(classer);

         // classify all the utterances accumulated so far in the hierarchical DOM tree
         if (isReady)
            classer.getEngine().process(classer.getRequest(), 
                new ClasserResponseImpl(ctx.node.get(true, true, "classer")[0]));
         else
            Log.logWarning(asm.log, this.getClass().getName() + "onAppStateEventClass - IGNORED, the plugin state is not ready");
      }
   }

   protected void initialize(Classer classer)
   {
      // A configured URL takes precedence; its parsing and the isReady update already happened in
      // setClasserURL.
      if (this.getClasserURL() != null &&
          this.getClasserURL().length() > 0)   
      {
         classer.setEngine(
                 new ClasserEngineRemoteImpl(
                         this.asm, 
                         this.plugin.toString(), 
                         this.getClasserURL()));

      }  
      else 
      {
         // Local path: the factory collects EJB, encoding, prefix and postfix settings, each
         // defaulting to an empty string.
         ClasserEngineFactory f = new ClasserEngineFactory();

         f.setClasserEJB(plugin.get("property[name=classerEJB]/value", ""));
         f.setClasserEncoding(plugin.get("property[name=classerEncoding]/value", ""));      
         f.setClasserPrefix(plugin.get("property[name=classerPrefix]/value", ""));
         f.setClasserPostfix(plugin.get("property[name=classerPostfix]/value", ""));
         
         File classerTaskDir = null;
         try
         {
            // the SLM location may be given once or separately per platform
            String classerSLM = plugin.get("property[name=classerSLM]/value", (String)null);
            String classerSLMAix = plugin.get("property[name=classerSLMAix]/value", (String)null);
            String classerSLMWin = plugin.get("property[name=classerSLMWin]/value", (String)null);        
                 
            // A single classerSLM wins over the per-platform pair; if none of the three is set,
            // classerTaskDir stays null.
            if (classerSLM != null)
            {
               classerTaskDir = f.setClasserLocalPath(asm.node.get("projectpath", ""), classerSLM);
            }
            else if (classerSLMWin != null || classerSLMAix != null)
            {
               classerTaskDir = f.setClasserLocalPath(asm.node.get("projectpath", ""), classerSLMWin, classerSLMAix);
            }
            
         }
         catch (IOException e)
         {            
            // The IOException leaves classerTaskDir null, which the check below treats like a
            // missing location.
            Log.logError(asm.log, e.getLocalizedMessage());
         }
         
         
         // For the local engine isReady is decided only here: true only when the resolved
         // directory exists.
         if (classerTaskDir == null)
         {
            Log.logError(asm.log, "slm location not specified, see trace level messages for details");
            isReady = false;
         }
         else if (classerTaskDir.exists())      
         {
            isReady = true;
         }
         else
         {
            Log.logError(asm.log, classerTaskDir.getAbsolutePath()
                    + " could not be resolved, see trace level messages for details");
            isReady = false;
         }
         
         
         if (isReady)
         {
            // set up classifier engine using the properties above and also the location
            // to the classifier set of acm files deployed with this application
            classer.setEngine(f.newInstance());
         }
         else
         {
            // set empty class engine so that the class processing is effectively disabled
            classer.setEngine(new ClasserEngine() 
            {
               // Logs and returns the supplied reply unchanged; installing it keeps getEngine()
               // non-null, so initialize does not run again.
               public ClasserResponse process(ClasserRequest req, ClasserResponseImpl reply)
               {
                  Log.logWarning(asm.log, "ignoring classer request due to engine initialization failures");
                  return reply;
               }
            });            
         }
      }
   }

   public void setClasserURL(String u)
   {   
      // check for nulls
      if (u == null || u.length() == 0) return;
      
      try
      {
         // Parsing through java.net.URL rejects malformed strings; the stored value is the parsed
         // URL's string form.
         classerURL = new URL(u).toString();
         isReady = true;
      }
      catch (MalformedURLException e)
      {
         Log.logError(asm.log, e.getLocalizedMessage());
         isReady = false;
      }
   }   
   public String getClasserURL()
   {  return this.classerURL; 
   }
}
