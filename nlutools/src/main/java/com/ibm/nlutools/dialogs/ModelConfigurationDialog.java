/*
 * Lets the user set a local location for each of four models, saved as project properties named
 * 'data-' plus the model id. The table rows follow the models and descriptions arrays index for
 * index, so one row index gives both the model id and its property key. A double-click on a row,
 * or the location button, runs setLocationAction. That method opens a chooser, checks the choice
 * with checkModel and saves it; the clear button blanks the row and removes the property. Changes
 * are saved as they are made, and the dialog offers only a Done button.
 */
package com.ibm.nlutools.dialogs;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.models.Classifier;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.WorkbenchHelp;

public class ModelConfigurationDialog extends Dialog {

	/**
	 * Model ids in row order; the same index is the type in checkModel (0 AC, 1 CDD, 2
	 * NAMEDENTITY, 3 FSG).
	 */
	private final String[] models = {"AC", "CDD", "NAMEDENTITY", "FSG"};
	/**
	 * Row labels, one for each entry in models and in the same order; the table builds one row per
	 * description.
	 */
	private final String[] descriptions  = {
		Messages.getString("ModelConfigurationDialog.Action_Classification_1"),  //$NON-NLS-1$ 
		Messages.getString("ModelConfigurationDialog.Context_Dependence_2"),  //$NON-NLS-1$ 
		Messages.getString("ModelConfigurationDialog.Named_Entity_3"), //$NON-NLS-1$
		Messages.getString("ModelConfigurationDialog.FSG_Files_1") }; //$NON-NLS-1$
		
	private IProject project = null;
	private Data data = null;

	public ModelConfigurationDialog(Data data, IProject project, Image image) {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		this.data = data;
		this.project = project;
		this.image = image; 
		
	}
	
	private Display thisDisplay = null;
	private Table table = null;
	private Button editButton = null;
	private Button clearButton;
	/**
	 * Window icon created and disposed of by the caller.
	 */
	private Image image = null;
	
