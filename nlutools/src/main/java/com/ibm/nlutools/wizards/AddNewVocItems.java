/*
 * Shows a modal dialog that lists newly found tags, labels and classes so the user can give each
 * one a description before an import goes on. createDialogArea builds the table with a
 * "Loading..." row, disables it, and starts AddNewVocItemsLoadThread, which fills the rows from
 * the three lists through addListToTable. Double-clicking a row or pressing Edit Description opens
 * NewDescriptionDlg for that row. When the dialog closes, close() sorts the rows into three maps
 * from item text to description, which callers read through the getters once open() returns.
 */
package com.ibm.nlutools.wizards;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class AddNewVocItems extends Dialog {
	Display thisDisplay;
	Table vocabItemsTable;
	ArrayList tagList = null;
	ArrayList labelList = null;
	ArrayList classList = null;
	private Button editDescriptionButton = null;
	/**
	 * tMap, lMap and cMap stay null until close() runs; each then maps an item's text (column 0)
	 * to its description (column 2).
	 */
	private HashMap tMap;
	private HashMap lMap;
	private HashMap cMap;
	
	/**
	 * Cancelling needs a confirmation; answering no leaves the dialog open with its rows
	 * untouched.
	 */
	protected void cancelPressed() {
		if (MessageDialog.openQuestion(getShell(),Messages.getString("AddNewVocItems.Cancel_Import_1"),Messages.getString("AddNewVocItems.This_will_cancel_the_import_as_well_as_not_add_any_of_these_items_into_the_project.__Are_you_sure_you_want_to_cancel_the_import__2"))){ //$NON-NLS-1$ //$NON-NLS-2$
			super.cancelPressed();
		}
	}
	
	/**
	 * The maps are rebuilt from the table on every close, for OK and for a confirmed cancel alike.
	 * Column 1 is compared without regard to case against the localized tag and label words. A row
	 * matching neither, including one with an empty column 1, goes into cMap. Duplicate item texts
	 * of the same kind keep the description of the later row.
	 */
	public boolean close() {
		TableItem[] items = this.vocabItemsTable.getItems();
		this.cMap = new HashMap();
		this.lMap = new HashMap();
		this.tMap = new HashMap();
		for(TableItem i: items) {
			if(i.getText(1).equalsIgnoreCase(Messages.getString("AddNewVocItems.tag_3"))) //$NON-NLS-1$
				this.tMap.put(i.getText(0), i.getText(2));
			else if(i.getText(1).equalsIgnoreCase(Messages.getString("AddNewVocItems.label_4"))) //$NON-NLS-1$
				this.lMap.put(i.getText(0), i.getText(2));
			else
				this.cMap.put(i.getText(0), i.getText(2));
		}
		return super.close();
	}
	
	protected Control createDialogArea(Composite parent) {
		final Composite composite = (Composite)super.createDialogArea(parent);
		getShell().setText(Messages.getString("AddNewVocItems.New_Tags,_Labels,_Classes_Found_5")); //$NON-NLS-1$
		thisDisplay = parent.getDisplay();

		GridData data = new GridData(GridData.GRAB_HORIZONTAL
				| GridData.GRAB_VERTICAL | GridData.FILL_BOTH);
		// These hints set the dialog area's preferred size to 550 by 400 pixels; FILL_BOTH lets it
		// grow beyond that.
		data.widthHint = 550;
		data.heightHint = 400;
		composite.setLayoutData(data);

		GridLayout layout = new GridLayout();
		// The heading label and the table each span all three columns, so only the Edit
		// Description button sits in a single cell.
		layout.numColumns = 3;
		composite.setLayout(layout);

		Label label1 = new Label(composite, SWT.LEFT);
		label1.setText(Messages.getString("AddNewVocItems.Double_click_on_the_item_to_edit_the_description_6")); //$NON-NLS-1$
		GridData gd_label1 = new GridData(GridData.FILL_HORIZONTAL);
		gd_label1.horizontalSpan = 3;
		label1.setLayoutData(gd_label1);

		vocabItemsTable = new Table(composite, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.BORDER);
		vocabItemsTable.setLinesVisible(true);
		vocabItemsTable.setHeaderVisible(true);
		data = new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL
				| GridData.FILL_BOTH);
		data.horizontalSpan = 3;
		vocabItemsTable.setLayoutData(data);
		vocabItemsTable.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				// A selection event with nothing selected leaves the button as it is.
				if(vocabItemsTable.getSelectionIndex() == -1)
				{
					return;
				}
				// Once any row has been selected the button stays enabled, since no listener here
				// turns it off again.
				editDescriptionButton.setEnabled(true);
				
			}});
		
		vocabItemsTable.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {

				// getItem(Point) yields null when the double-click lands outside every row, for
				// example in the empty space below the last row.
				TableItem item = vocabItemsTable.getItem(new Point(e.x, e.y));
				TableItem[] allSelItems = vocabItemsTable.getItems();
				if(item == null || allSelItems == null)
					return;
				int index = -1;
				// The clicked item is turned into its row index by a linear search because
				// editDescription works on indexes.
				for(int i=0; i<allSelItems.length; i++) {
					if(item.equals(allSelItems[i])) {
						index = i;
						break;
					}
				}
				
				if (index > -1) {
					editDescription(index);
				} 
			}
			public void mouseDown(MouseEvent e) {}
			public void mouseUp(MouseEvent e) {}
		});

		TableColumn column1 = new TableColumn(vocabItemsTable, SWT.LEFT);
		column1.setText(Messages.getString("AddNewVocItems.New_Items_7")); //$NON-NLS-1$
		column1.setWidth(150);

		TableColumn column2 = new TableColumn(vocabItemsTable, SWT.LEFT);
		column2.setText(Messages.getString("AddNewVocItems.Tag/Label/Class_8")); //$NON-NLS-1$
		column2.setWidth(150);

		TableColumn column3 = new TableColumn(vocabItemsTable, SWT.LEFT);
		column3.setText(Messages.getString("AddNewVocItems.Description_9")); //$NON-NLS-1$
		column3.setWidth(250);

		// add a blank table item to give a message that list is loading
		TableItem tItem1 = new TableItem(vocabItemsTable, SWT.NONE);
		tItem1.setText(0, Messages.getString("AddNewVocItems.Loading..._10")); //$NON-NLS-1$
		// The table stays disabled while loading; AddNewVocItemsEnableTableRunnable enables it
		// again.
		vocabItemsTable.setEnabled(false);
		

		editDescriptionButton = new Button(composite, SWT.PUSH);
		editDescriptionButton.setText(Messages.getString("AddNewVocItems.Edit_Description_11")); //$NON-NLS-1$
		editDescriptionButton.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}

			public void widgetSelected(SelectionEvent e) {
				int index = vocabItemsTable.getSelectionIndex();
				if(index == -1 )
				{
					return;
				}
				editDescription(index);
			}});
		// The button starts disabled and is enabled by the table's selection listener.
		editDescriptionButton.setEnabled(false);

		// Rows are loaded on a separate thread, so the dialog can show before any rows exist.
		populateActionList();

		return composite;
	}
	
	/**
	 * i, vocItem and type are fields so that the anonymous Runnable below can read them. syncExec
	 * blocks until run() finishes, so the vocItem it reads is the entry of the current loop pass.
	 */
	int i = 0;
	String vocItem = null;
	String type = null;
	/**
	 * Appends one row per string in list, with the current value of type in column 1 and an empty
	 * description. Each row is created inside syncExec on the display thread, which is why this
	 * may be called from the load thread. Set type before the call.
	 */
	final void  addListToTable(ArrayList list){
		for(i=0; i<list.size(); ++i){
			vocItem = (String)list.get(i);
			thisDisplay.syncExec(new Runnable() {
				public void run() {
					TableItem ti = new TableItem(vocabItemsTable, SWT.NONE);
					ti.setText(0, vocItem);
					ti.setText(1, type);
					ti.setText(2, ""); //$NON-NLS-1$
				}
			});
		}
	}
	
	private void populateActionList() {
		new AddNewVocItemsLoadThread(this).start();
	}
	
	/**
	 * index is a table row index. The description dialog opens pre-filled with the row's item,
	 * kind and description, and only OK writes the new description back into column 2.
	 */
	protected void editDescription(int index) {
		TableItem selItem = this.vocabItemsTable.getItem(index);
		NewDescriptionDlg dlg = new NewDescriptionDlg(this.getShell(), selItem.getText(0), selItem.getText(1), selItem.getText(2));
		if(dlg.open() == Dialog.OK) {
			selItem.setText(2, dlg.getDescription());
		}
	}
	
	/**
	 * Blocking on open means open() returns only after close() has filled the maps.
	 */
	public AddNewVocItems(Shell parent, ArrayList tags, ArrayList labels, ArrayList classes) {
		super(parent);
		this.tagList = tags;
		this.labelList = labels;
		this.classList = classes;
		this.setBlockOnOpen(true);
	}
	
	/**
	 * Each getter returns null if called before the dialog has closed.
	 */
	public HashMap getCMap() { return this.cMap;}
	public HashMap getLMap() { return this.lMap;}
	public HashMap getTMap() { return this.tMap;}
}
