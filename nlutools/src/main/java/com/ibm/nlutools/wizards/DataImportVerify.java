/*
 * Shows the import choices made on earlier wizard pages and, when Start is pressed, imports
 * sentences from the chosen file into the project through DataImportDB. A plain-text file is read
 * by a worker thread, one sentence per line. An XML file is handled by a worker thread in two
 * passes: it first scans each sentence's parse and class trees for tags, labels and classes
 * missing from the vocabularies, lets the user describe them in AddNewVocItems and adds them, and
 * then either inserts every sentence (retain) or updates matching ones (modify). The workers share
 * counters, flags such as bContinue and bError, sentCounter and the progress bar with the UI, and
 * route widget updates and dialogs through Display.syncExec. onEnterPage must run before Start
 * because it sets the model, database and attribute map; the page becomes complete only when a
 * worker finishes, and getNextPage copies the totals into the model before the statistics page is
 * shown.
 */
package com.ibm.nlutools.wizards;

import com.ibm.nlutools.db.PropertyResult;
import com.ibm.nlutools.db.VocabResult;
import com.ibm.nlutools.util.AttributeValues;
import com.ibm.nlutools.util.Logger;
import com.ibm.nlutools.util.TreeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.xerces.parsers.DOMParser;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** 
 * Displays the settings made in the previous pages of the wizard.
 * Also displays the results of data import. 
 *
 */
public class DataImportVerify extends WizardPage implements Listener, SelectionListener, KeyListener  {

	//attributes
	private Label lblTotalErrorsFound;
	/**
	 * Shows totalSentencesImported, not a sentence index; onEnterPage blanks it and updateSentInfo
	 * refreshes it together with the error total.
	 */
	private Label lblJustProcessedSentNum;
	/**
	 * Set by the XML worker thread from the import type just before findNewItems; when false,
	 * every sentence must contain both a text-like element and a context element, otherwise the
	 * scan stops with an error dialog.
	 */
	protected boolean bRetain;
	/**
	 * Taken from the wizard in onEnterPage; every vocabulary lookup, property lookup and sentence
	 * insert or update on this page goes through it, so Start must not run before the page has
	 * been entered.
	 */
	private DataImportDB db;
	/**
	 * Created only when Start is pressed, so updateProgressBar and the import methods must not run
	 * earlier; XML imports use node positions as its range, while text imports use a percentage
	 * from 0 to 100.
	 */
	private ProgressBar pb;
	private DataImportWizard dw;
	private DataImportModel dm;
	private Button start;
	private Label aImportType;
	private Label aFileType;
	private Text aImportFile;
	private Color blueColor;
	private Label aProject;
	private Label qProject;
	private Composite composite;
 	/**
 	 * Running totals written by the worker threads and copied into the model by saveDataToModel;
 	 * nothing on this page sets them back to zero.
 	 */
 	private int totalNewItemsFound = 0;
    private int totalSentencesImported = 0;
    private int totalErrors = 0;
	
	/**
	 * Constructor for DataImportVerify.
	 * @param pageName
	 */
	public DataImportVerify(String pageName) {
		// The pageName argument is not passed on; the page is registered under the fixed name
		// given here, and its title and description come from the message bundle.
		super("page3");   //$NON-NLS-1$
		setTitle(Messages.getString("DataImportVerify.Verification_2")); //$NON-NLS-1$
		setDescription(Messages.getString("DataImportVerify.Please_verify_your_import_selections._3")); //$NON-NLS-1$

	}

	/**
	 * Constructor for DataImportVerify.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	public DataImportVerify(
		String pageName,
		String title,
		ImageDescriptor titleImage) {
		// Unlike the other constructor, this one sets no description.
		super(pageName, title, titleImage);
	}

	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {

		//create a composite with a GridLayout
		this.composite = new Composite(parent, SWT.NULL);
		// Two columns of unequal width; each question label and the label that follows it make up
		// one row, so widgets must be added in pairs to keep the rows aligned.
		GridLayout layout = new GridLayout(2, false);
		composite.setLayout(layout);
		GridData data = new GridData(1809);
		data.widthHint = 500;
		data.heightHint = 300;
		composite.setLayoutData(data);

	    // Get the Display
	    Display display = getShell().getDisplay();


	    // Build the blue color
	    blueColor = new Color(display, 0, 0, 255);

	    qProject = questionLabel(Messages.getString("DataImportVerify.Import_into_project___4")); //$NON-NLS-1$
	    aProject = answerLabel();

		questionLabel(Messages.getString("DataImportVerify.File_Type___5")); //$NON-NLS-1$
		aFileType = answerLabel();
		
		questionLabel(Messages.getString("DataImportVerify.Type_of_Import___6")); //$NON-NLS-1$
		aImportType = answerLabel();

		questionLabel(Messages.getString("DataImportVerify.Importing_file__1")); //$NON-NLS-1$

		// Fills the second cell of the row so that the file-name Text starts on a new row and can
		// span both columns, giving long paths room to wrap.
		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
		
		GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
		data1.verticalSpan = 1;
		data1.horizontalSpan = 2;
		data1.widthHint = 500;

	    // Read-only and wrapping, with the composite's background, so the path looks like a label
	    // but can still be selected; onEnterPage puts the first file name into it.
	    aImportFile = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		aImportFile.setForeground(blueColor);
		aImportFile.setBackground(composite.getBackground());
		aImportFile.setLayoutData(data1);

		questionLabel(Messages.getString("DataImportVerify.Processed_sentence__#_2")); //$NON-NLS-1$
		// This initial text is replaced by an empty string in onEnterPage and by the
		// imported-sentence total in updateSentInfo.
		lblJustProcessedSentNum = questionLabel("12345678901234567890123456789012345678901234567890123456789012345678901234567890123");  //$NON-NLS-1$

		questionLabel(Messages.getString("DataImportVerify.Number_of_errors_found__4")); //$NON-NLS-1$
		// Starts empty and is filled with totalErrors by updateSentInfo.
		lblTotalErrorsFound = questionLabel(""); //$NON-NLS-1$

		questionLabel(Messages.getString("DataImportVerify.Pressing_Start_will_start_the_import_11")); //$NON-NLS-1$

		// A click (widgetSelected) and a release of Enter on the button (keyReleased) both lead to
		// processStart.
		start = new Button(composite, SWT.PUSH);
		start.setText(Messages.getString("DataImportVerify.Start_Import_Now_12")); //$NON-NLS-1$
		start.addSelectionListener(this);
		start.addKeyListener(this);

		// setControl must come before the wizard shows the page; pack sizes the composite to the
		// rows built above.
		setControl(composite);
		composite.pack();
	}

    /**
    * Creates and returns an SWT label.
    * @param  lbltxt
    * @return Label
    */
	private Label questionLabel(String lbltxt) {
		// Adds the label to the page composite, so it must only be called after createControl has
		// assigned composite.
		Label l = new Label(composite, SWT.NULL);
		l.setText(lbltxt);
		return l;
	}



    /**
    * Creates and returns an SWT label.
    * @return Label
    */
	private Label answerLabel() {
		// Answer labels start empty and blue; onEnterPage fills them from the model each time the
		// page is entered.
		Label a = new Label(composite, SWT.NULL);
		a.setText(""); //$NON-NLS-1$
		a.setForeground(blueColor);
		return a;
	}

	/**
	 * Returns the statistics page after saving the import results to the model.
	 * @return IWizardPage
	 */
	public IWizardPage getNextPage() {

		// saveDataToModel runs first so that onEnterPage on the statistics page reads the totals
		// from this import; reversing the two calls would show the previous numbers.
		DataImportStatistics dis = null;
		
		saveDataToModel();
		
		dis = ((DataImportWizard)getWizard()).statsPage;
		dis.onEnterPage();
	
		return dis;
	}
	
	/**
	 * Saves the number of new items found while importing to the model.
	 */
	private void saveDataToModel() {
		// The new-item lists stay null until findNewItems runs, which never happens for a
		// plain-text import, so null counts as zero. Example: newClass holding two names and
		// newLabel still null store 2 classes and 0 labels.
		int n;
		if (newClass == null)
			n = 0;
		else
			n = newClass.size();
		dm.setTotalNewClasses(n);

		if (newLabel == null)
			n = 0;
		else
			n = newLabel.size();
		dm.setTotalNewLabels(n);

		if (newTag == null)
			n = 0;
		else
			n = newTag.size();
		dm.setTotalNewTags(n);
		dm.setTotalSentencesImported(totalSentencesImported);
		dm.setTotalErrors(totalErrors);

	}
	
	public void handleEvent(Event event) {
	}

	/**
	 * Fills the page with the selections made in the previous pages.
	 */
	public void onEnterPage() {
		// Cleared on every entry so that the counter shows no value from a previous visit before
		// updateSentInfo runs again.
		lblJustProcessedSentNum.setText(""); //$NON-NLS-1$
		dw = (DataImportWizard)getWizard();
		dm = dw.model;
		// A new map on each visit, so the group values that fillAttributeValues remembers do not
		// carry over from an earlier entry into the page.
		this.attrKeys = new HashMap();
		// A disabled Start button means an import has already run; marking it done but not started
		// makes canFlipToNextPage allow Next only when the cancel flag is also set.
		if (!start.isEnabled()){
			dm.setImportDone(true);
			dm.setStartPressed(false);
		}

		// The page stays incomplete until an import worker finishes and calls
		// setPageComplete(true).
		this.setPageComplete(false);

		aProject.setText(dm.getProject().getName());
		
		// File type 1 is treated as XML here and in processStart; every other value is shown and
		// imported as plain text.
		if (dm.getFileType() == 1){
			this.aFileType.setText(Messages.getString("DataImportVerify.XML_14")); //$NON-NLS-1$
		} else {
			this.aFileType.setText(Messages.getString("DataImportVerify.Plain_Text_15")); //$NON-NLS-1$
		}

		// Import type 1 means retain (always insert a new sentence through importRetainXML); any
		// other value means modify (importModifyXML), matching the choice made in importXMLFile.
		if (dm.getImportType() == 1){
			this.aImportType.setText(Messages.getString("DataImportVerify.Retain_existing_properties_-_always_add_a_new_sentence_16")); //$NON-NLS-1$
		} else {
			this.aImportType.setText(Messages.getString("DataImportVerify.Modify_properties_-_skip_existing_sentences_17")); //$NON-NLS-1$
		}
		
		// Only the first selected file name is shown, and every import method likewise reads only
		// index 0.
		this.aImportFile.setText(dm.getFileNames()[0]);
		aImportFile.pack(true);
		composite.layout(true);
		aImportFile.getParent().getLayout();
		aImportFile.getParent().update();
		DataImportWizard wiz = (DataImportWizard) this.getWizard();
		// db must be set here before Start is pressed, since findNewItems, readTxtFile and both
		// XML import methods call it.
		db = wiz.db;
		start.setFocus();
		composite.pack(true);
		wiz.getShell().layout(true);
	}
	/**
	 * Not used.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {}

	/**
	 * Number of child nodes of the sentencelist element, whitespace text nodes included, so the
	 * progress range of an XML import is larger than the sentence count.
	 */
	int numSentences = 0;

