/*
 * Removes every selected entry from the view's audio file list when the delete button is pressed,
 * then updates the delete and run-test buttons.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for audio Delete button
 *
 */
class ModelTestToolViewClosure11 extends SelectionAdapter {
    private final ModelTestToolView view;

    ModelTestToolViewClosure11(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected( SelectionEvent event ) {
    	String selectedAudio[] = view.audioList.getSelection();
	   
    	// Remove the selected item from the list.
    	for (int i = 0; i < selectedAudio.length; i++)
    	{
	           view.audioList.remove( selectedAudio[i] );
    	}
    	
    	if (view.audioList.getSelectionCount() < 1)
    		view.audioDelete.setEnabled(false);
    	
    	// Re-checks the run-test button, because the audio list may now be empty.
    	view.enableRunTest();
    }
}
