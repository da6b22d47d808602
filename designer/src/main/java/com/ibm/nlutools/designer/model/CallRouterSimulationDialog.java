/*
 * Collects one simulated caller turn for a call-routing editor. The turn is either typed text,
 * which can first go through the project's action classifier with the results shown, or an outcome
 * picked directly: one destination, an ambiguity between two, no input, no match or help. The
 * constructor reads the project properties that decide whether text simulation is available.
 * createDialogArea builds the widgets and fills the combos from the editor's destination list, and
 * updateUI keeps the direct controls disabled while text is present. okPressed sets the
 * recognition score and the result string, which callers read through getOutput and getRecoScore
 * after the dialog closes.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlu.engines.AC;
import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.Destination;
import com.ibm.nlutools.designer.dialogs.ResultsDialog;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.FileEditorInput;

/**
 * "Simulate" dialog for entering an utterance, selecting from a combo box,
 * etc.
 */
public class CallRouterSimulationDialog extends Dialog {
		
	private String prompt;
	/**
	 * Stays null until okPressed completes. It then holds either the trimmed typed text or an
	 * encoded outcome that always starts with ";".
	 */
	private String resultString ;
	/**
	 * Set in okPressed to 1.0 unless the recognition combo is enabled and its text parses as a
	 * number.
	 */
	private double recoScore ;
	private CallRoutingEditor editor;
	/**
	 * Destination objects from the editor; their order fixes the item order and default selections
	 * of the three destination combos.
	 */
	private Vector dests;
	
	private Text simulateText;
	
	private Button showResultsCheckBox;
	
	private Button successRadioButton;
	private Combo successCombo;
	private Button ambiguousRadioButton;
	private Combo ambiguousCombo1, ambiguousCombo2;
	private Button noInputRadioButton, noMatchRadioButton, helpRadioButton;
	
	private  Combo recoScoreCombo, acScoreCombo;
	private Group directControlGroup;

	private IProject project;
	
	/**
	 * Values of the project properties "data-AC" and "data-NAMEDENTITY"; both stay null when the
	 * editor input is not file-backed.
	 */
	String acLocation, slmLocation;
	/**
	 * Each flag is true only when its property holds non-blank text; acFound decides whether the
	 * text simulation widgets are enabled.
	 */
	boolean acFound = false, slmFound = false;
	
	/**
	 * Constructor.
	 * 
	 * @param shell Shell to parent dialog from.
	 * @param prompt Text to display in prompt.
	 * @param editor Editor providing the destinations.
	 */
	public CallRouterSimulationDialog(Shell shell, String prompt, CallRoutingEditor editor) {
		super(shell);
		this.prompt = prompt;
		this.editor = editor;
		this.dests = editor.getDestinations();
		// Only a file-backed editor yields a project; otherwise project stays null and both flags
		// stay false.
		if(editor.getEditorInput() instanceof FileEditorInput){
			IFile file = ((FileEditorInput)editor.getEditorInput()).getFile();
			project = file.getProject();
		}
		
		if(project!=null){
			acLocation = IdePlugin.getProjectProperty(project, "data-AC");
			slmLocation = IdePlugin.getProjectProperty(project, "data-NAMEDENTITY");
			
			// A property of only whitespace counts as not found.
			acFound = (acLocation!=null && acLocation.trim().length()>0);
			slmFound = (slmLocation!=null && slmLocation.trim().length()>0);
		}
	}