	/**
	 * Known vocabulary, spelling to description, loaded by findNewItems and emptied again after
	 * the new-item dialog.
	 */
	HashMap allLabels;
	HashMap allTags;
	HashMap allClasses;
	
	/**
	 * Spelling-to-description maps taken from the new-item dialog, assigned only when the dialog
	 * is accepted.
	 */
	HashMap tag;
	HashMap lbl;
	HashMap cls;

	/**
	 * Names found in the file that are not in the known vocabulary; the contains checks keep each
	 * name to one entry per list.
	 */
	ArrayList newTag; 
	ArrayList newLabel;
	ArrayList newClass; 
	
	/**
	 * Reset before each sentence and set by evaluateSentenceParse when it meets a text-like or
	 * context element that has children.
	 */
	boolean bFoundText = false;
	boolean bFoundContext = false;	
	/**
	 * Written by the confirmation dialog inside syncExec and read by the worker thread once
	 * syncExec has returned.
	 */
	boolean doCancel;
	
    /**
     * Parsed once by findNewItems and reused by both XML import methods, so findNewItems must run
     * before either of them.
     */
    Document document = null;

    /**
     * Method findNewItems.
     * @return boolean
     * 
     */
    private boolean findNewItems() {
        // check for new classes/tags/labels
        document = this.getDOMDocument(dm.getFileNames()[0]);
                
        // A null document means the file could not be parsed; the error message is shown and false
        // sends the caller to its error branch without importing.
        if (document == null){
        	updateErrorMsg();
        	bContinue = false;
        	return false;
        }
        
        // Top-level nodes of the document, which getSentenceList searches for nludata and then
        // sentencelist.
        NodeList nudata_nl = document.getChildNodes();
        
        int len = nudata_nl.getLength();
		Node sentenceList = null;
        
		sentenceList = this.getSentenceList(nudata_nl);
		// A file without an nludata/sentencelist pair is handled like a parse failure.
		if (sentenceList == null){
			updateErrorMsg();
			bContinue = false;
			return false;
		}
    	NodeList sentence_nl = sentenceList.getChildNodes();
        
        // Counts every child node, so whitespace between sentence elements is included in the
        // total.
        this.numSentences = sentenceList.getChildNodes().getLength();
        
        // syncExec blocks the worker until the UI thread has set the maximum, so the first
        // progress update already uses the new range.
        this.getShell().getDisplay().syncExec(new Runnable(){
        	public void run(){
                pb.setMaximum(numSentences);
        	}
        });
        
        //Map of known classes, tags and labels
        String vocName = this.mapXMLNameToPropName("classtree"); //$NON-NLS-1$
        // Classes come from the class-tree vocabulary, and tags and labels from the parse-tree
        // vocabulary, each read with its own type code; these maps are the baseline against which
        // checkForNewVocab decides what is new.
        this.allClasses = this.createVocabMap(vocName, 3, allClasses);        
        vocName = this.mapXMLNameToPropName("parsetree"); //$NON-NLS-1$
        this.allTags = this.createVocabMap(vocName, 2, allTags);
        vocName = this.mapXMLNameToPropName("parsetree"); //$NON-NLS-1$
        this.allLabels = this.createVocabMap(vocName, 3, allLabels);
        
        if (allClasses == null || allTags == null || allLabels == null){
        	bError = true; //pick up error in the calling thread
        	bContinue = false;
        	dm.setCancelPressed(true);
        	return false;
        }
        
        int numSentences = 0;
        
        newTag = new ArrayList();
        newClass = new ArrayList();
        newLabel = new ArrayList();
    
        // go through the nl list containing sentences and check for new items
        for(sentCounter = 0;bContinue && sentCounter < this.numSentences;sentCounter++){
        	// sentCounter is a field rather than a local so that updateProgressBar, which runs on
        	// the UI thread, can read the current position.
        	Node sentence_n = sentence_nl.item(sentCounter);
            // Nodes that are not sentence elements, such as whitespace text, are not evaluated but
            // still advance the progress bar below.
            if (sentence_n.getNodeName().equalsIgnoreCase("sentence")){ //$NON-NLS-1$
            	if (!sentence_n.hasChildNodes()) 
            		continue;
            	bFoundText = false;
            	bFoundContext = false;
            	// Walks the sentence, setting the two flags and collecting new tags, labels and
            	// classes.
            	this.evaluateSentenceParse(sentence_n);
            	// bFoundText and bFoundContext are reset before each sentence is evaluated, so
            	// they describe only the current sentence.
            	if (!bRetain && !(bFoundText && bFoundContext)){
            		// Clearing bContinue ends the for loop after this iteration's progress and
            		// cancel checks, and findNewItems then returns false.
            		bContinue = false;
                	this.getShell().getDisplay().syncExec(new Runnable(){
                		public void run(){                		
                        	MessageDialog.openError(
                				getShell(),
                    			Messages.getString("DataImportVerify.File_processing_error_22"), //$NON-NLS-1$
                    			Messages.getString("DataImportVerify.Text_and_Context_must_exist_for_all_sentences_for_this_type_of_import._23") //$NON-NLS-1$
    				            ); 
                		}
                	});
            	}
            }
            // Moves the bar to the current node position for every node, whether it is a sentence
            // or not.
            updateProgressBar();
            // When the model's cancel flag is set, the user must confirm; yes stops the scan and
            // empties the new-item lists so nothing is added, while no clears the flag and the
            // scan goes on.
            if (this.dm.isCancelPressed()){
            	 doCancel = false;
            	this.getShell().getDisplay().syncExec(new Runnable(){
            		public void run(){
		            	doCancel =  MessageDialog.openQuestion(
		            			getShell(),
		                		Messages.getString("DataImportVerify.Cancel_Import_24"), //$NON-NLS-1$
		                		Messages.getString("DataImportVerify.Are_you_sure_you_want_to_cancel_the_import__25") //$NON-NLS-1$
		            			);
            		}
            	});
            	if (doCancel){
            		bContinue = false;
                	dm.setCancelPressed(true);
            		newClass.clear();
                	newTag.clear();
                	newLabel.clear();                	
            	} else {
            		dm.setCancelPressed(false);
            		doCancel = false;
            	}
            }
        }
        // Final update after the loop, so the bar shows the last position even when the loop
        // stopped early.
        this.updateProgressBar();
        
        // The dialog is needed only when something new was found and the scan was not stopped;
        // otherwise bContinue is returned unchanged.
        if (bContinue && (newTag.size() > 0 || newLabel.size() > 0 || newClass.size() > 0)){
        	// The database checks the new class names before anything is added; a false result
        	// skips the dialog and shows the error below.
        	bContinue = db.classNamesAreUnique(newClass);

        	if (bContinue) {
            	
	        	// Runs on the UI thread because it opens a modal dialog and changes labels; the
	        	// worker waits here until the dialog is closed.
	        	this.getShell().getDisplay().syncExec(new Runnable(){
	        		public void run(){
		        		// The current status label gets a completion suffix, then a new status
		        		// label row is added below it after an empty filler cell.
		        		newItems.setText(newItems.getText() + Messages.getString("DataImportVerify....Found_new_items_26")); //$NON-NLS-1$
		        		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
		        		newItems = new Label(composite, SWT.NULL);
		        		newItems.setText(Messages.getString("DataImportVerify.Get_new_item_descriptions_28")); //$NON-NLS-1$
		        		newItems.getParent().layout();
		        		newItems.getParent().update();
		        		composite.pack();
		        		
		        		// The dialog receives the three new-item lists and, on OK, returns maps
		        		// from each new name to the description the user entered.
		        		AddNewVocItems dialog = new AddNewVocItems(getShell(),newTag,newLabel,newClass);
		        		int retc = dialog.open();
		        		if (retc == Window.OK){
		        			String tmp = new String(Messages.getString("DataImportVerify....DONE_29")); //$NON-NLS-1$
		        			newItems.setText(MessageFormat.format(tmp,  new Object[] {newItems.getText()  }));
		        			new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
			        		newItems = new Label(composite, SWT.NULL);
			        		newItems.setText(Messages.getString("DataImportVerify.Add_items_to_the_project_31")); //$NON-NLS-1$
			        		newItems.getParent().layout();
			        		newItems.getParent().update();
			        		composite.pack();
			        		// Tags and labels both go into the parse-tree vocabulary and classes
			        		// into the class-tree vocabulary, each under its own item type.
			        		tag = dialog.getTMap();
			        		lbl = dialog.getLMap();
			        		cls = dialog.getCMap();
			        		String vocName = mapXMLNameToPropName("parsetree"); //$NON-NLS-1$
			        		addVocabItems(tag, "tag", vocName); //$NON-NLS-1$
			        		vocName = mapXMLNameToPropName("parsetree"); //$NON-NLS-1$
			        		addVocabItems(lbl, "label", vocName);  //$NON-NLS-1$
			        		vocName = mapXMLNameToPropName("classtree"); //$NON-NLS-1$
			        		addVocabItems(cls, "class", vocName);  //$NON-NLS-1$
		        		} else {
		        			// Cancelling the dialog stops the import; bContinue is read at the
		        			// return below once syncExec has finished.
		        			bContinue = false;
			            	dm.setCancelPressed(true);
		        		} //endif
		        		
		        		// The vocabulary maps are emptied whether the dialog was accepted or
		        		// cancelled; the new items stay for saveDataToModel to count.
		        		allLabels.clear();
		            	allTags.clear();
		            	allClasses.clear();
		            	// A dialog map can still be null here if the dialog was cancelled and no
		            	// earlier accepted dialog assigned it.
		            	if (tag != null)
		            		tag.clear();
		            	if (lbl != null)
		            		lbl.clear();
		            	if (cls != null)
		            		cls.clear();
	        		}
	        	});
        	} else {
        		// Reached when the database rejected the new class names; bContinue is already
        		// false, so the import does not start.
        		this.getShell().getDisplay().syncExec(new Runnable() {
        			public void run() {
        				MessageDialog.openError(
            					getShell(),
            					Messages.getString("DataImportVerify.3"), //$NON-NLS-1$
            					Messages.getString("DataImportVerify.4") //$NON-NLS-1$
            			);		        				
        			}        			
        		});
        	}
        }
   
		// True only when the file parsed, the scan was not stopped, and any new items were
		// accepted in the dialog.
		return bContinue;
    }

