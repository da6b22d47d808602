package com.ibm.nlutools.designer.actions;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Code generation action whose final code step does nothing.
 */
public class XMLGenerationAction extends CodeGenerationAction {

    /**
     * Delegates entirely to the superclass; only generateFinalCode is overridden here.
     */
    public void run() {
        super.run();			        
    }
    
    public void generateFinalCode( IProgressMonitor monitor ) {
        
    	
    }	
}
