/*
 * Carries out the language-model build for a BuildLMClosure6, using its trainer and dialog, and
 * listens for grammar-compile results from the selected recognition engine. The constructor
 * registers the listener. build() then checks that every class vocabulary has a grammar package
 * and feeds the filtered sentences to the trainer. Next it writes an equivalence grammar to a
 * temporary file and asks the recognizer to compile it. compileCompleted() puts the outcome on the
 * SynchQueue that build() blocks on, and training runs only after an "OK". Errors end up in
 * dialogs shown through Display.syncExec.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.util.NLUToolsUtil;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;
import com.ibm.voicetools.engines.services.ICompileResult;
import com.ibm.voicetools.engines.services.ICompiledGrammar;
import com.ibm.voicetools.engines.services.IRecognitionListener;
import com.ibm.voicetools.engines.services.IRecognitionResult;
import com.ibm.voicetools.engines.services.IRecognizer;

import java.io.File;
import java.util.Vector;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * This class implements the recognition listener interface.
 */

class BuildSLM implements IRecognitionListener {

	// Attributes and members.
	IRecognizer mrcpRecognizer = null;
	/**
	 * Hands the compile outcome from compileCompleted() to build(): either "OK" or the compiler's
	 * message.
	 */
	SynchQueue sq     = null;
	final BuildLMClosure6 outer;

	/**
	 * Class constructor.
	 */
	BuildSLM(BuildLMClosure6 x0, IProgressMonitor monitor) {
		// When no engine is found an error dialog is shown and mrcpRecognizer stays null, so
		// build() then does nothing.
		outer = x0;

		// Obtain the recogniser and create the synchronisation queue.
		if (mrcpRecognizer == null) {
			try {
				mrcpRecognizer =
					EnginesPlugin.getSelectedEngine().
						getEngineImplementation().getRecognizer();

				// Add as recognition listener
				mrcpRecognizer.addRecognitionListener(this);
			}
			catch (EngineNotFoundException e) {
				MessageDialog.openError(null,
					Messages.getString("ModelTestTool.NoMrcpServer"),
					Messages.getString("ModelTestTool.NoMrcpServer") + "\n" + e.getMessage());
			}
		}

		sq = new SynchQueue();
	}