	/**
	 * Sets the wizard error message for a file that cannot be parsed or has no sentence list;
	 * wrapped in syncExec because it is called from the worker thread.
	 */
	private void updateErrorMsg(){
    	this.getShell().getDisplay().syncExec(new Runnable(){
    		public void run(){
    	        setErrorMessage(Messages.getString("DataImportVerify.XML_import_file_error....validation_failed_2")); //$NON-NLS-1$
    		}
    	});
	}
	/**
     * search the parse tree to determine if new tags, labels, and classes
     * exist within the sentence.
	 * @param node
	 */
	private void evaluateSentenceParse(Node node){

		// Leaf elements, including an empty text or context element, return before the flags are
		// set, so an empty element does not count as present.
		if (!node.hasChildNodes())
			return;

		//do not check null '#text' nodes
		if (node.getNodeType() != Node.ELEMENT_NODE) 
        	return;
        
        // Any of these names marks the sentence as having text; "transcribedext" is compared
        // exactly as written.
        if (        
       		node.getNodeName().equalsIgnoreCase("text") || //$NON-NLS-1$
       		node.getNodeName().equalsIgnoreCase("classtree") || //$NON-NLS-1$
            node.getNodeName().equalsIgnoreCase("parsetree") || //$NON-NLS-1$
            node.getNodeName().equalsIgnoreCase("classedtext") || //$NON-NLS-1$
            node.getNodeName().equalsIgnoreCase("transcribedext") //$NON-NLS-1$
        ){
        	   bFoundText = true;
        }
        
        // Example: a sentence with a text element holding hello and a context element holding
        // weather sets both flags and passes the retain-mode check in findNewItems.
        if (node.getNodeName().equalsIgnoreCase("context")){ //$NON-NLS-1$
        	bFoundContext = true;
        }
		NodeList children = node.getChildNodes();
		int len = children.getLength();
		String value = null;
		for(int i=0;i<len;i++) {
			Node current_n = children.item(i);

			//do not check null '#text' nodes
			if (current_n.getNodeType() != Node.ELEMENT_NODE) 
            	continue;
               
			String n = current_n.getNodeName();

			// Elements that are not tree properties are searched further for nested text, context
			// or tree elements, while tree elements are scanned for vocabulary instead, so their
			// content is never searched for the flags.
			if (!db.isPropertyTypeTree(this.mapXMLNameToPropName(n))){
				this.evaluateSentenceParse(current_n);
			} //endif

			if (db.isPropertyTypeTree(this.mapXMLNameToPropName(n))){

				boolean bTag = false;
				// Only the parse tree yields tags and labels; any other tree property is treated
				// as a class tree, so its element names become candidate classes.
				if (this.mapXMLNameToPropName(n).equalsIgnoreCase("PARSE_TREE")) //$NON-NLS-1$
					bTag = true;              
				//get parse tree for verification
				if (current_n.hasChildNodes()){
					this.checkForNewVocab(current_n, bTag);					
				}	
			} //endif
		}
	}
	
	/**
	 * Method addVocabItems.
	 * @param h
	 * @param type
	 * @param treeName
	 * @return boolean
	 */
	private boolean addVocabItems(HashMap h, String type, String treeName){
		// Keys are the new spellings and values their descriptions. The count is added to
		// totalNewItemsFound before any insert, and the loop stops at the first failed addVocab
		// and returns false; an empty map adds nothing and returns true.
		Object[] tags = h.keySet().toArray();
		int len = tags.length;
		totalNewItemsFound += len;
        //add new vocabulary items
        boolean myret = true;
        for(int j=0;myret && j < len;j++){
        	myret = db.addVocab(treeName, (String) tags[j], type, (String) h.get(tags[j]));
        }
        return myret;
	}
	
	
	/**
	 * After a parse tree is found, check the tree for new vocabulary items.
	 * @param node
	 * @param isTag
	 */
	private void checkForNewVocab(Node node, boolean isTag){
		// Walks the tree depth-first; each child is recursed into before it is classified, so
		// every element below the starting node is examined.
		boolean bTag = isTag;
		Node parent = node;

        // Leaves and text nodes end the recursion; text content never becomes a vocabulary item.
        if (!parent.hasChildNodes() || parent.getNodeType() == Node.TEXT_NODE) return;
        
        NodeList n = parent.getChildNodes();
        int len = n.getLength();
		NodeList subTree = node.getChildNodes();

		for(int i=0;i<len;i++) {

            //get sub tree child
        	Node subTen = subTree.item(i);
               
            //search that tree until all labels are found
            this.checkForNewVocab(subTen, isTag);

        	// Text nodes are skipped after the recursive call, which returns at once for them.
        	if (subTen.getNodeType() == Node.TEXT_NODE) 
        		continue;
        	
        	String tb = subTen.getNodeName();

        	//reference to parse and class  trees do not add
        	// terms to the vocabularies
        	if (tb.equals("parsetree")) //$NON-NLS-1$
        		continue;
        	if (tb.equals("classtree")) //$NON-NLS-1$
        		continue;
        	
        	// In a parse tree, an element name written entirely in lower case is a tag and any
        	// other name is a label; in a class tree every element is a class. Example: np becomes
        	// a tag, while NP and City become labels.
        	if (bTag == true && (tb.equals(tb.toLowerCase()))){
                 // A name is added only if it is neither known in the database vocabulary nor
                 // already collected in this scan.
                 if (!allTags.containsKey(tb) && !newTag.contains(tb)){
                 	newTag.ensureCapacity(newTag.size()+1);
                 	newTag.add(tb);
                 }
        	} else if (bTag == true){
                	if (!allLabels.containsKey(tb) && !newLabel.contains(tb)){
                     	newLabel.ensureCapacity(newLabel.size()+1);
                     	newLabel.add(tb);
                    }
        	} else {
                	if (!allClasses.containsKey(tb) && !newClass.contains(tb)){
                		newClass.ensureCapacity(newClass.size()+1);
                		newClass.add(tb);
                	}                     	
            }
        }        
	}
			
	/**
	 *     while verifying the xml document, update the progress bar
	 */
	private void updateProgressBar() {
    	// Sets the bar to sentCounter, a node position within numSentences; pb must already have
    	// been created by processStart.
    	this.getShell().getDisplay().syncExec(new Runnable(){
    		public void run(){
		    	pb.setSelection(sentCounter);
		    	pb.setRedraw(true);
    		}
    	});
	}
	
	/**
	 * Shows the imported-sentence and error totals and lays the row out again so the new numbers
	 * fit; called from worker threads, hence syncExec.
	 */
	private void updateSentInfo(){
    	this.getShell().getDisplay().syncExec(new Runnable(){
    		public void run(){
		    	lblJustProcessedSentNum.setText(String.valueOf(totalSentencesImported));
		    	lblTotalErrorsFound.setText(String.valueOf(totalErrors));
		    	lblTotalErrorsFound.getParent().layout();
		    	lblTotalErrorsFound.getParent().update();
    		}
    	});
	}
	
	/**
	 * This methods gets a list of vocab entries for a vocab type,
	 * keyed by spelling with the description as value.
	 * @param name
	 * @param vocType
	 * @param map
	 * @return HashMap
	 */
	private HashMap createVocabMap(String name, int vocType, HashMap map){
		
		// Builds a new map from the database list for the given vocabulary and type, keyed by
		// spelling with the description as value; a null list gives an empty map. Entries spelled
		// ROOT and entries without a spelling are left out, and for a repeated spelling the later
		// description wins.
		HashMap d = new HashMap();
		Collection c = db.getVocList(name, vocType);
		if (c == null)
			return d;
		Iterator iv = c.iterator();
		while (iv.hasNext()) {
			VocabResult vr = (VocabResult)iv.next();
			if (vr.getSpelling() != null && !vr.getSpelling().equals("ROOT")) //$NON-NLS-1$
			    d.put(vr.getSpelling(), vr.getDescription());
		}
		return d;
	}


	/**
	 * get the Node containing the sentence list 
	 * @param nl   Nodelist form which to find the sentencelist
	 * @return Node   null if not found, otherwise the sentencelist parent node
	 */
	private Node getSentenceList(NodeList nl){
		// Searches the document's top-level nodes for an nludata element and returns its first
		// sentencelist child; names match case-insensitively, and only direct children of nludata
		// are considered.
		Node sentenceList = null;

		// childnodes of top-level document
		// Look for "nludata" element
		int len = nl.getLength();
		int i;
		for(i=0;i<len;i++) {
		   // Nodes without children cannot hold a sentence list and are passed over.
		   if (nl.item(i).hasChildNodes()) {
			   Node current_n = nl.item(i);

			   if (current_n.getNodeName().equalsIgnoreCase("nludata")) { //$NON-NLS-1$
				   NodeList current_nl = current_n.getChildNodes();
				   int clen = current_nl.getLength();
				   int k=0;
				   for (k=0;k<clen;k++){
				   		Node current_k = current_nl.item(k);
				   		if (current_k.getNodeName().equalsIgnoreCase("sentencelist")){ //$NON-NLS-1$
						   sentenceList = current_k;
						   // Stops at the first sentencelist inside this nludata element; the
						   // outer loop still visits the remaining top-level nodes.
						   break;
				   		}
				   }
			   	}
			}
		}
		// Null when no nludata element with a sentencelist child exists; findNewItems treats that
		// as a validation error.
		return sentenceList;
	}
	
	private BufferedReader inputBuf = null;

