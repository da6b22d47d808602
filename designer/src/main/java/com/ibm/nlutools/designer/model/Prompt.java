package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class Prompt extends Editable {

static final long serialVersionUID = 1;
	//IDs
	public static String ID_GRAMMAR = "grammar"; //$NON-NLS-1$
	public static String ID_GOTO = "goto"; //$NON-NLS-1$
	
	//model data
	protected String grammar = new String("");//$NON-NLS-1$
	protected Integer grammarInt = new Integer(0);
	
	protected String speech = new String("");//$NON-NLS-1$
	protected String dtmf = new String("");//$NON-NLS-1$
	protected String audioDTMF  = new String(""); //$NON-NLS-1$

	protected Vector catchers = new Vector(CatchPropertySource.catcherSz);

	//For grid Panels
	protected Integer gotoInt = new Integer(0);
	protected String barge = new String("true"); //$NON-NLS-1$
	protected Integer bargeInt = new Integer(1);
	protected String score = new String("");//$NON-NLS-1$


	//runtime data
	public int count = 0;                          //holds count during recusuve operations.
	public String userSelection;                   //response chosen in the simulation dialog

	//Persistance Save
	protected boolean GotoElementValue = true;


	//property descriptors
	protected static IPropertyDescriptor[] descriptors = null;

	static {

		descriptors = new IPropertyDescriptor[] {
			
			new PropertyDescriptor(Subpart.ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")), //$NON-NLS-1$
			new PropertyDescriptor(CatchPropertySource.ID_CATCH, CallFlowResourceHandler.getString("Properties.Catch")) //$NON-NLS-1$
			
		};
	
	}//end static


	public static  String[] TERMINALS_OUT = new String[] {"1","2"}; //$NON-NLS-2$ //$NON-NLS-1$
	public static  String[] TERMINALS_IN = new String[] {"A","B"}; //$NON-NLS-2$ //$NON-NLS-1$


	//Icon used by this class
	private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Prompt16.gif")); //$NON-NLS-1$
	
	//** methods



	/**
	 * getIconImage.  Gets the Icon image for this class.
	 *
	 * @return org.eclipse.swt.graphics.Image - Icon Image for this class
	 */
	public Image getIconImage(){
	
		return ICON;
	
	}//end getIconImage


	/**
	 * getNewID.  Gets the next sequential ID used to identify this object.
	 *
	 * @return String - The next ID in the CallflowEditor ID Series
	 */
	public String getNewID(){
			
		return CallRoutingEditor.getIdGenerator().getNewID(this);

	
	}//end getNewID


	/**
	 * toString.  Overriden 'toString()' method for this object.  Provides a descriptive
	 * text to identify the Prompt object.
	 *
	 * @return String - A descriptive label for this object (in this case, provides the Id assigned)
	 */
	public String toString(){

		return CallFlowResourceHandler.getString("Prompt.LabelText") + " " + idString(); //$NON-NLS-1$ //$NON-NLS-2$

	}//end toString

	
	/**
	 * idString.  Provides the String representation for the ID of this object.
	 *
	 * @return String - String representation for the ID of this object
	 */
	public String idString(){
		
		String tmpID = new String(getID());
		// Pads the ID on the left with the template's leading characters to six characters. For
		// example, ID "42" gives "P00042". An ID of six or more characters is returned unchanged.
		StringBuffer myString = new StringBuffer("P00000"); //$NON-NLS-1$
		
		if(myString.length() > tmpID.length()){
			
			myString.replace(myString.length() - tmpID.length(), myString.length(), tmpID);
			return myString.toString();
		}//end if
		
		return tmpID;	
	
	}//end idString

	
	/**
	 * update.  Copies each input terminal value to its output terminal.
	 */
	public void update() {
		for (int i = 0; i < TERMINALS_OUT.length; i++) {
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}
			
	
	//* initialization method

	/**
	 * init.  Initializes internal structures of this Editable call flow item.
	 */
	protected void init() {

		//determine the size of the element
		size.width = 100;

		// Height depends on alias, grammar and children, so it is computed before the catchers are
		// filled.
		setHeight();

		//initialize catchers
		for (int i=0; i<CatchPropertySource.catcherSz; i++){
			
			catchers.add(new String(""));	 //$NON-NLS-1$
		
		}//end for	

		
		//initialize audio file DTMF
		if (audioDTMF.length() == 0){
			//set default name for DTMF File based on ID			
			audioDTMF = Id + "d.wav"; //$NON-NLS-1$
		}//end if		

	
	}//end init

	
	/**
	 * Prompt the default constructor.  Constructs Prompt object and 
	 * initializes internal structures. 
	 */	
	public Prompt(){           

		super();
		init();

	}//end constructor Prompt
	

	/**
	 * Prompt constructor.
	 * 
	 * Constructs Prompt object and initializes internal structures.
	 *
	 * @param newId java.lang.String - The Id of the object
	 * @param newAlias java.lang.String - The Alias assigned to the object
	 * @param newNext java.lang.String - What the next line pointed to BEFORE a drop
	 * @param newText java.lang.String - The Text content of the object
	 * @param newBack java.lang.String - The Internal BACK (or prev) Id of the object
	 */
	public Prompt(String newId, String newAlias, String newNext, String newText, String newBack) {

		super(newId, newAlias, newText, newBack, null);
		init();

	}//end constructor Prompt


	/**
	 * setHeight
	 * 
	 * @see Editable
	 *
	 */
	public void setHeight(){
		
		// Height rule: 51 base, plus 15 for an alias, plus 15 for a grammar, plus 18 per child
		// label. For example, an alias, no grammar and two labels give 51 + 15 + 36 = 102.
		size.height = 51;
		if(alias.length() > 0) {

			size.height += 15;
			
		}//end if
		if(grammar.length() > 0) {
			
			size.height += 15;
			
		}//end if
		size.height += 18 * getChildren().size();
		
		setSize(size);
		
	}//end setHeight	
	
	
	/**
	 * getGrammar.  Returns the grammar attribute of this object
	 *
	 * @return java.lang.String - The grammar assigned to this object
	 */
	public String getGrammar() {

		return grammar;
	
	}//end getGrammar


	/**
	 * setGrammar.  Sets the grammar attribute of this object
	 *
	 * @param newGrammar - The grammar to assign
	 */
	public void setGrammar(String newGrammar){
		
		if(grammar.equals(newGrammar)) {

			return;
		
		}//end if
			
		// A grammar already in the global list keeps that list's index and stored string. An
		// unknown one is added, and the index it gets is stored with it.
		int ind = PromptPropertySource.getGrammarIndex(newGrammar);

		if(ind > -1){
			
			//use grammar int for globally defined object
			grammarInt = new Integer(ind);
			grammar = PromptPropertySource.getGrammar(grammarInt);
        	
		}//end if
		else{
			
			grammarInt = new Integer(PromptPropertySource.addGrammar(newGrammar));			
			grammar = newGrammar;
			
		}//end else

		//in case the number of lines in a property changes like grammar
		setHeight();
		// The old value passed is null, so listeners see an event even when the old grammar cannot
		// be named.
		firePropertyChange(PromptPropertySource.ID_GRAMMAR, null, grammar);

	}//end setGrammar


	/**
	 * getGrammarInt.  Gets the grammar index.
	 *
	 * @return java.lang.Integer - The grammar index assigned to this object
	 */
	public Integer getGrammarInt(){

		return grammarInt;

	}//end getGrammarInt


	/**
	 * setGrammarInt.  Sets the grammar index.
	 *
	 * @param newGrammarInt - The grammar index to assign 
	 */
	public void setGrammarInt(Integer newGrammarInt){

		// Equal indexes are ignored, so setting the same value fires no event.
		if(grammarInt.equals(newGrammarInt)) {

			return;
		
		}//end if	

		Integer old = grammarInt;

		grammarInt = newGrammarInt;
		grammar = PromptPropertySource.getGrammar(grammarInt);
		//in case the number of lines in a property changes like grammar
		setHeight();
		firePropertyChange(PromptPropertySource.ID_GRAMMAR, old, grammarInt);

	}//end setGrammarInt


	/**
	 * getCatchers.  Gets the catchers string list.
	 *
	 * @return java.util.Vector - A vector of Strings that are the mapping to the catchers
	 */
	public Vector getCatchers() {

		return catchers;
	
	}//end getCatchers


	/**
	 * setCatchers.  Sets the catchers attribute.
	 *
	 * @param newCatchers java.util.Vector - The new catcher strings
	 */
	public void setCatchers(Vector newCatchers){

		// Compares and copies only the first catcherSz entries, so newCatchers must hold at least
		// that many Strings. Each entry that changes fires its own property event.
		for(int i = 0; i < CatchPropertySource.catcherSz; i++){
			if(!catchers.get(i).equals(newCatchers.get(i))){
				// Stores a new String rather than the caller's own reference.
				catchers.set(i, new String((String)newCatchers.get(i)));
				firePropertyChange(CatchPropertySource.catchers[i], null, newCatchers.get(i));
			}		
		}//end for		
			
	}//end setCatches


	/**
	 * getSpeech.  Gets the speech attribute assigned to the Prompt item.
	 *
	 * @return java.lang.String - The currently assigned speech for the selected object
	 */
	public String getSpeech() {

		return speech;
	
	}//end getSpeech


	/**
	 * setSpeech.  Sets the speech attribute assigned to this object.
	 *
	 * @param newSpeech java.lang.String - The new speech string to assign to this object
	 */
	public void setSpeech(String newSpeech){

		if(speech.equals(newSpeech)) {

			return;
		
		}//end if			

		speech = newSpeech;
		firePropertyChange(PromptPropertySource.ID_SPEECH, null, speech);

	}//end setSpeech


	/**
	 * getDTMF.  Gets the DTMF attribute assigned to the selected object.
	 *
	 * @return java.lang.String - The currently assigned DTMF
	 */
	public String getDTMF() {

		return dtmf;
	
	}//end getDTMF


	/**
	 * setDTMF.  Sets the DTMF attribute for this object.
	 *
	 * @param newDTMF java.lang.String - The string representing the new DTMF contents
	 */
	public void setDTMF(String newDTMF){

		if(dtmf.equals(newDTMF)) {

			return;
		
		}//end if			

		dtmf = newDTMF;
		firePropertyChange(PromptPropertySource.ID_DTMF, null, dtmf);

	}//end setDTMF		


	/**	
	 * getAudioDTMF.  Returns the path for the audio file generated for DMTFs
	 *
	 * @return java.lang.String - The audio DTMF file path and name for this object
	 */
	public String getAudioDTMF(){

		return audioDTMF;

	}//end getAudioDTMF()


	/**	
	 * setAudioDTMF.  Sets the path for the audio file generated for DMTFs
	 *
	 * @param newAudioDTMF java.lang.String - The string representing the path and file name
	 */
	public void setAudioDTMF(String newAudioDTMF){

		if(audioDTMF.equals(newAudioDTMF)) {

			return;
		
		}//end if			

		audioDTMF = newAudioDTMF;
			
		firePropertyChange(PromptPropertySource.ID_AUDIO_DTMF, null, audioDTMF);
			
	}//end setAudioDTMF

	
	/**
	 * createPropertySource.  Creates the property source for this object 
	 * (for the Property Viewer).
	 *
	 * @return java.lang.Object - The property source for this object
	 */
	public Object createPropertySource() {

		PromptPropertySource propertySource = new PromptPropertySource(Id, getAlias(), text, back, audio, grammar, speech, dtmf, audioDTMF, grammarInt, barge, bargeInt, score);
		propertySource.setName(CallFlowResourceHandler.getString("Prompt.LabelText")); //$NON-NLS-1$
		return propertySource;

	}//end createPropertySource


	/**
	 * getPropertyValue.  Gets the property source for this object.
	 *
	 * @param id - The id of the property source to retrieve
	 * @return Object - The property source 
	 */
	public Object getPropertyValue(Object id) {

		// The catch property is answered with a new CatchPropertySource that wraps this prompt's
		// own catchers vector.
		if(CatchPropertySource.ID_CATCH.equals(id)) {

			return new CatchPropertySource(catchers);
		
		}//end if
			
		return super.getPropertyValue(id);

	}//end getPropertyValue


	/**
	 * setPropertyValue.  Sets the property source for this object.
	 *
	 * @param id Object - The id of the property to assign the new object to
	 * @param newValue Object - The new object to assign to the selected id
	 */
	public void setPropertyValue(Object id, Object newValue) {

		//general properties
		if(Subpart.ID_OBJECT.equals(id)){

			PromptPropertySource promptProperty = (PromptPropertySource)newValue;
				
			//set the changed values
			
			setText(new String(promptProperty.getText()));
			
			// Each value is copied into a new object before it is set. The setters compare by
			// equality, so only changed fields fire events.
			vsetAlias(new String(promptProperty.getAlias()));
			setId(new String(promptProperty.getId()));
			setBackInt(new Integer(promptProperty.getBackInt().intValue()));
		
			//Prompt --> specific properties		
			setGrammarInt(new Integer(promptProperty.getGrammarInt().intValue()));
			setSpeech(new String(promptProperty.getSpeech()));
			setDTMF(new String(promptProperty.getDTMF()));
			setAudioDTMF(new String(promptProperty.getAudioDTMF()));
			setAudio(new String(promptProperty.getAudio()));
			setBargeInt(new Integer(promptProperty.getBargeInt().intValue()));
			setScore(new String(promptProperty.getScore()));

		}//end if
		else if(CatchPropertySource.ID_GOTO.equals(id)){

			CatchPropertySource catchProperty = (CatchPropertySource)newValue;
			setGotoInt(new Integer(catchProperty.getGotoInt().intValue()));

		}//end else
		else if(CatchPropertySource.ID_CATCH.equals(id)) {

			setCatchers(((CatchPropertySource)newValue).getCatchers());

		} //end else if

		// The superclass is always called, including for IDs that were already handled above.
		super.setPropertyValue(id, newValue);			

	}//end setPropertyValue


/**
 * getPropertyDescriptors
 *
 */
public IPropertyDescriptor[] getPropertyDescriptors(){
	
		// Subclasses fall through to the inherited descriptors rather than sharing this class's
		// array.
		if(getClass().equals(Prompt.class)) {
			return descriptors;
		}
		return super.getPropertyDescriptors();
}

	
	/**
	 * parse.  Parses the working data contained in the object to 
	 * make it easier to write it out for export
	 */
	public String parse(){

		if(parseInProgress) {
			return ""; //$NON-NLS-1$
		}//end if
		parseInProgress = true;
		try {

		// Export text falls back to the description when no speech text is set. list,
		// getUserSelection and persistentSave use the same fallback.
		String speechText = (speech.length() > 0) ? speech : getText();
		
		StringBuffer theText = new StringBuffer();
		theText.append(getId());
		theText.append(": "); //$NON-NLS-1$			
		theText.append(speechText);
		theText.append("\n"); //$NON-NLS-1$


		//report the first connected object as the next location
		List sourceConnections = getSourceConnections();
		// Only the first target that is an Editable other than this prompt is reported as the next
		// location.
		for(int i=0;i< sourceConnections.size();i++){
			Wire wire = (Wire)sourceConnections.get(i);
			Subpart target = wire.getTarget();
			//not a loop back
			if(target != this && target instanceof Editable){
				String nextAlias = ((Editable)wire.getTarget()).getId();
				theText.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next")); //$NON-NLS-1$ //$NON-NLS-2$
				theText.append(nextAlias);
				theText.append("\n"); //$NON-NLS-1$
				break;				
			}//end if		
		}//end for		

		//get all 'CallflowLabels with popup catches
		List list = this.getChildren();
		for(int i =0;i <list.size(); i++){
			Object o = list.get(i);
			if (o instanceof CallflowLabel) {
				String s = ((CallflowLabel)o).parse(); 
				if(s != null) {
					theText.append(s);
				} //end if
			}//end if
		}//end for

		//handle next case
		//can have multiple wires source connections

		List sourceConnections2 = getSourceConnections();
		// Unlike the report loop above, this recurses into every non-looping Editable target. A
		// cycle through another object or a response ends when it reaches this prompt again.
		for(int i=0;i< sourceConnections2.size();i++){
			Wire wire = (Wire)sourceConnections2.get(i);
			Subpart target = wire.getTarget();
			//not a loop back
			if(target != this && target instanceof Editable){
				String s = ((Editable)wire.getTarget()).parse(); 			
				if(s != null) {
					theText.append(s);
				} //end if
			}//end if
		}//end for		

		return theText.toString();
		} finally {
			parseInProgress = false;
		}

	}//end parse


	/**
	 * List. Provides the Callflow item data in a useful format
	 * contained in the object to make it easier to write it out for export (report format)
	 *
	 * @return java.lang.String - The string representation for the listing of this object
	 */
	public String list() {

		StringBuffer listData = new StringBuffer();
		
		listData.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString()); //$NON-NLS-1$
		listData.append("\n"); //$NON-NLS-1$
			//Audio Section

		//Speech Case
		String speechText = (speech.length() > 0) ? speech : getText();
			
		listData.append(CallFlowResourceHandler.getString("ReportText.Speech") + speechText); //$NON-NLS-1$
		listData.append("\n"); //$NON-NLS-1$

		//audio file case
		if(audio.length() > 0) {

			listData.append(CallFlowResourceHandler.getString("ReportText.FileName") + audio); //$NON-NLS-1$

		}//end if
		else{
				
			listData.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s.wav"); //$NON-NLS-2$ //$NON-NLS-1$

		}//end else

		listData.append("\n"); //$NON-NLS-1$

		//DTMF case
		String dtmfText = (dtmf.length() > 0) ? dtmf : getText();
			
		listData.append(CallFlowResourceHandler.getString("ReportText.DTMF") + dtmfText);	 //$NON-NLS-1$
		listData.append("\n"); //$NON-NLS-1$

		//DTMF Audio Section
		if(audioDTMF.length() > 0) {
				
			listData.append(CallFlowResourceHandler.getString("ReportText.FileName") + audioDTMF); //$NON-NLS-1$

		}//end if
		else{
				
			listData.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "d.wav"); //$NON-NLS-2$ //$NON-NLS-1$

		}//end else					

		int imp = 0;
		for(Iterator iter = catchers.iterator(); iter.hasNext(); imp++){

			String currentGoto = (String)iter.next();

			// Only catcher indexes 0 to 8 are listed as catches. Index 9 is the goto variable and
			// is skipped even when it is not empty.
			if(currentGoto.length() > 0 && imp <= 8) {

				listData.append("\n"); //$NON-NLS-1$
				listData.append(CallFlowResourceHandler.getString("ReportText.Catch") + currentGoto); //$NON-NLS-1$
				listData.append("\n"); //$NON-NLS-1$

				String fileName = getId() + "_" + CatchPropertySource.catchNames[imp] + ".wav"; //$NON-NLS-2$ //$NON-NLS-1$

				listData.append(CallFlowResourceHandler.getString("ReportText.FileName") + fileName); //$NON-NLS-1$

			}//end if
					
		}//end for						
		listData.append("\n"); //$NON-NLS-1$
		listData.append("\n"); //$NON-NLS-1$

		return listData.toString();

	}//end list


	/**
	 * getAudioForPlayMode.
	 *
	 * @return java.lang.String - audio file name
	 */
	protected String getAudioForPlayMode(){

		return (playMode.intValue() == ID_MODE_SPEECH) ? audio : audioDTMF;
	
	}//end getAudioForPlayMode


	/**
	 * playNext.
	 *
	 * @param newMode java.lang.Integer - Either 'ID_MODE_SPEECH' or 'ID_MODE_DTMF'
	 */
	public void playNext(Integer newMode) {
		
		/*
			Ask the user for a selection, then play the target of the label
			matching it, or the next location if no label matches.
		*/

		getUserSelection(newMode);
		// getNext returns at once if the dialog gave no selection.
		getNext(newMode);
			

	}//end playNext	


	/**
	 * getNext.  Prompt is special case of playNext for audiotext items.
	 */
	public void getNext(Integer newMode) {
			
		if(userSelection == null){

			return;

		}//end if

		//look for branchs and then a default continue string and play next
		//if no catch exists or this location to run simulation.

		boolean caught = false;	 //once we know we have 'caught' a value

		//look for label first					
		List list = this.getChildren();
		// Labels are matched to the user's selection ignoring case. The first match ends the
		// search.
		for(int i =0;(i <list.size()) & !caught; i++){

			Object o = list.get(i);

			if (o instanceof CallflowLabel) {

				CallflowLabel label = (CallflowLabel)o;

				//has to have a label
				String theLabel = label.getLabelContents();
				if(theLabel != null){

					if(!caught && theLabel.equalsIgnoreCase(userSelection)){

						caught = true;

					}//end if
				
				}//end if

				if(caught) {
		
					List labelSource = label.getSourceConnections();
					// A matching label plays the first Editable target that does not loop back to
					// this prompt. If the label has wires but none qualify, nothing plays.
					if(labelSource.size() > 0){
							
						for(int ind = 0; ind < labelSource.size(); ind++){
								
							Wire wire = (Wire)labelSource.get(ind);
							Subpart target = wire.getTarget();
							//not a loop back
							if(target != this && target instanceof Editable){
									
								((Editable)wire.getTarget()).play(newMode);
								return;
									
							}//end if		
							
						}//end for	

						return;

					}//end if

					// A matching label with no wires falls through to the prompt's own next
					// connection.
					break;
			
				}//end if

			}//end if
		
		}//end  for	

		//handle next case
		//can have multiple wires source connections
		List sourceConnections = getSourceConnections();
		for(int i=0;i< sourceConnections.size();i++){

			Wire wire = (Wire)sourceConnections.get(i);
			Subpart target = wire.getTarget();
			//not a loop back
			if(target != this && target instanceof Editable){
				
				((Editable)wire.getTarget()).play(newMode);
				return;
												
			}//end if		
			
		}//end for
		
		return;				

	}//end getNext


	/**
	 * getUserSelection.
	 */
	public int getUserSelection(Integer mode) {

		//build selection field
		userSelection = null;
		
		int result = -1;

		//fill the choices from the labels
		List list = this.getChildren();
		String selection = "";

		if (mode.intValue() == ID_MODE_SPEECH) {
					
			selection = (speech.length() > 0) ? speech : getText();
			
		} //end if
		else{
				
			selection = (getDTMF().length() > 0) ? getDTMF() : getText();
			
		}//end else
		
		SimulationDialog selectionDialog;
		
		//if no labels - no choices need enter free text for labels 
		if(list.size() != 0) {
			
			// The array is sized to all children. Any child that is not a CallflowLabel, or whose
			// text is null, leaves a null entry in the array.
			String choices[] = new String[list.size()];
					
			for(int i =0;i <list.size(); i++){
				
				Object o = list.get(i);
						
				if (o instanceof CallflowLabel) {
					
					String ctext = o.toString();

					if(ctext != null){			

						choices[i] = new String(ctext);
					
					}//end if
				
				}//end if
				
			}//end for						

			//pass the title and the info
			selectionDialog = new SimulationDialog(selection, choices);

		}//end if
		else{
			//pass the title
			selectionDialog = new SimulationDialog(selection, null);

		}//end else



		// The dialog's return code is returned, but userSelection is set only when the dialog
		// reports a selection. Otherwise it stays null.
		result = selectionDialog.open();


		if(selectionDialog.getSelection() != null){	
				
			userSelection = selectionDialog.getSelection();				

		}	//end if	
			
		return result;	
		

	}//end getUserSelection
				

	/**
	 * getAudioPath.
	 *
	 * @param mode - either 'Editable.ID_MODE_FLEX', 'Editable.ID_MODE_SPEECH' or 'Editable.ID_MODE_DTMF'.
	 * @return IPath - The path and filename of the generated audio
	 */
	public IPath getAudioPath(int mode){

		//add the full path based on project selection and current file name
		//audio will be in the same relative file as this editor
		IPath relPath = (CallRoutingEditor.getCurrentEditor()).getAudioPath(mode);

		IPath fullPath;		
		
		// With no audio name set, the file name defaults to the ID followed by "s.wav", inside the
		// editor's audio folder for the given mode.
		if((audio ==null) || (audio.length() == 0)){

			fullPath = relPath.append(new String(getId() + "s.wav")); //$NON-NLS-1$

		}//end if  
		else{
			
			fullPath = relPath.append(audio);
			
		}	//end else	
			
		return fullPath;
		
	}//end getAudioPath

	
	/**
	 * getDTMFPath
	 *
	 * @return IPath - The path and filename of the DTMF generated audio for the item
	 */
	public IPath getDTMFPath(int mode){

		//add the full path based on project selection and current file name
		//audio will be in the same relative file as this editor
		IPath relPath = (CallRoutingEditor.getCurrentEditor()).getAudioPath(mode);

		IPath fullPath;
		
		if((audioDTMF ==null) || (audioDTMF.length() == 0)){
			
			//no file name set - use the default name based on the ID
			fullPath = relPath.append(new String(getId() + "d.wav")); //$NON-NLS-1$

		}//end if  
		else{

            fullPath = relPath.append(audioDTMF);
        
		}//end else	
			
		return fullPath;
			
	}//end getDTMFPath


	/**
	 * getGrammarPath
	 *
	 * @return IPath - The path and filename of the grammar for the item, or null if none is set
	 */
	public IPath getGrammarPath(){

		IPath fullPath = null;
			
		//the grammar path is relative to the folder containing the current project
		IFileEditorInput input = 
			(IFileEditorInput)CallRoutingEditor.getCurrentEditor().getEditorInput();
		IFile file = input.getFile();
		IProject currentProject = file.getProject();
		
		// Grammar paths are resolved from the folder that contains the project, not from the
		// project itself.
		IPath relPath = currentProject.getLocation().removeLastSegments(1);
					
		if((grammar ==null) || (grammar.length() == 0)){

			fullPath = null;

		}//end if  
		else{		

			fullPath = relPath.append(grammar);
		
		}//end else	
		
		return fullPath;
		
	}	//end getGrammarPath


	/**
	 * createWaveFile.
	 */
	protected void createWaveFile(){ 
		
		//default is to do nothing	
	}
	
	
	/**
	 * deleteWaveFile()
	 *
	 */
	public void deleteWaveFile(){

		//remove the dtmf audio file of this object
		IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();

		// If the delete throws, the method returns early. audioDTMF is then kept and the
		// superclass cleanup is skipped.
		IFile dtmfFile = myWorkspaceRoot.getFile(getDTMFPath(1));
					
		try{
						
			dtmfFile.delete(true, null);
					
		}//end try
		catch (CoreException e){
						
			//if deletion was not succesful
			return;					
				
		}//end catch

		setAudioDTMF(new String(""));	 //$NON-NLS-1$

		//call super
		super.deleteWaveFile();
		
	}//end deleteWaveFile


	/**
	 * Validate
	 * 
	 * @return bolean - True if the validation was successful
	 */
	public boolean Validate(){

		if(super.Validate() == false) return false;
			
		//get children
		List list = this.getChildren();

		//check if no children and no grammar
		String errorMsg = null;

		// A prompt needs either at least one label or a grammar. Both the index and the string are
		// checked.
		if((list.size() == 0) && (getGrammarInt().intValue() == 0) && (getGrammar().length() == 0)){

			errorMsg = new String(CallFlowResourceHandler.getString("Prompt.Error1") + getId() //$NON-NLS-1$
				+ CallFlowResourceHandler.getString("Prompt.Error2")); //$NON-NLS-1$

		}//end if
	
		//check the global variable used for the Goto action
		if(!CallRoutingEditor.getIdGenerator().isValid(getGotoVar())) {

			errorMsg = new String(CallFlowResourceHandler.getString("Prompt.Error1") + getId() //$NON-NLS-1$
				+ CallFlowResourceHandler.getString("Prompt.Error3")); //$NON-NLS-1$

		}//end if

		if(errorMsg != null){

			ValidationDialog myValidationDialog 
				= new ValidationDialog(CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), 
															  CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$

			myValidationDialog.showMessage(errorMsg);

			return false;

		}//end if
	
	
		for(int i =0;i <list.size(); i++){

			Object listObject = list.get(i);

			if (listObject instanceof CallflowLabel){

				//break off if an error is found
				if(((CallflowLabel)listObject).Validate() == false){

					return false;

				}//end if
		
			}//end if
	
		}//end for	
	
		// Only grammars that are not built in are checked as files.
		if((getGrammar().length() > 0) && !PromptPropertySource.isBuiltInGrammar(getGrammar())){

			IPath getGrammarIPath = getGrammarPath();

			if(getGrammarIPath != null){

				if(!CallRoutingEditor.getCurrentEditor().fileExists(getGrammarIPath)){

					//the grammar file is missing
					errorMsg = new String(CallFlowResourceHandler.getString("Prompt.GrammarMissing1") + getId() //$NON-NLS-1$
						+ CallFlowResourceHandler.getString("Prompt.GrammarMissing2")); //$NON-NLS-1$

					ValidationDialog myValidationDialog 
						= new ValidationDialog(CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), 
																	  CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")); //$NON-NLS-1$

					myValidationDialog.showMessage(errorMsg);

					return false;

				}//end if

			}//end if

		}//end if	

		return true;		 

	}//end Validate


	//runtime data
	transient int runCount = 0;     

	/**
	 * persistentSave.
	 * 
	 * @param debug - the current save pass; an object already saved in this pass is skipped
	 * @return String containing result of the execution
	 */
	public String persistentSave(int debug) {

		//skip if already saved in this pass
		if(debug <= runCount) {

			return CallFlowResourceHandler.persistentSaveCalledBefore("Prompt " + getId(), debug, runCount); //$NON-NLS-1$

		}//end if
		// Records this pass number before saving any neighbours. A wire or label that loops back
		// to this prompt then hits the early return above instead of recursing forever.
		runCount = debug;	

		StringBuffer result = new StringBuffer();

		//GET THE ATTRIBUTES OF THIS ELEMENT
		
		String alias = (getAlias().length() != 0) ? CallFlowResourceHandler.getString("AliasAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" " : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The back value is looked up in the ID generator and cast to Editable. A back ID that no
		// longer resolves to an Editable fails here.
		String break_string = (getBack().length() != 0) ? CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + ((Editable)CallRoutingEditor.getIdGenerator().get(getBack())).Id + "\" " : ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		result.append( 
			"<" + CallFlowResourceHandler.getString("PromptElement") + " " + CallFlowResourceHandler.getString("IdAttribute") + "=\"" + getId() //$NON-NLS-1$ //$NON-NLS-2$
			+ "\" " + alias 
			+ break_string + " "
			+ CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getText()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "\" " + CallFlowResourceHandler.getString("TypeAttribute") + "=\"Prompt\" " + CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y //$NON-NLS-1$ //$NON-NLS-2$
			+ "\" " + CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height + "\" " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			+ CallFlowResourceHandler.getString("BargeAttribute") + "=\"" + getBargeIn() + "\" " + CallFlowResourceHandler.getString("ConfidenceScore") + "=\"" + getScore() + "\"" + " >"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		
			
		//Add CATCH info
		String audioPath = "./" + getAudioPath(3).removeLastSegments(1).toString(); //$NON-NLS-1$
		
		// Spaces in the audio folder are passed through the editor's conversion before the folder
		// is given to the catch code generator.
		audioPath = CallRoutingEditor.getCurrentEditor().convertSpaces(audioPath);
 
		result.append(CatchPersistentSave.generateCode(getId(), audioPath, catchers));			
		
		//add information if no audio file or speech property was set
		String speech = getSpeech().length() > 0 ? ConversionStringReplacement.utteranceStringReplacement(getSpeech()) : ConversionStringReplacement.utteranceStringReplacement(getText());
			
		result.append( 
			"<" + CallFlowResourceHandler.getString("SpeechElement") + " " + CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + speech //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "\" "); //$NON-NLS-1$

		if(getAudio().length() >0 ) {

			//freehand case can be a path in which case we need to use the absolute path of the file in the
			//project.  We will assume a value that doesnt start with the project name is a file name
			String projectName = ((IFileEditorInput)CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath().segment(0);
		
			String audioPath2;
			// A value that contains the project name past its first character is written as it
			// stands. Anything else, including a value that starts with the project name, is taken
			// as a file name under the generated audio folder.
			if(projectName != null && getAudio().indexOf(projectName) > 0){

				audioPath2 = getAudio();
						
			}//end if	
			else{	
				//generated file case
				audioPath2 = getAudioPath(3).toString();

			}//end else

			result.append(CallFlowResourceHandler.getString("AudioAttribute") //$NON-NLS-1$
				+	" =\"" + getAudioFilePath(audioPath2) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			
		}//end if				
		
		result.append("/>\n"); //$NON-NLS-1$

		String speech2 = getDTMF().length() > 0 ? ConversionStringReplacement.utteranceStringReplacement(getDTMF()) : ConversionStringReplacement.utteranceStringReplacement(getText());
			
		result.append( 
			"<" + CallFlowResourceHandler.getString("DTMFSpeechElement") + " " + CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + speech2 //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			+ "\" "); //$NON-NLS-1$

		// The DTMF audio attribute is written only when audioDTMF is set, and its path always
		// comes from getDTMFPath. It is never written from audioDTMF directly.
		if(getAudioDTMF().length() >0 ) {

			String audioPath2;
			//generated file case
			audioPath2 = getDTMFPath(3).toString();
			
			result.append(CallFlowResourceHandler.getString("AudioAttribute") //$NON-NLS-1$
				+	" =\"" + getAudioFilePath(audioPath2) + "\""); //$NON-NLS-0$ //$NON-NLS-1$
			
		}//end if				
		
		result.append("/>\n"); //$NON-NLS-1$


		//CHECK THE GRAMMAR PROPERTY
		
		if(getGrammar().length() > 0){

			// Built-in grammars are written as a builtin element with a mapped value. Every other
			// non-empty grammar is written as a grammar element whose path is made absolute.
			if(PromptPropertySource.isBuiltInGrammar(getGrammar())){

				result.append("<" + CallFlowResourceHandler.getString("BuiltinElement") + " " + CallFlowResourceHandler.getString("ValueAttribute") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "=\"" + PromptPropertySource.getBuiltInGrammar(getGrammar()) + "\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
			
			} //end if	
			else{		

				//freehand case can be a path in which case we need to convert the relative path so that
				//it is project relative rather than root
				if(getGrammar().length() > 0){

					//make the path absolute
					audioPath = getAudioFilePath(getGrammar());
		
                	result.append("<" + CallFlowResourceHandler.getString("GrammarElement") + " " + CallFlowResourceHandler.getString("ValueAttribute") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "=\"" + audioPath + "\"/>\n"); //$NON-NLS-1$

				}//end if			

			}//end else

		}//end if
		
		//call the super class method; its result is not added here
		super.persistentSave(runCount);
	
		List sourceConnections = getSourceConnections();

		for(int i=0;i< sourceConnections.size();i++){

			Wire wire = (Wire)sourceConnections.get(i);
			Subpart target = wire.getTarget();

			// Only the first wire that does not loop back to this prompt and reaches a Goto or
			// Editable target becomes a link element. A Goto target is written with its label and
			// ID.
			if(target != this){

				if(target instanceof Goto){

					Goto myEnd = (Goto)target;

					result.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + CallFlowResourceHandler.getString("NextAttribute") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "=\"" + ConversionStringReplacement.utteranceStringReplacement(myEnd.persistentSaveGetLabel()) + "\" " + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" " + CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + myEnd.getId() + "\" />"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	
					break;
	
				}//end if
				else if(target instanceof Editable){

					Editable nextObject = (Editable)wire.getTarget();
	
					result.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + CallFlowResourceHandler.getString("NextAttribute") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "=\"" + nextObject.getId() + "\" " + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" " + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" />"); //$NON-NLS-0$ //$NON-NLS-1$
	
					break;

				} //end else if

			}//end if
	
		} //end for
		
		//Get the objects at the target next location for persisten save
				
		//get children
		List list = this.getChildren();

		for(int i =0;i <list.size(); i++){		
		
			Object listObject = list.get(i);
		
			if (listObject instanceof CallflowLabel){

				result.append( ((CallflowLabel)listObject).persistentSaveGetLabel(null, null));

			}//end if
		
		}// end for
	
		result.append("</" + CallFlowResourceHandler.getString("PromptElement") + ">\n"); //$NON-NLS-1$ //$NON-NLS-2$

		// Targets are saved only after this prompt's closing tag is written, so their elements
		// follow this one instead of nesting inside it.
		for(int i=0;i< sourceConnections.size();i++){

			Wire wire = (Wire)sourceConnections.get(i);
			Subpart target = wire.getTarget();
		
			if( (target != this) && (target instanceof Editable)) {
				result.append(((Editable)wire.getTarget()).persistentSave(runCount));
				
			}//end if
		
		} //end for		
	
		//Get the objects at the target next location for persisten save
		
		//get children
		List list2 = this.getChildren();

		for(int i =0;i <list2.size(); i++){
		
			Object listObject = list2.get(i);
		
			if (listObject instanceof CallflowLabel){

				result.append( ((CallflowLabel)listObject).persistentSave(runCount));

			}//end if
		
		}//end for
	
		return result.toString();

	}//end persistentSave
	
			
	/**
	 * clone.
	 *
	 */
	public void clone(Editable theObject){
		
		// theObject must be a Prompt, or this cast throws. Every child of the source is cast to
		// CallflowLabel and rebuilt through an add-child command, so the new labels are drawn in
		// this parent.
		Prompt theClone = (Prompt)theObject;
	
		Dimension nsize = this.getSize();
		
		nsize.width = theObject.getSize().width;
	
		setSize(nsize);
		setText(theObject.getText());
	
		setSpeech(theObject.getSpeech());
		setDTMF(theClone.getDTMF());
	
		// The string is set before the index. The second call resolves the string again from the
		// global grammar list.
		setGrammar(theClone.getGrammar());
		setGrammarInt(theClone.getGrammarInt());
	
		setBargeIn(theClone.getBargeIn());
		setBargeInt(theClone.getBargeInt());

		setScore(theClone.getScore());
		
		//get children
		List list = theObject.getChildren();
	
		for(int i = 0; i <list.size(); i++){

			CallflowLabel theLabel = (CallflowLabel)list.get(i);

			//Need to add command since we are drawing in parent!
			PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();	
			//get the object on the inside!
			command.setContents(theLabel.getLabelContents());
			//list of value attributes to create
			command.setItems(theLabel.getItems());
			//where to put child
			command.setParent(this);
			//create it
			command.execute();
		
		}	//end for	
	
	}//end clone


	//additional methods for source for the PromptPropertySource


	/**
	 * getGotoVar - Returns the global variable value used on the Goto Catch Point.
	 *
	 * @return String representing the global variable for the goto catch point
	 */
	protected String getGotoVar(){

		// Index 9 of the catchers vector holds the goto global variable, not a catch mapping. This
		// needs catcherSz to be at least 10, or get and set throw.
		return(String)catchers.get(9);

	}//end getGotoVar


	/**	 
	* setGotoVar.  Sets the global variable value to use on the Goto catch points.
	* @param newGoto - The new goto global variable value to assign.
	*/
	protected void setGotoVar(String newGoto){

		catchers.set(9, newGoto);

	}//end setGotoVar

	//new methods for source for the PromptPropertySource

	/**
	 * setGoto.
	 */
	public void setGoto(String newGoto){

		if(getGotoVar().equals(newGoto)) {
			return;
		}
		

        //use special method to get integer in case we have never seen it before!
		gotoInt = CallRoutingEditor.getIdGenerator().getPopupInt(newGoto);
		setGotoVar(newGoto);
		firePropertyChange(ID_GOTO, null, newGoto);
		
	}//end setGoto


	/**
	 * setGotoInt.
	 */
	public void setGotoInt(Integer newGotoInt) {

		Integer old = gotoInt;
		gotoInt = newGotoInt;

		// A name read from the popup list may begin with "@" when it is a new variable ID. The
		// marker is stripped before storing.
		String newName = CatchPropertySource.getGoto(gotoInt);

         //if changing, we could have new variable ID in which case it will begin
		 //with an '@'

		if(newName.startsWith("@")) { //$NON-NLS-1$
			newName = newName.substring(1);
		}//end if

		setGotoVar(newName);

		firePropertyChange(ID_GOTO, old, gotoInt);

	}//end setGotoInt


	/**
	 * getBargeIn.
	 */
	public String getBargeIn() {

		return barge;
	
	}//end getBargeIn


	/**
	 * setBargeIn.
	 */
	public void setBargeIn(String newBarge){

		if(barge.equals(newBarge)) {

			return;
		
		}//end if

		barge = newBarge;
		// Barge text and index are kept in step, in the same way as grammar and grammarInt.
		bargeInt = new Integer(PromptPropertySource.getBargeIndex(barge));
		firePropertyChange(PromptPropertySource.ID_BARGE, null, barge);

	}//end setBargeIn


	/**
	 * getBargeInt.
	 */
	public Integer getBargeInt() {

		return bargeInt;
	
	}//end getBargeInt


	/**
	 * setBargeInt.
	 */
	public void setBargeInt(Integer newBargeInt) {

		if(bargeInt.equals(newBargeInt)) {

			return;
		
		}//end if			

		Integer old = bargeInt;

		bargeInt = newBargeInt;
		barge = PromptPropertySource.getBarge(bargeInt);
		firePropertyChange(PromptPropertySource.ID_BARGE, old, bargeInt);

	}//end setBargeInt


	/**
	 * getScore.
	 *
	 */
	public String getScore() {

		return score;
	
	}//end getScore


	/**
	 * setScore.
	 */
	public void setScore(String newScore){

		if(score.equals(newScore)) {

			return;
		
		}//end if			

		score = newScore;
		firePropertyChange(PromptPropertySource.ID_SCORE, null, score);

	}//end setScore
}
