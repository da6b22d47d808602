package com.ibm.nlutools.sentenceeditor.dialogs;

import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.SentencePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.help.WorkbenchHelp;

/**
 * Dialog can be displayed in "Tag mode",
 * "Label mode" or in "Class mode" depending
 * on the kind of items to choose.
 */
public class ItemChoosingDialog extends Dialog {
    public static int TAG_MODE = 1;
    public static int LABEL_MODE = 2;
    public static int CLASS_MODE = 3;

  private ItemChoosingDialog me;
  private String currentValue = null;
  private String chosenText = null;   // Selection kept when OK closes the dialog
  private List suggestedItemsList; // Containing the items suggested
  List allItemsList;			   // Containing all other items
  private Label descriptionLabel;  // Containing the possible description associated 
  								   // with the selected item
  HashMap itemsMap;				              // Associate the selected items with their description
  private Vector suggestedItems;              // All the items suggested
  private boolean addMode = true;			  // Selects the "add" or "edit" title
  private int editMode = 0;					  // If TAG_MODE, LABEL_MODE or CLASS_MODE
  SentenceGroup sentence = null;			  // Associated sentence group
  
  
  public ItemChoosingDialog (Shell shell, SentenceGroup sentence) {
    super(shell);
    this.sentence = sentence;
    this.me = this;
  }
  
  /**
   * Add an item with its description
   */
  public void addItem (String item, String description) {
    // This needs itemsMap to be set and allItemsList to exist, so it only works once the dialog
    // area has been created. Items added here are not sorted and can duplicate entries already
    // loaded from the map.
    itemsMap.put(item,description);
    allItemsList.add(item);
  }

  /** 
   * Create the area
   */
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    String title = null;

    // Create the title
    if (getEditMode() == TAG_MODE) {
        WorkbenchHelp.setHelp(parent,"com.ibm.nlutools.editor.doc.parse_choosetag");
        if (isAddMode())
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.tag.add");
        else
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.tag.edit");
    } else if (getEditMode() == LABEL_MODE) {
        WorkbenchHelp.setHelp(parent,"com.ibm.nlutools.editor.doc.parse_chooselabel");
        if (isAddMode())
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.label.add");
        else
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.label.edit");
    } else if (getEditMode() == CLASS_MODE) {
        WorkbenchHelp.setHelp(parent,"com.ibm.nlutools.editor.doc.choose_namedentity");
        if (isAddMode())
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.class.add"); 
        else
            title = SentencePlugin.getResourceString("itemchoosingdialog.title.class.edit"); 
    }
    
    if (title != null)
        getShell().setText(title);
    
    // The dialog reuses the image of the parent shell.
    getShell().setImage(getShell().getParent().getShell().getImage());

    // Set layout properties
    GridLayout dialogLayout = new GridLayout();
    dialogLayout.numColumns = 2;
    area.setLayout(dialogLayout);
    GridData gd1 = new GridData();
    gd1.widthHint = 500;
    gd1.heightHint = 400;
    area.setLayoutData(gd1);

    // New item button
    Button newButton = new Button(area, SWT.PUSH);
    if (getEditMode() == TAG_MODE) 
        newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.tag"));
    else if (getEditMode() == LABEL_MODE)
        newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.label"));
    else if (getEditMode() == CLASS_MODE)
        newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.class"));
    
    GridData gd2 = new GridData();
    gd2.horizontalAlignment = GridData.END;
    gd2.horizontalSpan = 2;
    newButton.setLayoutData(gd2);
    
    
    // Add listener for new item
    newButton.addSelectionListener(new ItemChoosingDialogClosure(this));    
    
    // New group with a list for the suggested items
    Group g1 = new Group(area, SWT.SHADOW_ETCHED_IN);
    g1.setText(SentencePlugin.getResourceString("itemchoosingdialog.suggesteditems"));
    GridData gd3 = new GridData(GridData.FILL_BOTH);
    gd3.heightHint = 100;
    gd3.widthHint = 240;
    gd3.grabExcessVerticalSpace = true;    
    g1.setLayoutData(gd3);
    
    GridLayout g1layout = new GridLayout();
    g1layout.numColumns = 1;
    g1.setLayout(g1layout);
    
    // List containing the suggested items
    suggestedItemsList = new List(g1,SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);

    if (suggestedItems != null) {
        for (int i=0; i<suggestedItems.size();i++){
            suggestedItemsList.add((String)suggestedItems.get(i));
        }
    }
    
    // Suggested items are shown in the order of the vector, so the vector index is also the list
    // index.
    if (currentValue != null && suggestedItems != null &&
        suggestedItems.indexOf(currentValue) != -1) {
        suggestedItemsList.select(suggestedItems.indexOf(currentValue));
        suggestedItemsList.showSelection();
    }
    
