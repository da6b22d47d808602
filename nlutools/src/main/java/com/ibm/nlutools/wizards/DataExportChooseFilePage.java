/*
 * Lets the user pick the XML file or files an export writes to, and keeps the export wizard's
 * shared DataExportModel in step with what is typed. createControl reads the export type from the
 * model. The parser model type gets one group per sub-export, each with a text field and a browse
 * button. Any other type gets a single group. A text edit or a browse result runs saveDataToModel,
 * then validatePage, then a refresh of the wizard buttons. The model is reached through getWizard,
 * so the page must sit in a DataExportWizard whose model already holds a project and an export
 * type before createControl runs.
 */
package com.ibm.nlutools.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;

/**
 * DataExportChooseFilePage is a wizard page that provides the export file Name
 * Text field
 * 
 */
public class DataExportChooseFilePage extends WizardPage implements Listener,
		SelectionListener, ModifyListener {
	IWorkbench workbench;

	IStructuredSelection selection;

	Group grpExports;

	DataExportChooseFilePage chooseFilePage;

	/**
	 * Browse button and field of the single-group layout. In the parser layout these fields stay
	 * null, and the arrays below hold one button and one field per sub-export, with index i
	 * matching index i of the model's sub-export list.
	 */
	Button btnFileDialog;
	Button[] btnFileDialogs;

	Text txtFileName;
	Text[] txtFileNames;
	Composite parent;

	// UI fields
	Composite composite;

	Composite fileComposite;

	TreeViewer mTreeViewer;

	public DataExportChooseFilePage(IWorkbench workbench,
			IStructuredSelection selection) {
		super("Export File Type");
		setTitle(Messages
				.getString("DataExportChooseFilePage.Export_File_Type_2"));
		setDescription(Messages
				.getString("DataExportChooseFilePage.Select_the_location_of_the_file(s)_you_would_like_to_export_3"));
		this.workbench = workbench;
		this.selection = selection;
	}

	/**
	 * Creates the page without a workbench or selection.
	 * 
	 */
	public DataExportChooseFilePage() {
		super("Export File Type");
		setTitle(Messages
				.getString("DataExportChooseFilePage.Export_File_Type_2"));
		setDescription(Messages
				.getString("DataExportChooseFilePage.Select_the_location_of_the_file(s)_you_would_like_to_export_3"));
		workbench = null;
		selection = null;
	}

	/**
	 * Create the Text Field to get a file name
	 */
	public void createControl(Composite parent) {
		// The model supplies the project and export type chosen on earlier pages; the cast
		// requires this page to belong to a DataExportWizard.
		DataExportModel model = ((DataExportWizard) getWizard()).model;
		String dir = model.getProject().getLocation().toFile().toString();

		// The default folder starts at the project's file-system location and gets a subfolder per
		// export type. A project at C:\ws\p with the parser model type gives C:\ws\p\parser, while
		// a type matching none of the four keeps the project folder.
		if (model.getExportType().equals(
				Messages
						.getString("DataExportChooseFilePage.Parser_Model_7")))
			dir = dir + "\\parser";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Action_Classification_9")))
			dir = dir + "\\actionclassification";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Context_Dependence_Detector_11")))
			dir = dir + "\\cdd";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Named_Entity_Model_13")))
			dir = dir + "\\namedentity";

		this.parent = parent;

		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd;
		gd = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gd);

		// Parser model exports write one file per sub-export, so the arrays are sized to the
		// sub-export list and filled in its order. saveDataToModel and validatePage both rely on
		// that order.
		if (model.getExportType().equals(
				Messages
						.getString("DataExportChooseFilePage.Parser_Model_7"))) { // get
																					// all
																					// sub-exports
			List subExports = model.getSubExports();
			txtFileNames = new Text[subExports.size()];
			btnFileDialogs = new Button[subExports.size()];
			for (int i = 0; i < subExports.size(); i++) {
				Group grpFileName = new Group(composite, SWT.NONE);
				grpFileName.setText((String) subExports.get(i));
				gd = new GridData(GridData.FILL_HORIZONTAL);
				grpFileName.setLayoutData(gd);
				grpFileName.setLayout(new GridLayout(4, false));

				Label lblFileName = new Label(grpFileName, SWT.NULL);
				lblFileName
						.setText(Messages
								.getString("DataExportChooseFilePage.File_Name__16"));
				gd = new GridData();
				lblFileName.setLayoutData(gd);

				Text txtFileName = new Text(grpFileName, SWT.BORDER | SWT.SINGLE);
				txtFileName.setTextLimit(256);

				// The default file name is the sub-export name with its first '<' and first '>'
				// removed. For example, <root> becomes root> after deleting index 0, then root
				// after deleting index 4, giving dir\root.xml.
				StringBuffer fileName = new StringBuffer(
						(String) subExports.get(i));
				String fileNameS = fileName.toString();
				int lt = fileNameS.indexOf('<');
				if (lt != -1) {
					fileName = fileName.deleteCharAt(lt);
					fileNameS = fileName.toString();
				}
				int gt = fileNameS.indexOf('>');
				if (gt != -1) {
					fileName = fileName.deleteCharAt(gt);
				}
				txtFileName.setText(dir + "\\" + fileName.toString() + ".xml");
				// Moving the caret to the end keeps the file-name part of a long path in view.
				txtFileName.setSelection(txtFileName.getText().length());

				gd = new GridData(GridData.FILL_HORIZONTAL);
				gd.horizontalSpan = 2;
				txtFileName.setLayoutData(gd);
				// The listener is attached after setText, so filling in the default fires no
				// modifyText; the saveDataToModel call after the loop stores the defaults instead.
				txtFileName.addModifyListener(this);

				Button btnFileDialog = new Button(grpFileName, SWT.PUSH);
				btnFileDialog
						.setText(Messages
								.getString("DataExportChooseFilePage...._17"));
				btnFileDialog.addSelectionListener(this);

				txtFileNames[i] = txtFileName;
				btnFileDialogs[i] = btnFileDialog;
			}
			txtFileNames[0].setFocus();
			saveDataToModel();
		} else {
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			Group grpFileName = new Group(composite, SWT.NONE);
			grpFileName.setText(model.getExportType());
			gd = new GridData(GridData.FILL_HORIZONTAL);
			grpFileName.setLayoutData(gd);
			grpFileName.setLayout(new GridLayout(4, false));

			Label lblFileName = new Label(grpFileName, SWT.NULL);
			lblFileName
					.setText(Messages
							.getString("DataExportChooseFilePage.File_Name__16"));
			gd = new GridData();
			lblFileName.setLayoutData(gd);

			txtFileName = new Text(grpFileName, SWT.BORDER | SWT.SINGLE);
			txtFileName.setTextLimit(256);

			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			txtFileName.setLayoutData(gd);
			// TODO replace hard coded
			txtFileName.addModifyListener(this);
			// Here the listener is already attached, so setting the default text fires modifyText,
			// which saves the location to the model and validates it.
			txtFileName.setText(dir + "\\" + "nluData.xml");
			txtFileName.setSelection(txtFileName.getText().length());
			txtFileName.setFocus();
			// Only this layout assigns the btnFileDialog field, which widgetSelected uses to tell
			// the two layouts apart.
			btnFileDialog = new Button(grpFileName, SWT.PUSH);
			btnFileDialog
					.setText(Messages
							.getString("DataExportChooseFilePage...._17"));
			btnFileDialog.addSelectionListener(this);
			btnFileDialog.setLayoutData(new GridData());
		}

		composite.pack();
		setControl(composite);

		// isPageComplete is overridden to rerun validatePage, so this flag alone does not decide
		// whether the wizard sees the page as complete.
		setPageComplete(false);
	}

	/**
	 * Default handler
	 */
	public void handleEvent(Event event) {
		// Refreshing the buttons makes the container query this page's completion and navigation
		// state again.
		IWizardContainer wizardContainer = getWizard().getContainer();
		// check for edit state and update buttons
		wizardContainer.updateButtons();
	}

	/**
	 * Launch the FileDialog window for the pressed browse button
	 */
	public void widgetSelected(SelectionEvent e) {

		DataExportModel model = ((DataExportWizard) getWizard()).model;
		String dir = model.getProject().getLocation().toFile().toString();

		// Same default-folder choice as in createControl, used here as the dialog's starting
		// folder.
		if (model.getExportType().equals(
				Messages
						.getString("DataExportChooseFilePage.Parser_Model_7")))
			dir = dir + "\\parser";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Action_Classification_9")))
			dir = dir + "\\actionclassification";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Context_Dependence_Detector_11")))
			dir = dir + "\\cdd";
		else if (model
				.getExportType()
				.equals(
						Messages
								.getString("DataExportChooseFilePage.Named_Entity_Model_13")))
			dir = dir + "\\namedentity";

		// In the parser layout btnFileDialog is null, so this test fails and the loop finds which
		// per-sub-export button was pressed. The matching index picks the text field to fill.
		if (e.widget == btnFileDialog) {
			Shell shell = btnFileDialog.getShell();
			FileDialog dialog = new FileDialog(shell, SWT.SAVE);
			// TODO replace hard coded
			dialog.setFilterExtensions(new String[] { "*.xml" });
			// The dialog opens on the type's default folder, suggests NLUData.xml as the name and
			// lists only .xml files.
			dialog.setFileName("NLUData.xml");
			if (dir != null) {
				dialog.setFilterPath(dir);
			}
			String retVal = dialog.open();
			// A cancelled dialog returns null and leaves the field unchanged; otherwise setText
			// also fires modifyText.
			if (retVal != null) {
				txtFileName.setText(retVal);
			}
		} else {
			for (int i = 0; i < btnFileDialogs.length; i++) {
				if (e.widget == btnFileDialogs[i]) {
					Shell shell = btnFileDialogs[i].getShell();
					FileDialog dialog = new FileDialog(shell, SWT.SAVE);
					// TODO replace hard coded
					dialog.setFilterExtensions(new String[] { "*.xml" });
					dialog.setFileName("NLUData.xml");
					if (dir != null) {
						dialog.setFilterPath(dir);
					}
					String retVal = dialog.open();
					if (retVal != null) {
						txtFileNames[i].setText(retVal);
					}
				}
			}
		}

		// Runs even when the dialog was cancelled, so the model and page state are refreshed after
		// every browse click.
		saveDataToModel();
		setPageComplete(validatePage());
		IWizardContainer wizardContainer = getWizard().getContainer();
		// check for edit state and update buttons
		wizardContainer.updateButtons();
	}

	public void widgetDefaultSelected(SelectionEvent e) {
		// default handler
	}

	public boolean isControlCreated() {
		return false;
	}

	/**
	 * Save all modified data changes
	 */
	private DataExportModel saveDataToModel() {
		DataExportModel model = ((DataExportWizard) getWizard()).model;

		if (model.getExportType().equals(
				Messages
						.getString("DataExportChooseFilePage.Parser_Model_7"))) { // get
			// all
			// sub-exports
			List locations = new ArrayList();
			for (int i = 0; i < txtFileNames.length; i++) {
				locations.add(txtFileNames[i].getText());
			}
			model.setExportLocations(locations);
		} else {
			model.setExportLocation(txtFileName.getText());
		}

		return model;
	}

	/**
	 * Asking for the previous page clears the wizard's canFinish flag before delegating.
	 */
	public IWizardPage getPreviousPage() {
		((DataExportWizard) getWizard()).canFinish = false;

		return super.getPreviousPage();
	}

	/**
	 * Next is never enabled from this page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}

	/**
	 * Allows a field value change on the page, and updates the model and button
	 * state based on the validity of each Field.
	 */
	public void modifyText(ModifyEvent e) {
		saveDataToModel();
		setPageComplete(validatePage());
		IWizardContainer wizardContainer = getWizard().getContainer();
		// check for edit state and update buttons
		wizardContainer.updateButtons();
	}

	/**
	 * Checks if the export file names are valid
	 * 
	 * @return true if every export file name is set, is not a directory and
	 *         is not used twice
	 */
	public boolean validatePage() {
		boolean completed = false;
		DataExportModel model = ((DataExportWizard) getWizard()).model;

		if (model.getExportType().equals(
				Messages
						.getString("DataExportChooseFilePage.Parser_Model_7"))) { // get
			// all
			// sub-exports
			Map locations = new HashMap();
			completed = true;

			for (int i = 0; i < txtFileNames.length; i++) {
				String tempFilename = txtFileNames[i].getText();
				if (tempFilename.trim().length() == 0) {
					completed = false;
					setErrorMessage(Messages
							.getString("DataExportChooseFilePage.Export_file_name_is_required_35"));
				} else {
					if (completed && new File(tempFilename).isDirectory()) {
						completed = false;
						setErrorMessage(Messages
								.getString("DataExportChooseFilePage.Export_file_name_is_required_35"));
					}

					if (completed) {
						if (locations.containsKey(tempFilename)) {
							setErrorMessage(Messages
									.getString("DataExportChooseFilePage.Duplicate_export_file_used_37"));
							completed = false;
						} else {
							// The map serves only as a set of names already seen; the stored value
							// is never read.
							locations.put(tempFilename, "0");
						}
					}
				}
			}
		} else {
			// A single location only needs to be non-blank and must not name an existing
			// directory.
			completed = true;
			String tempFilename = txtFileName.getText();
			if (tempFilename.trim().length() == 0) {
				completed = false;
				setErrorMessage(Messages
						.getString("DataExportChooseFilePage.Export_file_name_is_required_35"));
			} else {
				if (new File(tempFilename).isDirectory()) {
					completed = false;
					setErrorMessage(Messages
							.getString("DataExportChooseFilePage.Export_file_name_is_required_35"));
				}
			}
		}

		return completed;
	}

	/**
	 * The page is complete when its file names are valid.
	 * 
	 */
	public boolean isPageComplete() {
		return validatePage();
	}

	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}

}
