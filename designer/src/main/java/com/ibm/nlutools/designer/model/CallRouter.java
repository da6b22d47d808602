/*
 * Models one call-routing node in a call-flow diagram. It holds default prompt texts in a property
 * map, derives audio file names from the node id, and keeps lists of confirmation and
 * disambiguation prompts. From that state it builds a report text (parse), a prompt manifest
 * (list) and a markup save (persistentSave), each of which also walks the wires leaving the node.
 * play runs an interactive routing simulation, then hands playback to the node wired from the
 * child Behavior whose label matches the simulator's target. init must run before getProperty or
 * getAudioFilenameForProperty, because it creates both maps.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.HMIHYEditPolicy;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;
import com.ibm.voicetools.audio.AudioEventListener;
import com.ibm.voicetools.audio.AudioPlayback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;

/**
 * Text, speech, alias, audio, id, children, size and wires used below come from Editable and its
 * supertypes; this class adds the routing prompts and the simulation.
 */
public class CallRouter extends Editable 
{	
static final long serialVersionUID = 1L;
	
	/**
	 * Public and only read or written through getCount and setCount in this class.
	 */
	public int count = 0;
	
	//Used to display the property sheet.
	private transient CallRouterPropertySource propSource;
	
	private boolean bargeIn = true;
	private String fallBackDestination = null;
	private String fallBackPrompt = null;
	
	/**
	 * Each list gains a default entry the first time its getter runs without one; list() reads the
	 * fields directly and so sees only the entries present at that moment.
	 */
	private Vector confirmationPrompts = new Vector();
	private Vector disambiguationPrompts = new Vector();
	
	/**
	 * These prompt fields are separate from the properties map, which init fills and list() reads;
	 * the setters below do not change the manifest output.
	 */
	private String initialPrompt;
	private String returnPrompt;
	private String returnPrompt2;
	
	private String nomatchPrompt1;
	private String nomatchPrompt2;
	private String nomatchPrompt3;
	
	private String noinputPrompt1;
	private String noinputPrompt2;
	private String noinputPrompt3;
	
	private String helpPrompt1;
	private String helpPrompt2;
	private String helpPrompt3;	
	
	public static String ID_GRAMMAR = "grammar";
	public static String ID_GOTO = "goto";	
	
	private String tooManyErrorsGoto;
	
	private static int ERROR_COUNT_GLOBAL = 0;
	private static int ERROR_COUNT_PER_EVENT = 1;
	/**
	 * Starts as ERROR_COUNT_GLOBAL (0); ERROR_COUNT_PER_EVENT is 1.
	 */
	private int errorCountStyle = ERROR_COUNT_GLOBAL;
	
	//Property values keyed by property name.
	private HashMap properties;
	
	//Maps property names to audio file names.
	private HashMap audioFilenames;
	
	/**
	 * Paired by index with TERMINALS_IN in update(): input "A" feeds output "1" and "B" feeds "2".
	 */
	public static String[] TERMINALS_OUT = {"1","2"};
	public static String[] TERMINALS_IN = {"A","B"};
	
	/**
	 * Loaded once when the class loads, from a resource path resolved relative to Diagram's
	 * package.
	 */
	private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Prompt16.gif"));
		
	/**
	 * The text is set before init and the alias after, so init's property defaults and audio names
	 * do not depend on the alias.
	 */
	public CallRouter()
		{
		super();
		propSource = new CallRouterPropertySource(this);
		setText("How May I Help You?");
			
		init();
		setAlias("@Main Menu");
		}
	
	/**
	 * init runs after the base constructor so the audio file names it builds from getId() use
	 * whatever id that constructor stored.
	 */
	public CallRouter(String id, String text, String type, String alias, String audio){
		super(id, text, alias, audio, null);
		
		propSource = new CallRouterPropertySource(this);
		
		init();
	}
	
	/**
	 * Height is 51 plus 18 per child, e.g. three child behaviors give 51 + 3 * 18 = 105; width is
	 * left unchanged.
	 */
	public void setHeight(){
		size.height = 51;
		size.height = size.height + getChildren().size() * 18;
		setSize(size);
	}
	
