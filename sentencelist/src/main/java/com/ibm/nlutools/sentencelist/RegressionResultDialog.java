package com.ibm.nlutools.sentencelist;

import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * A Dialog class to display the regression test results sentence list.
 */
public class RegressionResultDialog extends ToolsBasicDialog {
    /**
     * The content that will be displayed in the dialog.
     */
    private String displayString;
    
  /**
   * The dialog's title.
   */
    private String title;

    // the display text viewer
    private TextViewer tv = null;



  /**
   * A constructor for this class.
   * @param parent The parent Shell
   * @param title Title of the dialog
   * @param displayString The content that will be displayed in the dialog.
   */
    RegressionResultDialog(Shell parent, String title,
			   String displayString){
  	super(parent, title);
  	// The title is kept because the group caption repeats it.
  	this.title = title;
  	this.displayString = displayString;
	setDefaultButtons(true, false);
	}

  /**
   * Overridden Dialog method.
   * Create the "middle" area of the dialog.
   * This is where the text viewer is.
   * @param parent The containing parent (contains the info button and the ok/cancel buttons).
   * @return The main dialog Control
   */
  protected Control createDialogArea(Composite parent) {
    Composite composite = (Composite)super.createDialogArea(parent);
    Group g = new Group(composite,SWT.SHADOW_ETCHED_IN);
    g.setText(title);
    g.setLayout(new GridLayout());
    g.setLayoutData(new GridData(GridData.FILL_BOTH));
	
    tv = new TextViewer(g, SWT.V_SCROLL | SWT.H_SCROLL);
	// The whole result string goes into one document.
	Document doc = new Document(displayString);
	tv.setDocument(doc);
	// The viewer is read-only, so the dialog only displays results.
	tv.setEditable(false);
	GridData gd = new GridData(GridData.FILL_BOTH);
	// Hints of 450x350 set the initial size; longer or wider text scrolls.
	gd.widthHint = 450;
	gd.heightHint = 350;
    tv.getControl().setLayoutData(gd);

    return composite;
  }
}
