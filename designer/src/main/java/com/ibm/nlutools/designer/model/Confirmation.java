/*
 * Models one confirmation node of a call-flow diagram. It holds the prompt text, the speech and
 * DTMF wording, audio file names, grammar, barge-in and score, plus a fixed-size vector of catcher
 * strings whose slot 9 doubles as the goto variable. Paired fields (grammar/grammarInt,
 * barge/bargeInt) are kept in step by their setters, which fire property changes. Outgoing wires
 * and CallflowLabel children drive three walks: parse builds a text report, getUserSelection then
 * getNext simulate a caller's choice, and persistentSave emits markup and recurses into targets
 * and labels. runCount makes each save number write a node only once.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * This model class represents a Confirmation element. Each Confirmation element has a ConfirmationPropertySource element for the Properties panel display and
 * can contain a number of CallflowLabel elements.
 */
public class Confirmation extends Editable {

	/**
	 * for serializable support.
	 */
	static final long serialVersionUID = 1;

	public static String ID_GRAMMAR = "grammar";
	public static String ID_GOTO = "goto";

	protected String grammar = new String("");
	protected Integer grammarInt = new Integer(0);
	protected String speech = new String("");
	protected String dtmf = new String("");
	protected String audioDTMF = new String("");
	/**
	 * Sized and filled with catcherSz empty strings by init; slots 0 to 8 are listed as catch
	 * prompts and slot 9 is read and written as the goto variable.
	 */
	protected Vector catchers = new Vector(CatchPropertySource.catcherSz);
	/**
	 * Popup index of the goto target, set by setGoto and setGotoInt; those setters keep it in step
	 * with catcher slot 9.
	 */
	protected Integer gotoInt = new Integer(0);
	/**
	 * barge and bargeInt describe the same setting as text and index; setBargeIn and setBargeInt
	 * each derive one from the other.
	 */
	protected String barge = new String("true");
	protected Integer bargeInt = new Integer(1);
	protected String score = new String("");
	/**
	 * Written as the goto attribute of the link element in persistentSave.
	 */
	protected boolean GotoElementValue = true;
	public int count = 0;

	/**
	 * Shared by every Confirmation instance; getPropertyDescriptors returns it only when the
	 * runtime class is exactly Confirmation.
	 */
	protected static IPropertyDescriptor[] descriptors = null;

