package com.ibm.nlutools.dialogs;

import com.ibm.nlutools.IFilterNavigator;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.Data;
import com.ibm.nlutools.db.SearchCriteria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract superclass of build dialogs.
 */
public abstract class AbstractBuildDialog extends Dialog {

	/** Listeners passed in at construction. */
	protected Collection listeners;
	/** Text for name of XML file. */
	protected Text xmlFileNameText;
	/** Image displayed on dialog. */
	protected Image image = null;
	/** Name of XML file. */
	protected String xmlFile;
	/** Radio buttons for selecting data source: filter/XML. */
	protected Button buildFromFilterRadio, buildFromXMLRadio;
	/** true if user wants to build model from XML; else false to build model from current filter values. */
	protected boolean usingXML;
	/**
	 * Holds the criteria from the most recent getSearchCriteria call, replaced on every call.
	 */
	protected SearchCriteria searchCriteria;

	/**
	 * Constructs an build dialog with no active listeners
	 * @param shell a shell
	 */
	public AbstractBuildDialog(Shell shell) {
		// An empty list, so listeners is never null when this constructor is used.
		this(shell, new ArrayList(0));
	}

	/**
	 * Constructs a build dialog with specified listeners
	 * @param shell a shell
	 * @param listeners listeners
	 */
	public AbstractBuildDialog(Shell shell, Collection listeners) {
		super(shell);
		this.listeners = listeners;
	}

	/**
	 * Returns name used in filter NLU session.
	 * @return the name
	 */
	abstract protected String getFilterName();

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@SuppressWarnings("hiding")
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		// Throws NoProjectSelectedException when the filter view is not open or has no project, so
		// the dialog area cannot be built without a selected project.
		final String projectName = getSelectedProject().getName();
		final String filterName = getFilterName();

		Label inputType = new Label(composite, SWT.NONE);
		inputType.setLayoutData(new GridData());
		inputType.setText(filterName + Messages.getString("AbstractBuildDialog.abd.for.project") + projectName);

		// Input data group
		Group inputDataGroup = new Group(composite, SWT.NONE);
		inputDataGroup.setText(Messages.getString("AbstractBuildDialog.abd.input.data"));
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		inputDataGroup.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		inputDataGroup.setLayout(gridLayout);

		buildFromFilterRadio = new Button(inputDataGroup, SWT.RADIO);
		// Filter input is the default. The XML radio below needs both usingXML and a non-empty
		// xmlFile, which is the same rule isUsingFilterNavigator applies.
		buildFromFilterRadio.setSelection(!usingXML);
		buildFromFilterRadio.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		buildFromFilterRadio.setText(Messages.getString("AbstractBuildDialog.abd.from.filter") + filterName + Messages.getString("AbstractBuildDialog.abd.from.filter2"));
		buildFromFilterRadio.setToolTipText(Messages.getString("AbstractBuildDialog.abd.from.filter.tip"));

		buildFromXMLRadio = new Button(inputDataGroup, SWT.RADIO);
		buildFromXMLRadio.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		buildFromXMLRadio.setText(Messages.getString("AbstractBuildDialog.abd.from.xml"));
		//if xmlFile is set to something we want to build from the file.
		buildFromXMLRadio.setSelection(usingXML && xmlFile != null && xmlFile.length() > 0);
		buildFromXMLRadio.setToolTipText(Messages.getString("AbstractBuildDialog.abd.from.xml.tip"));

		// inner composite for the xml info
		Composite xmlInfo = new Composite(inputDataGroup, SWT.NONE);
		xmlInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		gridLayout = new GridLayout();
		gridLayout.numColumns = 3;
		xmlInfo.setLayout(gridLayout);

		final Label fileNameLabel = new Label(xmlInfo, SWT.NONE);
		fileNameLabel.setLayoutData(new GridData());
		fileNameLabel.setText(Messages.getString("AbstractBuildDialog.abd.from.xml.label"));