	private String inputLine;
	private boolean bRet;
	private boolean bFileDone;
	private int numSent;
	/**
	 * Characters read so far, line terminators excluded; the progress percentage compares this
	 * with the file's byte length.
	 */
	private long readCompleted;
	private long fileLen;
	private FileReader inputFile;
	/**
	 * Cleared by a confirmed cancel or a fatal error; every import loop checks it before taking
	 * the next sentence.
	 */
	private boolean bContinue = true;
	/**
	 * Error log created at the first failed sentence and named after the input file with .errors
	 * appended; the model keeps its name so the file is opened once per import.
	 */
	FileOutputStream outFileErrors = null;
	OutputStreamWriter outErrors = null;
	/**
	 * Maps property names to the last value fillAttributeValues set, including the current value
	 * of each group property; reset only when the page is entered.
	 */
	HashMap attrKeys;
	/**
	 * Repeat count from the current sentence's count attribute, 1 when the attribute is absent.
	 */
	int count;
	int sentCounter;
	/**
	 * Non-empty sentence elements seen so far, used to number sentences in error messages.
	 */
	int actualSentences;
	AttributeValues newSentence;
	/**
	 * Set when a sentence names an unknown property; it ends the XML import loops and makes them
	 * return false.
	 */
	private boolean bError;
	/**
	 * TEXT and CONTEXT values of the current sentence, used as keys in modify mode and reset
	 * before each sentence.
	 */
	String textValue;
	String contextValue;
	/**
	 * The status label to which the current step appends its DONE, ERRORS or cancel marker; a new
	 * label replaces it at each step.
	 */
	private Label newItems;
	private Label lblImport;
		
   /**
    * Imports the plain text file, one sentence per line, in a separate thread.
    *
    * @return boolean   false if the file could not be opened
    */
   private boolean readTxtFile() {

	   // Starts the total-time measurement that the worker stores in the model at the end.
	   Logger.beginDelta("IMPORT FILE");
	   String fname = this.dm.getFileNames()[0];
	   bFileDone = false;
		
	   // A missing file returns false before any thread starts, leaving the page unchanged and
	   // incomplete.
	   try {
			this.inputFile = new FileReader(fname);
		}catch (FileNotFoundException e) {
			return false;
		}
	   
	   inputBuf = new BufferedReader(this.inputFile);
	   File file = new File(fname);
	   // Byte length of the file, used as the denominator of the progress percentage.
	   fileLen = file.length();
	   // The method returns right after the thread starts, so the value it returns is this false,
	   // not the outcome of the import.
	   this.bRet = false;
	   new Thread(new Runnable() {
		public void run() {	    
			   numSent = 0;
			   try {
					Logger.beginAverageDelta("ADD SENTENCE_AVG");
					// Stops at end of file or when a confirmed cancel clears bContinue.
					while (bContinue && (inputLine = inputBuf.readLine()) != null){
						// Counted before trimming, so blank and comment lines also move the
						// progress bar.
						readCompleted += inputLine.length();
						numSent++;
						inputLine = inputLine.trim();
						//make sure it is not a blank line or a comment line
						if (inputLine.length() == 0 || inputLine.startsWith("--")) //$NON-NLS-1$
							continue;
						Logger.beginDelta("ADD SENTENCE_AVG");

						// Each sentence starts with SENT_NUM unset and the defaults chosen on
						// earlier pages, then TEXT is set to the line, replacing any default TEXT.
						AttributeValues values = new AttributeValues();
						//SENT_NUM is left null
						values.setValue("SENT_NUM", null); //$NON-NLS-1$
						values = getDefaultValues(values);
						values.setValue("TEXT",inputLine); //$NON-NLS-1$
						
						// Text the database rejects counts as an error without an insert being
						// tried.
						if (db.isValidSentenceText(inputLine)) {
							bRet = db.importSentence(values);
						} else {
							bRet = false;
						}
						// A failed insert always increases totalErrors, but a line is written to
						// the error file only when the database supplied a message.
						if (bRet == false) {
							totalErrors++;
							String errorMsg = DataImportDB.getErrorMsg();
							if (errorMsg != null) {
							   
								// The error file is opened once per import; if it cannot be
								// created, the FileNotFoundException, which is an IOException,
								// ends the loop through the catch block below.
								if (dm.getStrErrorFile() == null) {
									String fileName = dm.getFileNames()[0];
									String errorFile = fileName + ".errors";	 //$NON-NLS-1$					
									outFileErrors = new FileOutputStream( errorFile );
									outErrors = new OutputStreamWriter(outFileErrors);
									dm.setStrErrorFile(errorFile);
								}
							   	// Each message is written as its own line ending in CR LF.
							   	outErrors.write(errorMsg + "\r\n"); //$NON-NLS-1$
							   	updateSentInfo();
						   }
						} else {
							totalSentencesImported++;
						} //endif
						// When the model's cancel flag is set, the user must confirm; yes stops
						// the loop and refreshes the totals, while no clears the flag and the
						// import continues.
						if (dm.isCancelPressed()){
							getShell().getDisplay().syncExec(new Runnable(){
								public void run(){
									int value = 0;
									if (MessageDialog.openQuestion(
											getShell(),
									    	Messages.getString("DataImportVerify.Cancel_Import_51"), //$NON-NLS-1$
									    	Messages.getString("DataImportVerify.Are_you_sure_you_want_to_cancel_the_import__52") //$NON-NLS-1$
									)){
							    		bContinue = false;
							    		bFileDone = true;
							    		updateSentInfo();
							    	} else {
							    		dm.setCancelPressed(false);
							    	}
								}
							});
						} else {
							// now update the status bar.
	    			        getShell().getDisplay().syncExec(new Runnable(){
	    			        	public void run(){
			    			        // Percentage of characters read against file length. Example:
			    			        // 2500 characters read from a 10000-byte file gives 25. An
			    			        // empty file never reaches this line because readLine returns
			    			        // null at once.
			    			        int percentDone = (int) (((double)readCompleted / fileLen) * 100);
			    			        pb.setSelection(percentDone);
			    			        pb.setRedraw(true);
	    			        	}
	    			        });
	    			        // The totals refresh on every tenth imported sentence; while the total
	    			        // stays a multiple of ten, for example 0 when every line fails, they
	    			        // refresh on every line.
	    			        if (totalSentencesImported % 10 == 0){ 
	    			        	updateSentInfo();
	    			        }
						} //endif
						Logger.getDelta("ADD SENTENCE_AVG");

					} //endwhile
					// Runs once the loop ends, whether at end of file or after a confirmed cancel.
					inputFile.close();
					if (outErrors != null) {
						outErrors.close();
					}
					updateSentInfo();
 			        getShell().getDisplay().syncExec(new Runnable(){
		        		public void run(){
		        			// Without a cancel the status gets the DONE text, formatted with the
		        			// current label text as its argument, and the bar is set to 100
		        			// because the character count excludes line ends and can fall short.
		        			if (!dm.isCancelPressed()){
		        				String tmp = new String(Messages.getString("DataImportVerify....DONE_29")); //$NON-NLS-1$
		        				newItems.setText(MessageFormat.format(tmp,  new Object[] {newItems.getText()  }));
		    			    	pb.setSelection(100);
							    pb.setRedraw(true);
		        			} else {
		        				newItems.setText(newItems.getText() + Messages.getString("DataImportVerify....USER_CANCELLED_55")); //$NON-NLS-1$
		        			}
		        	        // In both outcomes the page is marked complete and the buttons are
		        	        // refreshed so that Next becomes available.
		        	        dm.setImportDone(true);
		    	            setPageComplete(true);
		    	            dw.getContainer().updateButtons();    	        	        
		        	        newItems.getParent().layout();
		        	        newItems.getParent().update();
		        	        composite.update();
		           		}
 			        });        		
 				} catch (IOException e) {
					// Any read or write failure stops the import, marks it done and started, and
					// appends the error marker instead of DONE.
					bFileDone = true;
					bContinue = false;
					bRet = false;
	    	        dm.setImportDone(true);
	    	        dm.setStartPressed(true);
 			        getShell().getDisplay().syncExec(new Runnable(){
		        		public void run(){
		        	        setPageComplete(true);
		        	        dw.getContainer().updateButtons();
		        			newItems.setText(newItems.getText() + Messages.getString("DataImportVerify....ERRORS_56")); //$NON-NLS-1$
		        	        newItems.setRedraw(true);
		        	        newItems.getParent().layout();
		        	        newItems.getParent().update();
		        		}
 			        });
	        	} //end try/catch
 			    // The times are stored after both the normal path and the failure path.
 			    dm.setStrTtlTime(Logger.getDelta("IMPORT FILE"));
 			    dm.setStrAvgTime(Logger.getAverageDelta("ADD SENTENCE_AVG"));
			} //end run()
	   }).start();
	return bRet;
}

	/**
	 * Returns AttributeValues.
	 * @param values
	 * @return AttributeValues
	 */
	private AttributeValues getDefaultValues(AttributeValues values){
		
		// Every required property gets the value chosen on an earlier page, even when it equals
		// the default.
		ArrayList al = dm.getReqPropertyList(); 
		int len = al.size();
		for(int i=0;i < len;i++){
			DataImportReqProps rp = (DataImportReqProps) al.get(i);
			values.setValue(rp.getProp().getName(), rp.getComboStr());
		}
		// A non-required property is added only when its chosen value differs from its default,
		// and then through fillAttributeValues so that grouped properties are nested. Example: a
		// default of none with none chosen is skipped.
		al = dm.getNonReqPropertyList();
		len = al.size();
		for(int i=0;i < len;i++){
			DataImportReqProps rp = (DataImportReqProps) al.get(i);
			PropertyResult pr = rp.getProp();
			String pval = rp.getComboStr();
			if (((String)pr.getDefaultValue()).equals(pval))
				continue;
			values = this.fillAttributeValues(values, pr, pval);
		}
		return values;
	}
	
