/*
 * Resizable dialog that edits two per-project model file paths, an AC model (*.acmod) and an SLM
 * model (*.pkg), kept in the plugin's preference store. setProject must be called before open,
 * because it builds the keys used by createDialogArea and the field editors. Building the dialog
 * area fetches the store, creates the widgets and fills the editors from stored values. Apply and
 * OK copy the editor texts into the store, and Defaults resets both keys and shows their defaults;
 * both write to the store at once, so a later Cancel does not undo them.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Used to set up the model path 
 * 
 */
public class SetupPreferenceDialog extends Dialog implements SelectionListener {
    /**
     * Adds SWT.RESIZE to the inherited shell style so the user can resize the dialog.
     */
    public SetupPreferenceDialog(Shell shell, String title) {
		super(shell);
		this.title = title;
		int style = this.getShellStyle();
		style = style |SWT.RESIZE;
		this.setShellStyle(style);
	}

	/**
	 * Each project gets its own key pair: with a project id of p, the keys are "p:AC_model_path"
	 * and "p:SLM_model_path".
	 */
	public void setProject(IProject project) {
		this.project = project;
		projectId = IdePlugin.getProjectID(this.project);
		acKey = projectId + ":" + ModelAccuracyTestPlugin.PREF_AC_PATH;
        slmKey = projectId + ":" + ModelAccuracyTestPlugin.PREF_SLM_PATH;		
	}
	
	/**
	 * createWidgets must run before setInitValues, which writes into the editors it builds, and
	 * the store must be set before setInitValues reads it.
	 */
	protected Control createDialogArea(Composite parent) {
		store = ModelAccuracyTestPlugin.getDefault().getPreferenceStore();
		Composite composite = (Composite) super.createDialogArea(parent);
		// create a composite with standard margins and spacing
		createWidgets(composite);
		setInitValues();
		return composite;
	}

	/**
	 * Initializes states of this view's widgets.
	 */
	private void createWidgets(Composite parent) {
		// A one-column grid stacks three panels; the 300 by 200 hints give the area its starting
		// size.
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		container.setLayout(gridLayout);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.widthHint = 300;
		layoutData.heightHint = 200;
		container.setLayoutData(layoutData);
				
		// The model panel stretches only sideways, the engine panel takes the spare vertical
		// space, and the button panel sits at the bottom right.
		Composite modelPanel = createModelPanel(container);
		setGridData(modelPanel, SWT.FILL, true, SWT.BEGINNING, false);
		Composite composite = createEnginePanel(container);
		setGridData(composite, SWT.FILL, false, SWT.FILL, true);
		composite = createApplyAndRestorePanel(container);
        setGridData(composite, GridData.END, true, GridData.END, false);

		// set the focus on the model panel
		modelPanel.setFocus();
	}
	

	/**
	 *  Create the Model Panel
	 */
	private Composite createModelPanel(Composite parent) {
		// Zero margins leave the inner group flush with the panel's edges.
		Composite modelPanel = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		modelPanel.setLayout(gridLayout);
				
		// Create the group
		Group modelGroup = new Group(modelPanel, SWT.NONE);
		modelGroup.setText(ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.SetupPrefDialog.Widgets.GroupText.Model"));
		setGridData(modelGroup, SWT.FILL, true, GridData.CENTER, true);
		
		// Each FileFieldEditor builds its label, text field and browse button in the group, named
		// by the per-project key; the editors are not bound to the store, so setInitValues and
		// performOk move values by hand.
		acModelEditor = new FileFieldEditor(acKey, 
				ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.SetupPrefDialog.Widgets.AC"),
				modelGroup);
        acModelEditor.setFileExtensions(new String[]{"*.acmod"});
		slmModelEditor = new FileFieldEditor(slmKey, 
				ModelAccuracyTestPlugin.getResourceString("ModelAccuracyTest.SetupPrefDialog.Widgets.SLM"),
				modelGroup);
        slmModelEditor.setFileExtensions(new String[]{"*.pkg"});

		return modelPanel;
	}


	/**
	 *  Create the Engine Panel
	 */
	private Composite createEnginePanel(Composite parent) {
		// Returns an empty one-column composite; createWidgets lets it absorb the spare vertical
		// space.
		Composite enginePanel = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		enginePanel.setLayout(gridLayout);

		return enginePanel;
	}
	
	/**
	 *	Create the Apply and Defaults button panel
	 */
	private Composite createApplyAndRestorePanel(Composite parent) {
		Composite apply_default_panel = new Composite(parent, SWT.NULL);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		apply_default_panel.setLayout(gridLayout);
		
		// Two equal-width columns hold the buttons, aligned to the end of the panel.
		Composite buttons = new Composite(apply_default_panel, SWT.NULL);
		buttons.setLayout(new GridLayout(2, true));
		setGridData(buttons, GridData.END, true, GridData.END, true);

		// Labels come from the JFace shared strings under "defaults" and "apply", at index 0 and
		// 1.
		String[] buttonLabels = JFaceResources.getStrings(new String[]{"defaults", "apply"});
								  
		// Sizes are in dialog units so they follow the dialog font: buttons are 14 DLUs high and
		// at least 61 DLUs wide.
		int heightInDU = 14;
		int verticalMinSizeInPixels = convertVerticalDLUsToPixels(heightInDU);

		int horizontalMinSizeInPixels = convertHorizontalDLUsToPixels(61);
		
        defaultsButton = new Button(buttons, SWT.PUSH);
	    defaultsButton.setText(buttonLabels[0]);
	    Dialog.applyDialogFont(defaultsButton);
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = verticalMinSizeInPixels;
		
		// Measured after setText and applyDialogFont, so a label wider than 61 DLUs makes the
		// button wider, taking the larger of the two widths.
		int minButtonWidth = defaultsButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		data.widthHint = Math.max(horizontalMinSizeInPixels, minButtonWidth);
		defaultsButton.setLayoutData(data);                                                
        // widgetSelected reads this Integer id to tell the buttons apart.
        defaultsButton.setData(new Integer(DEFAULTS_ID));
	    defaultsButton.addSelectionListener(this);

        applyButton = new Button(buttons, SWT.PUSH);
		applyButton.setText(buttonLabels[1]);
	    Dialog.applyDialogFont(applyButton);
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		data.heightHint = verticalMinSizeInPixels;
		minButtonWidth = applyButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).x;
		data.widthHint = Math.max(horizontalMinSizeInPixels, minButtonWidth);
        applyButton.setLayoutData(data);                                                
        applyButton.setData(new Integer(APPLY_ID));
		applyButton.addSelectionListener(this);

		return apply_default_panel;
	}


