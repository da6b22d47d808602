package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

/**
 * Statement is an Editable to represent a statement in the call flow
 * @see Editable
 */
 
public class Statement extends Editable {

	public int count = 0;
	protected boolean GotoElementValue = true;

static final long serialVersionUID = 1L;
  
   private static Image LOGIC_ICON = new Image(null, Statement.class.getResourceAsStream("icons/Statement16.gif"));

   public static String[] TERMINALS_OUT = new String[] {"1", "2"};
   public static String[] TERMINALS_IN = new String[] {"A", "B"};

   /* LAST RUN COUNT SEEN BY persistentSave */
   transient int runCount = 0;

public Statement() {
	init();
}
public Statement(String Id, String label, String text, String back, String audio) {
	super(Id, label, text, back, audio);
	init();
}
	public Image getIconImage(){
		return LOGIC_ICON;
	}
	/**
	* RETURN A NEW ID FOR THIS STATEMENT
	*/
	public String getNewID() {
		return(CallRoutingEditor.getIdGenerator().getNewID(this));
	}
	/**
	* RETURN A MEANINGFUL TEXT LOCATION
	*/
	public String toString() {
		return(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Statement.Label")+" "+idString());
	}
	/**
	* GET THE MEANINGFUL ID IN TEXT FORM
	*/
	public String idString() {
		String idText = new String(getID());
		StringBuffer sbuff=new StringBuffer();
		sbuff.append("S");
		sbuff.append("00000");
		// Pads the ID to six characters with a leading "S", so ID "42" gives "S00042". An ID of
		// six or more characters is returned as it stands, without the "S".
		if (sbuff.length()>idText.length())
			sbuff.replace(sbuff.length()-idText.length(),sbuff.length(),idText);
		else 
			 sbuff=new StringBuffer(idText);
		return(sbuff.toString());
	}
	public void update() {
		// The two terminal arrays are paired by index, so input "A" feeds output "1" and input "B"
		// feeds output "2". Both arrays need at least two entries.
		for (int i = 0; i < 2; i++) {
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}
	
	public void setAlias(String text){
		// Setting the same alias again returns early, so the superclass setter does not run for an
		// unchanged value.
		if (alias.equals(text))
			return;
		super.setAlias(text);	
	};
	
/**
 * The width is fixed at 200, and the height depends on the alias.
 */
private void init() {
	size.width = 200; 
	setHeight();
}
public void setHeight() {
	size.height = 50;
	// A non-empty alias adds 15 to the base height of 50, giving a height of 65.
	if (alias.length() > 0)
		size.height = size.height + 15;
	setSize(size);
}
/**
 * @see com.ibm.nlutools.designer.model.Subpart#createPropertySource()
 */
public Object createPropertySource() {
	EditablePropertySource src = new EditablePropertySource(Id, getAlias(), text, back, audio, speech);		
	src.setName(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Statement.Label"));
	return (Object) src;
}
/**
 * @see com.ibm.nlutools.designer.model.Subpart#setPropertyValue(Object, Object) 
 */	
public void setPropertyValue(Object id, Object value) {
	// Copies each field of the property source into this statement before the superclass handles
	// the same id and value.
	if (Subpart.ID_OBJECT.equals(id)) {
		EditablePropertySource src = (EditablePropertySource) value;	
		setText(new String(src.getText()));
		vsetAlias(new String(src.getAlias()));		
		setId(new String(src.getId()));
		setBackInt(new Integer(src.getBackInt().intValue()));
		setAudio(new String(src.getAudio()));	
		setSpeech(new String(src.getSpeech()));			
	}
	super.setPropertyValue(id, value);
}
/**
 * PARSE TO THE SPECIFIED BRANCH
 */
public String parseBranch(String branchName) {

	String preamble = parse();
	// Branch "A" writes the preamble as it is. Any other branch name puts an else element in front
	// of it. A null preamble is returned unchanged.
	if (preamble != null) {
		StringBuffer parseResult = new StringBuffer();
		/* SPECIFY THE ELSE CLAUSE, AN ELSE CLAUSE SHOULD FOLLOW A PREAMBLE */
		if (branchName.equals("A")) { //$NON-NLS-1$
			parseResult.append("\n\t"); //$NON-NLS-1$
			parseResult.append(preamble);
		}
		else {
			parseResult.append("\n<else/>\n\t"); //$NON-NLS-1$
			parseResult.append(preamble);
		}
		return(parseResult.toString());
	}
	return preamble;	
}
/**
 * ATTEMPT TO DETECT WHETHER THIS IS A ROOT, RETURN TRUE IF IT IS AND FALSE OTHERWISE
 */
public boolean isRoot() {
	// A statement with no incoming connections counts as a root.
	if (getTargetConnections().size() == 0)
		return(true);
	return(false);
}
/**
 * LIST THIS STATEMENT
 */
public String list() {
	StringBuffer returnString = new StringBuffer();
	/* APPEND THE LABEL */
	returnString.append(CallFlowResourceHandler.getString("ReportText.ObjectID")+toString());
	/* END THE LINE */
	returnString.append("\n");
	/* USE THE SPEECH TEXT IF PRESENT, OTHERWISE THE PLAIN TEXT */
	String noConvert = (speech.length() > 0) ? speech : getText();
	/* STORE THE FILENAME */	
	String phraseFileName = null;
	// The manifest file name is the audio value when one is set, otherwise it is this statement's
	// id.
	if (audio.length()>0) 
		phraseFileName = audio;
	else
		phraseFileName = getId();
	/* PUT THE PHRASE AND THE FILENAME TO THE MANIFEST */
   	CallRoutingEditor.getCurrentEditor().appendPromptToManifest(noConvert,returnString,"Speech", phraseFileName);
	/* END THE LINE */
	returnString.append("\n");
	returnString.append("\n");
	/* RETURN THE STRING */
	return(returnString.toString());
}
/**
 * PERSISTENT SAVE OF THE STATEMENET
 */
public String persistentSave(int saveRunCount) {
	/* DID WE ALREADY VISIT THIS NODE? */
	if (saveRunCount<=runCount)
		return(CallFlowResourceHandler.persistentSaveCalledBefore("Statement", saveRunCount,runCount));
	/* SET THE RUN COUNT TO THE CURRENT COUNT */
	runCount = saveRunCount;
	StringBuffer result = new StringBuffer();
	String alias = (getAlias().length() != 0) ? 
				(CallFlowResourceHandler.getString("AliasAttribute")+"=\""+ConversionStringReplacement.utteranceStringReplacement(getAlias())+"\" "): ""; //$NON-NLS-1$
	String backId = (getBack().length() != 0) ? 
				(CallFlowResourceHandler.getString("BackIdAttribute") +"=\""+ ((Editable)CallRoutingEditor.getIdGenerator().get(getBack())).Id+"\" ") : ""; //$NON-NLS-1$
	/* ADD A STATEMENT ID TAG */
	result.append("<"+CallFlowResourceHandler.getString("StatementElement")+ //$NON-NLS-1$ //$NON-NLS-2$
	" "+CallFlowResourceHandler.getString("IdAttribute")+"=\""+this.getId()+"\" " + //$NON-NLS-1$ //$NON-NLS-2$
	alias + backId +	
	" "+CallFlowResourceHandler.getString("DescriptionAttribute")+"=\""+ConversionStringReplacement.utteranceStringReplacement(getText())+"\" " + //$NON-NLS-1$ //$NON-NLS-2$
	CallFlowResourceHandler.getString("TypeAttribute")+"=\"Statement\" " + //$NON-NLS-1$ //$NON-NLS-2$
	CallFlowResourceHandler.getString("LocationAttribute")+"=\""+getLocation().x+","+getLocation().y+"\" " + //$NON-NLS-1$ //$NON-NLS-2$
	CallFlowResourceHandler.getString("SizeAttribute")+"=\""+getSize().width+","+getSize().height +"\""+ //$NON-NLS-1$
	" >"); //$NON-NLS-1$
	/* PUT THE TEXT */
	String textMessage = (getSpeech().length() > 0) ? 
	ConversionStringReplacement.utteranceStringReplacement(getSpeech()) : ConversionStringReplacement.utteranceStringReplacement(getText()); //$NON-NLS-1$;	
	result.append("<"+CallFlowResourceHandler.getString("SpeechElement")+" "+ //$NON-NLS-1$ //$NON-NLS-2$
	CallFlowResourceHandler.getString("TTSAttribute")+"=\""+textMessage+"\" ");	 //$NON-NLS-1$ //$NON-NLS-2$
	/* PUT AN AUDIO FILE FOR THIS ONE TOO IF PRESENT */
	if (getAudio().length()>0) {
		String ending = null;
		String pathFragment = ((IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath().segment(0);
		// The stored audio value is used as it is when it contains the project's first path
		// segment after position zero. Otherwise the path is rebuilt with getAudioPath(3).
		String rawAudioPath = (pathFragment!=null) && (getAudio().indexOf(pathFragment)>0) ? getAudio() : getAudioPath(3).toString(); //$NON-NLS-1$
		ending = getAudioFilePath(rawAudioPath);
		result.append(CallFlowResourceHandler.getString("AudioAttribute")+" ="+"\""+ending+"\""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	/* CLOSE THE SPEECH STATEMENT */
	result.append("/>\n"); //$NON-NLS-1$
	/* PERSISTENT SAVE PARENT STUFF TOO */
	super.persistentSave(runCount);	
	/* WRITE THE TARGETS */
	List inboundList = getSourceConnections();
	// Only the first outgoing wire whose target is not this statement gets written as a link. A
	// Goto target is written by its label and id, any other Editable by its id, and the loop stops
	// after that one link.
	for (int i = 0; i < inboundList.size(); ++i) {		
		/* EXTRACT THE NEXT SOURCE */
		Wire next = (Wire) inboundList.get(i);
		Subpart goo = next.getTarget();
		/* SKIP THIS STATEMENT ? */
		if (goo != this) { 
			/* DIFFERENT PROCESSING NEEDED FOR GOTOS */
			if (goo instanceof Goto) {
				Goto target = (Goto) goo;
				/* INSERT STATEMENT FOR MATCHING THE TEXT OF THE NODE WE GO TO */
				result.append("<"+ CallFlowResourceHandler.getString("LinkElement")+" " + //$NON-NLS-1$ //$NON-NLS-2$
				CallFlowResourceHandler.getString("NextAttribute")+"=\"" + //$NON-NLS-1$ //$NON-NLS-2$
				ConversionStringReplacement.utteranceStringReplacement(target.persistentSaveGetLabel())+"\" " + //$NON-NLS-1$
				CallFlowResourceHandler.getString("GotoElement") + "=\""+ //$NON-NLS-1$
				GotoElementValue +"\" "+ //$NON-NLS-1$
				CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\""+next.sourceTerminal+"\" "+ //$NON-NLS-1$
				CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\""+next.targetTerminal+"\" " + //$NON-NLS-1$
				CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + target.getId()+"\" />");  //$NON-NLS-1$ //$NON-NLS-2$
				/* AND BREAK OUT */
				break;				
			}
			/* WRITE A LINK TO THE FIRST EDITABLE TARGET */
			else if (goo instanceof Editable) { 
				Editable dude = (Editable) next.getTarget();
				result.append("<"+ CallFlowResourceHandler.getString("LinkElement")+" " + //$NON-NLS-1$ //$NON-NLS-2$
				CallFlowResourceHandler.getString("NextAttribute")+"=\"" + //$NON-NLS-1$ //$NON-NLS-2$
				dude.getId()+"\" " + //$NON-NLS-1$
				CallFlowResourceHandler.getString("GotoElement") + "=\""+ //$NON-NLS-1$
				GotoElementValue +"\" "+ //$NON-NLS-1$
				CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\""+next.sourceTerminal+"\" "+ //$NON-NLS-1$
				CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\""+next.targetTerminal+"\"" + //$NON-NLS-1$
				" />"); //$NON-NLS-1$
				/* AND BREAK OUT */
				break;						
			}
		}
	}
	/* ADD THE CLOSE FOR THIS TAG */
	result.append("</"+CallFlowResourceHandler.getString("StatementElement")+">\n"); //$NON-NLS-1$ //$NON-NLS-2$
	/* PERSISTENT SAVE THE REST OF THE STUFF */
	for (int i = 0; i < inboundList.size(); ++i) {
		/* EXTRACT THE NEXT SOURCE */
		Wire next = (Wire) inboundList.get(i);
		Subpart dude = next.getTarget();
		/* SKIP THIS STATEMENT ? */
		if ((dude != this) && (dude instanceof Editable)) { 
			Editable implementation = (Editable) next.getTarget();
			/* INCREMENTALLY UPDATE THE RESULTS */
			result.append(implementation.persistentSave(runCount));	
		}
	}
	/* AND RETURN THE RESULTS */
	return(result.toString());	
}
} // End Statement
