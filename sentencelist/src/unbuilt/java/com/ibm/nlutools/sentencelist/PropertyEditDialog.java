package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.db.PropertyValueResult;
import com.ibm.voicetools.ide.utilities.ToolsBasicDialog;

import java.util.Collection;
import java.util.Iterator;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * A Dialog class for editing the value(s) of a property for the selected sentences.
 * It lists the values of that property.
 */
public class PropertyEditDialog extends ToolsBasicDialog {
	
    private Text filterpropertiesLabel;
    private Shell myShell;
  
  // Button Ids
  private static final int ID_FILTERS = 100;
  private static final int ID_LEFT = 101;
  private static final int ID_RIGHT = 102;
  private static final int ID_UP = 103;
  private static final int ID_DOWN = 104;
  
  private Button left = null;
  private Button right = null;
  private Button up = null;
  private Button down = null;
  
  private String []columns = null;
  private String property = null;
  
  private List columnList = null;
  private ListViewer sentenceProperties = null;
  private SentenceList parent = null;
  
  /**
   * Create the selections listeners
   */
  private SelectionAdapter buttonListener = new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			// Each button's data must be an Integer id, which is passed to buttonPressed.
			buttonPressed(((Integer)e.widget.getData()).intValue());
		}
  };

  /**
   * A constructor for this class.
   * @param parent The sentence list
   * @param property The property to edit
   */
  PropertyEditDialog(SentenceList parent, String property) {
	// This needs an active workbench window; its shell becomes the parent.
	super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	myShell = getParentShell();
	setTitle("Edit property value(s) for selection(s)");
	this.parent = parent;
	this.property = property;
  }



  /**
   * Create the middle part of the dialog (things above the bottom buttons).
   * @param parent the containing composite
   * @return The dialog area composite
   */
  protected Control createDialogArea(Composite parent) {
	  
  	Composite composite = (Composite) super.createDialogArea(parent);
  	composite.setLayoutData(new GridData(1042));
	  //add a spacer
	  Label tab = createSpacer(composite);
	  GridData gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
	  gd.horizontalSpan = 1;
	  tab.setLayoutData(gd);
	  
	  Composite comp = createComposite(composite,5,2);

	  createLabel(comp,"Change value(s) for property");
	  Label l = new Label(comp, SWT.NONE);
	  l.setText(this.property);

	  // List of values
	  List cList = new List(composite, SWT.MULTI | SWT.BORDER);
	  gd = new GridData(GridData.FILL_BOTH);
	  gd.grabExcessVerticalSpace = true;
	  gd.heightHint = 150;
	  cList.setLayoutData(gd);

	  try {
	  	// With no data the list is left empty.
	  	if (this.parent.getData() != null) {
	  		int colNum = 0;

	  		// Add the values of the property
			Collection col = this.parent.getData().getPropertyValues(this.property);
			Iterator i = col.iterator();
			while (i.hasNext()) {
				PropertyValueResult pvr = (PropertyValueResult)i.next();
				// One list entry per value in collection order, with duplicates kept.
				cList.add(pvr.getValue().toString());
			}
	  	}
	  } catch (Exception e) {
	  	// Any failure is only printed, and the list keeps whatever values were added before it.
	  	e.printStackTrace();
	  }
  
	  Label comp1 = createSpacer(composite);
	  comp1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
  	return composite;
  }

  /**
   * Handle a button press.
   * @param buttonId
   */  
  protected void buttonPressed(int buttonId) {
	  // All ids go to the base dialog unchanged.
	  super.buttonPressed(buttonId);
  }
  
  public boolean close() {
  	boolean b = super.close();
  	return b;
  }


}