    /**
	 * Sets the grid data for a component 
	 *
	 * @param component the component
	 * @param horizontalAlignment the horizontal alignment
	 * @param grabExcessHorizontalSpace does it need extra horizontal space
	 * @param verticalAlignment the vertical alignment
	 * @param grabExcessVerticalSpace does it need extra vertival space
	 */
	private void setGridData(Control component, int horizontalAlignment, boolean grabExcessHorizontalSpace, int verticalAlignment, boolean grabExcessVerticalSpace) {
	    // Replaces any earlier layout data; other GridData fields keep their defaults.
	    GridData gridData = new GridData();
	    gridData.horizontalAlignment = horizontalAlignment;
	    gridData.grabExcessHorizontalSpace = grabExcessHorizontalSpace;
	    gridData.verticalAlignment = verticalAlignment;
	    gridData.grabExcessVerticalSpace = grabExcessVerticalSpace;
	    component.setLayoutData(gridData);
	}


    private void setInitValues() {
		// getString returns the stored value or, if none is stored, the key's default.
		acModelPath = store.getString(acKey);
		acModelEditor.setStringValue(acModelPath);
		slmModelPath = store.getString(slmKey);
		slmModelEditor.setStringValue(slmModelPath);
    }
    
    /**
     * Stores the current model paths.
     * Used when the apply button is selected.
     */
    private void performApply() {
        // Apply stores the same values as OK but leaves the dialog open.
        performOk();  
    }

    /**
     * setToDefault removes the stored value, then the default is shown in each editor.
     */
    private void performDefaults() {
        store.setToDefault(acKey);
        acModelPath = store.getDefaultString(acKey);
        acModelEditor.setStringValue(acModelPath);
        store.setToDefault(slmKey);
        slmModelPath = store.getDefaultString(slmKey);
        slmModelEditor.setStringValue(slmModelPath);
	}


    private void performOk() {
        // Copies the editors' current texts into the store under the project keys; this is the
        // only path by which edits are saved.
        store.setValue(acKey, acModelEditor.getStringValue());
        store.setValue(slmKey, slmModelEditor.getStringValue());
    }

	/*
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		// Each button reporting here must carry an Integer id in its data; ids other than APPLY_ID
		// and DEFAULTS_ID are ignored.
		int buttonId = ((Integer) e.widget.getData()).intValue();
		
		switch (buttonId) {
		    case APPLY_ID:
		        performApply();
		        break;
            case DEFAULTS_ID:
                performDefaults();
                break;
            default:
		}      
	}


	/*
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	    // unused
	}
	
	/**
	 * Values are stored before super.okPressed closes the dialog, while the editor widgets still
	 * exist to be read.
	 */
	protected void okPressed() {
	    performOk();
	    super.okPressed();
	}


    //=========================================================
    //	Variables
    //=========================================================

    /**
     * Id of the Apply button.
     */
    static final int APPLY_ID = 0;
    /**
     * Id of the Defaults button.
     */
    static final int DEFAULTS_ID = 1;

	/**
	 * Editors for the two paths, created only when createDialogArea runs.
	 */
	FileFieldEditor acModelEditor;
	FileFieldEditor slmModelEditor;
	Scale scaleTopN;
	Text[] textThresholds;
    Button applyButton;
    Button defaultsButton;
    /**
     * Per-project preference keys, set by setProject.
     */
    String acKey;
	String slmKey;
    /**
     * Values last loaded from or reset in the store; saving reads the editors, not these fields.
     */
    String acModelPath;
	String slmModelPath;
	IPreferenceStore store;
	IProject project;
	String projectId;
    private String title;
}