	/**
	 * Build the LM.
	 */
	void build(IProgressMonitor monitor) {
		try {
			if (mrcpRecognizer != null) {
				
				// Four units of work: setup, obtaining the sentence iterator, adding sentences,
				// and training.
				monitor.beginTask(Messages.getString("BuildLM.lm.building.model"),4);
				
				String m;
				monitor.worked(1);
				m=NLUToolsUtil.getProductDirectory();
				// Log and native-program folders are derived from the product directory using
				// backslash separators.
				outer.trainer.setLogDir(m+"\\..\\eclipse\\logs");
				outer.trainer.setDebugLevel(3);
				outer.trainer.setNativeProgramPath(m+"\\..\\VoiceToolkit\\engines\\ViaVoice\\bin");
				outer.trainer.setUseAllSentenceWords(true);

				String lexFile=null;
				SentenceIterator itr=null;
				String baseDir= outer.dialog.getSelectedProject(false).getLocation().toString();

				// every class vocabulary needs a compiled grammar package in the project
				boolean fullBuild=true;
				// Every vocabulary name needs grammar_packages/<name>.pkg under the project
				// location. Missing ones are collected as lines such as "\n  city.pkg" and passed
				// to BuildLMClosure7 instead of building.
				String []vList=outer.dialog.getVocabs();
				String notFound="";
				for(int i=0;i<vList.length;i++){
					if(!(new File(baseDir+File.separatorChar+"grammar_packages"+File.separatorChar+
							vList[i]+".pkg")).exists()){
						fullBuild=false;
						notFound+="\n  "+vList[i]+".pkg";
					}
				}
				if(vList!=null && vList.length>0){
					if(fullBuild){
						for(int i=0;i<vList.length;i++){
							// Each class vocabulary is registered with the trainer under its
							// package path.
							outer.trainer.setGrammarName(vList[i],
								      baseDir+File.separatorChar+"grammar_packages"+File.separatorChar+
										vList[i]+".pkg");		   
						}
	
						if(lexFile!=null && lexFile.trim().length()>0){
							
						}
	
						if (outer.dialog.isUsingFilterNavigator()) {
							monitor.subTask(Messages.getString("BuildLM.lm.connecting.database"));
						}else{
							monitor.subTask(Messages.getString("BuildLM.lm.parsing.sentences"));
						}
						itr=outer.dialog.getSentenceIterator();
						monitor.worked(1);

						monitor.subTask(Messages.getString("BuildLM.lm.adding.sentences"));
						// A sentence with a context uses the overload that takes the context.
						// next() is called only after the current sentence has been added.
						while (itr.hasNext()){
							if(itr.getContext()==null){
								outer.trainer.addSentence(itr.getClassedSentence(),itr.getWeight());
							}else{
								outer.trainer.addSentence(itr.getClassedSentence(), itr.getContext(),
															 itr.getWeight());
							}
							itr.next();
						}
						monitor.worked(1);
						// The equivalence grammar goes to a temporary .grxml file and uses the
						// dialog's lexicon file when it is non-blank.
						File tmpFi=File.createTempFile("nlueq",".grxml");
				        tmpFi.deleteOnExit();
						String tmpS=tmpFi.getAbsolutePath();;
						
					    monitor.subTask(Messages.getString("BuildLM.lm.creating.equivgrammar"));
					    if(outer.dialog.lexFile.trim().length()>0){
					    	outer.trainer.createEquivGrammar(outer.dialog.lexFile.trim(),tmpS);
					    }else{
					    	outer.trainer.createEquivGrammar(null,tmpS);
					    }
				        // The compiled package shares the temp file's base name, e.g.
				        // nlueq123.grxml gives nlueq123.pkg. It is created empty if absent, and
				        // both files are deleted when the JVM exits.
				        String fn=tmpS.substring(0,tmpS.lastIndexOf('.'))+".pkg";
				        File fi=new File(fn);
				        if(!fi.exists()){
				        	fi.createNewFile();
				        }
				        fi.deleteOnExit();

						monitor.subTask(Messages.getString("BuildLM.lm.compiling.equivgrammar"));
				        mrcpRecognizer.startSession();
				        mrcpRecognizer.compileGrammar(tmpS,fi);
						// Blocks until compileCompleted() queues a result; the session is stopped
						// only after that.
						final String result=sq.get();
						
				        mrcpRecognizer.stopSession();

				        // Training runs only on a case-insensitive "OK". Any other text is shown
				        // as the error message and no model is trained.
				        if(result.compareToIgnoreCase("OK")==0){
				            monitor.subTask(Messages.getString("BuildLM.lm.training.model"));
				            outer.trainer.train(fn);
							monitor.worked(1);
				        }else{
				        	Display.getDefault().syncExec(new Runnable() {
				        		public void run() {
				        			MessageDialog.openError(null,
				        					Messages.getString("BuildLM.lm.failed.build.lm.error"),
				        					result);
				        		}
				        	});
				        }
				        
						monitor.done();

					}else
						Display.getDefault().syncExec(new BuildLMClosure7(outer.new BuildSLM(monitor),notFound));
				}else{
		        	MessageDialog.openError(null,
		        			Messages.getString("BuildLM.lm.failed.build.lm.error"),
		        			Messages.getString("BuildLM.lm.failed.build.lm.missingpkgs"));
		        }
			}
		} catch (Throwable e) {
			// Every Throwable is handled here and none is rethrown. A missing-grammars exception
			// opens a BuildLMClosure8 dialog naming the grammar folder; another
			// ModelBuildException goes to BuildLMClosure9; any other Throwable goes to
			// BuildLMClosure11. Each case then marks the monitor cancelled.
			if (e instanceof ModelBuildException) {
				if(e instanceof MissingRequiredGrammarsException){
					final MissingRequiredGrammarsException mre = 
						(MissingRequiredGrammarsException) e;
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							new BuildLMClosure8(outer.new BuildSLM(monitor),
								null,
								Messages.getString("BuildLM.lm.failed.build.lm"), // dialog title
								null, // accept the default window icon
								Messages.getString("BuildLM.lm.required.files.missing") +// dialog message
								mre.getGrammarDir() +
								Messages.getString("BuildLM.lm.missing.files.list"),
								MessageDialog.ERROR, // dialog Image
								new String[] {
									IDialogConstants.OK_LABEL },
									0,mre).open();
						}
					});
				}
				else if (e instanceof ModelBuildException) {
					Display.getDefault().syncExec(new BuildLMClosure9(outer.new BuildSLM(monitor),e));
				} else {
					Display.getDefault().syncExec(new BuildLMClosure10(outer.new BuildSLM(monitor),e));
				}
				monitor.setCanceled(true);
			} else {
				Display.getDefault().syncExec(new BuildLMClosure11(outer.new BuildSLM(monitor),e));
				monitor.setCanceled(true);
			}
		}
	}


	/**
	 * Collects the OS paths of all members of top-level project folders whose path ends in
	 * "grammar_packages". It returns null when there are none or when listing fails, which is only
	 * logged.
	 */
	protected String [] getPackages(){
		String rv[]=null;
		
		IProject project=outer.dialog.getSelectedProject(false);

		IResource resources[];
		try {
				resources = project.members();
				Vector v=new Vector();
		        for(int i=0;i<resources.length;i++){
		            if(resources[i] instanceof IFolder){
		                if(resources[i].getFullPath().toString().endsWith("grammar_packages")){
		                    IResource res[]=((IFolder)resources[i]).members();
		                    for(int j=0;j<res.length;j++){
		                        v.add(res[j].getLocation().toOSString());
		                    }
		                }
		            }
		        }
		        if(!v.isEmpty()){
		        	// toArray reuses this one-slot array when exactly one path was found.
		        	String x[]={" "};
		        	rv=(String[])v.toArray(x);
		        }
		} catch (CoreException e) {
			IdePlugin.writeLog(null,e.getMessage());
		}

		return rv;
	}

	/**
	 * Gets called after grammar compilation is complete. If the compile
	 * failed, the compiler messages are queued instead of "OK".
	 */
	public void compileCompleted(ICompileResult result) {
		// An OK severity queues "OK". Otherwise the compiler messages are queued, or the status
		// message when those are null or empty, so build() always receives some text.
		IStatus status = result.getStatus();
		ICompiledGrammar grammar = result.getGrammar();

		int severity = status.getSeverity();

		String message=null;
		if (severity == status.OK) {
			sq.put("OK");
		}else {
			message = grammar.getCompilerMessages();

			if (message == null || message.length()<1) message = status.getMessage();
			sq.put(message);
		}
		return;
	}

	/**
	 * The recognition has completed.
	 */
	public void recognitionCompleted(IRecognitionResult result) {
	}
}