	/** Comprehensive initialization method. */
	protected void init(){
		size.width = 100;
		setHeight();
		properties = new HashMap();
		audioFilenames = new HashMap();
		
		// An empty initial prompt is stored rather than null, so the manifest gets a String for
		// this entry.
		setProperty(CallRouterPropertySource.ID_INITIALPROMPT,"");
		setProperty(CallRouterPropertySource.ID_BARGEIN,new Boolean(true));
		setProperty(CallRouterPropertySource.ID_ERRORPROMPTCOUNT,new Integer(0));
		setProperty(CallRouterPropertySource.ID_HELP1,"To get started, you need to make a request.  " +
				"For example, you might say the name of one of our departments, or say a" +
				" sentence that describes your situation .");
		setProperty(CallRouterPropertySource.ID_HELP2,"Please tell me what you want to do.  Then I can direct you call.");
		setProperty(CallRouterPropertySource.ID_HELP3,"To continue, please say what you need so I can " +
				"use that information to direct your call.");	
		setProperty(CallRouterPropertySource.ID_NOINPUT1,"To get started, you need to make a request.  " +
				"For example, you might say the name of one of our departments, or say a" +
				" sentence that describes your situation .");
		setProperty(CallRouterPropertySource.ID_NOINPUT2,"Please tell me what you want to do.  Then I can direct you call.");
		setProperty(CallRouterPropertySource.ID_NOINPUT3,"To continue, please say what you need so I can " +
				"use that information to direct your call.");
		setProperty(CallRouterPropertySource.ID_NOMATCH1,"I'm sorry.  Please try saying that a different way.");
		setProperty(CallRouterPropertySource.ID_NOMATCH2,"For example, you might say the name of one of our" +
				" departments, or say a sentence that describes your situation .");
		setProperty(CallRouterPropertySource.ID_NOMATCH3,"Sorry, I still didn't catch that.  Please try a " +
				"different way to make your request.");
		setProperty(CallRouterPropertySource.ID_RETURNPROMPT,"Welcome back. How may I help you?");
		setProperty(CallRouterPropertySource.ID_RETURNPROMPT2,"Anything else?");
		// Stored as an Integer in the map, independent of the String field tooManyErrorsGoto.
		setProperty(CallRouterPropertySource.ID_TOOMANYERRORSGOTO,new Integer(0));
		
		// The initial prompt's audio name is the bare id; every other entry is id + "_" + property
		// id. Return-prompt and help names follow that pattern, while the bargein and count
		// properties get no audio name, so lookups for them return null.
		audioFilenames.put(CallRouterPropertySource.ID_INITIALPROMPT, getId());
		audioFilenames.put(CallRouterPropertySource.ID_HELP1, getId() + "_" + CallRouterPropertySource.ID_HELP1);
		audioFilenames.put(CallRouterPropertySource.ID_HELP2, getId() + "_" + CallRouterPropertySource.ID_HELP2);
		audioFilenames.put(CallRouterPropertySource.ID_HELP3, getId() + "_" + CallRouterPropertySource.ID_HELP3);
		audioFilenames.put(CallRouterPropertySource.ID_NOINPUT1, getId() + "_" + CallRouterPropertySource.ID_NOINPUT1);
		audioFilenames.put(CallRouterPropertySource.ID_NOINPUT2, getId() + "_" + CallRouterPropertySource.ID_NOINPUT2);
		audioFilenames.put(CallRouterPropertySource.ID_NOINPUT3, getId() + "_" + CallRouterPropertySource.ID_NOINPUT3);
		audioFilenames.put(CallRouterPropertySource.ID_NOMATCH1, getId() + "_" + CallRouterPropertySource.ID_NOMATCH1);
		audioFilenames.put(CallRouterPropertySource.ID_NOMATCH2, getId() + "_" + CallRouterPropertySource.ID_NOMATCH2);
		audioFilenames.put(CallRouterPropertySource.ID_NOMATCH3, getId() + "_" + CallRouterPropertySource.ID_NOMATCH3);
		audioFilenames.put(CallRouterPropertySource.ID_RETURNPROMPT, getId() + "_" + CallRouterPropertySource.ID_RETURNPROMPT);
		audioFilenames.put(CallRouterPropertySource.ID_RETURNPROMPT2, getId() + "_" + CallRouterPropertySource.ID_RETURNPROMPT2);
	}
	
	/**
	 * Returns no source; property sheet access goes through propSource in the three methods below
	 * instead.
	 */
	public Object createPropertySource(){
		return null;
	}
	
	/**
	 * Recreates the transient property source on demand before delegating the lookup to it.
	 */
	public Object getPropertyValue(Object id){
		if (propSource == null){
			propSource = new CallRouterPropertySource(this);
		}
		return propSource.getPropertyValue(id);
	}
	
	public void setPropertyValue(Object id, Object value){
		if (propSource == null){
			propSource = new CallRouterPropertySource(this);
		}
		propSource.setPropertyValue(id, value);
	}
	
	public IPropertyDescriptor[] getPropertyDescriptors(){
		if (propSource == null){
			propSource = new CallRouterPropertySource(this);
		}
		return propSource.getPropertyDescriptors();
	}
	
	public Image getIconImage(){
		return ICON;
	}
	