		xmlFileNameText = new Text(xmlInfo, SWT.BORDER);
		xmlFileNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// set xmlFileNameText to something from xmlFile
		xmlFileNameText.setText(xmlFile == null ? "" : xmlFile);

		final Button browseButton = new Button(xmlInfo, SWT.NONE);
		browseButton.setText(Messages.getString("AbstractBuildDialog.abd.from.xml.browse"));

		buildFromFilterRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				fileNameLabel.setEnabled(false);
				xmlFileNameText.setEnabled(false);
				browseButton.setEnabled(false);
				updateDialogComplete();
			}
		});

		buildFromXMLRadio.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				fileNameLabel.setEnabled(true);
				xmlFileNameText.setEnabled(true);
				browseButton.setEnabled(true);
				updateDialogComplete();
			}
		});

		browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Opens a file chooser starting at the subclass's default model path. The chosen
				// file is stored as a canonical path.
				FileDialog dlg = new FileDialog(parent.getShell(), SWT.OPEN);
				try {
					dlg.setFilterExtensions(new String[] { "*.xml", "*.*" });
					dlg.setFilterPath(getDefaultModelPath());
					String sel = dlg.open();
					if (sel != null)
						xmlFileNameText.setText(new File(sel).getCanonicalPath());
				} catch (IOException ioe) {
					// Only the message of the IOException is kept, so its stack trace is lost.
					throw new RuntimeException(ioe.toString());
				}
			}
		});

		// Sets the XML widgets to the same enabled state the radio listeners would, because those
		// listeners only run on user selection.
		if (!buildFromXMLRadio.getSelection()) {
			browseButton.setEnabled(false);
			fileNameLabel.setEnabled(false);
			xmlFileNameText.setEnabled(false);
		}

		// Added after the text is set above, so that setText does not call updateDialogComplete.
		// That call would fail here because JFace creates the button bar, and so the OK button,
		// only after createDialogArea.
		xmlFileNameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateDialogComplete();
			}
		});

		return composite;
	}

	/**
	 * Returns default path that builder starts looking for models.
	 */
	abstract protected String getDefaultModelPath() throws IOException;

	protected void updateDialogComplete() {
		// In XML mode, OK is enabled only while the typed path names something that exists, which
		// may be a file or a directory. In filter mode OK is always enabled.
		getButton(IDialogConstants.OK_ID).setEnabled(buildFromXMLRadio.getSelection() ? new File(xmlFileNameText.getText()).exists() : true);
	}

	@SuppressWarnings("hiding")
	protected void createButtonsForButtonBar(Composite parent) {
		Button b = createButton(parent, IDialogConstants.OK_ID, Messages.getString("AbstractBuildDialog.abd.build.button"), true);
		b.setToolTipText(Messages.getString("AbstractBuildDialog.abd.build.button.tip"));
		b = createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		b.setToolTipText(Messages.getString("AbstractBuildDialog.abd.cancel.button.tip"));
		// Called here because this is the first point at which the OK button exists; it sets the
		// initial enabled state.
		updateDialogComplete();
	}

	/**
	 * Returns the currently selected Eclipse NLU project from active filter view.
	 */
	protected IProject getSelectedProject() {
		return getSelectedProject(false);
	}

	/**
	 * Returns the selected project from the filter view.
	 * @param refresh true if should refresh project first
	 */
	protected IProject getSelectedProject(boolean refresh) {
		IProject selectedProject = null;

		IFilterNavigator prj = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.ibm.nlutools.filternavigator");

		// Never returns null. The empty branch leaves the found project in selectedProject;
		// otherwise NoProjectSelectedException is thrown.
		if (prj != null && ((selectedProject = prj.getNLUProject(refresh)) != null))
			// project found
			;
		else
			// no filter view or no project selected
			throw new NoProjectSelectedException();

		return selectedProject;
	}

	/**
	 * Returns the file in the selected project with specified relative path.
	 * @param relativePath relative path to file
	 */
	protected File getFileInSelectedProject(String relativePath) {
		return getFileInSelectedProject(relativePath, false);
	}

	/**
	 * Returns the file in the selected project with specified relative path.
	 * @param relativePath relative path to file
	 * @param refresh true if should refresh project first 
	 */
	protected File getFileInSelectedProject(String relativePath, boolean refresh) {
		// relativePath is appended to the project's file-system location, so it is resolved
		// against the project root.
		return getSelectedProject(refresh).getLocation().append(relativePath).toFile();
	}

	/**
	 * Returns true if input is from filter (not XML).
	 */
	protected boolean isUsingFilterNavigator() {
		// XML input is used only when usingXML is true and xmlFile is non-empty; every other state
		// falls back to the filter.
		return xmlFile == null || xmlFile.length() == 0 || !usingXML;
	}

	/**
	 * Returns sentence iterator for accessing current XML file or filter result.
	 */
	protected SentenceIterator getSentenceIterator() {
		try {
			// The casts give both branches of the conditional the common type SentenceIterator.
			// Any construction failure is printed and null is returned, so callers must handle
			// null.
			return (isUsingFilterNavigator()) ? (SentenceIterator) new DB2SentenceIterator(getSearchCriteria()) : (SentenceIterator) new SAXSentenceIterator(xmlFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns current search criteria.
	 */
	protected SearchCriteria getSearchCriteria() {
		return getSearchCriteria(false);
	}

	/**
	 * Returns current search criteria.
	 * @param refresh true if should refresh project first
	 */
	protected SearchCriteria getSearchCriteria(boolean refresh) {
		IFilterNavigator prj = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator");
		// The result is also cached in the searchCriteria field.
		searchCriteria = prj.getSearchCriteria(getFilterName(), refresh);
		return searchCriteria;
	}

	/**
	 * Sets the property key/value pair on the currently selected Eclipse NLU project.
	 * @param key property key 
	 * @param value property value 
	 */
	protected void setProjectProperty(String key, String value) {
		try {
			// Any Throwable is printed and swallowed, including NoProjectSelectedException. On
			// failure the property is left unchanged and the caller is not told.
			IdePlugin.setProjectProperty(getSelectedProject(), key, value);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the property key/value pair on the currently selected Eclipse NLU project,
	 * where value is a path (filename or directory).
	 * @param key property key 
	 * @param value property value 
	 */
	protected void setProjectPathProperty(String key, String value) {
		try {
			IProject project = getSelectedProject();
			// The path is stored in aliased form relative to the project; getProjectPathProperty
			// reverses this with aliasFromProject.
			IdePlugin.setProjectProperty(project, key, IdePlugin.aliasToProject(project, value));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the property for a specified key on the currently selected Eclipse NLU project
	 * @param key property key
	 */
	protected String getProjectProperty(String key) {
		// Throws NoProjectSelectedException when no project is selected.
		return IdePlugin.getProjectProperty(getSelectedProject(), key);
	}

	/**
	 * Returns the property key/value pair on the currently selected Eclipse NLU project,
	 * where value is a path (filename or directory).
	 * @param key property key 
	 */
	protected String getProjectPathProperty(String key) {
		IProject xProject = getSelectedProject();
		return IdePlugin.aliasFromProject(xProject, IdePlugin.getProjectProperty(xProject, key));
	}

	/**
	 * Disposes of the image and closes the dialog.
	 */
	@SuppressWarnings("hiding")
	public boolean close() {
		if (image != null) {
			// The dialog owns the image and disposes it on close, so an image assigned to this
			// field must not be used after the dialog closes.
			image.dispose();
		}
		return super.close();
	}

	/**
	 * Returns the data object of the currently active NLU project.
	 */
	protected Data getSelectedProjectDB() {
		IFilterNavigator prj = (IFilterNavigator) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView("com.ibm.nlutools.filternavigator");
		if (prj != null) {
			// Unlike getSelectedProject, this returns null rather than throwing when the filter
			// view is not open.
			return prj.getNLUProjectDB();
		}
		return null;
	}
}