    // Listener for double clicks on the list (no action is taken)
    suggestedItemsList.addMouseListener(new MouseListener() {
        public void mouseDoubleClick(MouseEvent arg0) { 
        	Button okButton = getButton(IDialogConstants.OK_ID);
            if (okButton != null && okButton.isEnabled()) {
            }
        }

        public void mouseUp(MouseEvent me) {}

        public void mouseDown(MouseEvent me) {}    
    });

    
    // Show the description of the selected suggested item
    suggestedItemsList.addSelectionListener(new SelectionListener () {
        public void widgetDefaultSelected(SelectionEvent e) {}
        
        // Show the associated description
        public void widgetSelected(SelectionEvent e) {
            // With a null map, nothing is deselected or described, but OK is still enabled.
            if (itemsMap != null) {
            	String tag[] = suggestedItemsList.getSelection();
            
            	if (tag.length > 0) {
            		if (allItemsList != null) allItemsList.deselectAll();
            		try {
		            	// A missing key gives null, and setText(null) throws. The catch then shows
		            	// the error text from resources.
		            	String description = (String) itemsMap.get(tag[0]);
		            	descriptionLabel.setText(description);
            		} catch (Exception exc)
            		{
            			descriptionLabel.setText(SentencePlugin.getResourceString("itemchoosingdialog.errorloadingdescription"));
            		}
            	}
            }
            
            Button okButton = getButton(IDialogConstants.OK_ID);
        	if (okButton != null) okButton.setEnabled(true);                    
        }});
    
    GridData gd4 = new GridData(GridData.FILL_BOTH);
    gd4.grabExcessHorizontalSpace = true;
    suggestedItemsList.setLayoutData(gd4);

    // New group with a list containing all the items
    Group g2 = new Group(area, SWT.SHADOW_ETCHED_OUT);
    g2.setText(SentencePlugin.getResourceString("itemchoosingdialog.availableitems"));
    GridData gd5 = new GridData(GridData.FILL_VERTICAL);
    gd5.heightHint = 100;
    gd5.widthHint = 240;
    gd5.grabExcessVerticalSpace = true;    
    g2.setLayoutData(gd5);
    
    GridLayout g2layout = new GridLayout();
    g2layout.numColumns = 1;
    g2.setLayout(g2layout);

    allItemsList = new List(g2,SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
    GridData gd6 = new GridData(GridData.FILL_BOTH);
    gd6.grabExcessHorizontalSpace = true;
    allItemsList.setLayoutData(gd6);

    // Listener for double clicks on the list (no action is taken)
    allItemsList.addMouseListener(new MouseListener() {
        public void mouseDoubleClick(MouseEvent arg0) { 
        	Button okButton = getButton(IDialogConstants.OK_ID);
            if (okButton != null && okButton.isEnabled()) {
            }
        }

        public void mouseUp(MouseEvent me) {}

        public void mouseDown(MouseEvent me) {}    
    });
    

    allItemsList.addSelectionListener(new SelectionListener () {
        public void widgetDefaultSelected(SelectionEvent e) {}
        
        public void widgetSelected(SelectionEvent e) {
            if (itemsMap != null) {
            	String tag[] = allItemsList.getSelection();
            
            	if (tag.length > 0) {
            		// Selecting in one list clears the other, which keeps getText's lookup order
            		// unambiguous. A missing description here is shown as empty text instead of an
            		// error.
            		if (suggestedItemsList != null) suggestedItemsList.deselectAll();
            		String description = (String) itemsMap.get(tag[0]);
	            	if (description == null) description = new String();
	            	descriptionLabel.setText(description);
            	}
            }
            
            Button okButton = getButton(IDialogConstants.OK_ID);
        	if (okButton != null) okButton.setEnabled(true);                    
        	}});

    // Finished creating the list of all the possible items
    // Check if the current value is contained in the suggested items
    boolean isNotSuggested = false;
    
    // The current value is looked up in the all-items list only when it is not among the
    // suggestions, so it is never selected in both lists.
    if (currentValue != null && 
        (suggestedItems == null || suggestedItems.indexOf(currentValue) == -1))
        isNotSuggested = true;

    int index = -1;
    
    if (itemsMap != null) {
    	try {
    		// Keys are sorted, and index counts positions in that sorted order. This assumes the
    		// list is still empty at this point, because items added earlier would shift the
    		// positions.
    		Set sortedItems = new TreeSet(itemsMap.keySet());
    		Iterator iter = sortedItems.iterator();
    		String tag;
    		int i=0;
    		
    		while (iter.hasNext()) {
    			tag = (String)iter.next();
    			allItemsList.add(tag);
    			
                if (isNotSuggested) {
                    if (tag.equals(currentValue))
                    	index = i;
                }
                i++;
    		}
    	} catch (Exception exc) {exc.printStackTrace();}
    }

    // Select the current value in the list
    if (index != -1) {
        allItemsList.select(index);
        allItemsList.showSelection();
    }

    // In case there was no default selection made in the previous lists, select the
    // first element in one of the lists (suggested or all items)
    if (suggestedItemsList.getSelectionIndex() == -1 && allItemsList.getSelectionIndex() == -1) 
    	if (suggestedItemsList.getItemCount() > 0) suggestedItemsList.select(0);
    	else if (allItemsList.getItemCount() > 0) allItemsList.select(0);

    // Create the group for the description text area
    Group g3 = new Group(area, SWT.SHADOW_ETCHED_IN);
    g3.setText(SentencePlugin.getResourceString("itemchoosingdialog.description"));
    GridData gd7 = new GridData(GridData.FILL_HORIZONTAL);
    gd7.grabExcessHorizontalSpace = true;
    gd7.horizontalSpan = 2;
    
    g3.setLayoutData(gd7);

    GridLayout g3layout = new GridLayout();
    g3layout.numColumns = 2;
    g3.setLayout(g3layout);

    // Text describing the selected item
    descriptionLabel = new Label(g3,SWT.LEFT);
    GridData gd8 = new GridData(GridData.FILL_BOTH);
    gd8.heightHint = 80;
    gd8.grabExcessHorizontalSpace = true;
    descriptionLabel.setLayoutData(gd8);
    
    // Select an element in the lists to display the corresponding description
    suggestedItemsList.notifyListeners(SWT.Selection,new Event());
    allItemsList.notifyListeners(SWT.Selection,new Event());
    
    // Finally, assign the focus to one of the lists
    if (suggestedItemsList.getItemCount() > 0) suggestedItemsList.setFocus();
    else if (allItemsList.getItemCount() > 0) allItemsList.setFocus();

    return area;
  }
  
