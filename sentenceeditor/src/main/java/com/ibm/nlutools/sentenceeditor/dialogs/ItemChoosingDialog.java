package com.ibm.nlutools.sentenceeditor.dialogs;

import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.sentenceeditor.SentencePlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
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
 * Dialog allowing selection of tags, labels, and named entity classes from a list 
 */

public class ItemChoosingDialog extends Dialog {
	/**
	 * Mode values compared by getEditMode(); any other value (the default 0) leaves the title
	 * unset, the new button unlabelled and no help context attached.
	 */
	public static int TAG_MODE = 1;
	public static int LABEL_MODE = 2;
	public static int CLASS_MODE = 3;

	// Widgets
	private ItemChoosingDialog me = null;
	private String currentValue = null;
	private List suggestedItemsList = null;
	List allItemsList = null;
	private Label descriptionLabel = null;
	
	HashMap itemsMap = null;
	private Vector suggestedItems;
	private boolean addMode = true;
	private int editMode = 0;
	
 	SentenceGroup sentence = null;

	public ItemChoosingDialog(Shell shell, SentenceGroup sentence) {
	    super(shell);
		this.sentence = sentence;
		me = this;
	}
	
	/**
	 * Requires createDialogArea to have run and setItemsMap to have been given a map, otherwise
	 * both fields are null here.
	 */
	public void addItem(String tag, String description) {
		itemsMap.put(tag, description);
		allItemsList.add(tag);
	}
	
