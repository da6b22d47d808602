/*
 * Configures and drives the classifier: on reloadPlugins it reads score thresholds, the n-best
 * count and either a remote URL or a local ACM file path from the plugin XML, then installs a
 * request implementation on the context's Classifier; on app/state/event/classify it builds the
 * engine on first use and processes the current request into a ClassifierResponseImpl. Each setter
 * validates its input and overwrites isReady, so after a reload the flag reflects the last check
 * made, which is the URL or local path when one is given. initialize prefers a local ACM path,
 * then a URL, and otherwise falls back to a default ClassifierEngineImpl. onReloadPlugins must run
 * first, since it stores the asm and plugin XML later calls use.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.context.Classifier;
import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.asm.engines.ClassifierEngineImpl;
import com.ibm.nlu.asm.engines.ClassifierEngineRemoteImpl;
import com.ibm.nlu.asm.engines.ClassifierRequest;
import com.ibm.nlu.asm.engines.ClassifierRequestImpl;
import com.ibm.nlu.asm.engines.ClassifierResponseImpl;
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
public class ClassifierPlugin implements IPlugin
{
   /**
    * Cleared by a malformed score or URL or by an IOException during path resolution; while false,
    * classify events are skipped with a warning.
    */
   private boolean isReady = false;
   protected ASM asm;
   /**
    * Plugin configuration XML; its string form is passed to the remote engine by initialize.
    */
   protected XML plugin;
   
   protected boolean actionClassifierInitialized = false;
   
   protected int classifierNbest;
   /**
    * Canonical path produced by setClassifierLocalPath; initialize checks it before the URL.
    */
   protected String classifierLocalPath;
   /**
    * Written only by setClassifierURL, so it holds either a string that java.net.URL accepted or
    * its earlier value.
    */
   protected String classifierURL;
   /**
    * Thresholds are kept as text and parsed on every getter call; both default to '0.0' when the
    * property is absent.
    */
   protected String classifierMinimumRawScore;
   protected String classifierMinimumRelativeScore;

   public void onReloadPlugins(ASM asm)
   {
      Log.logExecutionPosition(asm.log);
      
      // Saved before the setters, which log through asm.log.
      this.asm = asm;
      
      // get updated plug-in parameters
      plugin = NLUUtility.getPlugin(asm, this.getClass().getName());
                  
      setClassifierMinimumRawScore(plugin.get("property[name=classifierMinimumRawScore]/value", "0.0", true));
      setClassifierMinimumRelativeScore(plugin.get("property[name=classifierMinimumRelativeScore]/value", "0.0", true));      
      // Defaults to 4 when the property is absent; no validation or isReady change follows.
      setClassifierNbest(plugin.get("property[name=classifierNbest]/value", 4, true));
            
      // These locals shadow the fields of the same names; the fields change only through the
      // setters below.
      String classifierURL = plugin.get("property[name=classifierURL]/value", "");
      String classifierLocalPath = plugin.get("property[name=classifierLocalPath]/value", "");

      // A non-empty URL suppresses local path resolution for this reload; when both are empty the
      // fields from an earlier reload stay in place.
      if (classifierURL.length() > 0)
      {      
         this.setClassifierURL(classifierURL);
      }
      else if (classifierLocalPath.length() > 0) 
      {         
         this.setClassifierLocalPath(asm, classifierLocalPath);     
      }
      
      // overwrite the parameters with the cached ones in case if they have been processed (relative)
      plugin.set("property[name=classifierLocalPath]/value", this.getClassifierLocalPath());
            
      // get local scoped context
      NluContext ctx = asm.getContext();      
      Classifier classifier = ctx.getClassifier();      

      ClassifierRequest req = null;
      
 	   // Optional custom request class, loaded by name and constructed with the NluContext; if
 	   // loading yields null, the default is installed further down.
 	   if (plugin.has("property[name=classifierRequestImpl]"))
      {
         Log.logTrace(asm.log,this.getClass().getName() + 
                 ".onReloadPlugins(): attempting to override default request implementation");
         // user-specified request implementation - get the package name (optional)
         String packageName = plugin.get("property[name=requestHandlerPackage]/value", "");  
         // Adds a trailing dot only to a non-empty package lacking one, e.g. 'my.pkg' +
         // 'MyRequest' gives 'my.pkg.MyRequest', while an empty package leaves the class name as
         // given.
         packageName = packageName.length() > 0 ? (packageName.endsWith(".") ? packageName : packageName + ".") : ""; 
         // user-defined request implementation     
         String requestImpl = packageName +
                 plugin.get("property[name=classifierRequestImpl]/value", ""); 
         req = 
            (ClassifierRequest)(Util.getInstance(requestImpl, 
                                               new Class[]{NluContext.class}, 
                                               new Object[]{ctx}, 
                                               null));
         if (req == null) 
            Log.logError(asm.log, this.getClass().getName() + 
                ".onReloadPlugins(): failed to use user-defined request implementation " + requestImpl +
                 ", please check the spelling of the class name and ensure that it implements " +
                 ClassifierRequest.class.getName());
         else
         {
            classifier.setRequestImpl(req);
            Log.logTrace(asm.log,this.getClass().getName() + 
                    ".onReloadPlugins(): default request implementation has been overriden using " + requestImpl);
         }  
      }
      
      // Reached with no property or a failed load, so the Classifier always ends the reload with a
      // request implementation.
      if (req == null) classifier.setRequestImpl(new ClassifierRequestImpl(ctx));     
   }
   
   public void setClassifierMinimumRelativeScore(String s)
   {
      classifierMinimumRelativeScore = s;
      
      // Calling the getter parses the string: '0.25' passes and sets isReady, while 'abc' throws
      // NumberFormatException, which is logged and clears isReady.
      try
      {
         getClassifierMinimumRelativeScore();
         isReady = true;
      }
      catch (NumberFormatException e)
      {
         Log.logError(asm.log, this.getClass().getName() + ".setClassifierMinimumRelativeScore():  " + e.getLocalizedMessage());
         isReady = false;
      }      
   }
   
   public void setClassifierMinimumRawScore(String s)
   {
      classifierMinimumRawScore = s;
      
      // Same validation as the relative score; whichever setter runs last decides isReady.
      try
      {
         getClassifierMinimumRawScore();
         isReady = true;
      }
      catch (NumberFormatException e)
      {
         Log.logError(asm.log, this.getClass().getName() + ".setClassifierMinimumRawScore():  " + e.getLocalizedMessage());
         isReady = false;
      }      
   }
   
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
      else if (path.equalsIgnoreCase("app/state/event/classify"))
      {
         onAppStateEventClassify(asm);
      }
   }   

   /**
    * Invoke a classification request on the Latent Semantic Map
    * and parse the output into the hierarchical DOM tree.
    */
   public void onAppStateEventClassify(ASM asm)
   {
      Log.logExecutionPosition(asm.log);
      
      // Checked before the engine is built, so an unready plugin never reaches initialize.
      if (!isReady)
      {
         Log.logWarning(asm.log, this.getClass().getName() + ".onAppStateEventClassify() - IGNORED, the plugin is not in the ready state");
         return;
      }
      
      NluContext ctx = asm.getContext();      
      Classifier classifier = ctx.getClassifier();
      
      // setup classifier engine.  We only expect to execute once. 
      if (classifier.getEngine() == null) initialize(classifier);
      
      // classify all the utterances accumulated so far in the hierarchical DOM tree
      classifier.getEngine().process(classifier.getRequest(), 
               new ClassifierResponseImpl(ctx.node.get(true, true, "classifier")[0]));  
  }
   
   protected void initialize(Classifier classifier)
   {
      // The local path wins even when a URL is also stored, for example one kept from an earlier
      // reload; with neither set, the no-argument engine is used.
      if (this.getClassifierLocalPath() != null &&
          this.getClassifierLocalPath().length() > 0)
         classifier.setEngine(
                 new ClassifierEngineImpl(
                         this.getClassifierLocalPath(),
                         this.getClassifierNbest(),
                         this.getClassifierMinimumRawScore(),
                         this.getClassifierMinimumRelativeScore()));
      else if (this.getClassifierURL() != null &&
          this.getClassifierURL().length() > 0)
         classifier.setEngine(
                 new ClassifierEngineRemoteImpl(
                         this.asm, 
                         this.plugin.toString(), 
                         this.getClassifierURL()));
      else 
         classifier.setEngine(new ClassifierEngineImpl());  
   }
   
   public int getClassifierNbest()
   {  return this.classifierNbest; 
   }
   
   public void setClassifierNbest(int n)
   {
      this.classifierNbest = n; 
   }
   
   public String getClassifierLocalPath()
   {  return this.classifierLocalPath; 
   }
   
   /**
    * Turns acmLocation into a canonical path, retrying relative or non-file locations under the
    * project path, and updates isReady.
    */
   protected void setClassifierLocalPath(ASM asm, String acmLocation)
   {  
      File acmFile = null;
      String acm = null;
      
      // ACM location before #variable substitution          
      acmFile = new File(acmLocation);
      
      // If the path is relative and missing, or is not a regular file, it is retried under
      // projectpath: 'model/app.acm' with projectpath '/proj' becomes the canonical form of
      // '/proj/model/app.acm'.
      try 
      {
         // substitute relative paths 
         if (!acmFile.isAbsolute() && !acmFile.exists() || !acmFile.isFile())
         {
            // resolve relative path against the project space 
            acmFile = new File(asm.node.get("projectpath", "") + File.separator + acmLocation).getCanonicalFile();
         }

         // A file still missing after resolution is only logged; the canonical path is stored and
         // isReady set true in either case.
         if (!acmFile.isAbsolute() || !acmFile.exists() || !acmFile.isFile())
         {
            Log.logError(asm.log, acmFile.getAbsolutePath() + " does not exist or is not a file");   
         }
         
         // it might be canonicalized/symlinks wise but it must be absolute
         this.classifierLocalPath = acmFile.getCanonicalPath();
         isReady = true;
      }
      catch (IOException e)
      {
         // let's not to bring the app down
         Log.logError(asm.log, e.getLocalizedMessage());
         // getCanonicalPath can throw; the field then keeps its previous value.
         isReady = false;
      }      
   }

   public String getClassifierURL()
   {  return this.classifierURL; 
   }
   
   public void setClassifierURL(String u)
   {   
      // check for nulls
      if (u == null || u.length() == 0) return;
      
      try
      {
         // Parsing through java.net.URL rejects malformed strings; an empty argument has already
         // returned without touching isReady.
         classifierURL = new URL(u).toString();
         isReady = true;
      }
      catch (MalformedURLException e)
      {
         Log.logError(asm.log, e.getLocalizedMessage());
         isReady = false;
      }
   }
   
   /**
    * Parses on each call, so a malformed stored value throws NumberFormatException here as well.
    */
   public double getClassifierMinimumRawScore()
   {  return Double.parseDouble(classifierMinimumRawScore); 
   }
   
   public double getClassifierMinimumRelativeScore()
   {  return Double.parseDouble(classifierMinimumRelativeScore); 
   }   
   
}