	//Returns the audio filename for a given property.
	public String getAudioFilenameForProperty (Object property){
		String filename = null;
		if (property instanceof String){
			String id = (String)property;
			filename = (String)audioFilenames.get(id);
		} else if (property instanceof ConfirmationPrompt){
			ConfirmationPrompt confirmation = (ConfirmationPrompt)property;
			filename = getId() + "_" + "confirmation";
			if (confirmation.shortname != null){
					filename = filename + "_" + confirmation.shortname;
			}
		} else if (property instanceof DisambiguationPrompt){
			DisambiguationPrompt disambiguation = (DisambiguationPrompt)property;
			filename = getId() + "_" + "disambiguation";
			if (disambiguation.firstDestination != null){
					filename = filename + "_" + disambiguation.firstDestination;
			}
			if (disambiguation.secondDestination != null){
					filename = filename + "_" + disambiguation.secondDestination;
			}
		}
		return filename;
	}
	
	//Fetches a property value.
	public Object getProperty(String name){
		// Returns null for names never set; the map exists only after init has run.
		return properties.get(name);
	}
	
	//Sets a property value.
	public void setProperty(String name, Object value){
		properties.put(name, value);
	}
	
	/**
	 * The id comes from the editor's shared id generator, so a current editor must exist.
	 */
	public String getNewID()
	{
		return(CallRoutingEditor.getIdGenerator().getNewID(this));
	}
	
	public String toString()
	{
		return(CallFlowResourceHandler.getString("Prompt.LabelText")+" "+idString()); 
	}
	
	/**
	 * Right-aligns the id inside "R00000" by overwriting its tail, e.g. id "12" gives "R00012". An
	 * id of six or more characters is returned unchanged, because the buffer is not longer than
	 * it.
	 */
	public String idString()
	{
		String r = new String (getID());
		StringBuffer sb = new StringBuffer("R00000");
		
		if(sb.length() > r.length())
		{
			sb.replace(sb.length()-r.length(), sb.length(), r);
			return sb.toString();
		}
		return r;
	}
	
	/** Propagates behavior label changes.
	 */
	public void update(){
		for (int i = 0; i < 2; i++){
			setOutput(TERMINALS_OUT[i],getInput(TERMINALS_IN[i]));
		}
	}
	
	/**
	 * parseInProgress breaks cycles in the wire graph: a node reached again during the same walk
	 * contributes "" instead of recursing forever. The finally block clears the flag even if a
	 * nested parse throws.
	 */
	public String parse() {
		if(parseInProgress)
			return "";
		parseInProgress = true;
		try {
		// Uses the speech text when it is non-empty, otherwise the display text; speech must not
		// be null here.
		String text = (speech.length() > 0)?speech:getText();		
		StringBuffer sb = new StringBuffer();
		sb.append(getId());
		sb.append(": ");
		sb.append(text);
		
		sb.append("\n");	
		List wires = getSourceConnections();
		String nextpromptLabel = null;
		
		// Only the first Editable reached by an outgoing wire (other than this node) is named as
		// "next", because of the break below.
		for(int n = 0; n < wires.size(); n++)
		{
			Wire wire = (Wire)wires.get(n);
			Subpart endPoint = wire.getTarget();
			if (endPoint != this)
			{
				if(endPoint instanceof Editable)
				{
					nextpromptLabel = ((Editable)wire.getTarget()).getId();
					sb.append("\t  ").append(CallFlowResourceHandler.getString("ReportText.Next")).append(nextpromptLabel).append("\n");
					break;
				}
			}
		}
		
		// Child behaviors append their own report lines after the header and the next line.
		List clist = getChildren();
		
		for(int m = 0; m < clist.size(); m++)
		{
			Object next = clist.get(m);
			if(next instanceof Behavior)
			{
				Behavior b = (Behavior)next;
				text = b.parse();
				if(text != null)
					sb.append(text);
			}
		}
		
		// Unlike the first loop this one has no break, so every wired Editable target is parsed
		// and appended, depth-first.
		List alist = getSourceConnections();
		
		for(int j = 0; j < alist.size(); j++)
		{
			Wire wire = (Wire)alist.get(j);
			Subpart endPoint = wire.getTarget();
			if (endPoint != this)
			{
				if(endPoint instanceof Editable)
				{
					Editable next = (Editable)wire.getTarget();
					text = next.parse();
					if(text != null)
					sb.append(text);
				}
			}
		}	
		return sb.toString();
		} finally {
			parseInProgress = false;
		}
	}	
	