	/**
	 * Must run after setEditMode, setAddMode, setItemsMap, setSuggestedItems and setCurrentValue,
	 * since it reads them all once while building the widgets.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite comp;

		// Now create a composite that holds the remainder of the dialog components
		comp = (Composite) super.createDialogArea(parent);

		String titleName = null;
		// Title for the dialogue
		if (getEditMode() == TAG_MODE) {
			//hook the dialog to the context-sensitive help view
			WorkbenchHelp.setHelp (parent, "com.ibm.nlutools.editor.doc.parse_choosetag");

			if (isAddMode()) 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.tag.add");
			else 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.tag.edit");
		} 
		else if (getEditMode() == LABEL_MODE) {
			//hook the dialog to the context-sensitive help view
			WorkbenchHelp.setHelp (parent, "com.ibm.nlutools.editor.doc.parse_chooselabel");

			if (isAddMode()) 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.label.add");
			else 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.label.edit");
		} 
		else if (getEditMode() == CLASS_MODE) {
			//hook the dialog to the context-sensitive help view
			WorkbenchHelp.setHelp (parent, "com.ibm.nlutools.editor.doc.choose_namedentity");

			if (isAddMode()) 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.class.add");
			else 
				titleName = SentencePlugin.getResourceString("itemchoosingdialog.title.class.edit");
		} 
		if (titleName != null) {
	    	((Dialog) this).getShell().setText(titleName);
		}

		// Make the dialog obtain its icon from the parent shell
	    ((Dialog) this).getShell().setImage(((Dialog) this).getShell().getParent().getShell().getImage());

	    //Need to create our own GridLayout, otherwise, the default parent
	    //layout gets stuck with us no matter what we change its layout to.
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 2;
	    comp.setLayout(layout);
	    // setting the size of the dialog
	    GridData data = new GridData();
	    data.widthHint = 500;
	    data.heightHint = 400;
	    comp.setLayoutData(data);

	    // create a "new" button to add things on the fly
	    Button newButton = new Button(comp, SWT.PUSH);
		if (getEditMode() == TAG_MODE) {
			newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.tag"));
		} 
		else if (getEditMode() == LABEL_MODE) {
			newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.label"));
		} 
		else if (getEditMode() == CLASS_MODE) {
			newButton.setText(SentencePlugin.getResourceString("itemchoosingdialog.new.class"));
		} 
		GridData buttonData = new GridData();
	    buttonData.horizontalAlignment = GridData.END;
	    buttonData.horizontalSpan = 2;
	    newButton.setLayoutData(buttonData);

		newButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// The anonymous subclass supplies addItem, so confirming the new item writes it to
				// the sentence data and also to this dialog's map and list.
				NewItemDialog dialog = new NewItemDialog(ItemChoosingDialog.this.getShell(), itemsMap, getEditMode()) {
				    public void addItem(String name, String description) {
						try {
							if (getEditMode() == CLASS_MODE) {
								// ensure the name from the user ends with -E
								if (!name.endsWith("-E")) 
									name = name + "-E";
								// The string tree name and level number are passed through as
								// given; tags and labels share PARSE_TREE and differ only by this
								// number.
								sentence.getData().addVocab("CLASS_TREE", name, 3, description);
							} 
							else if (getEditMode() == TAG_MODE) {
								sentence.getData().addVocab("PARSE_TREE", name, 2, description);
							} 
							else if (getEditMode() == LABEL_MODE) {
								sentence.getData().addVocab("PARSE_TREE", name, 3, description);
							} 
						} catch (DataAccessException de) {
							// A failed write only prints a trace; the item is still added to the
							// map and list below, so the dialog shows it even if it was not
							// stored.
							de.printStackTrace();
						}
						itemsMap.put(name, description);
						// Appended at the end, so the available list is no longer fully sorted
						// after a new item is added.
						allItemsList.add(name);
				    }
				};
					
	            dialog.open();
			}
		});

		// create the group to contain all of the suggested items
		Group group = new Group(comp, SWT.SHADOW_ETCHED_IN);
		group.setText(SentencePlugin.getResourceString("itemchoosingdialog.suggesteditems"));

		// Setting the group layout data
		GridData groupData = new GridData(GridData.FILL_BOTH);
		groupData.heightHint = 100;
		groupData.widthHint = 240;
		groupData.grabExcessVerticalSpace = true;
		group.setLayoutData(groupData);

		// Creating the group layout so the list will be in the group
		layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);

		suggestedItemsList = new List(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		if (suggestedItems != null) {
			for (int i=0; i<suggestedItems.size(); i++) {
				suggestedItemsList.add((String) suggestedItems.get(i));
			}
		}
		// if there is a currently set option and it happens to be in the list of 
		// suggested items, then select it and make sure its shown
		if (currentValue != null && suggestedItems != null && suggestedItems.indexOf(currentValue) != -1) {
			suggestedItemsList.select(suggestedItems.indexOf(currentValue));
			suggestedItemsList.showSelection();
		}		
		suggestedItemsList.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// Index 0 is the first button added by the Dialog button bar.
				Button btn = ItemChoosingDialog.super.getButton(0); 
				if (btn != null && btn.isEnabled()) {
				}
			}
			public void mouseDown(MouseEvent e) {
			}
			public void mouseUp(MouseEvent e) {
			}
		});		
		suggestedItemsList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				// de-selecting all items in the available list.
				if (itemsMap != null) {
					String[] selectedItems = suggestedItemsList.getSelection();
					if (selectedItems.length > 0) {
						if (allItemsList != null) {
							allItemsList.deselectAll();
						}
						// The catch shows an error message in the label when looking up or showing
						// the description fails.
						try {
							String text = (String) itemsMap.get(selectedItems[0]);
							descriptionLabel.setText(text);
						} catch (Exception excp) {
							descriptionLabel.setText(SentencePlugin.getResourceString("itemchoosingdialog.errorloadingdescription"));
						}
					}
				}
				// Runs even when the selection is empty, including for the synthetic events fired
				// at the end of createDialogArea.
				Button btn = ItemChoosingDialog.super.getButton(0); 
				if (btn != null) {
					btn.setEnabled(true);
				}
			}
		});
		data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		suggestedItemsList.setLayoutData(data);
		

		// create the group to contain the entire list of available items
		group = new Group(comp, SWT.SHADOW_ETCHED_OUT);
		group.setText(SentencePlugin.getResourceString("itemchoosingdialog.availableitems"));

		// Setting the group layout data
		groupData = new GridData(GridData.FILL_VERTICAL);
		groupData.heightHint = 100;
		groupData.widthHint = 240;
		groupData.grabExcessVerticalSpace = true;
		group.setLayoutData(groupData);

		// Creating the group layout so the list will be in the group
		layout = new GridLayout();
		layout.numColumns = 1;
		group.setLayout(layout);

		allItemsList = new List(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		data = new GridData(GridData.FILL_BOTH);
		data.grabExcessHorizontalSpace = true;
		allItemsList.setLayoutData(data);
		allItemsList.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				Button btn = ItemChoosingDialog.super.getButton(0); 
				if (btn != null && btn.isEnabled()) {
				}
			}
			public void mouseDown(MouseEvent e) {
			}
			public void mouseUp(MouseEvent e) {
			}
		});		
		allItemsList.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if (itemsMap != null) {
					String[] selectedItems = allItemsList.getSelection();
					if (selectedItems.length > 0) {
						// if an item has been selected in the available list, then deselect all 
						// of the items in the suggested items list so that only one overall 
						// item will be sent back
						if (suggestedItemsList != null) {
							suggestedItemsList.deselectAll();
						}
						String text = (String) itemsMap.get(selectedItems[0]);
						// Items with no description get an empty label rather than a null text.
						if (text == null) {
							text = new String();
						}
						descriptionLabel.setText(text);
					}
				}
				Button btn = ItemChoosingDialog.super.getButton(0); 
				if (btn != null) {
					btn.setEnabled(true);
				}
			}
		});

		// Only search the full list when the current value was not already selected among the
		// suggestions, so at most one list holds a selection.
		boolean findCurrent = false;
		if (currentValue != null) {
			if (suggestedItems == null || suggestedItems.indexOf(currentValue) == -1) {
				findCurrent = true;
			}
		}
		int index = -1;
		if (itemsMap != null) {
			try {
				// Sorting the keys makes the index counted here match the position in
				// allItemsList, so select(index) hits the current value.
				TreeSet sortedSet = new TreeSet(itemsMap.keySet());
				Iterator iter = sortedSet.iterator();
				int i = 0;
				while (iter.hasNext()) {			
					String key = (String) iter.next();
				    allItemsList.add(key);
				    if (findCurrent && key.equals(currentValue)) {
				    	index = i;
				    }
				    i++;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (index != -1) {
			allItemsList.select(index);
			allItemsList.showSelection();
		}		

		// if nothing had been selected, then select whatever is at the top of 
		// the list
		if (suggestedItemsList.getSelectionIndex() == -1 && allItemsList.getSelectionIndex() == -1) {
			if (suggestedItemsList.getItemCount() > 0) {
				suggestedItemsList.select(0);
			} else if (allItemsList.getItemCount() > 0) {
				allItemsList.select(0);
			}
		}
		
		// create the group to contain the description of the selected item
		group = new Group(comp, SWT.SHADOW_ETCHED_IN);
		group.setText(SentencePlugin.getResourceString("itemchoosingdialog.description"));

		// Setting the group layout data
		groupData = new GridData(GridData.FILL_HORIZONTAL);
		groupData.grabExcessHorizontalSpace = true;
		groupData.horizontalSpan = 2;
		group.setLayoutData(groupData);

		// Creating the group layout so the label will be in the group
		layout = new GridLayout();
		layout.numColumns = 2;
		group.setLayout(layout);

		descriptionLabel = new Label(group, SWT.LEFT);
		
		data = new GridData(GridData.FILL_BOTH);
		data.heightHint = 80;
		data.grabExcessHorizontalSpace = true;
		descriptionLabel.setLayoutData(data);

		// Fired after descriptionLabel exists, since the selection listeners write to it; this
		// fills the description for the initial selection.
		suggestedItemsList.notifyListeners(SWT.Selection, new Event());
		allItemsList.notifyListeners(SWT.Selection, new Event());

		if (suggestedItemsList.getItemCount() > 0) {
			suggestedItemsList.setFocus();
		} else if (allItemsList.getItemCount() > 0) {
			allItemsList.setFocus();
		}	
		return comp;
	}
	
	/**
	 * The OK state is set from the selection made in createDialogArea, which must therefore run
	 * before the button bar is built.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
	    super.createButtonsForButtonBar(parent);
		Button btn = ItemChoosingDialog.super.getButton(0);
		if (btn != null) {
			if (suggestedItemsList.getSelectionIndex() == -1 && allItemsList.getSelectionIndex() == -1) {
				btn.setEnabled(false);
			} else {
				btn.setEnabled(true);
			}
		}
	}
	
	/**
	 * The suggested list wins when both hold a selection; null means nothing is selected in either
	 * list.
	 */
	public String getText() {
		String[] selectedItems = suggestedItemsList.getSelection();
		if (selectedItems.length == 0) {
			selectedItems = allItemsList.getSelection();
		}
		if (selectedItems.length > 0) {
			try {
				String item = selectedItems[0];
				return item;
			} catch (Exception exception) {
			}
		}
		return null;
	}
	
	/**
	 * Hands the chosen item (none or one) to userOKedNewItems before the dialog closes.
	 */
	protected void okPressed() {
		Vector chosen = new Vector();
		if (getText() != null)
			chosen.add(getText());
		userOKedNewItems(chosen);
		super.okPressed();
	}

	/**
	 * Called with the chosen items when the user presses OK; subclasses apply them.
	 */
	public void userOKedNewItems(Vector chosen) {
	}

	public void setSuggestedItems(Vector suggestedItems) {
		this.suggestedItems = suggestedItems;
	}
	
	public Vector getSuggestedItems() {
		return this.suggestedItems;
	}
	
	public void setAddMode(boolean addMode) {
		this.addMode = addMode;
	}
	
	public boolean isAddMode() {
		return this.addMode;
	}
	
	public void setEditMode(int editMode) {
		this.editMode = editMode;
	}
	
	public int getEditMode() {
		return this.editMode;
	}

	public void setItemsMap(HashMap itemsMap) {
		this.itemsMap = itemsMap;
	}
	
	public HashMap getItemsMap() {
		return this.itemsMap;
	}

	public void setCurrentValue(String val) {
		this.currentValue = val;
	}

}