	static {
		descriptors = new IPropertyDescriptor[] { new PropertyDescriptor(Subpart.ID_SIZE, CallFlowResourceHandler.getString("Properties.Size")), new PropertyDescriptor(Subpart.ID_LOCATION, CallFlowResourceHandler.getString("Properties.Location")),
				new PropertyDescriptor(Subpart.ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")), new PropertyDescriptor(CatchPropertySource.ID_CATCH, CallFlowResourceHandler.getString("Properties.Catch")), };
	}

	protected ConfirmationPropertySource propertySource = null;
	/**
	 * update pairs these arrays by position, so input A feeds output 1 and input B feeds output 2;
	 * both arrays must stay two long to match the loop there.
	 */
	public static String TERMINALS_OUT[] = { "1", "2" };
	public static String TERMINALS_IN[] = { "A", "B" };
	/**
	 * Loaded once per class from a resource beside Diagram and shared by every instance through
	 * getIconImage.
	 */
	private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Confirmation16.gif"));

	/**
	 * Reset to null by getUserSelection and read by getNext; null means the dialog produced no
	 * choice and getNext does nothing.
	 */
	public String userSelection;

	public Image getIconImage() {
		return ICON;
	}

	public String getNewID() {
		return CallRoutingEditor.getIdGenerator().getNewID(this);
	}

	public String toString() {
		return CallFlowResourceHandler.getString("Confirmation.LabelText") + " " + idString();
	}

	/**
	 * Right-aligns the id inside the "C00000" template, so id "12" replaces the last two
	 * characters and gives "C00012"; an id of six or more characters is returned unchanged.
	 */
	public String idString() {
		String s = new String(getID());

		StringBuffer str = new StringBuffer("C00000");
		if (str.length() > s.length()) {
			str.replace(str.length() - s.length(), str.length(), s);
			return str.toString();
		} else {
			return s;
		}
	}

	public void update() {
		for (int i = 0; i < 2; ++i) {
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
		}
	}

	/**
	 * Run by each constructor; the catcher slots must exist before getGotoVar, setGotoVar or
	 * setCatchers index them. Width is fixed at 188 while height comes from setHeight, and an
	 * empty DTMF audio name defaults to the id plus "d.wav".
	 */
	protected void init() {
		for (int i = 0; i < CatchPropertySource.catcherSz; i++)
			catchers.add(new String(""));
		setText(CallFlowResourceHandler.getString("Confirmation.TextBegin") + CallFlowResourceHandler.getString("Confirmation.PreviousResult") + CallFlowResourceHandler.getString("Confirmation.TextEnd"));
		this.size.width = 188;
		setHeight();
		if (audioDTMF.length() == 0)
			audioDTMF = Id + "d.wav";
	}

	public Confirmation() {
		init();
	}

	public Confirmation(String text, String next, String audio, String back, String alias, String id) {
		super(text, next, back, alias, id);
		init();
	}

	/**
	 * Height is 51 plus 15 each for a non-empty alias and grammar plus 18 per child; with an
	 * alias, no grammar and two labels it is 51 + 15 + 36 = 102.
	 */
	public void setHeight() {
		size.height = 51;
		if (alias.length() > 0)
			size.height += 15;
		if (grammar.length() > 0)
			size.height += 15;

		List children = getChildren();
		size.height += children.size() * 18;
		setSize(size);
	}

	public String getGrammar() {
		return grammar;
	}

	/**
	 * A name that PromptPropertySource knows sets grammarInt to its index and stores the canonical
	 * name for it. Any other text is stored as given and grammarInt keeps its old value. Height is
	 * recomputed because a non-empty grammar adds a row.
	 */
	public void setGrammar(String grammar) {
		if (this.grammar.equals(grammar))
			return;
		int index = PromptPropertySource.getGrammarIndex(grammar);
		if (index > -1) {
			this.grammarInt = new Integer(index);
			this.grammar = PromptPropertySource.getGrammar(grammarInt);
		} else
			this.grammar = grammar;
		setHeight();
		firePropertyChange(PromptPropertySource.ID_GRAMMAR, null, this.grammar);
	}

	public Integer getGrammarInt() {
		return grammarInt;
	}

	/**
	 * The inverse of setGrammar: the index is authoritative and the name is looked up from it. The
	 * change event carries the old and new indexes and fires before the height update.
	 */
	public void setGrammarInt(Integer i) {
		if (this.grammarInt.equals(i))
			return;
		Integer oldvalue = this.grammarInt;
		this.grammarInt = i;
		grammar = ConfirmationPropertySource.getGrammar(this.grammarInt);
		firePropertyChange(ConfirmationPropertySource.ID_GRAMMAR, oldvalue, this.grammarInt);
		setHeight();
	}

	public Vector getCatchers() {
		return catchers;
	}

	/**
	 * Compares slot by slot over the first catcherSz entries and copies only the ones that differ.
	 * Each change fires its own event named by CatchPropertySource.catchers at that index. v must
	 * hold at least catcherSz String elements.
	 */
	public void setCatchers(Vector v) {
		for (int i = 0; i < CatchPropertySource.catcherSz; i++) {
			if (!catchers.get(i).equals(v.get(i))) {
				catchers.set(i, new String((String) v.get(i)));
				firePropertyChange(CatchPropertySource.catchers[i], null, v.get(i));
			}
		}
	}

	public String getSpeech() {
		return speech;
	}

	public void setSpeech(String speech) {
		if (this.speech.equals(speech))
			return;
		this.speech = speech;
		firePropertyChange(ConfirmationPropertySource.ID_SPEECH, null, speech);
	}

	public String getDTMF() {
		return dtmf;
	}

	public void setDTMF(String dtmf) {
		if (this.dtmf.equals(dtmf))
			return;
		this.dtmf = dtmf;
		firePropertyChange(ConfirmationPropertySource.ID_DTMF, null, dtmf);
	}

	public String getAudioDTMF() {
		return audioDTMF;
	}

	/**
	 * The event id comes from PromptPropertySource, while the speech and DTMF setters use
	 * ConfirmationPropertySource ids.
	 */
	public void setAudioDTMF(String audioDTMF) {
		if (this.audioDTMF.equals(audioDTMF))
			return;
		this.audioDTMF = audioDTMF;
		firePropertyChange(PromptPropertySource.ID_AUDIO_DTMF, null, audioDTMF);
	}

	/**
	 * Hands a snapshot of the current values to the Properties panel; edits come back through
	 * setPropertyValue with ID_OBJECT.
	 */
	public Object createPropertySource() {
		ConfirmationPropertySource source = new ConfirmationPropertySource(Id, getAlias(), text, back, audio, grammar, speech, dtmf, audioDTMF, grammarInt, barge, bargeInt, score);
		source.setName(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Confirmation.Label"));
		return source;
	}

	public Object getPropertyValue(Object id) {

		// Wraps the live catchers vector in a new CatchPropertySource on every call.
		if (CatchPropertySource.ID_CATCH.equals(id))
			return new CatchPropertySource(catchers);
		else
			return super.getPropertyValue(id);
	}

	/**
	 * For ID_OBJECT each field goes through its setter, so an event fires only for values that
	 * really changed. Text, alias, id, back index, audio, speech, DTMF, DTMF audio, barge index
	 * and score are the fields copied.
	 */
	public void setPropertyValue(Object id, Object value) {
		if (ID_OBJECT.equals(id)) {
			ConfirmationPropertySource ps = (ConfirmationPropertySource) value;
			setText(new String(ps.getText()));
			vsetAlias(new String(ps.getAlias()));
			setId(new String(ps.getId()));
			setBackInt(new Integer(ps.getBackInt().intValue()));
			setAudio(new String(ps.getAudio()));
			setSpeech(new String(ps.getSpeech()));
			setDTMF(new String(ps.getDTMF()));
			setAudioDTMF(new String(ps.getAudioDTMF()));
			setBargeInt(new Integer(ps.getBargeInt().intValue()));
			setScore(new String(ps.getScore()));
		} else if (CatchPropertySource.ID_GOTO.equals(id)) {
			CatchPropertySource cps = (CatchPropertySource) value;
			setGotoInt(new Integer(cps.getGotoInt().intValue()));
		} else if (CatchPropertySource.ID_CATCH.equals(id)) {
			setCatchers(((CatchPropertySource) value).getCatchers());
		} else {
			super.setPropertyValue(id, value);
		}
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		if (getClass().equals(Confirmation.class))
			return descriptors;
		else
			return super.getPropertyDescriptors();
	}

	/**
	 * The first section appends the id of the first Editable target as the next step. Then come
	 * the label children, then the full parse of every Editable target. Wires pointing back at
	 * this node are skipped, and a cycle that leads back to it ends there.
	 */
	public String parse() {
		if (parseInProgress)
			return "";
		parseInProgress = true;
		try {
		String temp = new String();
		// Spoken wording wins over the diagram text when it is set.
		if (speech.length() > 0) {
			temp = speech;
		} else {
			temp = getText();
		}

		StringBuffer str = new StringBuffer();
		str.append(getId());
		str.append(": ");
		str.append(temp);
		str.append("\n");

		//Append this to the String of just a normal speech child 
		//of Confirmation 
		List connections = getSourceConnections();
		// Only the first wire whose target is another Editable produces the "next" line; the loop
		// stops after it.
		for (int i = 0; i < connections.size(); ++i) {
			Wire wire = (Wire) connections.get(i);
			Subpart target = wire.getTarget();
			if (target == this || !(target instanceof Editable))
				continue;
			temp = ((Editable) wire.getTarget()).getId();
			str.append("\t  ");
			str.append(CallFlowResourceHandler.getString("ReportText.Next"));

			str.append(temp);
			str.append("\n");
			break;
		}

		List children = getChildren();

		for (int i = 0; i < children.size(); i++) {
			Object part = children.get(i);

			if (part instanceof CallflowLabel) {
				temp = ((CallflowLabel) part).parse();
				if (temp != null)
					str.append(temp);
			}
		}

		// Unlike the first loop, every eligible target is parsed here, so a node with several
		// outgoing wires reports each branch in turn.
		connections = getSourceConnections();
		for (int i = 0; i < connections.size(); i++) {
			Wire wire = (Wire) connections.get(i);
			Subpart target = wire.getTarget();
			if (target == this || !(target instanceof Editable))
				continue;
			temp = ((Editable) wire.getTarget()).parse();
			if (temp != null)
				str.append(temp);
		}
		return str.toString();
		} finally {
			parseInProgress = false;
		}
	}

	/**
	 * Builds the plain report for this node. Empty speech or DTMF wording falls back to the
	 * diagram text, and empty audio names fall back to the id plus "s.wav" or "d.wav".
	 */
	public String list() {
		StringBuffer str = new StringBuffer();
		// label start
		str.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString());
		str.append("\n");
		String temp = speech;

		if (temp.length() > 0) {
			// do nothing
		} else {
			temp = getText();
		}

		// prompt
		str.append(CallFlowResourceHandler.getString("ReportText.Speech") + temp);
		str.append("\n");
		if (audio.length() > 0)
			str.append(CallFlowResourceHandler.getString("ReportText.FileName") + audio);
		else
			str.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "s.wav");
		str.append("\n");
		temp = dtmf;

		if (temp.length() > 0) {
			// do nothing
		} else {
			temp = getText();
		}

		// DTMF
		str.append(CallFlowResourceHandler.getString("ReportText.DTMF") + temp);
		str.append("\n");
		if (audioDTMF.length() > 0) {
			str.append(CallFlowResourceHandler.getString("ReportText.FileName") + audioDTMF);
		} else {
			str.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + "d.wav");
		}
		int i = 0;
		for (Iterator itr = catchers.iterator(); itr.hasNext(); i++) {
			temp = (String) itr.next();
			// The i <= 8 test keeps slot 9, the goto variable, out of the catch list. For id "C7"
			// with slot 2 set, the file line reads "C7_" plus catchNames[2] plus ".wav".
			if (temp.length() > 0 && i <= 8) {
				str.append("\n");
				str.append(CallFlowResourceHandler.getString("ReportText.Catch") + temp);
				str.append("\n");
				temp = getId() + "_" + CatchPropertySource.catchNames[i] + ".wav";
				str.append(CallFlowResourceHandler.getString("ReportText.FileName") + temp);
			}
		}

		str.append("\n\n");
		return str.toString();
	}

