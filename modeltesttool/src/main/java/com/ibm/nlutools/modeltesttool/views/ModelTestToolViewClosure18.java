/*
 * Runs the model test when the start button is pressed, and the speech option chooses the path.
 * With speech, every listed audio file is sent with one grammar to a recognizer stored on the
 * view, which also serves as its recognition listener. Without speech, the view's own startTest
 * runs. On both paths the button reads Stop while work runs and Start afterwards.
 */
package com.ibm.nlutools.modeltesttool.views;

import com.ibm.nlutools.modeltesttool.ModelTestToolPlugin;
import com.ibm.voicetools.engines.EngineNotFoundException;
import com.ibm.voicetools.engines.EnginesPlugin;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for start test button 
 *
 */
class ModelTestToolViewClosure18 extends SelectionAdapter {
    private final ModelTestToolView view;

    ModelTestToolViewClosure18(ModelTestToolView view) {
        this.view = view;        
    }

    public void widgetSelected(SelectionEvent event) {
        if (view.testWithSpeechButton.getSelection()) {
            String[] audioList = view.audioList.getItems();
            // NamedEntityModelName is treated as a local file path and turned into a file URI for
            // the grammar.
            URI grammarURI = new File(view.NamedEntityModelName).toURI();
           
            URL grammarURL = null;

            try {
                grammarURL = grammarURI.toURL();
                String[] grammar = new String[1];
                // Example: context text ' City: Name ' is trimmed, its spaces become plus signs
                // and its colons are dropped, giving the grammar URL followed by
                // '#&IBMWVS&Parm=context+City+Name'.
                grammar[0] = grammarURL.toString() + "#&IBMWVS&Parm=context" 
                    + "+" + view.contextCombo.getText().trim().replaceAll( " ", "+" )
                    .replaceAll( ":", "" );
                
                view.startButton.setText(ModelTestToolPlugin
                        .getResourceString("ModelTestTool.Stop"));
                view.addResultString(ModelTestToolPlugin
                        .getResourceString("ModelTestTool.TestWithSpeechTestSeperator"));  
                
                // The recognizer is fetched from the selected engine only while the view holds
                // none; later presses reuse it, so the listener is added once.
                if(view.mrcpRecognizer == null) {
                	view.mrcpRecognizer =EnginesPlugin.getSelectedEngine().getEngineImplementation().getRecognizer();
                	view.mrcpRecognizer.addRecognitionListener(view);
                }
                if(view.mrcpRecognizer != null) {
	                // Audio files are tested only if startSession succeeds; otherwise a no-server
	                // message is added to the results.
	                if(view.mrcpRecognizer.startSession()) {
	                
		                for ( int i = 0; i < audioList.length; i++ ) {
		                    File audioFile = new File(audioList[i] );
		                    view.mrcpRecognizer.testGrammars(grammar, audioFile, 1);
		                }
	                }
	                else
	                    view.addResultString(ModelTestToolPlugin.getResourceString("ModelTestTool.NoMrcpServer"));
                }
                
            }
            catch( Exception e ) {
               // An engine lookup failure shows a warning dialog that includes the exception
               // message; other exceptions show nothing.
               if(e instanceof EngineNotFoundException)               
               {
                   MessageDialog.openWarning( null, ModelTestToolPlugin.getResourceString( "ModelTestTool.NoMrcpServerWarning" ), ModelTestToolPlugin.getResourceString("ModelTestTool.NoMrcpServer") + "\n" + e.getMessage() );                    
               }
               else if(e instanceof MalformedURLException)               
               {
               }
            }
            finally {
            	// Because this is in finally, the Start label comes back even when the test
            	// throws.
            	view.startButton.setText(ModelTestToolPlugin
                        .getResourceString("ModelTestTool.Start"));
            }
        } else { 
            view.startButton.setText(ModelTestToolPlugin
                    .getResourceString("ModelTestTool.Stop"));
            view.startTest();
            view.startButton.setText(ModelTestToolPlugin
                    .getResourceString("ModelTestTool.Start"));
        }
        
    }
}