	/**
	 * Returns AttributeValues.
	 * @param values
	 * @param pr
	 * @param pval
	 * @return AttributeValues
	 */
	private AttributeValues fillAttributeValues(AttributeValues values, PropertyResult pr, String pval){

		// Places one property value into the sentence's attribute tree. A property whose group is
		// SENT_NUM is stored directly; any other property is stored inside its group property's
		// entry, and attrKeys remembers the current value of each group so that later properties
		// land in the same entry.
		boolean bGroupWasAccountedFor = false;
		AttributeValues tmp;
		AttributeValues tmp2 = null;

		if (!pr.groupName().equalsIgnoreCase("SENT_NUM")){ //$NON-NLS-1$
			tmp = null;
			tmp2 = null;

			// Recorded first, so the property's name is present in attrKeys whenever the group is
			// examined below.
			attrKeys.put(pr.getName(),  pval);

			//get the group-by field
			PropertyResult groupPR = db.getProperty(pr.groupName());

			//is this the first time this group-by field encountered
			if (!values.contains(pr.groupName())){		
				 
				 // The group has not been seen in this sentence yet. When the property is the
				 // group itself, its value becomes the group's key: a multi-valued group is stored
				 // as a map from that value to a child holding it, a single-valued group as the
				 // child directly.
				 if (groupPR.getName().equalsIgnoreCase(pr.getName()) && pval != null){
				 
 	                attrKeys.put(groupPR.getName(),  pval);
					
                	tmp = new AttributeValues();
                	tmp2 = new AttributeValues();
                	tmp2.setValue(groupPR.getName(), pval);
                	if (groupPR.multipleValues() == false){
                		tmp.setValue(groupPR.getName(), tmp2);
                		values.setValue(groupPR.getName(), tmp2);

                	} else {
                		tmp.setValue(pval, tmp2);
                		values.setValue(groupPR.getName(), tmp);
                	}

			 		return values; //never initialize this field
			 	} else if (pval == null){
			 		return values; //never initialize this empty string
			 	} else {
	                //neither has been encountered, initialize both
    				attrKeys.put(groupPR.getName(), groupPR.getDefaultValue());
    				
                	// Otherwise the group is first created with its default value as key and
                	// child, and the property is added to it below; for a single-valued group this
                	// entry is not put into values, so the lookup below does not find it and the
                	// property is stored on its own.
                	tmp = new AttributeValues();
                	tmp2 = new AttributeValues();
                	tmp2.setValue(groupPR.getName(), groupPR.getDefaultValue());
                	if (groupPR.multipleValues() == false){
                		tmp.setValue(groupPR.getName(), tmp2);

                	} else {
                		tmp.setValue((String)groupPR.getDefaultValue(), tmp2);
                		values.setValue(groupPR.getName(), tmp);
                	}
            	}			 
			 
			}

			// Worked example for a multi-valued group G with default d and a single-valued
			// property P of G with value x: the branch above stores G as {d: {G: d}}; here the key
			// d is found, P is added to that child, and values ends with G as {d: {G: d, P: x}}.
			if (values.contains(pr.groupName())){

				tmp2 = (AttributeValues) values.getValue(pr.groupName());
				   
				if (groupPR.multipleValues() == true){
				 	
					bGroupWasAccountedFor = true;

					if (attrKeys.containsKey(pr.getName())){
 		                String tmpKey = (String) attrKeys.get(groupPR.getName());
		                // When the remembered group key has no entry yet, a new child keyed by
		                // this property's value is created, holding the group name with that
		                // value; it is added to the group map, and the method returns without
		                // storing the property under its own name.
		                if (!tmp2.contains(tmpKey)){
		                	//group before property
		                	
		                	tmp = tmp2;
		                	attrKeys.put(groupPR.getName(), pval);
                        	
                        	tmp2 = new AttributeValues(); //the Children
                        	tmp2.setValue(groupPR.getName(), pval);
                        	//add property to children list of group
                        	tmp.setValue(pval, tmp2);
                        	if (groupPR.multipleValues() == false){
    			                new AttributeValues().setValue(groupPR.getName(), tmp2);
		                	} else {
    				           //add the group to the parent list
    				           values.setValue(groupPR.getName(), tmp);
		                	} //endif
                        	return values;
                			
		                } else {		                	
		                	//group and property exist
                        	tmp = (AttributeValues) tmp2.getValue(tmpKey);
		                } //endif
		    		} else if (tmp2 != null){
		    			return values;
		    		} else {
		    			//group exists but not property
						PropertyResult a = db.getProperty(pr.groupName());
						values = this.fillAttributeValues(values, a, (String)a.getDefaultValue());
		                tmp = (AttributeValues) values.getValue(a.getName());

		                if (tmp == null){
		                	tmp = new AttributeValues();
		                	tmp2 = new AttributeValues();
		                	tmp2.setValue(groupPR.getName(), pval);
		                	if (groupPR.multipleValues() == false){
		                		tmp.setValue(groupPR.getName(), tmp2);

		                	} else {
		                		tmp.setValue(pval, tmp2);
		                		values.setValue(groupPR.getName(), tmp);
		                	}
		                	return values;
		                }
		    		} //endif

                	// Looks up an existing child for the property; when the group was accounted
                	// for, the next lines replace it with the group's child itself.
                	tmp2 = (AttributeValues) tmp.getValue(pr.getName());
                	if (tmp2 == null){
                    	tmp2 = new AttributeValues();   //child
                    }
				} //endif

				if (bGroupWasAccountedFor){
					tmp2 = tmp;
				} //endif
				
			} //endif

			//tree properties are stored parsed
			if (db.isPropertyTypeTree(pr.getName())){
				tmp2.setValue(pr.getName(), TreeUtil.parseTBI(pval));
			} else {				
				tmp2.setValue(pr.getName(), pval);
			} //endif
			
	        // if the property holds multiple attribute values...
           	if (pr.multipleValues() == true){
        		 //use the data value of this field as the
        		 //key into the attributevalue array
        		tmp.setValue(pval, tmp2);
               	
        	}

            // A property in a single-valued group is set on the group's child, and that child is
            // also stored under the property's own name.
            if (pr.multipleValues() == false && bGroupWasAccountedFor == false) {
                //set the key as the name of the field and 
                //put the attributevalue object as the value
               
    	    	values.setValue(pr.getName(), tmp2);

    	    } else if (bGroupWasAccountedFor == false){
        	
    		   values.setValue(pr.getName(), tmp);
 	   
    		} else {
				tmp2 = (AttributeValues) values.getValue(groupPR.getName());
                values.setValue(groupPR.getName(), tmp2);   
    		} //endif
           
		} else {
			
			// Properties grouped directly under the sentence are stored flat, with trees parsed as
			// above.
			if (db.isPropertyTypeTree(pr.getName())){
			   values.setValue(pr.getName(), TreeUtil.parseTBI(pval));
			} else {
				values.setValue(pr.getName(),pval);
			} //endif
			
		} //endif

       return values;
	}
	
