/*
 * Empties the shared view's results table on selection and disables the save-as and clear buttons
 * together.
 */
package com.ibm.nlutools.modeltesttool.views;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listener for clear results button
 *
 */
class ClearResultsAndButtonsListener extends SelectionAdapter {
  private final ModelTestToolView view;

  ClearResultsAndButtonsListener( ModelTestToolView view ) {
    this.view = view;        
  }

  public void widgetSelected( SelectionEvent event ) {
    view.table.removeAll();
    // Both buttons act on table rows, which are now gone.
    view.saveAsButton.setEnabled( false );
    view.clearButton.setEnabled( false );
  }
}