    protected Control createDialogArea(Composite parent) {
        Composite dialogArea = (Composite)super.createDialogArea(parent);
      
    	Label promptLabel = new Label(dialogArea, SWT.WRAP);
    	promptLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	promptLabel.setText(prompt);
    	
    	// Group for simulating from a typed utterance
    	Group simulateGroup = new Group(dialogArea, SWT.NONE);
    	simulateGroup.setText("Simulate with Text");
    	simulateGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	GridLayout layout = new GridLayout();
		layout.numColumns = 2;
    	simulateGroup.setLayout(layout);
    	
    	simulateText = new Text(simulateGroup, SWT.BORDER);
    	// Each edit reruns updateUI, so the direct controls switch on and off as soon as the field
    	// becomes empty or non-empty.
    	simulateText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateUI();
			}
    	});
    	GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    	gd.horizontalSpan = 2;
    	simulateText.setLayoutData(gd);
    	
    	showResultsCheckBox = new Button(simulateGroup, SWT.CHECK);
    	showResultsCheckBox.setText("Show model results before continuing");
    	showResultsCheckBox.setSelection(true);
    	gd = new GridData();
    	gd.horizontalSpan = 2;
    	gd.grabExcessHorizontalSpace = true;
    	gd.horizontalAlignment = GridData.FILL_HORIZONTAL;
    	showResultsCheckBox.setLayoutData(gd);
    	
    	// Without an action classifier location, the text field and checkbox are disabled and
    	// direct control is the only way to simulate.
    	simulateText.setEnabled(acFound);
    	showResultsCheckBox.setEnabled(acFound);
    	
    	// Group for manually selecting the behavior
    	directControlGroup = new Group(dialogArea, SWT.NONE);
    	directControlGroup.setText("Directly Control Simulation");
    	directControlGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL));
    	layout = new GridLayout();
		layout.numColumns = 2;
    	directControlGroup.setLayout(layout);
    	
    	// The ambiguous radio sits in the nested composite ambComp, while the other radios sit
    	// directly in directControlGroup. SWT only makes radios exclusive within one parent, so
    	// this listener clears the selections across the two parents by hand.
    	SelectionListener selectionListener = new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}
			public void widgetSelected(SelectionEvent e) {
				if (e.widget == ambiguousRadioButton) {
					successRadioButton.setSelection(false);
					noInputRadioButton.setSelection(false);
					noMatchRadioButton.setSelection(false);
					helpRadioButton.setSelection(false);
				}
				else {
					ambiguousRadioButton.setSelection(false);
				}
			}
    	};
    	successRadioButton = new Button(directControlGroup, SWT.RADIO);
    	successRadioButton.setSelection(true);
    	successRadioButton.setText("Destination" + ": ");
    	successCombo = new Combo (directControlGroup, SWT.READ_ONLY);
    	successCombo.setData("newKey", null);
    	successCombo.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
    	
    	Composite ambComp = new Composite(directControlGroup, SWT.NONE);
    	gd = new GridData(GridData.FILL_HORIZONTAL);
    	gd.horizontalSpan = 2;
    	ambComp.setLayoutData(gd);
    	layout = new GridLayout();
    	layout.marginHeight = 0;
    	layout.numColumns = 4;
    	layout.marginWidth = 0;
    	ambComp.setLayout(layout);
    	ambiguousRadioButton = new Button(ambComp, SWT.RADIO);
    	ambiguousRadioButton.setText("Ambiguous between");
    	ambiguousCombo1 = new Combo(ambComp, SWT.READ_ONLY);
    	new Label(ambComp, SWT.NONE).setText("and");
    	ambiguousCombo2 = new Combo(ambComp, SWT.READ_ONLY);
    	
    	noInputRadioButton = new Button(directControlGroup, SWT.RADIO);
    	gd = new GridData();
    	gd.horizontalSpan = 2;
    	noInputRadioButton.setLayoutData(gd);
    	noInputRadioButton.setText("No Input");
    	noMatchRadioButton = new Button(directControlGroup, SWT.RADIO);
    	gd = new GridData();
    	gd.horizontalSpan = 2;
    	noMatchRadioButton.setLayoutData(gd);
    	noMatchRadioButton.setText("No Match");
    	helpRadioButton = new Button(directControlGroup, SWT.RADIO);
    	gd = new GridData();
    	gd.horizontalSpan = 2;
    	helpRadioButton.setLayoutData(gd);
    	helpRadioButton.setText("Help");
    	
    	// Recognition Score
    	Label label = new Label(directControlGroup, SWT.NONE);
    	label.setText("Recognition Score:");
    	recoScoreCombo = new Combo (directControlGroup, SWT.READ_ONLY);
    	// Read-only, so the combo text is empty until a value is picked, and okPressed then keeps
    	// the default of 1.0.
    	String rao[] = {"0.0","0.1","0.2","0.3","0.4","0.5","0.6","0.7","0.8","0.9","1.0"};
		recoScoreCombo.setItems(rao);		
		
		label = new Label(directControlGroup, SWT.SHADOW_OUT);
    	label.setText("Action Classifiction Score:");
    	// Created without READ_ONLY, unlike the recognition combo, so any value can be typed here.
    	acScoreCombo = new Combo (directControlGroup, SWT.NONE);
    	String scores[] = {"0.0","0.1","0.2","0.3","0.4","0.5","0.6","0.7","0.8","0.9","1.0"};
		acScoreCombo.setItems(scores);
    	    	
    	// The second ambiguity combo skips the first destination, so its default selection differs
    	// from the first combo's. With destinations A, B, C, combo 1 lists A, B, C with A
    	// selected, and combo 2 lists B, C with B selected.
    	for (int i=0; i<dests.size(); i++) {
    		Destination dest = (Destination)dests.get(i);
    		
    		successCombo.add(dest.shortname);
    		ambiguousCombo1.add(dest.shortname);
    		if (i != 0) {
    			ambiguousCombo2.add(dest.shortname);
    		}
    	}
    	
    	if (successCombo.getItemCount() > 0) {
    		successCombo.select(0);
    	}
    	if (ambiguousCombo1.getItemCount() > 0) {
    		ambiguousCombo1.select(0);
    	}
    	if (ambiguousCombo2.getItemCount() > 0) {
    		ambiguousCombo2.select(0);
    	}
    	
    	successRadioButton.addSelectionListener(selectionListener);
    	ambiguousRadioButton.addSelectionListener(selectionListener);
    	noInputRadioButton.addSelectionListener(selectionListener);
    	noMatchRadioButton.addSelectionListener(selectionListener);
    	helpRadioButton.addSelectionListener(selectionListener);
    	
    	// Sets enablement before the dialog first shows; for example, with a single destination
    	// the ambiguous row starts disabled.
    	updateUI();
    	
    	return dialogArea;
    }
    
    private void updateUI() {
    	// Any character, even a space, disables direct control. okPressed trims, though, so text
    	// of only spaces falls through to the radio selection.
    	boolean useGUI = simulateText.getText().length() == 0;

    	directControlGroup.setEnabled(useGUI);
    	// The destination row needs at least one destination, and the ambiguous row needs at least
    	// two.
    	successRadioButton.setEnabled(useGUI && dests.size()>0);
    	successCombo.setEnabled(useGUI && dests.size()>0);
    	ambiguousRadioButton.setEnabled(useGUI && dests.size()>1);
    	ambiguousCombo1.setEnabled(useGUI && dests.size()>1);
    	ambiguousCombo2.setEnabled(useGUI && dests.size()>1);
    	noInputRadioButton.setEnabled(useGUI);
    	noMatchRadioButton.setEnabled(useGUI);
    	helpRadioButton.setEnabled(useGUI);
    	recoScoreCombo.setEnabled(useGUI);
    	acScoreCombo.setEnabled(useGUI);
    }
    
    /**
     * Returns the output of the dialog.
     * This is the directives as modified by the user in the dialog.
     */
    public String getOutput() {
    	return resultString;
    }
    
    /**
     * Returns the reco score
     */
    public double getRecoScore() {
    	return recoScore;
    }
    
    protected void okPressed() {
    	
    	//get new value for recognition score
    	recoScore = 1.0;
    	// A disabled combo (text typed) or an empty one leaves the score at 1.0; picking "0.7"
    	// gives 0.7.
    	if(recoScoreCombo.isEnabled() && recoScoreCombo.getText().trim().length()>0){
    		// A parse failure is printed, and the score stays at 1.0.
    		try{
    			recoScore = (new Double(recoScoreCombo.getText())).doubleValue();
    		}catch(Exception exp){exp.printStackTrace();}
    	}
  
    	
    	// Typed text takes precedence over any radio choice.
    	if (simulateText.getText().trim().length() > 0) {
    		if (showResultsCheckBox.getSelection()) {
    			// The runnable hands its text back through this final Vector, because the
    			// anonymous class can only capture final locals.
    			final Vector results = new Vector();
    			ProgressMonitorDialog mon = new ProgressMonitorDialog(getShell());
    			
    			try {
					// With fork set to false the runnable runs in the UI thread, so it can read
					// simulateText directly; it cannot be cancelled.
					mon.run(false, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							StringBuffer output = new StringBuffer();
							
							String origText = simulateText.getText().trim();
							
							output.append("Original text: " + origText + "\n");
							
							//----------------------------  AC  --------------------------------------------
							try {
								StringBuffer enitiesListBuffer = new StringBuffer();
								
								AC classifier = AC.getAC(acLocation);
								
								AC.ResultList list = classifier.classify(origText, 4);
								
								NumberFormat num = NumberFormat.getInstance();
								num.setMaximumFractionDigits(1);
								
								// Each result adds its target and a score with at most one
								// fraction digit; target "billing" with score 0.8734 becomes "
								// billing 0.9".
								for(int i =0; i<list.size(); i++){
									enitiesListBuffer.append(" ");
									enitiesListBuffer.append(list.get(i).getTarget());
									enitiesListBuffer.append(" ");
									enitiesListBuffer.append(num.format(list.get(i).getScore()));
								}
								
								output.append("Action Classifier Returned:" + "\n" + "   " + enitiesListBuffer.toString() + "\n");							
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							
							results.add(output.toString());
						}
					});
				}
    			catch (InvocationTargetException e) {
					e.printStackTrace();
				}
    			catch (InterruptedException e) {
					e.printStackTrace();
				}
    			
    			String outStr = null;
    			// The list is empty only when the runnable did not reach its final add, for
    			// example when mon.run threw.
    			if (results.size() == 0) {
    				outStr = "Error querying models.";
    			}
    			else {
    				outStr = (String)results.get(0);
    			}
    			
    			ResultsDialog resDlg = new ResultsDialog(getShell(), "Model results", outStr);
    			// Cancel returns without closing this dialog, so the text can be edited and OK
    			// pressed again; resultString is left unchanged.
    			if (resDlg.open() == Dialog.CANCEL) {
    				return;
    			}
    		}
    		
    		resultString = simulateText.getText().trim();
    	}
    	else if (successRadioButton.getSelection()){
    		// Encoded as ";" followed by the destination short name, for example ";Billing".
    		resultString = ";" + successCombo.getText();
    	}
    	else if (ambiguousRadioButton.getSelection()) {
    		// The weights 100 and 50 are fixed. Choosing A and B gives ";AMBIGUOUS=A:100+B:50".
    		resultString = ";AMBIGUOUS=" + ambiguousCombo1.getText() + ":100+" + ambiguousCombo2.getText() + ":50";
    	}
    	else if (noInputRadioButton.getSelection()) {
    		resultString = ";NOINPUT";
    	}
    	else if (noMatchRadioButton.getSelection()) {
    		resultString = ";NOMATCH";
    	}
    	else if (helpRadioButton.getSelection()) {
    		resultString = ";HELP";
    	}
    	    	
    	// Closes the dialog with the OK return code only after resultString has been set above.
    	super.okPressed();
    }
    
   protected void createButtonsForButtonBar(Composite parent) {
        // Create the OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, "Next", true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }
   
    protected Point getInitialSize() {
        // Fixed initial width and height in pixels, used instead of the computed preferred size.
        return new Point(500, 420);
    }
    
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Simulation");
    }
}