	protected String getAudioForPlayMode() {
		// Speech mode plays the speech audio; any other mode plays the DTMF audio.
		return (playMode.intValue() == Editable.ID_MODE_SPEECH ? audio : audioDTMF);
	}

	/**
	 * The dialog must run first because getNext reads the userSelection it leaves behind.
	 */
	public void playNext(Integer mode) {

		// get the user input
		getUserSelection(mode);
		getNext(mode);
	}

	/**
	 * Plays at most one target. A label whose contents equal the selection, ignoring case, ends
	 * the label search whether or not it has wires. If that label has wires, found becomes true
	 * and the first wire to another Editable is played; if none of them qualifies, nothing plays.
	 * No match, or a matching label with no wires, falls back to the node's own first eligible
	 * wire.
	 */
	public void getNext(Integer mode) {
		if (userSelection == null)
			return;

		boolean found = false;
		List children = getChildren();
		for (int i = 0; i < children.size() && !found; i++) {
			Object node = children.get(i);
			if (node instanceof CallflowLabel) {
				CallflowLabel label = (CallflowLabel) node;
				String str = label.getLabelContents();
				// found is always false inside this loop because the loop condition stops once it
				// is set, so only the case-insensitive match decides.
				if (str != null && ((str.equalsIgnoreCase(userSelection) && !found) || found)) {
					List connections = label.getSourceConnections();
					if (connections.size() > 0) {
						found = true;
						for (int j = 0; j < connections.size(); j++) {
							Wire wire = (Wire) connections.get(j);
							Subpart target = wire.getTarget();
							if (target == this || !(target instanceof Editable))
								continue;

							((Editable) wire.getTarget()).play(mode);
							break;
						}
					}
					break;
				}
			}
		}

		// fall back to the node's own outgoing connection
		if (!found) {
			List connections = getSourceConnections();
			for (int i = 0; i < connections.size(); ++i) {
				Wire wire = (Wire) connections.get(i);
				Subpart target = wire.getTarget();
				if (target == this || !(target instanceof Editable))
					continue;
				((Editable) wire.getTarget()).play(mode);
				break;
			}
		}
		return;
	}

