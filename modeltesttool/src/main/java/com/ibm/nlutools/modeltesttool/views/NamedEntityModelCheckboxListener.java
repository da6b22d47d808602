/*
 * Enables the speech test option only when the named-entity box is ticked and the acoustic model
 * box is not. Every other combination disables it.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NamedEntityModelCheckboxListener extends SelectionAdapter {
    private final ModelTestToolView view;

    NamedEntityModelCheckboxListener(ModelTestToolView view) {
        this.view = view;
    }

    public void widgetSelected(SelectionEvent e) {
        if (view.NamedEntityModelCheckbox.getSelection() && !view.ACModelCheckbox.getSelection())
            view.testWithSpeechButton.setEnabled(true);
        else
            view.testWithSpeechButton.setEnabled(false);

        return;
    }
}