	protected Control createDialogArea(Composite parent) {
		
		Composite myComposite = null;

		// remember the current display
		thisDisplay = parent.getDisplay();

		// Sets the shell's icon and title before the content is built.
		getShell().setImage(image);
		parent.getShell().setText(Messages.getString("ModelConfigurationDialog.Model_Configuration_5")); //$NON-NLS-1$

		myComposite = (Composite) super.createDialogArea(parent);
		GridData data = new GridData(GridData.FILL_BOTH);
		data.widthHint = 550;
		data.heightHint = 400;
		myComposite.setLayoutData(data);
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		myComposite.setLayout(layout);
		
		table = new Table(myComposite, SWT.SINGLE | SWT.FULL_SELECTION
				| SWT.BORDER);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 1;
		table.setLayoutData(gd);
		
		// enable the buttons once a table row is selected
		table.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {
			}

			// Both buttons start disabled and are enabled on the first row selection; nothing in
			// this dialog disables them again.
			public void widgetSelected(SelectionEvent e) {
				editButton.setEnabled(true);
				
				// allow the clear button to be enabled
				clearButton.setEnabled(true);
			}
			
		});
		
		// capture a mouse double click to directly select location
		table.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
				// Finds the row under the pointer and then its index, because setLocationAction
				// works by index; a double-click on empty space does nothing.
				TableItem m = table.getItem(new Point(e.x, e.y));
				TableItem[] items = table.getItems();
				if (m != null && items != null) {
					for (int i=0; i<items.length; i++) {
						if (m.equals(items[i])) {
							// found the item
							setLocationAction(i);
							return;
						}
					}
				}
			}

			public void mouseDown(MouseEvent e) {
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		
		
		//I18N
		TableColumn column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.getString("ModelConfigurationDialog.Model_6")); //$NON-NLS-1$ 
		column.setWidth(200);
		column = new TableColumn(table, SWT.LEFT);
		column.setText(Messages.getString("ModelConfigurationDialog.Model_Location_(local)_7")); //$NON-NLS-1$ 
		column.setWidth(300);

		for (int i=0; i<descriptions.length; i++) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(0, descriptions[i]);
			
			// Fills in the saved location from the project property; a missing or blank value
			// leaves the cell empty.
			String temp = IdePlugin.getProjectProperty(project, "data-"+models[i]);
			if (temp != null && temp.trim().length() > 0) {
				item.setText(1, temp);
			}
		}
		Composite buttonComposite = new Composite(myComposite, SWT.NONE );

        // create the layout for the button row
		GridLayout buttonGridLayout = new GridLayout();	
        buttonGridLayout.numColumns = 2;		
		buttonGridLayout.horizontalSpacing = 10;
        buttonComposite.setLayout(buttonGridLayout);
		//I18N
		
		// button to set location of the description
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(Messages.getString("ModelConfigurationDialog.Set_Location_9")); //$NON-NLS-1$ 
		
		GridData bData = new GridData(GridData.FILL_HORIZONTAL);
		
		// set the justification to the left
		bData.horizontalAlignment = GridData.BEGINNING;
		editButton.setLayoutData(bData);
		editButton.setEnabled(false);
		editButton.addSelectionListener(new SelectionListener () {

			public void widgetDefaultSelected(SelectionEvent e) {
				// currently no action
			}

			public void widgetSelected(SelectionEvent e) {
				// show the location browser for the selected item if one exists
				int index = table.getSelectionIndex();
				// Does nothing when no row is selected.
				if (index == -1) return;

				setLocationAction(index);
			}
		});
		
		// button to clear the location of the item selected
		clearButton = new Button(buttonComposite, SWT.PUSH);
		clearButton.setText(Messages.getString("ModelConfigurationDialog.ClearSelectedLocation")); //$NON-NLS-1$ 
		
		bData = new GridData(GridData.FILL_HORIZONTAL);
		// set the justification to the left
		bData.horizontalAlignment = GridData.BEGINNING;
		clearButton.setLayoutData(bData);
		clearButton.setEnabled(false); 
		clearButton.addSelectionListener(new SelectionListener () {

			public void widgetDefaultSelected(SelectionEvent e) {
				// currently no action
			}

			public void widgetSelected(SelectionEvent e) {
				// clear the location for the selected item if one exists
				int index = table.getSelectionIndex();
				if (index == -1) return;

				TableItem item = table.getItem(index);
				// Blanks the cell and passes null to drop the saved location for this model.
				item.setText(1, "");	// clear the selection			
				IdePlugin.setProjectProperty(
						project,
						"data-" + models[index],
						null);     
			}
		});		
		
		WorkbenchHelp.setHelp(myComposite.getShell(), "com.ibm.nlutools.editor.doc.model_configuration");

		return myComposite;
	}
		
	// method that handles the set location dialog for the selected model at the supplied index
	protected void setLocationAction(int index) {
		TableItem item = table.getItem(index);
		String text = item.getText(1);
		String selected = null;
		// Named-entity and FSG models are chosen as directories, the others as single files.
		if (models[index] == "NAMEDENTITY" || models[index] == "FSG") { //$NON-NLS-1$ //$NON-NLS-2$
			// use the browse dialog
			DirectoryDialog d = new DirectoryDialog(getShell());
			// The chooser starts at the current location or, when none is set and a project
			// exists, at the project's folder.
			if (text == null || text.trim().length() == 0) {
				if (project != null) {
					d.setFilterPath(project.getLocation().toOSString());
				} else {
					d.setFilterPath(text);
				}
			} else {
				d.setFilterPath(text);
			}

			selected = d.open();
		} else {
			FileDialog f = new FileDialog(getShell());
			if (text == null || text.trim().length() == 0) {
				if (project != null) {
					f.setFilterPath(project.getLocation().toOSString());
				} else {
					f.setFilterPath(text);
				}
			} else {
				f.setFilterPath(text);
			}

			// A cancelled chooser returns null, which leaves the row unchanged.
			selected = f.open();
		}
		if (selected != null) {
			// The question appears only when checkModel fails, because || stops at a passing
			// check; the location is saved on a passing check or on a yes answer.
			if (checkModel(index, selected) || MessageDialog.openQuestion(
					getShell(),
					Messages.getString("ModelConfigurationDialog.Model_Failed_2"), 
					Messages.getString("ModelConfigurationDialog.The_model_specified_could_not_be_loaded._Do_you_want_to_save_anyway__3"))){ 
				// model loaded or the user chose to keep it, set it
				item.setText(1, selected);
				IdePlugin.setProjectProperty(
						project,
						"data-" + models[index],
						selected);				
			}
		}		

	}
	

	/**
	 * type is the row index. A missing path returns false. AC and CDD pass when AC.getAC loads
	 * without throwing. The named-entity model passes when Classifier.loadModel reports success,
	 * and it is then unloaded again. FSG passes once the path exists.
	 */
	private boolean checkModel(int type, String pathname)  {
		boolean subOK = false;
		File path = new File(pathname);
		if (!path.exists()) {
			return false;
		}
		if (type == 0 || type == 1) {
			subOK = false;
			try {
				AC.getAC(pathname);
				subOK = true;
			} catch (Exception e) {				
			}
		} else if (type == 2) {			
			subOK = Classifier.loadModel(pathname);
			if (subOK) {
				Classifier.unloadModel();
			}
		} else if (type == 3) {
			// TODO how do we make sure that this path is valid?
			subOK = true;
		}
		return subOK;

	}

	protected void createButtonsForButtonBar(Composite parent) {
		// A single default Done button with OK_ID replaces the usual OK and Cancel pair.
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("ModelConfigurationDialog.Done_11"), true); //$NON-NLS-1$
	}


}