  protected void okPressed() {
    chosenText = getText();
    super.okPressed();
  }

  protected void createButtonsForButtonBar(Composite parent) {
	    super.createButtonsForButtonBar(parent);
	    Button c = getButton(IDialogConstants.OK_ID);
	    if (c != null) {
            // OK starts enabled only if some item is selected. Selecting an item later enables it.
            if (suggestedItemsList.getSelectionIndex() == -1 && allItemsList.getSelectionIndex() == -1)
                c.setEnabled(false);
            else
                c.setEnabled(true);
        }
	}
  
  
  /**
   * Returns the selection from the suggested list first, otherwise from the all-items list, or
   * null if neither has one. This reads the List widgets, so the dialog area must have been
   * created. After OK has closed the dialog, the selection saved at that moment is returned.
   */
  public String getText () {
    if (suggestedItemsList != null && suggestedItemsList.isDisposed())
        return chosenText;
    // Look first in the suggested items
    String tag[] = suggestedItemsList.getSelection();
    	
    // Nothing selected in this list, look then in the other one
    if (tag.length == 0) {
    	tag = allItemsList.getSelection();
    }
    
    if (tag.length > 0) {
    	try {
	        return tag[0];
	    } catch (Exception exc) {
	        return null;
	    }
    }
  
    return null;
  }
  
  /**
   * Set the items suggested
   */
  public void setSuggestedItems(Vector v) {
    this.suggestedItems = v;
  }

  /**
   * Return the items suggested
   */
  public Vector getSuggestedItems() {
    return this.suggestedItems;
  }
  
  /**
   * Set the addMode for this dialog
   */
  public void setAddMode(boolean val) {
    this.addMode = val;
  }
  
  /**
   * Return the value of the addMode property
   */
  public boolean isAddMode() {
    return this.addMode;
  }
  
  /**
   * Set edit mode (TAG_MODE, LABEL_MODE or CLASS_MODE)
   */
  public void setEditMode(int val) {
    this.editMode = val;
  }
  
  /**
   * Return the edit mode
   */
  public int getEditMode() {
    return this.editMode;
  }

  /**
   * Set the map of existing items (with description)
   */
  public void setItemsMap(HashMap m) {
    this.itemsMap = m;
  }
  
  /**
   * Return the map of existing items (with description)
   */
  public HashMap getItemsMap() {
    return itemsMap;
  }
  
  /**
   * Set the default selection
   */
  public void setCurrentValue(String s) {
    currentValue = s;
  }
}