	/**
	 * This function gets the user selection through a dialog.
	 * 
	 * @return the result of opening the dialog.
	 */

	public int getUserSelection(Integer mode) {

		// Cleared first so a dialog closed without a choice leaves null and getNext returns early.
		userSelection = null;
		List children = getChildren();

		// Prompt the user for action.
		String prompt = (speech.length() > 0) ? speech : getText();
		SimulationDialog dlg = null;

		if (children.size() == 0) {
			dlg = new SimulationDialog(prompt, null);
		} else {
			// The array has one entry per child, so entries for children that are not
			// CallflowLabel stay null.
			String choices[] = new String[children.size()];
			for (int i = 0; i < children.size(); ++i) {
				Object node = children.get(i);
				if (node instanceof CallflowLabel) {
					String str = node.toString();
					if (str != null)
						choices[i] = new String(str);
				}
			}

			dlg = new SimulationDialog(prompt, choices);
		}

		int retValue = dlg.open();
		if (dlg.getSelection() != null)
			userSelection = dlg.getSelection();

		return retValue;
	}

	/**
	 * Starts from the current editor's audio folder for the given type and appends the audio name,
	 * or the id plus "s.wav" when none is set.
	 */
	public IPath getAudioPath(int type) {
		CallRoutingEditor part = CallRoutingEditor.getCurrentEditor();
		IPath path = part.getAudioPath(type);
		if (this.audio != null && this.audio.length() != 0) {
			path = path.append(audio);
		} else {
			path = path.append(new String(getId() + "s.wav"));
		}
		return path;
	}