	private boolean importRetainXML(){
		
		// Timing for the whole import; the per-sentence average is measured under a separate key.
		Logger.beginDelta("IMPORT FILE");
		String fname = dm.getFileNames()[0];
		
		// The document comes from findNewItems, so this method depends on that scan having
		// returned true.
		if (document == null){
        	updateErrorMsg();
        	return false;
        }
		
		Display d = this.getShell().getDisplay();
		// findNewItems already confirmed that the sentence list exists, so this lookup is not
		// null-checked.
		NodeList nudata_nl = this.getSentenceList(document.getChildNodes()).getChildNodes();
        this.numSentences = nudata_nl.getLength();
        d.syncExec(new Runnable(){
        	public void run(){
                pb.setMaximum(numSentences);
        	}
        });
        
        this.actualSentences = 0;

		NodeList sentence_nl = null;
		
		// Both flags are reset so that state left from the scan phase does not stop the import
		// before it starts.
		bError  = false;
		bContinue = true;	
        Logger.beginAverageDelta("ADD SENTENCE");
		sentCounter = 0;
		// Walks every child node by position; empty sentences advance sentCounter themselves
		// because their continue skips the increment at the end of the loop.
		while(bContinue && sentCounter < numSentences && !bError) {
			Node sentence_n = nudata_nl.item(sentCounter);
           
			if (sentence_n.getNodeName().equalsIgnoreCase("sentence")){ //$NON-NLS-1$
				// The optional count attribute says how many times the sentence is inserted, and
				// an absent or valueless attribute means once. Example: count="3" inserts the same
				// values three times, and count="0" inserts nothing and records no error. A
				// non-numeric value throws NumberFormatException, which is not caught here.
				if (!sentence_n.hasAttributes()){
					this.count = 1;
				} else {
	                Node count = sentence_n.getAttributes().getNamedItem("count"); //$NON-NLS-1$
    	            if (count == null){
    	            	this.count = 1;
    	            } else {
                        String test = count.getNodeValue();
                        if (test == null)
                        	this.count = 1;
                        else
                        	this.count = Integer.parseInt(test);    	            	
                    } //endif
				} //endif
				// Empty sentence elements are skipped without progress or statistics updates.
				if (!sentence_n.hasChildNodes()) {
					sentCounter++;
					continue;
				}
                                    
				// Numbers the non-empty sentences for error messages, counting each once whatever
				// its count.
				this.actualSentences++;
                Logger.beginDelta("ADD SENTENCE");	                 

                sentence_nl = sentence_n.getChildNodes();
                int snSize = sentence_nl.getLength();
                //SENT_NUM should be blank
                newSentence = new AttributeValues();
                // Values are layered: SENT_NUM unset, then the defaults from earlier pages, then
                // the sentence's own XML values, which replace defaults of the same name.
                newSentence.setValue("SENT_NUM", null); //$NON-NLS-1$
                newSentence = this.getDefaultValues(newSentence);
                //newSentence will hold values for insert statement with necessary vocab items
                newSentence = evaluateSentence(sentence_nl, newSentence);
                //evaluateSentence can set bError
                if (!bError){
					
	                boolean tmpErr = false;	  
	                // Without a TEXT value, the text comes from the first source present in this
	                // order: decoded text, text derived from the class tree, classed text, text
	                // derived from the parse tree, with transcribed text checked second. A TEXT
	                // value set by a default from an earlier page means none of these are used.
	                if (!newSentence.contains("TEXT")){
	                	
	                	String text = null;
	                	
	                	if (this.newSentence.contains("DECODED_TEXT")){
	                	    text = newSentence.getValue("DECODED_TEXT").toString(); //$NON-NLS-1$
	                	} else if (this.newSentence.contains("TRANSCRIBED_TEXT")){
	                		text = newSentence.getValue("TRANSCRIBED_TEXT").toString(); //$NON-NLS-1$
	                	} else if (this.newSentence.contains("CLASS_TREE")){
	                		text = db.getText(newSentence.getValue("CLASS_TREE").toString()); //$NON-NLS-1$
	                	} else if (this.newSentence.contains("CLASSED_TEXT")){
	                		text = newSentence.getValue("CLASSED_TEXT").toString(); //$NON-NLS-1$
	                	} else if (this.newSentence.contains("PARSE_TREE")){
	                		text = db.getText(newSentence.getValue("PARSE_TREE").toString()); //$NON-NLS-1$
	                	} else {
	                		// With no text source, the sentence counts as an error, is logged with
	                		// its number, and its inserts are skipped through tmpErr, but the
	                		// import continues.
	                		tmpErr = true;
	                		totalErrors++;
		                	String errorMsg = new String(Messages.getString("DataImportVerify.1") + String.valueOf(this.actualSentences) + Messages.getString("DataImportVerify.0")); //$NON-NLS-1$ //$NON-NLS-2$

		                	if (errorMsg != null) {
		                		 // The error file is created once and its name kept in the model;
		                		 // if creation fails, outErrors stays null and the message is not
		                		 // written anywhere.
		                		 if (dm.getStrErrorFile() == null) {
		                			String fileName = dm.getFileNames()[0];
		                			String errorFile = fileName + ".errors";	 //$NON-NLS-1$
									 try {
										outFileErrors = new FileOutputStream( errorFile );
					  			     outErrors = new OutputStreamWriter(outFileErrors);
					  			     dm.setStrErrorFile(errorFile);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
		                		 }
		                		 try {
		                		     if (outErrors != null)
		                		         outErrors.write(errorMsg + "\r\n"); //$NON-NLS-1$
								} catch (IOException e) {
									e.printStackTrace();
								} //endif
		                	}  //endif		                	                	
	                	} //endif
	                	// TEXT is set even when null; in that case tmpErr already prevents the
	                	// insert.
	                	newSentence.setValue("TEXT", text); //$NON-NLS-1$
	                } //endif

					// bRet starts true so that the repeat loop runs; the error branch below sets
					// it back to true after a failure.
					bRet = true;
    				for (int z = 0;z < count && bRet && !tmpErr;z++){
    		            //check for cancellation
    			        if (dm.isCancelPressed()){
    			        	this.getShell().getDisplay().syncExec(new Runnable(){
    			        		public void run(){
	    			            	if (MessageDialog.openQuestion(
	    			            			getShell(),
	        	                    		Messages.getString("DataImportVerify.Cancel_Import_111"), //$NON-NLS-1$
	        	                    		Messages.getString("DataImportVerify.Are_you_sure_you_want_to_cancel_the_import__112") //$NON-NLS-1$
	    			            	)){
	    					    		bContinue = false;
	    					    	} else {
	    					    		dm.setCancelPressed(false);
	    					    	}
    			        		}
    			        	});
    			        	// bContinue was cleared by the confirmation inside syncExec; breaking
    			        	// here also ends the outer loop at its next check.
    			        	if (!bContinue){
    			        		break;
    			        	}
    			        }
    		            //update statistics panel
     			        if (totalSentencesImported % 10 == 0){
     			        	updateSentInfo();
     			        } //endif
    			        
    	                // Text the database rejects goes straight to the error branch without an
    	                // insert.
    	                this.bRet = db.isValidSentenceText((String) newSentence.getValue("TEXT")); //$NON-NLS-1$
    	                
    	                if (bRet) {
    	                	bRet = db.importSentence(newSentence);
    	                }

    	                if (bRet == true){
    	                	totalSentencesImported++;
    	             	} else {
    	            		totalErrors++;
    	            		// A failed insert is counted and logged but then reset to success, so
    	            		// one bad sentence does not end the import.
    	            		bRet = true;	    	                	    	            		
    	                	String errorMsg = DataImportDB.getErrorMsg();
	                        // When the database gives no message, one is built from the sentence
	                        // number and text, so every failed insert is logged.
	                        if (errorMsg == null){ 	
	                        	errorMsg = new String("Error importing sentence #" + //$NON-NLS-1$
	                        			String.valueOf(this.actualSentences) +
	                                    " with text:" + newSentence.getValue("TEXT")); //$NON-NLS-1$ //$NON-NLS-2$
	                        } //endif
	                        if (errorMsg != null) {
	                        	if (dm.getStrErrorFile() == null) {
	                        		String fileName = dm.getFileNames()[0];
		                			String errorFile = fileName + ".errors";	 //$NON-NLS-1$
									 try {
										 outFileErrors = new FileOutputStream( errorFile );
					                 outErrors = new OutputStreamWriter(outFileErrors);
					                 dm.setStrErrorFile(errorFile);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								}
                		       try {
								if (outErrors != null)
									outErrors.write(errorMsg + "\r\n"); //$NON-NLS-1$
							} catch (IOException e) {
								e.printStackTrace();
							}
							updateSentInfo();
	                     } //endif
    	             } //endif
                } //endfor
				} //endif
                
    	        // Progress and statistics are refreshed once per sentence, after all its repeats.
    	        updateProgressBar();
    	        
    	        //update statistics panel
    	        if (totalSentencesImported % 10 == 0){
    	        	updateSentInfo();
    	        }
                Logger.getDelta("ADD SENTENCE");	        

                // A bError set by evaluateSentence ends the import here and is returned as
                // failure.
                if (!bRet || bError){
                	bError = true;
                	bContinue = false;
                } //endif
			} //endif
			// Runs for every node, so non-sentence nodes also move the bar.
			updateProgressBar();
			
			// A second cancel check between nodes; the bContinue test avoids asking again after a
			// cancel was already confirmed inside the repeat loop.
			if (dm.isCancelPressed() && bContinue){
				d.syncExec(new Runnable(){
					public void run(){
		            	if (MessageDialog.openQuestion(
		            			getShell(),
			            		Messages.getString("DataImportVerify.Cancel_Import_78"), //$NON-NLS-1$
			            		Messages.getString("DataImportVerify.Are_you_sure_you_want_to_cancel_the_import__79") //$NON-NLS-1$
		            			)){
				    		bContinue = false;
				    	} else {
				    		dm.setCancelPressed(false);
				    	} //endif
					}
				});
            } //endif
		    sentCounter++;
		} //endwhile
		updateProgressBar();
	    updateSentInfo();
        // Average and total times are saved to the model for the statistics page.
        dm.setStrAvgTime(Logger.getAverageDelta("ADD SENTENCE"));	        
        dm.setStrTtlTime(Logger.getDelta("IMPORT FILE"));    
	    // The error file is closed once, after the loop.
	    if (outErrors != null) {
			try {
				outErrors.close();
			} catch (IOException e) {
				 e.printStackTrace();
			}
        }
	    // A cancelled import still returns true; importXMLFile tells a cancel apart from success
	    // through the model's cancel flag.
	    if (bError)
	    	return false;
	    else
	    	return true;
	}
	
   private AttributeValues evaluateSentence(NodeList sentence_nl, AttributeValues vs){
		
		// Fills vs from the sentence's child elements and returns it. SENT_NUM elements and
		// non-element nodes are ignored, and an element whose mapped name is not a known property
		// sets bError and returns what was gathered so far.
		int snSize = sentence_nl.getLength();
		for(int j=0;j < snSize;j++){
			
			Node att_n = sentence_nl.item(j);
			if (att_n.getNodeType() != Node.ELEMENT_NODE || att_n.getNodeName().equalsIgnoreCase("SENT_NUM")) //$NON-NLS-1$
				continue;
			
			String valueNodeName = att_n.getNodeName();
			String propName = this.mapXMLNameToPropName(valueNodeName);
			PropertyResult pr = db.getProperty(propName);
			if (pr == null){
				bError = true;
				return vs;
			}
			// Tree properties are serialised with buildParseTree and passed through
			// TreeUtil.parseXML, getTBI, parseDirtyTBI (parseDirtyClasserTBI for class trees) and
			// getTBI again; class trees are serialised without spaces before tags.
			if (db.isPropertyTypeTree(propName)){
				String tbi = new String();
				String newtbi = null;
				if (pr.getName().equalsIgnoreCase("CLASS_TREE")) //$NON-NLS-1$
                    newtbi = TreeUtil.getTBI(TreeUtil.parseDirtyClasserTBI(TreeUtil.getTBI(TreeUtil.parseXML(buildParseTree(att_n, tbi, false)))));
				else
                    newtbi = TreeUtil.getTBI(TreeUtil.parseDirtyTBI(TreeUtil.getTBI(TreeUtil.parseXML(buildParseTree(att_n, tbi, true)))));
				vs = fillAttributeValues(vs, pr, newtbi);
			} else {
				String value = null;
			    // An element with exactly one child takes that child's node value, which is the
			    // text for a text child and null for an element child, and is also searched
			    // recursively for nested properties. Example: a text element holding hello gives
			    // TEXT hello.
			    if (att_n.hasChildNodes() && att_n.getChildNodes().getLength() == 1){
				   vs = evaluateSentence(att_n.getChildNodes(), vs);
				   value = att_n.getChildNodes().item(0).getNodeValue();
			    } else if (att_n.hasChildNodes()){
					vs = evaluateSentence(att_n.getChildNodes(), vs);
			    }
				// Elements with several children or none contribute only what the recursion found.
				if (value == null)
				    continue;
				// Only STRING and TREE properties are stored; values of other types, such as
				// numbers, are ignored in retain mode.
				if (pr.getType().equalsIgnoreCase("STRING") || //$NON-NLS-1$
					pr.getType().equalsIgnoreCase("TREE")) //$NON-NLS-1$
					vs = fillAttributeValues(vs, pr, value);	   
			} //endif
		} //endfor
		return vs;		
	}
	
	/**
	 * Returns String.
	 * @param n
	 * @param tbi
	 * @param isParseTree
	 * @return String
	 */
	private String buildParseTree(Node n, String tbi, boolean isParseTree){
		
		// Serialises a subtree into bracketed text, wrapping each element in <name> and </name>,
		// except a parse-tree or class-tree element itself, which contributes only its content.
		// Example: a parsetree holding S, which holds city with the text boston, gives "<S>
		// <city>boston</city></S>" when isParseTree is true and "<S><city>boston </city></S>" when
		// it is false.
		if (n.getNodeType() == Node.ELEMENT_NODE && 
			!this.mapXMLNameToPropName(n.getNodeName()).equalsIgnoreCase("PARSE_TREE") && //$NON-NLS-1$
			!this.mapXMLNameToPropName(n.getNodeName()).equalsIgnoreCase("CLASS_TREE") //$NON-NLS-1$
		)
		{
			// For parse trees the text is trimmed before each opening tag and one space is added,
			// so tags are separated by exactly one space.
			if (isParseTree){
				tbi = tbi.trim();
			   tbi += " <" + n.getNodeName() + ">";			 //$NON-NLS-1$ //$NON-NLS-2$
			} else {
			   tbi += "<" + n.getNodeName() + ">";			 //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Text is trimmed and followed by one space, and whitespace-only text adds nothing.
		if (n.getNodeType() == Node.TEXT_NODE){
			String tmp;
            tmp = n.getNodeValue();
            tmp = tmp.trim();
            if (tmp.length() != 0){
               tbi += tmp + " ";                 //$NON-NLS-1$
            }
		}
		// Leaves end here, so only nodes with children reach the loop.
		if (!n.hasChildNodes())
			return tbi;

		NodeList nCh = n.getChildNodes();
		int i=0;
		for(i=0;i < nCh.getLength();i++){
			Node child = nCh.item(i); 
			
			tbi = this.buildParseTree(child, tbi, isParseTree);
			
			if (n.getNodeType() == Node.TEXT_NODE){
				String tmp = n.getNodeValue();
                tmp = tmp.trim();
                if (tmp.length() != 0){
 	                tbi += tmp;
                }
			}
			
		}

		if (n.getNodeType() == Node.ELEMENT_NODE && 
			!this.mapXMLNameToPropName(n.getNodeName()).equalsIgnoreCase("PARSE_TREE") && //$NON-NLS-1$
			!this.mapXMLNameToPropName(n.getNodeName()).equalsIgnoreCase("CLASS_TREE") //$NON-NLS-1$
		){
			// For parse trees the text is trimmed before the closing tag, which drops the space
			// left after the last word; class trees keep that space.
			if (isParseTree){
				tbi = tbi.trim();
                tbi += "</" + n.getNodeName()  + ">";	            //$NON-NLS-1$ //$NON-NLS-2$
            } else {
				tbi += "</" + n.getNodeName()  + ">";	            //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		return tbi;
	}
	
	/**
	 * This method is called by importModifyXML().
	 * @param sentence_nl
	 * @param vs
	 * @return ArrayList
	 */
	private ArrayList evaluateSentence(NodeList sentence_nl, ArrayList vs){
		
		// Modify-mode counterpart of the AttributeValues version: it collects the properties to
		// update as name-value pairs and stores TEXT and CONTEXT in fields, which importModifyXML
		// uses to find the sentence.
		int snSize = sentence_nl.getLength();
		
		for(int j=0;j < snSize;j++){
			
			Node att_n = sentence_nl.item(j);
			if (att_n.getNodeType() != Node.ELEMENT_NODE || att_n.getNodeName().equalsIgnoreCase("SENT_NUM")) //$NON-NLS-1$
				continue;
				
			// Nested sentence elements are not treated as properties.
			if (att_n.getNodeName().equalsIgnoreCase("sentence")){ //$NON-NLS-1$
				continue;
			} //endif
			
			String valueNodeName = att_n.getNodeName();
			String propName = this.mapXMLNameToPropName(valueNodeName);
			PropertyResult pr = db.getProperty(propName);
			// An unknown property sets bError, and the list gathered so far is returned.
			if (pr == null){
				bError = true;
				return vs;
			} //endif
            
			// TEXT and CONTEXT are read from the element's first child and not added to the list;
			// the element is expected to have a child, since item(0) of an empty list is null.
			if (pr.getName().equalsIgnoreCase("TEXT")){ //$NON-NLS-1$
				textValue = att_n.getChildNodes().item(0).getNodeValue();
			} else if (pr.getName().equalsIgnoreCase("CONTEXT")){ //$NON-NLS-1$
				contextValue = att_n.getChildNodes().item(0).getNodeValue();
			} else if (db.isPropertyTypeTree(propName)){
				DataImportEvalSentence rs;
				String tbi = new String();
				rs = new DataImportEvalSentence();
				rs.setPropName(pr.getName());							
				if (this.mapXMLNameToPropName(valueNodeName).equalsIgnoreCase("PARSE_TREE")) //$NON-NLS-1$
                    rs.setPropValue(TreeUtil.parseDirtyTBI(TreeUtil.getTBI(TreeUtil.parseXML(buildParseTree(att_n, tbi, true)))));
                else
                	rs.setPropValue(buildParseTree(att_n, tbi, false));
				vs.add(rs);
			} else {
				String value = null;
				
			    // Same single-child rule as in the retain version.
			    if (att_n.hasChildNodes() && att_n.getChildNodes().getLength() == 1){
				   vs = evaluateSentence(att_n.getChildNodes(), vs);
				   value = att_n.getChildNodes().item(0).getNodeValue();
			    } else if (att_n.hasChildNodes()){
					vs = evaluateSentence(att_n.getChildNodes(), vs);
			    } //endif

				if (value == null)
				    continue;
				// Calculated, system-generated, read-only and DATE properties are left out of the
				// update. STRING values are kept as text, and INTEGER and DECIMAL values are
				// parsed, with a malformed number throwing NumberFormatException; types are
				// compared case-sensitively here, and any other type is dropped.
				if (pr.isCalculated() || pr.systemGenerated() || !pr.editable()){
					;
				} else if (pr.getType().equalsIgnoreCase("DATE")){ //$NON-NLS-1$
					;
				} else if (pr.getType().equals("STRING")) { //$NON-NLS-1$
					vs.add(new DataImportEvalSentence(pr.getName(), value));
				} else if (pr.getType().equals("INTEGER")) { //$NON-NLS-1$
					DataImportEvalSentence rs;
					rs = new DataImportEvalSentence();
					rs.setPropName(pr.getName());
					rs.setPropValue(new Integer(Integer.parseInt(value)));
					vs.add(rs);
				} else if (pr.getType().equals("DECIMAL")) { //$NON-NLS-1$
					DataImportEvalSentence rs;
					rs = new DataImportEvalSentence();
					rs.setPropName(pr.getName());
					rs.setPropValue(new Double(Double.parseDouble(value)));
					vs.add(rs);
				} //endif
			} //endif
		} //endfor
		return vs;		
	}
	
	
	/**
	 * Returns boolean.
	 * @return boolean
	 */
	protected boolean importModifyXML(){
				
		int i;
		Node sentence_n;
					
		// Both flags are reset so that earlier state does not end this import before it starts.
		this.bError  = false;
		this.bContinue = true;	

		Logger.beginDelta("IMPORT FILE");
		String fname = dm.getFileNames()[0];

		// Same preconditions as importRetainXML: the document and its sentence list come from a
		// successful findNewItems.
		if (document == null){
        	updateErrorMsg();
        	return false;
        }
		
		NodeList nudata_nl = this.getSentenceList(document.getChildNodes()).getChildNodes();
		
        this.numSentences = nudata_nl.getLength();
        
        this.getShell().getDisplay().syncExec(new Runnable(){
        	public void run(){
		        pb.setMaximum(numSentences);
        	}
        });
        	        
		NodeList sentence_nl = null;
		HashMap validValues = new HashMap();
		
		Logger.beginAverageDelta("ADD SENTENCE");
        i=0;
		sentCounter = 0;
 		// The count attribute is not read in this mode, so each sentence is updated at most once.
 		while(bContinue && sentCounter < numSentences && !bError) {
			sentence_n = nudata_nl.item(sentCounter);
			if (sentence_n.getNodeName().equalsIgnoreCase("sentence")){ //$NON-NLS-1$
				// Empty sentences advance sentCounter here because continue skips the increment at
				// the end of the loop.
				if (!sentence_n.hasChildNodes()) {
					sentCounter++;
					continue;
				}
				//Clear all valid properties from the map
				validValues.clear();
				sentence_nl = sentence_n.getChildNodes();
				int snSize = sentence_nl.getLength();
				//Return an array list with the valid
				//properties that must be updated in the
				//sentence.
				ArrayList vs = new ArrayList(); 
				// Reset before each sentence so that a missing text or context element does not
				// reuse the previous sentence's value.
				textValue = null;
				contextValue = null;
				vs = evaluateSentence(sentence_nl, vs);
				if (!bError){
			        Logger.beginDelta("ADD SENTENCE");
			        // The database updates the sentence identified by its text and context with
			        // the gathered properties.
			        this.bRet = db.modifySentence(this.textValue, this.contextValue, vs);	                    	                
			        if (bRet == true){
			        	totalSentencesImported++;
			        } else {
			        	String errorMsg = DataImportDB.getErrorMsg();
			        	// A failed update is counted and logged, but bRet is set back to true, so
			        	// only bError stops the loop.
			        	this.bRet = true;
			        	this.totalErrors++;
			        	if (errorMsg == null){
			        		errorMsg = new String("Error importing sentence with text:" + textValue); //$NON-NLS-1$
			        	} //endif
			        	if (errorMsg != null) {
			        		if (dm.getStrErrorFile() == null) {
			        			String fileName = dm.getFileNames()[0];
			        			String errorFile = fileName + ".errors";	 //$NON-NLS-1$
								 try {
									outFileErrors = new FileOutputStream( errorFile );
				                 outErrors = new OutputStreamWriter(outFileErrors);
				                 dm.setStrErrorFile(errorFile);
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								}
							} //endif
							try {
								if (outErrors != null)
									outErrors.write(errorMsg + "\r\n"); //$NON-NLS-1$
							} catch (IOException e) {
								e.printStackTrace();
							}
							updateSentInfo();
			        	} //endif
			        	Logger.getDelta("ADD SENTENCE");
			        } //endif
			        Logger.getDelta("ADD SENTENCE");	        
				} //endif
				// Statistics refresh on every tenth success, and on every sentence while the total
				// stays a multiple of ten.
				if (totalSentencesImported % 10 == 0){
					updateSentInfo();
				} //endif
 		        // bError comes from an unknown property in evaluateSentence and ends the loop at
 		        // once, skipping the progress and cancel steps.
 		        if (!bRet || bError) {
			        bError = true;
 		        	break;
 		        } //endif    
 			}  //endif

 			updateProgressBar();
            
 			// A confirmed cancel stops before the next node; declining clears the flag.
 			if (this.dm.isCancelPressed()){
            	this.getShell().getDisplay().syncExec(new Runnable(){
            		public void run(){
			            if (MessageDialog.openQuestion(
			            		getShell(),
  	                    		Messages.getString("DataImportVerify.Cancel_Import_111"), //$NON-NLS-1$
  	                    		Messages.getString("DataImportVerify.Are_you_sure_you_want_to_cancel_the_import__112") //$NON-NLS-1$
			            )){
   			            	bContinue = false;
	  			          	} else {
			            	    dm.setCancelPressed(false);
			            	}
            			}
            	});
 			} //endif
 			sentCounter++;
		} //endwhile
			        
		updateProgressBar();
	    updateSentInfo();
	    dm.setStrAvgTime(Logger.getAverageDelta("ADD SENTENCE"));	        
	    dm.setStrTtlTime(Logger.getDelta("IMPORT FILE"));    
	    if (outErrors != null) {
				try {
					outErrors.close();
				} catch (IOException e) {
					 e.printStackTrace();
				}
        }

	    // As in retain mode, a cancelled import returns true.
	    if (bError)
        	return false;
        else
        	return true;
		
	}

	/**
	  * Method mapXMLNameToPropName.
	  * @param xmlName  lowercase version of property name in XML tree
	  * @return String   String form of the property name
	  */
	 private String mapXMLNameToPropName(String xmlName){
	     //PROPERTIES
		 if (xmlName.equalsIgnoreCase("context")) //$NON-NLS-1$
			 return "CONTEXT"; //$NON-NLS-1$
		 // XML element names are compared case-insensitively; names with a known multi-word form
		 // map to the underscore spelling, for example lmdatatype to LM_DATA_TYPE.
		 if (xmlName.equalsIgnoreCase("classedtext")) //$NON-NLS-1$
			 return "CLASSED_TEXT"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("action")) //$NON-NLS-1$
			 return "ACTION"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("lmdatatype")) //$NON-NLS-1$
			 return "LM_DATA_TYPE";			 //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("parsetree")) //$NON-NLS-1$
			 return "PARSE_TREE"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("cdd")) //$NON-NLS-1$
			 return "CDD"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("text")) //$NON-NLS-1$
			 return "TEXT"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("sentencestatus")) //$NON-NLS-1$
			 return "SENTENCE_STATUS"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("decodedtext")) //$NON-NLS-1$
			 return "DECODED_TEXT"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("transcribedtext")) //$NON-NLS-1$
			 return "TRANSCRIBED_TEXT"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("actionusetype")) //$NON-NLS-1$
			 return "ACTION_USE_TYPE"; //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("classtree")) //$NON-NLS-1$
			 return "CLASS_TREE";			 //$NON-NLS-1$
		 if (xmlName.equalsIgnoreCase("sentencequality")) //$NON-NLS-1$
			 return "SENTENCE_QUALITY"; //$NON-NLS-1$
	  	 // Any other name is upper-cased unchanged, for example speaker becomes SPEAKER.
	  	 return xmlName.toUpperCase();
	 }
	
    /**
     * Method getDOMDocument.
     * @param inputFileName
     * @return Document
     */
    private Document getDOMDocument(String inputFileName){
        Document returnDocument = null;
        // A new parser for each call; external general and parameter entities are turned off
        // before parsing.
        DOMParser parser = new DOMParser();
        try {
            //external entities are not resolved
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
        } catch (SAXException e) {
            //the parser keeps its defaults
        }
        try {
            // Any parse or read failure yields null, which findNewItems reports through
            // updateErrorMsg.
            parser.parse(inputFileName);
        } catch (SAXException saxe) {
        	//we do not need the error message
        	return null;
        } catch(IOException e) {
        	//we do not need the error message
			return null;
        } catch (Exception e){
        	//we do not need the error message
        	return null;
        } //endtry-catch
        returnDocument = parser.getDocument();
        return returnDocument;
    }

    /**
     * @param e
     */
	public void widgetSelected(SelectionEvent e) {
		// Only the Start button triggers the import.
		if (e.widget == start)
		    processStart();
	}

	/**
	 * 
	 */
	private void processStart(){
		
		// Runs on the UI thread. Start is disabled first so it cannot be pressed again, and
		// setPreviousPage(null) together with the button refresh blocks going back while the
		// import runs.
		dm.setImportDone(false);
		start.setEnabled(false);
		dm.setStartPressed(true);
		// Empty labels fill grid cells so the progress bar lands at a chosen position in the
		// two-column layout.
		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
		pb = new ProgressBar(this.composite, SWT.HORIZONTAL);
		this.setPreviousPage(null);
		dw.getContainer().updateButtons();
		pb.getParent().layout();
		pb.getParent().update();
		composite.pack();

		// XML imports scan for new vocabulary first; text imports show a percentage bar and start
		// reading at once.
		if (dm.getFileType() == 1){
			this.importXMLFile();
		} else {
			pb.setMaximum(100);
			pb.setSelection(0);
			new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
            // The status label must exist before readTxtFile starts, since its worker appends the
            // outcome to it.
            newItems = new Label(composite, SWT.NULL);
    		newItems.setText(Messages.getString("DataImportVerify.Import_sentences_145")); //$NON-NLS-1$
    		newItems.getParent().layout();
    		newItems.getParent().update();
    		composite.pack();
			this.readTxtFile();
		} //endif
		
	}
	
    boolean bSuccess = false;
	/**
	 * Method importXMLFile
	 */
	private void importXMLFile() {

		// Runs on the UI thread, where syncExec executes its runnable at once; the work itself
		// runs in the new thread below.
		pb.setSelection(0);
		new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
        this.newItems = new Label(composite, SWT.NULL);
        this.getShell().getDisplay().syncExec(new Runnable(){
        	public void run(){
        		newItems.setText(Messages.getString("DataImportVerify.Checking_for_new_classes/tags/labels_148")); //$NON-NLS-1$
        		newItems.getParent().layout();
        		newItems.getParent().update();
        		composite.pack();
        	}
        });                
        // check for new classes/tags/labels
       new Thread(new Runnable() {
		    public void run() {
			    
			    // Import type 1 is retain; the flag decides whether findNewItems requires text and
			    // context in each sentence.
			    if (dm.getImportType() == 1){
			    	bRetain = true;
			    } else {
			    	bRetain = false;
		        } //endif

			    // The import runs only after the scan succeeded and any new vocabulary was
			    // accepted.
			    if (findNewItems()) {
				    
			    	getShell().getDisplay().syncExec(new Runnable(){
    	        		public void run(){
			        		String tmp = new String(Messages.getString("DataImportVerify....DONE_29")); //$NON-NLS-1$
			        		newItems.setText(MessageFormat.format(tmp,  new Object[] {newItems.getText()  }));
			        		// The bar is reset and reused for the import, and a new status label
			        		// is added for it.
			        		pb.setSelection(0);
	                        pb.setRedraw(true);
		        			new Label(composite, SWT.NULL).setText(""); //$NON-NLS-1$
			        		lblImport = new Label(composite, SWT.NULL);
			        		lblImport.setText(Messages.getString("DataImportVerify.Import_sentences_151")); //$NON-NLS-1$
			        		lblImport.getParent().layout();
			        		lblImport.getParent().update();
			        		composite.pack();
    	        		}
			    	});
			    	
                    // Runs in the worker thread; the result is kept in a field so that the UI
                    // runnable below can read it.
                    if (dm.getImportType() == 1)
                    	bSuccess = importRetainXML();
                    else
			        	bSuccess = importModifyXML();
                    
			        getShell().getDisplay().syncExec(new Runnable(){
		        		public void run(){
		        	        dm.setStartPressed(true);
		        	        dm.setImportDone(true);
		        	        setPageComplete(true);
		        	        dw.getContainer().updateButtons();
		        	        // Three outcomes: success without a cancel shows DONE, failure shows
		        	        // ERRORS, and success after a confirmed cancel shows the cancel
		        	        // marker.
		        	        if (bSuccess && !dm.isCancelPressed()){
		        	        	String tmp = new String(Messages.getString("DataImportVerify....DONE_29")); //$NON-NLS-1$
		        	        	lblImport.setText(MessageFormat.format(tmp,  new Object[] {lblImport.getText()  }));
		        	        } else if (!bSuccess){
		        	        	lblImport.setText(lblImport.getText() + Messages.getString("DataImportVerify....ERRORS_56")); //$NON-NLS-1$
		        	        } else {
		        	        	lblImport.setText(lblImport.getText() + Messages.getString("DataImportVerify....USER_CANCELLED_55")); //$NON-NLS-1$
		        	        } //endif
		        	        lblImport.getParent().layout();
		        	        lblImport.getParent().update();
		        	        composite.pack();
		        	        dw.getContainer().updateButtons();
		        		}
		        	}); //end getShell()...
				
			    } else {
	        		// The scan failed or was cancelled; the page is still completed so the user
	        		// can move on, and the label says which of the two happened.
	        		getShell().getDisplay().syncExec(new Runnable(){
	        			public void run(){
			            	dm.setStartPressed(true);
			            	dm.setImportDone(true);
			            	setPageComplete(true);
			            	dw.getContainer().updateButtons();
                    		if (dm.isCancelPressed()){
                   			    newItems.setText(newItems.getText() + Messages.getString("DataImportVerify....USER_CANCELLED_55")); //$NON-NLS-1$
	                        } else {
	                   		    newItems.setText(newItems.getText() + Messages.getString("DataImportVerify....ERROR_156")); //$NON-NLS-1$
	                        } //endif
					        newItems.getParent().layout();
					        newItems.getParent().update();
					        composite.pack();
	                    }
			        });
			    } //endif
	    	} //end run()
     	}).start();
	}
	
	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
	 */
	public boolean canFlipToNextPage() {
		
		// Next is allowed once a started import has completed the page, or after a cancel once the
		// import is done; otherwise focus returns to Start.
		if ((this.dm.isStartPressed() && this.isPageComplete()) ||
		    (this.dm.isCancelPressed() && this.dm.isImportDone())
		   ){
			return true;
		} else {
			start.setFocus();
			return false;
		} //endif
	}

	/**
	 * @see org.eclipse.jface.wizard.WizardPage#getPreviousPage()
	 */
	public IWizardPage getPreviousPage(){
		
		// Once Start is disabled, Back is not offered; when the import has also finished, the
		// model is marked done and started so that canFlipToNextPage permits Next.
		if (!start.isEnabled() && this.isPageComplete()){
			this.dm.setImportDone(true);
			this.dm.setStartPressed(true);
			return null;
		} else if (!start.isEnabled()){
			return null;
		}else {
			return super.getPreviousPage();
		}
	}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(KeyEvent)
	 */
	public void keyPressed(KeyEvent e) {}

	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(KeyEvent)
	 */
	public void keyReleased(KeyEvent e) {
		// Enter on the focused Start button acts like a click.
		if (e.widget == start && e.keyCode == SWT.CR)
			this.processStart();
	}

}
