package com.ibm.nlutools.dialogs;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.tools.lm.LMTrainer;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Interface that allows Eclipse to run a task, allowing us to have a progress 
 * bar on the modal dialog that pops up while the language model is being built.
 */
class BuildLMClosure6 implements IRunnableWithProgress {

    final LMTrainer trainer;
    final BuildLM buildLM;

    BuildLMClosure6(BuildLM buildLM, LMTrainer trainer) {
        super();
        this.buildLM = buildLM;
        this.trainer = trainer;
    }
    
    /**
     * Implementation of the Eclipse IRunnableWithProgress interface.
     * Builds the language model through a BuildSLM.
     * 
     * @param monitor the progress monitor through which cancellation and progress
     * can be monitored during model building.
     */
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Runs on the worker thread that Eclipse gives the runnable; every widget access has to go
        // through Display.syncExec.
        new BuildSLM(monitor).build(monitor);
    } 
      
    /**
     * Builds the language model and reports the outcome to the user.
     */
    class BuildSLM {
        // the enclosing runnable, used by the result dialogs to reach the page
        final BuildLMClosure6 closure;
        private final IProgressMonitor monitor;
        BuildSLM(IProgressMonitor monitor) {
            super();
            this.closure = BuildLMClosure6.this;
            this.monitor = monitor;
        }
        /**
         * Build the language model on the initial classed text file.
         * @param monitor the progress monitor through which cancellation and progress
         * can be monitored during model building.
         */
        public void build(final IProgressMonitor monitor) { 
            // Stays true when the trainer throws, so the success branch depends on error being
            // null being checked first.
            boolean rc = true;

            // set up the language model stages to write to the feedback buffer
            trainer.setModelStageHandler(
                new ModelStageHandler() {
                    public void stageTransitionOccurred() {
                        // Called from the worker thread, so this widget update is passed to the
                        // UI thread.
                        Display.getDefault().syncExec(new Runnable() {
                            public void run() {
                                buildLM.buildPercentText.setText(trainer.getCurrentStage().getName());
                            }
                        });
                    }
            });       
            
            // Updates a widget, so this runs on the UI thread.
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    buildLM.caseSensitiveButton.setSelection(trainer.getCaseSensitive());
                }
            });
            
            /*
             * Upon initiation of model building, enable cancel and disable the build and validate
             * buttons.  Set the progress bar max to the model stages.
             * 
             * Execute cancellation listener which eventually forces the worker thread which
             * this listener runs in to go inactive.
             */
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    buildLM.exportButton.setEnabled(false);  
                    buildLM.printButton.setEnabled(false);
                    buildLM.browseButton.setEnabled(false);
                    buildLM.buildButton.setEnabled(false); //disable build button
                    buildLM.wizard.setHelpAvailable(false);
                    
					buildLM.lexiconFileNameText.setEnabled(false);
					buildLM.caseSensitiveButton.setEnabled(false);	
					buildLM.rulesFileNameText.setEnabled(false);	
						
                    buildLM.buildButton.setText(Messages.getString("BuildLM.building.lm.button.text"));  //$NON-NLS-1$
                    buildLM.cancelButton.setEnabled(true);
                    // A new listener is added on every build and never removed, so later builds
                    // run several copies; the abort check keeps repeated clicks harmless.
                    buildLM.cancelButton.addSelectionListener(new SelectionAdapter() {
                        public void widgetSelected(SelectionEvent e) {
                            if (trainer.getAbort() == false) {
                                trainer.abort();                
                            }  
                            if (buildLM.doStatusUpdate) {
                                buildLM.buildPercentText.setText(Messages.getString("BuildLM.canceling.text")); //$NON-NLS-1$                                     
                            }
                        }
                    });             
                    // One progress step per model stage; the second bar counts FSGs only when they
                    // are built.
                    buildLM.buildProgressBar.setMaximum(trainer.getModelStageCount());               
                    if ( Trace.enabled ) {            
                        Trace.trace("Building model with stage count of " + trainer.getModelStageCount()); //$NON-NLS-1$ 
                    }
                    buildLM.buildProgressBar.setVisible(true);    
                    if ( trainer.getBuildFSGs() ) {
                      buildLM.buildProgressBar2.setVisible(true);
                      buildLM.buildProgressBar2.setMaximum(trainer.getFSGCount());
                    }
                    if (buildLM.doStatusUpdate) {
                        buildLM.buildPercentText.setText(""); //$NON-NLS-1$ 
                    }
                    buildLM.buildPercentText.setVisible(true); 
                    if (buildLM.doStatusUpdate) {
                        buildLM.buildPercentText2.setText(""); //$NON-NLS-1$ 
                    }
                    buildLM.buildPercentText2.setVisible(true); 
                }
            });
            

            // Holds any Throwable from the build so the UI is always restored before the outcome
            // is reported.
            Throwable error = null;
            

			// These widget reads run on the UI thread, after the widgets were disabled
			// above.
			Display.getDefault().syncExec(new Runnable() {
			public void run() {
			String lexicon = buildLM.lexiconFileNameText.getText();
			trainer.setLexiconFileName(lexicon);
			trainer.setCaseSensitive(buildLM.caseSensitiveButton.getSelection());
            trainer.setLanguageModelNXMLFileName(buildLM.nativeModelName);

			String rules = buildLM.rulesFileNameText.getText();
			trainer.setRulesFileName(rules);
			
			if (Trace.enabled) {
				rules = trainer.getRulesFileName();
				Trace.trace("lm: rules are : "+rules);
			}
			
			boolean bBuildDTN = buildLM.buildDTNCheckBox.getSelection();
			trainer.setBuildDTN(bBuildDTN);
			}
			});
			
			boolean rebuildCT = true;
			
            try {
                /*
                 * Invocation of this call is blocking; the progress bar for model building will
                 * update based on progress messages that come back from the language model
                 * builder.  The trace for this class is a good source of information on the status
                 * of these calls.
                 */
                trainer.setConfigPath(CSliderIcatg.getEclipseLocation());

				// Blocks until the build finishes, fails or is aborted through the cancel
				// listener.
				rc = trainer.buildLanguageModel(rebuildCT);
				
               
            } catch (final Throwable t) {
                error = t;
            }
            
            
             /*
                 * Update the UI to show the end of the model build.
                 * Always set focus back to the Build tab.
                 */
                Display.getDefault().syncExec(new Runnable() {
                    public void run() {
                        buildLM.buttonListener.showShell();
                        
                        buildLM.exportButton.setEnabled(true); 
                        buildLM.printButton.setEnabled(true);
                        buildLM.browseButton.setEnabled(true);
                        buildLM.buildButton.setEnabled(true);
                        buildLM.wizard.setHelpAvailable(true);
                        
                        buildLM.lexiconFileNameText.setEnabled(true);
                        buildLM.caseSensitiveButton.setEnabled(true);
                        buildLM.rulesFileNameText.setEnabled(true);
                       
                        buildLM.buildButton.setText(Messages.getString("BuildLM.build.lm.button.text")); //$NON-NLS-1$
                        buildLM.cancelButton.setEnabled(false);
                        buildLM.wizardDialog.getShell().layout();
                        if (buildLM.doStatusUpdate) {
                            buildLM.buildPercentText.setText(""); //$NON-NLS-1$
                        }
                        
                        if (buildLM.doStatusUpdate) {
                    		buildLM.lmPercentText.setText(""); //$NON-NLS-1$
                    	}
                        
                        if (buildLM.doStatusUpdate) {
                            buildLM.buildPercentText2.setText(""); //$NON-NLS-1$
                        }
                        if(!trainer.getVerifyRules())
                           buildLM.rulePrecision.setVisible(true);
                        buildLM.buildProgressBar.setVisible(true);    
                        buildLM.buildProgressBar.setSelection(0);
                        buildLM.buildPercentText.setVisible(false); 
                        buildLM.buildProgressBar2.setVisible(true);    
                        buildLM.buildProgressBar2.setSelection(0);
                        buildLM.buildPercentText2.setVisible(false); 
                        buildLM.progressBar.setVisible(false);
                    }
                });           
                
            
            /*
             * If no problems with building or canceling, inform the user of successful build.
             * Use the model stage handler to update the stage text.
             * Inform the user of an error if one occurred.
             */
            Display.getDefault().syncExec(new Runnable() 
            {
               public void run() 
               {
                  // A cancel is reported on its own; a cancel that also threw an error shows both
                  // dialogs.
                  if ( trainer.getAbort())
                  {
                     MessageDialog.openInformation(
                           null, Messages.getString("BuildLM.operation.canceled.title"), Messages.getString("BuildLM.operation.canceled.message")); //$NON-NLS-1$
                     if ( Trace.enabled )
                        Trace.trace("lm: user canceled lm building"); //$NON-NLS-1$
                  }
               }
            });


            
            // Errors are checked in order: ModelBuildException, missing packages, missing FSGs,
            // then the error's own message.
            if ( error != null )
            {
               if (error instanceof ModelBuildException)
               {
                  Display.getDefault().syncExec( new BuildLMClosure10(this, error));
               } 
               else
               {
                  if (error instanceof MissingRequiredGrammarsException)
                  {
                     // A non-empty package list takes precedence over missing FSGs.
                     if ( ((MissingRequiredGrammarsException)error).getMissingRequiredPackages().length() > 0 )
                     {
                        final String packages = ((MissingRequiredGrammarsException) error)
                                                .getMissingRequiredPackages(); 
                        Display.getDefault().syncExec( new BuildLMClosure7(this, packages));
                     }
                     else
                     {
                        if ( ( ((MissingRequiredGrammarsException)error).getMissingFsg() != null ) &&
                             (((MissingRequiredGrammarsException)error).getMissingFsg().length > 0))
                        {
                           final MissingRequiredGrammarsException mrge = (MissingRequiredGrammarsException) error;
                           Display.getDefault().syncExec(
                              new Runnable()
                              {
                                 public void run()
                                 {
                                    MessageDialog missingFSGDialog = new BuildLMClosure8(BuildSLM.this, 
                                           null, Messages.getString("BuildLM.build.failed.missingfsg.title"),  //$NON-NLS-1$
                                          null, Messages.getString("BuildLM.build.failed.missingfsg.details"),  //$NON-NLS-1$
                                          MessageDialog.ERROR, new String[] { Messages.getString("ClassedTextProgressDialog.ok.text")}, 0, mrge); //$NON-NLS-1$
                                    missingFSGDialog.open();
                                 }
                              });
                        }                                
                        else 
                        {
                           // Reached when the exception names neither packages nor FSGs; its
                           // message is used as a message key.
                           Display.getDefault().syncExec( new BuildLMClosure9(this, error));
                        }
                     }                                
                  } 
                  else 
                  {
                     Display.getDefault().syncExec( new BuildLMClosure11(this, error));
                  }
                  
               }
            } 
            else if ( rc )
            {
       		    Display.getDefault().syncExec(new Runnable() 
                {
                    public void run()
                    {
                       boolean import_use_wizard = ESharedModels.getImportUseWizard();
                       // Compares by content, so this holds unless the combo shows the placeholder
                       // text.
                       if (import_use_wizard && !buildLM.importSourceCombo.getText().equals(Messages.getString("BuildLM.select.importFile.text")))
                       {
                          buildLM.shutdownDialog();
                          PropertiesPage propertiesPage = (PropertiesPage) buildLM.wizardDialog.getPage(Messages.getString("BuildLM.properties.page.title"));
                          propertiesPage.importTypeCombo.select(buildLM.importSourceCombo.getSelectionIndex());
                          propertiesPage.importFileText.setText(buildLM.importFileText.getText());
                          propertiesPage.setErrorMessage(null);
                       }
                    }
                 });  

            }
                
            
            // Runs after every outcome, including failure and cancel, and off the UI thread.
            PartitionPage partitionPage = (PartitionPage)buildLM.wizard.getPage(Messages.getString("PartitionPage.title"));
    	
			if (null != partitionPage)
			{		
	    		 // update the Partition page so it is ready as soon as user displays it.
	    		partitionPage.initModels();
			}
    		
        }

    }

}