	/**
	 * Same as getAudioPath but for the DTMF file, defaulting to the id plus "d.wav".
	 */
	public IPath getDTMFPath(int type) {
		CallRoutingEditor part = CallRoutingEditor.getCurrentEditor();
		IPath path = part.getAudioPath(type);
		if (this.audioDTMF != null && this.audioDTMF.length() != 0) {
			path = path.append(audioDTMF);
		} else {
			path = path.append(new String(getId() + "d.wav"));
		}
		return path;
	}

	protected void createWaveFile() {
	}

	/**
	 * Deletes the DTMF file at the type 1 path in the workspace. If that delete throws
	 * CoreException, the method returns before clearing audioDTMF and before the superclass
	 * deletion runs.
	 */
	public void deleteWaveFile() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();

		IPath path = getDTMFPath(1);
		IFile file = root.getFile(path);
		try {
			file.delete(true, null);
		} catch (CoreException e) {
			return;
		}

		setAudioDTMF(new String(""));
		super.deleteWaveFile();
	}

	/**
	 * Validates the node itself and then all of its label children.
	 */
	public boolean Validate() {
		String errmsg = null;

		// The superclass checks run first, and their failure ends validation without a message
		// from this class.
		if (super.Validate() == false)
			return false;

		List children = getChildren();

		// A node with no labels needs a grammar, given either by index or by name.
		if (children.size() == 0 && getGrammarInt().intValue() == 0 && getGrammar().length() == 0)
			errmsg = new String(CallFlowResourceHandler.getString("Confirmation.Error1") + getId() + CallFlowResourceHandler.getString("Confirmation.Error2"));

		// The goto check runs after the grammar check, so when both fail only the goto message is
		// shown.
		if (CallRoutingEditor.getIdGenerator().isValid(getGotoVar()) == false)
			errmsg = new String(CallFlowResourceHandler.getString("Confirmation.Error1") + getId() + CallFlowResourceHandler.getString("Confirmation.Error3"));

		if (errmsg != null) {
			ValidationDialog dlg = new ValidationDialog(CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
			dlg.showMessage(errmsg);
			return false;
		}

		// The first label that fails stops the loop and the rest are not checked.
		for (int i = 0; i < children.size(); i++) {
			Object node = children.get(i);
			if (node instanceof CallflowLabel)
				if (((CallflowLabel) node).Validate() == false)
					return false;
		}
		return true;
	}

	/**
	 * Copies values from newNode into this node, not the other way round. newNode must be a
	 * Confirmation, and all its children must be CallflowLabel or the cast throws. Width comes
	 * from newNode while height keeps this node's value, and each label is recreated here through
	 * an AddChildCommand.
	 */
	public void clone(Editable newNode) {
		Confirmation conf = (Confirmation) newNode;
		Dimension size = getSize();
		size.width = newNode.getSize().width;
		setSize(size);

		setText(newNode.getText());
		setSpeech(newNode.getSpeech());
		setDTMF(conf.getDTMF());
		setBargeIn(conf.getBargeIn());
		setBargeInt(conf.getBargeInt());
		setScore(conf.getScore());

		List children = newNode.getChildren();

		for (int i = 0; i < children.size(); ++i) {
			CallflowLabel nodeLabel = (CallflowLabel) children.get(i);
			PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();
			command.setContents(nodeLabel.getLabelContents());
			command.setItems(nodeLabel.getItems());
			command.setParent(this);
			command.execute();
		}
	}

	/**
	 * Highest save number already written; transient, so it is not kept by serialization and
	 * starts at 0.
	 */
	transient int runCount = 0;

	public String persistentSave(int saveNo) {
		// A save number at or below runCount means this node was already written in this pass,
		// which keeps cycles in the graph from recursing forever.
		if (saveNo <= runCount)
			return CallFlowResourceHandler.persistentSaveCalledBefore("Confirmation " + this.getId(), saveNo, runCount);
		runCount = saveNo;

		StringBuffer temp = new StringBuffer();

		// label
		String strAlias = "";
		if (this.getAlias().length() != 0) {
			strAlias = CallFlowResourceHandler.getString("AliasAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(this.getAlias()) + "\" ";
		}

		String strBackId = "";
		if (this.getBack().length() != 0) {
			// The back id is resolved to its node through the id generator, and that node's Id
			// goes into the attribute.
			Editable editable = (Editable) CallRoutingEditor.getIdGenerator().get(this.getBack());
			strBackId = CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + editable.Id + "\" ";
		}

		temp.append("<" + CallFlowResourceHandler.getString("PromptElement") + " " + CallFlowResourceHandler.getString("IdAttribute") + "=\"" + this.getId() + "\" " + strAlias + strBackId + " "
				+ CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(this.getText()) + "\" "
				+ CallFlowResourceHandler.getString("TypeAttribute") + "=\"Confirmation\" " + CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + this.getLocation().x + "," + this.getLocation().y + "\" "
				+ CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + this.getSize().width + "," + this.getSize().height + "\" " + CallFlowResourceHandler.getString("BargeAttribute") + "=\"" + this.getBargeIn()
				+ "\" " + CallFlowResourceHandler.getString("ConfidenceScore") + "=\"" + this.getScore() + "\"" + " >");

		// Folder of the type 3 audio path with the file name removed, with spaces converted by the
		// editor, given to the catch generator.
		String relativeFilePath = "./" + (getAudioPath(3)).removeLastSegments(1).toString();
		relativeFilePath = CallRoutingEditor.getCurrentEditor().convertSpaces(relativeFilePath);

		// add catch tags
		temp.append(CatchPersistentSave.generateCode(this.getId(), relativeFilePath, catchers));

		// speech file location and text
		String strTTS = (this.getSpeech().length() > 0) ? ConversionStringReplacement.utteranceStringReplacement(this.getSpeech()) : ConversionStringReplacement.utteranceStringReplacement(this.getText());
		temp.append("<" + CallFlowResourceHandler.getString("SpeechElement") + " " + CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + strTTS + "\" ");
		if (this.getAudio().length() > 0) {
			String relativeFilePath1 = ((IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput()).getFile().getFullPath().segment(0);
			String audioPath = null;
			// The stored audio is kept as given only when it contains the first segment of the
			// edited file's workspace path past position 0; otherwise the computed type 3 path is
			// used.
			if (relativeFilePath1 != null && this.getAudio().indexOf(relativeFilePath1) > 0) {
				audioPath = this.getAudio();
			} else {
				audioPath = (this.getAudioPath(3)).toString();
			}

			audioPath = getAudioFilePath(audioPath);
			temp.append(CallFlowResourceHandler.getString("AudioAttribute") + " =\"" + audioPath + "\"");
		}

		temp.append("/>\n");

		// DTMF speech file location and text
		

		strTTS = (this.getDTMF().length() > 0) ? ConversionStringReplacement.utteranceStringReplacement(this.getDTMF()) : ConversionStringReplacement.utteranceStringReplacement(this.getText());
		temp.append("<" + CallFlowResourceHandler.getString("DTMFSpeechElement") + " " + CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + strTTS + "\" ");
		// The audio attribute appears only when a DTMF file name is set, and its path comes from
		// getDTMFPath rather than the stored name.
		if (this.getAudioDTMF().length() > 0) {
			String audioPath = (this.getDTMFPath(3)).toString();
			audioPath = getAudioFilePath(audioPath);
			temp.append(CallFlowResourceHandler.getString("AudioAttribute") + " =\"" + audioPath + "\"");
		}

		temp.append("/>\n");

		// grammar
		if (this.getGrammar().length() > 0) {
			String strGrammar = this.getGrammar();
			temp.append("<" + CallFlowResourceHandler.getString("GrammarElement") + " " + CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + strGrammar + "\"/>\n");
		}

		String strNextId = "";
		String strNextPopup = "";
		String strSourceTerm = "";
		String strTargetTerm = "";

		super.persistentSave(runCount);

		// output from first connected wire
		// loop through connectors from this node

		List connections = this.getSourceConnections();
		// Writes a link for the first wire that leaves this node and reaches a Goto or an
		// Editable, then stops. A Goto target also records its label and id; other target types
		// are skipped.
		for (int i = 0; i < connections.size(); i++) {
			Wire wire = (Wire) connections.get(i);
			Subpart target = wire.getTarget();
			if (target == this) {
				continue;
			}

			if (target instanceof Goto) {
				Goto gt = ((Goto) target);
				strNextPopup = gt.persistentSaveGetLabel();
				strNextPopup = ConversionStringReplacement.utteranceStringReplacement(strNextPopup);
				strNextId = CallFlowResourceHandler.getString("NextAttribute") + "=\"" + strNextPopup + "\" ";

				strSourceTerm = CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" ";
				strTargetTerm = CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" ";

				temp.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + strNextId + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + strSourceTerm + strTargetTerm
						+ CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + gt.getId() + "\" />");
				break;
			} else if (target instanceof Editable) {
				Editable et = (Editable) wire.getTarget();
				strNextId = CallFlowResourceHandler.getString("NextAttribute") + "=\"" + et.getId() + "\" ";

				strSourceTerm = CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + wire.sourceTerminal + "\" ";
				strTargetTerm = CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + wire.targetTerminal + "\" ";

				temp.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " + strNextId + CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + "\" " + strSourceTerm + strTargetTerm
						+ "/>");
				break;
			}
		}

		// Add popup/labels
		List children = getChildren();

		for (int i = 0; i < children.size(); i++) {
			Object node = children.get(i);

			if (node instanceof CallflowLabel) {
				temp.append(((CallflowLabel)node).persistentSaveGetLabel(null, null));
			}
		}

		temp.append("</" + CallFlowResourceHandler.getString("PromptElement") + ">\n");

		// Each target is saved with the same runCount, so a node reached twice is written once.
		for (int i = 0; i < connections.size(); i++) {
			Wire wire = (Wire) connections.get(i);
			Subpart target = wire.getTarget();
			if (target == this || !(target instanceof Editable))
				continue;

			temp.append(((Editable) wire.getTarget()).persistentSave(runCount));
		}

		children = getChildren();

		for (int i = 0; i < children.size(); i++) {
			Object node = children.get(i);

			if (node instanceof CallflowLabel) {
				CallflowLabel nlabel = (CallflowLabel) node;
				temp.append(nlabel.persistentSave(runCount));
			}
		}
		return temp.toString();
	}

	/**
	 * The goto variable lives in catcher slot 9, so the vector must be filled by init before this
	 * is called.
	 */
	protected String getGotoVar() {
		return (String) catchers.get(9);
	}

	protected void setGotoVar(String s) {
		catchers.set(9, s);
	}

	/**
	 * Stores the name and looks up its popup index; the event carries the new name with a null old
	 * value.
	 */
	public void setGoto(String value) {
		if (getGotoVar().equals(value))
			return;

		gotoInt = CallRoutingEditor.getIdGenerator().getPopupInt(value);

		setGotoVar(value);
		firePropertyChange(ID_GOTO, null, value);

	}

	public void setGotoInt(Integer i) {
		Integer oldvalue = this.gotoInt;
		this.gotoInt = i;

		String str = CatchPropertySource.getGoto(this.gotoInt);

		setGotoVar((str.startsWith("@")) ? str.substring(1) : str);
		firePropertyChange(ID_GOTO, oldvalue, this.gotoInt);
	}

	public String getBargeIn() {
		return barge;
	}

	/**
	 * Also refreshes bargeInt from the new text so the index stays in step.
	 */
	public void setBargeIn(String barge) {
		if (this.barge.equals(barge))
			return;
		this.barge = barge;
		bargeInt = new Integer(PromptPropertySource.getBargeIndex(this.barge));
		firePropertyChange(ConfirmationPropertySource.ID_BARGE, null, barge);
	}

	public Integer getBargeInt() {
		return bargeInt;
	}

	/**
	 * Derives the barge text from the index; the event carries the old and new indexes.
	 */
	public void setBargeInt(Integer i) {
		if (bargeInt.equals(i))
			return;
		Integer oldvalue = bargeInt;
		bargeInt = i;
		barge = PromptPropertySource.getBarge(bargeInt);
		firePropertyChange(PromptPropertySource.ID_BARGE, oldvalue, bargeInt);
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		if (this.score.equals(score))
			return;
		this.score = score;
		firePropertyChange(ConfirmationPropertySource.ID_SCORE, null, score);
	}
}