	/**
	 * Needs a current editor, which formats each entry; the twelve fixed prompts come first in a
	 * fixed order, then confirmation prompts, then disambiguation prompts.
	 */
	public String list() {
		StringBuffer sb = new StringBuffer();
		sb.append(CallFlowResourceHandler.getString("ReportText.ObjectID")).append(toString());
		sb.append("\n");
		
		CallRoutingEditor editor = CallRoutingEditor.getCurrentEditor();
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_INITIALPROMPT), sb, "Initial Prompt", getAudioFilenameForProperty(CallRouterPropertySource.ID_INITIALPROMPT));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_RETURNPROMPT), sb, "Return Prompt", getAudioFilenameForProperty(CallRouterPropertySource.ID_RETURNPROMPT));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_RETURNPROMPT2), sb, "Return Prompt 2", getAudioFilenameForProperty(CallRouterPropertySource.ID_RETURNPROMPT2));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_HELP1), sb, "Help 1", getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP1));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_HELP2), sb, "Help 2", getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP2));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_HELP3), sb, "Help 3", getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP3));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOINPUT1), sb, "No Input 1", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT1));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOINPUT2), sb, "No Input 2", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT2));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOINPUT3), sb, "No Input 3", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT3));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOMATCH1), sb, "No Match 1", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH1));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOMATCH2), sb, "No Match 2", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH2));
		editor.appendPromptToManifest((String)getProperty(CallRouterPropertySource.ID_NOMATCH3), sb, "No Match 3", getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH3));
		
		// A confirmation prompt with no shortname is labelled as the default; others are labelled
		// by shortname.
		for (int i = 0; i < confirmationPrompts.size(); i ++){
			ConfirmationPrompt confirmation = (ConfirmationPrompt)confirmationPrompts.get(i);
			if (confirmation.shortname == null){
				editor.appendPromptToManifest(confirmation.prompt, sb, "Default Confirmation Prompt", getAudioFilenameForProperty(confirmation));
			} else {
				editor.appendPromptToManifest(confirmation.prompt, sb, "Confirmation Prompt for " + confirmation.shortname, getAudioFilenameForProperty(confirmation));
			}
		}
		
		for (int i = 0; i < disambiguationPrompts.size(); i ++){
			DisambiguationPrompt disambiguation = (DisambiguationPrompt)disambiguationPrompts.get(i);
			// Both destinations null is the default prompt; only the second null means "first
			// versus anything"; otherwise both destinations are named.
			if (disambiguation.firstDestination == null && disambiguation.secondDestination ==null){
				editor.appendPromptToManifest(disambiguation.prompt, sb, "Default Disambiguation Prompt", getAudioFilenameForProperty(disambiguation));
			} else if (disambiguation.secondDestination == null){
				editor.appendPromptToManifest(disambiguation.prompt, sb, "Ambiguous between " + disambiguation.firstDestination + " and <Anything> Prompt", getAudioFilenameForProperty(disambiguation));
			} else {
				editor.appendPromptToManifest(disambiguation.prompt, sb, "Ambiguous between " + disambiguation.firstDestination + " and " +  disambiguation.secondDestination + " Prompt", getAudioFilenameForProperty(disambiguation));
			}
		}
			
		sb.append("\n"); sb.append("\n");
		return sb.toString();
	}
	
	/**
	 * Holds the last run number saved; persistentSave compares against it so a node reached twice
	 * in one save run is written once.
	 */
	transient int runCount = 0;
	
	/**
	 * The base validation runs first; then each Behavior child is checked and the first failure
	 * returns false. Children of other types are not checked.
	 */
	public boolean Validate(){
		if( ! super.Validate() ) return false;
		List clist = getChildren();
		Object previous = null;
		
		for(int i = 0; i < clist.size(); i++) {
			Object c = clist.get(i);
			if((c instanceof Behavior) && !((Behavior)c).Validate()) {
				return false;
			}
		}
		return true;
	}
	
	protected String getAudioForPlayMode()
	{
		return audio;
	}
	
	/**
	 * Needs a current editor whose input is a file. The path of the project's WebContent folder is
	 * given to the simulator and prefixed to every prompt audio name it returns.
	 */
	public void play(Integer runCount)  
	{
		// Locate the project's WebContent folder, which holds the simulator data.
		String infoFile = null;
		CallRoutingEditor callEditor = CallRoutingEditor.getCurrentEditor();
		IFileEditorInput editorInput = (IFileEditorInput) callEditor.getEditorInput();
	    IFile file = editorInput.getFile();
		  	
		IProject project = file.getProject();
		// getFile is used only as a handle to get the folder's file-system location.
		IFile webContentFolder = project.getFile("WebContent");
		IPath nttsPath = webContentFolder.getLocation();
    	String stringPath = nttsPath.toOSString();
    	infoFile = stringPath;
    	
    	final String filepath = infoFile;
    	
    	final CallRouterSimulator sim = new CallRouterSimulator(filepath);
    	try {
			// A failure to start is printed, and the loop below still runs against the simulator.
			sim.startSimulation();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Each round plays the current prompt audio, asks the user for an utterance in a dialog
		// and feeds it to the simulator, until the simulator reports a target.
		while(!sim.isTargetIdentified()) {
			String[] infoArray = sim.getPromptAudio();
			playPromptAudio(filepath, infoArray);
			
			String text = sim.getPromptText();
			// An empty prompt text is replaced by the default greeting so the dialog always shows
			// something.
			if(text.length() == 0) text = "How May I Help You?";
			final CallRouterSimulationDialog speechInfoEntry = new CallRouterSimulationDialog(CallRoutingEditor.getCurrentEditor().getSite().getShell(), text, CallRoutingEditor.getCurrentEditor());
			// Cancelling stops the simulator and returns without playing any further node.
			if(speechInfoEntry.open() == Dialog.CANCEL) {
				sim.stopSimulation();
		           return;
		        } else {
		        	final String out = speechInfoEntry.getOutput();
		        	final double confid = speechInfoEntry.getRecoScore();
		        	System.out.println("Result: " + out);
		        	// The simulator takes an n-best list; here it is a single entry holding the
		        	// typed text and the score from the dialog.
		        	final String[] nbestArray = new String[1];
		        	final double[] scoreArray = new double[1];
		        	nbestArray[0] = out;
		        	scoreArray[0] = confid;
		        	try {
						// With fork and cancelable both false, the runnable runs in the UI thread
						// and blocks until processing and the wait finish.
						CallRoutingEditor.getCurrentEditor().getSite().getWorkbenchWindow().run(false,false,new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									monitor.beginTask("Processing text input", IProgressMonitor.UNKNOWN);
									sim.processUtterance(nbestArray, scoreArray);
									//Give the simulator time to handle the utterance.
									Thread.sleep(3000);
									monitor.done();
							}
						});
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		        	
		        }
		        System.out.println("Is target identified: " + sim.isTargetIdentified());
		        if(sim.isTargetIdentified()) System.out.println(" Target Name:" + sim.getTarget());
		        System.out.println("Next prompt text:" + sim.getPromptText());
		        
		}
		
		System.out.println("Final Target " + sim.getTarget());
		System.out.println("Final Routing Prompt: " + sim.getPromptText());
		playPromptAudio(filepath, sim.getPromptAudio());
		
		// The target is read before the simulator is stopped.
		String target = sim.getTarget();
		sim.stopSimulation();
		//Do we have a prompt to play?
		List clist = getChildren();
		Editable theEndPoint = null;
		// Each child is cast to Behavior; a child whose label equals the target chooses the route,
		// and a null target matches none.
		for(int m = 0; m < clist.size(); m++)
		{
			Behavior b = (Behavior)clist.get(m);
			if (b.getLabelContents().equals(target))
			{
				System.out.println("found!");
				List wires = b.getSourceConnections();
				// There is no break, so the last wired Editable of the matching behavior becomes
				// the next node.
				for(int n = 0; n < wires.size(); n++)
				{
					Wire wire = (Wire)wires.get(n);
					Subpart endPoint = wire.getTarget();
					if (endPoint != b)
					{
						if(endPoint instanceof Editable)
						{
							Editable nextpromptLabel = (Editable)endPoint;
							theEndPoint = nextpromptLabel;
						}
					}
				}
			}
		}
		// With no matching behavior route, the last Editable wired from this node itself is used
		// instead.
		if (theEndPoint == null)
		{
			List wires = getSourceConnections();
			for(int n = 0; n < wires.size(); n++)
			{
				Wire wire = (Wire)wires.get(n);
				Subpart endPoint = wire.getTarget();
				if (endPoint != this)
				{
					if(endPoint instanceof Editable)
					{
						Editable nextpromptLabel = (Editable)endPoint;
						theEndPoint = nextpromptLabel;
					}
				}
			}
		}
		// Playback continues at the chosen node with the same run count; if nothing is wired, play
		// simply ends here.
		if(theEndPoint != null) {
		theEndPoint.play(runCount);
		}			
		
	}
	
	/**
	 * Starts one playback per entry. Each file path is the folder path concatenated with the
	 * entry, with no separator added, and the listener ignores completion and duration events.
	 */
	private void playPromptAudio(String filepath, String inputInfo[]) {
		
		for(int n = 0; n < inputInfo.length; n++) {
		AudioPlayback audio = new AudioPlayback(new AudioEventListener() {
			public void updateDuration(double userDuration) {
				//do nothing
			}
			public void onComplete(int event) {
				//do nothing
			}
		});
		final String audiofile = filepath + inputInfo[n];
		audio.setTargetFile(audiofile);
		audio.start();
		}
	}
	
	/**
	 * The selection result is not used; getNext does nothing and getUserSelection returns 0 in
	 * this class.
	 */
	public void playNext(Integer runCount) {
		
		int wireNumber = getUserSelection(runCount);
		getNext(runCount);
	}
	
	public void getNext(Integer runCount)
	{
	}
	
	public int getUserSelection(Integer runCount)
	{
		return 0;
	}
	
	
	/**
	 * Uses the editor's audio folder for the given type, then appends the audio name, or id +
	 * "s.wav" when none is set, e.g. id "R7" gives ".../R7s.wav".
	 */
	public IPath getAudioPath(int type)
	{
		IPath path = CallRoutingEditor.getCurrentEditor().getAudioPath(type);
		IPath copypath = path;
		
		// If the prompt does not have an audio filename, then build a
		// suitable default using the prompt id.
		
		if (audio == null || audio.length() == 0)
			path = copypath.append(new String(getId()+"s.wav"));
		else 
			path = copypath.append(audio);	
		return path;
	}
	
	protected void createWaveFile()
	{
	}
		
	/**
	 * Writes the prompt element, its first outgoing link and the child labels, then recursively
	 * saves every connected node and child behavior with the same run number. A node already saved
	 * at this or a later run returns the "called before" text instead, which stops cycles.
	 */
	public String persistentSave(int runNumber)
	{
		if(runNumber <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Prompt "+getId(), runNumber, runCount);
		runCount = runNumber;
	
		StringBuffer buff = new StringBuffer();
	
		// The alias attribute is written only when an alias is set.
		String alias = getAlias().length() != 0 ? CallFlowResourceHandler.getString("AliasAttribute")+"=\""+ConversionStringReplacement.utteranceStringReplacement(getAlias())+"\" ":"";
		// The back reference is resolved through the id generator to the referenced node's Id; an
		// unknown back id would make the cast or lookup fail.
		String back = (getBack().length() != 0) ? CallFlowResourceHandler.getString("BackIdAttribute")+"=\""+(((Editable)CallRoutingEditor.getIdGenerator().get(getBack())).Id)+"\" ":"";
		String audioPath = "./" + getAudioPath(3).removeLastSegments(1).toString();
	
		CallRoutingEditor.getCurrentEditor().convertSpaces(audioPath);
		
		String localText ="";
		
		// The spoken text prefers speech over the display text, matching parse().
		if (getSpeech().length() > 0)
			localText = ConversionStringReplacement.utteranceStringReplacement(getSpeech());
		else 
			localText = ConversionStringReplacement.utteranceStringReplacement(getText());
		
		buff.append("<").append(CallFlowResourceHandler.getString("PromptElement")).append(" ").append(CallFlowResourceHandler.getString("IdAttribute")).append("=\"").append(getId()).append("\" ").append(alias).append(back);
		buff.append(CallFlowResourceHandler.getString("DescriptionAttribute")).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(getText())).append("\" ");
		buff.append(CallFlowResourceHandler.getString("TypeAttribute")).append("=\"CallRouter\" ").append(CallFlowResourceHandler.getString("LocationAttribute")).append("=\"").append(getLocation().x).append(",").append(getLocation().y).append("\" ");
		buff.append(CallFlowResourceHandler.getString("SizeAttribute")).append("=\"").append(getSize().width).append(",").append(getSize().height).append("\" >");
		buff.append("<").append(CallFlowResourceHandler.getString("SpeechElement")).append(" ").append(CallFlowResourceHandler.getString("TTSAttribute")).append("=\"").append(localText).append("\" ");
		// The audio attribute is written only when an audio name is set.
		if (getAudio().length() > 0)
		{
			// The first segment of the edited file's full path is its project name. A stored audio
			// path that contains it after position 0 is kept as is; otherwise the editor-derived
			// path is used.
			String name=((IFileEditorInput)CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath().segment(0);
			String path = (null!=name && getAudio().indexOf(name)>0) ? getAudio() : getAudioPath(3).toString();
			buff.append(CallFlowResourceHandler.getString("AudioAttribute")).append(" =\"").append(getAudioFilePath(path)).append("\"");
		}
		buff.append("/>\n");
		
		// The DTMF element always uses the display text, never the speech text.
		localText = ConversionStringReplacement.utteranceStringReplacement(getText());
		
		buff.append("<").append(CallFlowResourceHandler.getString("DTMFSpeechElement")).append(" ").append(CallFlowResourceHandler.getString("TTSAttribute")).append("=\"").append(localText).append("\" ");
		buff.append("/>\n");
		
		super.persistentSave(runCount);
		
		List localList = getSourceConnections();
		
		for(int i = 0; i < localList.size(); i++)
			{
			Wire w = (Wire)localList.get(i);
			Subpart s = w.getTarget();
			
			if(s != this)
				{
				// Goto is tested before Editable, so a Goto target is written with its label and
				// goto id even if it would also match the Editable branch.
				if(s instanceof Goto )
					{
					Goto next = (Goto)s;
					buff.append("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ").append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(ConversionStringReplacement.utteranceStringReplacement(next.persistentSaveGetLabel())).append("\" ");
					buff.append(CallFlowResourceHandler.getString("WireSourceTerminalAttribute")).append("=\"").append(w.sourceTerminal).append("\" ");
					buff.append(CallFlowResourceHandler.getString("WireTargetTerminalAttribute")).append("=\"").append(w.targetTerminal).append("\" ");
					buff.append(CallFlowResourceHandler.getString("GotoAttribute")).append("=\"").append(next.getId()).append("\" />"); // Connected Next Object
					// only the first link found is saved
					break;
					}
				else if(s instanceof Editable)
					{
					Editable nextP = (Editable)w.getTarget();
					buff.append("<").append(CallFlowResourceHandler.getString("LinkElement")).append(" ").append(CallFlowResourceHandler.getString("NextAttribute")).append("=\"").append(nextP.getId()).append("\" "); // Connected Next Object
					buff.append(CallFlowResourceHandler.getString("WireSourceTerminalAttribute")).append("=\"").append(w.sourceTerminal).append("\" ");
					buff.append(CallFlowResourceHandler.getString("WireTargetTerminalAttribute")).append("=\"").append(w.targetTerminal).append("\" />");
					break;
					}
				}
			}
	
		List clist = getChildren();
		for(int i = 0; i < clist.size(); i++)
			{
			Object c = clist.get(i);
			if(c instanceof Behavior)
				{
				buff.append(((Behavior)c).persistentSaveGetLabel(null, null));
				}
			}
		
		
		buff.append("</").append(CallFlowResourceHandler.getString("PromptElement")).append(">\n");
	
		// save the directly connected objects
		for(int i = 0; i < localList.size(); i++)
			{
			Wire w = (Wire)localList.get(i);
			Subpart s = w.getTarget();
			
			if(s != this)
				{
					if(s instanceof Editable)
				{
					Editable nextP = (Editable)w.getTarget();
					buff.append(nextP.persistentSave(runCount));
				}
		      }
		    }
		
		// Child behaviors are saved after the connected nodes, in child order.
		clist = getChildren();
		for(int i = 0; i < clist.size(); i++)
			{
			Object child = clist.get(i);
			if(child instanceof Behavior)
				{
				Behavior behaviorPData = (Behavior)child;
				
				buff.append(behaviorPData.persistentSave(runCount));
				}
			}
		
		return buff.toString();
		}
		
		
	/**
	 * The prototype must be a CallRouter. Only its width is copied, and each child behavior is
	 * recreated through an add-child command that runs at once with the same contents and items.
	 */
	public void clone(Editable pProto)
		{
			CallRouter prompt = (CallRouter)pProto;
			
			Dimension cloneSize = getSize();
			cloneSize.width = pProto.getSize().width;
			setSize(cloneSize);
			
			List clist = pProto.getChildren();
			
			for(int i = 0; i < clist.size(); i++)
				{
				Behavior behavior = (Behavior)clist.get(i);
				HMIHYEditPolicy.AddChildCommand com = new HMIHYEditPolicy.AddChildCommand();
				com.setContents(behavior.getLabelContents());
				com.setItems(behavior.getItems());
				com.setParent(this);
				com.execute();
				}
		}
		
	public boolean getBargeIn(){
		return bargeIn;
	}
	
	/**
	 * Restores a null list and adds a default prompt (no shortname) when none exists, so the
	 * returned list, the stored field itself, always has at least one default.
	 */
	public Vector getConfirmationPrompts(){
		if (confirmationPrompts == null){
			confirmationPrompts = new Vector();
		}
		boolean isDefaultThere = false;
		for (int i=0; isDefaultThere == false && i < confirmationPrompts.size();i++){
			ConfirmationPrompt dp = (ConfirmationPrompt)confirmationPrompts.get(i);
			
			if (dp.shortname == null){
				isDefaultThere = true;
			}
		}
		if (!isDefaultThere){
			ConfirmationPrompt defaultConfirmation = new ConfirmationPrompt();
			defaultConfirmation.prompt = ConfirmationPrompt.DEFAULT_PROMPT;
			defaultConfirmation.threshold = ConfirmationPrompt.DEFAULT_THRESHOLD;
			defaultConfirmation.context = ConfirmationPrompt.DEFAULT_CONTEXT;
			confirmationPrompts.add(defaultConfirmation);
		}
		return confirmationPrompts;
	}

	public int getCount() {
		return count;
	}

	public String getFallBackDestination() {
		return fallBackDestination;
	}

	public String getFallBackPrompt() {
		return fallBackPrompt;
	}

	public int getRunCount() {
		return runCount;
	}

	public String getUserSelection() {
		return userSelection;
	}

	public void setBargeIn(boolean b) {
		bargeIn = b;
	}
	
	/**
	 * Stores the given list as is; a default entry is added on the next get if it lacks one.
	 */
	public void setConfirmationPrompts(Vector confirm){
		confirmationPrompts = confirm;
	}

	public void setCount(int c) {
		count = c;
	}

	public void setFallBackDestination(String b) {
		fallBackDestination = b;
	}

	public void setFallBackPrompt(String p) {
		fallBackPrompt = p;
	}

	public void setRunCount(int runCount) {
		this.runCount = runCount;
	}
	/**
	 * Public and only read or written by its getter and setter in this class.
	 */
	public String userSelection;
	
	public void setUserSelection(String userSelection) {
		this.userSelection = userSelection;
	}
	
	/**
	 * Same rule as getConfirmationPrompts: the default entry is the one with both destinations
	 * null, and it is added to the stored list when absent.
	 */
	public Vector getDisambiguationPrompts() {
		if (disambiguationPrompts == null){
			disambiguationPrompts = new Vector();
		}
		boolean isDefaultThere = false;
		for (int i=0; isDefaultThere == false &&i < disambiguationPrompts.size();i++){
			DisambiguationPrompt dp = (DisambiguationPrompt)disambiguationPrompts.get(i);
			
			if (dp.firstDestination == null && dp.secondDestination == null){
				isDefaultThere = true;
			}
		}
		if (!isDefaultThere){
			DisambiguationPrompt defaultDisambiguation = new DisambiguationPrompt();
			defaultDisambiguation.prompt = DisambiguationPrompt.DEFAULT_PROMPT;
			defaultDisambiguation.recoThreshold = DisambiguationPrompt.DEFAULT_RECO_THRESHOLD;
			defaultDisambiguation.actionThreshold = DisambiguationPrompt.DEFAULT_AC_THRESHOLD;
			defaultDisambiguation.context = DisambiguationPrompt.DEFAULT_CONTEXT;
			disambiguationPrompts.add(defaultDisambiguation);
		}
			
			return disambiguationPrompts;
		
	}

	/**
	 * Stores the given list as is; the default entry is restored on the next get.
	 */
	public void setDisambiguationPrompts(Vector disambiguationPrompts) {
		this.disambiguationPrompts = disambiguationPrompts;
	}

	public int getErrorCountStyle() {
		return errorCountStyle;
	}

	public String getHelpPrompt1() {
		return helpPrompt1;
	}

	public String getHelpPrompt2() {
		return helpPrompt2;
	}

	public String getHelpPrompt3() {
		return helpPrompt3;
	}

	public String getInitialPrompt() {
		return initialPrompt;
	}

	public String getNoinputPrompt1() {
		return noinputPrompt1;
	}

	public String getNoinputPrompt2() {
		return noinputPrompt2;
	}

	public String getNoinputPrompt3() {
		return noinputPrompt3;
	}

	public String getNomatchPrompt1() {
		return nomatchPrompt1;
	}

	public String getNomatchPrompt2() {
		return nomatchPrompt2;
	}

	public String getNomatchPrompt3() {
		return nomatchPrompt3;
	}

	public String getReturnPrompt() {
		return returnPrompt;
	}

	public String getReturnPrompt2() {
		return returnPrompt2;
	}

	public String getTooManyErrorsGoto() {
		return tooManyErrorsGoto;
	}

	public void setErrorCountStyle(int errorCountStyle) {
		this.errorCountStyle = errorCountStyle;
	}

	public void setHelpPrompt1(String helpPrompt1) {
		this.helpPrompt1 = helpPrompt1;
	}

	public void setHelpPrompt2(String helpPrompt2) {
		this.helpPrompt2 = helpPrompt2;
	}

	public void setHelpPrompt3(String helpPrompt3) {
		this.helpPrompt3 = helpPrompt3;
	}

	public void setInitialPrompt(String initialPrompt) {
		this.initialPrompt = initialPrompt;
	}

	public void setNoinputPrompt1(String noinputPrompt1) {
		this.noinputPrompt1 = noinputPrompt1;
	}

	public void setNoinputPrompt2(String noinputPrompt2) {
		this.noinputPrompt2 = noinputPrompt2;
	}

	public void setNoinputPrompt3(String noinputPrompt3) {
		this.noinputPrompt3 = noinputPrompt3;
	}

	public void setNomatchPrompt1(String nomatchPrompt1) {
		this.nomatchPrompt1 = nomatchPrompt1;
	}

	public void setNomatchPrompt2(String nomatchPrompt2) {
		this.nomatchPrompt2 = nomatchPrompt2;
	}

	public void setNomatchPrompt3(String nomatchPrompt3) {
		this.nomatchPrompt3 = nomatchPrompt3;
	}

	public void setReturnPrompt(String returnPrompt) {
		this.returnPrompt = returnPrompt;
	}

	public void setReturnPrompt2(String returnPrompt2) {
		this.returnPrompt2 = returnPrompt2;
	}

	public void setTooManyErrorsGoto(String tooManyErrorsGoto) {
		this.tooManyErrorsGoto = tooManyErrorsGoto;
	}
}
