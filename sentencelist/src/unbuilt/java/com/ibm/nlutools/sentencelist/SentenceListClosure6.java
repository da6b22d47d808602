/*
 * Cancels the action dialog editor's edit whenever its control loses focus, except while the
 * editor's _dialogOpen flag is set.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class SentenceListClosure6 extends FocusAdapter {
        private final SentenceList.ActionDialogEditor editor;
        
        SentenceListClosure6(SentenceList.ActionDialogEditor dialogEditor)
        {
            this.editor = dialogEditor;
        }
        
        public void focusLost(FocusEvent event) {
            // With _dialogOpen true, focus loss is ignored and the edit stays active.
            if( !editor._dialogOpen )
            {
                editor.fireCancelEditor();            
            }
        }
    }
