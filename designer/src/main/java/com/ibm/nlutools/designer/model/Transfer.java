package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

/*****************************************************************************
 * The Transfer is a specialized Editable that allows the developer to
 * transfer to an agent.
 *****************************************************************************/
public class Transfer extends Editable
{
  //----------------------------------------------------------------------------
  // CLASS FIELDS
  //----------------------------------------------------------------------------
  /** "s.wav" */
  static final String AUDIO_FILE_DEFAULT_ENDING = "s.wav"; //$NON-NLS-1$
  static final long serialVersionUID = 1;  // for serialization

  public int count=0;
  protected boolean GotoElementValue=true;
  
  //------------------------------------------------------------------------
  // Build the maps that let the source and target Wire declare the 
  // terminal that they are attaching to. This makes the connection between
  // various objects easier to locate.
  //------------------------------------------------------------------------
  /** "1 2" */
  public static String[] TERMINALS_OUT = { "1", "2" }; //$NON-NLS-1$
  /** "A B" */
  public static String[] TERMINALS_IN = { "A", "B" }; //$NON-NLS-1$

  // Item strings; the first one holds the phone number.
  protected Vector items = new Vector(1);

  /**
   * The icon is read from Diagram's package. A missing resource fails when the class loads.
   */
  private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Transfer16.gif"));  // $NON-NLS-1$
  transient int runCount=0;

/********************************************************************
 * Gets the icon image.
 *
 * @return the image.
 */
public Image getIconImage()
{
    return ICON;
}

//------------------------------------------------------------------------
/** Gets a new ID from the editor's ID generator. */
public String getNewID()
{
  return CallRoutingEditor.getIdGenerator().getNewID(this);
}
/**
 Returns the label followed by the ID string.
*/
public String toString()
{
  return (CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Transfer.Label") + " " + idString()); //$NON-NLS-1$ //$NON-NLS-2$
}
	
/**
 * Left-pads the ID into the "T00000" template, e.g. ID "42" gives "T00042". An ID of 6 or more
 * characters is used unchanged.
 */
public String idString()
{
  String _id = new String (getID());
  StringBuffer _title = new StringBuffer("T00000"); //$NON-NLS-1$
  if (_title.length() > _id.length())
	_title.replace(_title.length() - _id.length(), _title.length(), _id);
  else
  	_title = new StringBuffer(_id);
  return _title.toString();			
}
//------------------------------------------------------------------------
/**
 * Used in cases where outputs need to get changed when a calculation is made.
 */
public void update() 
{
  // Calculate the output values
  for (int _i = 0; _i < 2; _i++)
  {
      setOutput(TERMINALS_OUT[_i], getInput(TERMINALS_IN[_i]));
  }
}

public void setAlias(String _alias)
{
	// Skip the superclass setter when the alias is unchanged; this also avoids firing a needless
	// change event.
	if (alias.equals(_alias)) return;
	super.setAlias(_alias);
}

/**
 * Height is 50, or 65 when an alias is set, which leaves room for the alias line.
 */
public void setHeight()
{
  // Set the height according to whether the Alias is set
	size.height = 50;
	if (alias.length() > 0) size.height += 15;
	setSize(size);
}

private void init() {
	size.width = 200;
	setHeight();
	setText(CallFlowResourceHandler.getString("Transfer.Text"));  //$NON-NLS-1$
	// Exactly one item slot, the phone number, must exist; setItems and persistentSave read index
	// 0 without checking.
	for (int i =0; i < 1;i++)
		items.add(new String(""));		                                         //$NON-NLS-1$
}
	
public Transfer()
{
	super();
	init();
}

/**
 * The arguments are ignored. Unlike the no-arg constructor, this one does not call super()
 * explicitly.
 */
public Transfer(String text, String type)
{
  init();
}

public Object createPropertySource() {
	TransferPropertySource props;
	props = new TransferPropertySource(Id, getAlias(), 
			  text, back, audio, speech, items);
	// set's the name for the category...
	props.setName(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Transfer.Label")); //$NON-NLS-1$
    return props;
}

public void setPropertyValue(Object n, Object v) {
	if (Subpart.ID_OBJECT.equals(n)) {
		TransferPropertySource nb;
		nb = (TransferPropertySource) v;
		setText(new String(nb.getText()));
		// Alias is set through vsetAlias, not the setAlias override above, so the equality
		// short-cut there is not applied.
		vsetAlias(new String(nb.getAlias()));
		setId(new String(nb.getId()));
		setBackInt(new Integer(nb.getBackInt().intValue()));
		setItems(nb.getItems());
		setAudio(new String(nb.getAudio()));
		setSpeech(new String(nb.getSpeech()));
	}
	super.setPropertyValue(n, v);	
}

public Vector getItems() {
	return items;
}

/**
 * Only changed entries are copied and announced. _items must hold at least one String, or get(0)
 * or the cast fails.
 */
public void setItems(Vector _items) {
	for (int i=0;i < 1;i++) {
		if (!items.get(i).equals(_items.get(i))) {
			items.set(i, new String((String)_items.get(i)));
			firePropertyChange(TransferPropertySource.items[i], null, _items.get(i));
		}
	}
}

public boolean isRoot()
{
	return (getTargetConnections().size() == 0);
}
//------------------------------------------------------------------------
/**
 Method for report text generation.
*/
public String list()
{
  StringBuffer _s = new StringBuffer();	
  // Print the name of the component
  _s.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + toString());  //$NON-NLS-1$
  _s.append("\n"); //$NON-NLS-1$
  
  // An empty speech string falls back to the description text, the same rule persistentSave uses.
  String _speech = speech.length() > 0 ? speech : getText();
  _s.append(CallFlowResourceHandler.getString("ReportText.Speech") + _speech); //$NON-NLS-1$
  _s.append("\n"); //$NON-NLS-1$
  if (audio.length() > 0) {
	  _s.append(CallFlowResourceHandler.getString("ReportText.FileName") + audio); //$NON-NLS-1$
  }
  else {
	  // Without an audio name, the report shows the ID plus "s.wav", e.g. ID "T00003" gives
	  // "T00003s.wav".
	  _s.append(CallFlowResourceHandler.getString("ReportText.FileName") + getId() + Transfer.AUDIO_FILE_DEFAULT_ENDING); //$NON-NLS-1$
  }
  _s.append("\n"); //$NON-NLS-1$
  _s.append("\n"); //$NON-NLS-1$

  return _s.toString();
}

public void clone(Editable e) {
  Transfer o = (Transfer) e;
  setText(o.getText());
  setSpeech(o.getSpeech());
  setItems(o.items);
  Dimension d = getSize();
  d.width = e.getSize().width;
  setSize(d);
}

/*************************************************************************
 * Do a save of the Transfer object. Includes saving of 
 * linksto/alias/location/size/audio/TTS/phone info.
 * @return String containing a section of routing composed of this object
 * and the objects linked from it. 
 ************************************************************************/
public String persistentSave(int runId)
{
  // Each save pass passes a larger runId, so a node already written in this pass (or an older one)
  // returns the "called before" text instead of being written again; this is what stops cycles in
  // the wire graph from recursing forever.
  if (runId <= runCount) return CallFlowResourceHandler.persistentSaveCalledBefore("Statement",runId,runCount);
  // Record the pass before any linked object is saved, so a wire leading back here is seen as
  // already done.
  runCount = runId;
  StringBuffer _allRouting = new StringBuffer("");  //$NON-NLS-1$
  String _alias = "";  //$NON-NLS-1$
  String _back = "";  //$NON-NLS-1$
  String _audioPath = "";  //$NON-NLS-1$
  
  if (getAlias().length() != 0)
	_alias = CallFlowResourceHandler.getString("AliasAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" ";  //$NON-NLS-1$
  if (getBack().length() != 0)
  {
	// Assumes the back ID is still registered with the ID generator; a stale ID would make _back2
	// null and fail on the next line.
	Editable _back2 = (Editable)CallRoutingEditor.getIdGenerator().get(getBack());
	_back = CallFlowResourceHandler.getString("BackIdAttribute") + "=\"" + _back2.Id + "\" ";   //$NON-NLS-1$
  }
  
  _allRouting.append("<" + CallFlowResourceHandler.getString("StatementElement") + " " +  //$NON-NLS-1$
		             CallFlowResourceHandler.getString("IdAttribute") + "=\"" + getId() + "\" " +   //$NON-NLS-1$
		             _alias +
		             _back + " " +
		             CallFlowResourceHandler.getString("DescriptionAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getText()) + "\" " +  //$NON-NLS-1$
		             CallFlowResourceHandler.getString("TypeAttribute") + "=\"Transfer\" " +  //$NON-NLS-1$
		             CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" " +   //$NON-NLS-1$
		             CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height + "\"" + " >");   //$NON-NLS-1$
  
  // Generate the <Speech> element
  
  String _speech = getSpeech().length() > 0 ? ConversionStringReplacement.utteranceStringReplacement(getSpeech()) : ConversionStringReplacement.utteranceStringReplacement(getText());  
  _allRouting.append("<" + CallFlowResourceHandler.getString("SpeechElement") + " " + CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + _speech + "\" ");   //$NON-NLS-1$
               
  if (getAudio().length() > 0)
  {
    // Use the incoming audio string if it already contains the project folder,
    // otherwise calculate the audio path.
    IFileEditorInput fileEditorInput = (IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput();
    String rootFolderName = fileEditorInput.getFile().getFullPath().segment(0);
    // indexOf must be greater than 0, so a path that starts with the project folder name at
    // position 0 is not taken as-is and gets a computed path instead.
    if ( rootFolderName != null && getAudio().indexOf(rootFolderName) > 0)  
    {
    	_audioPath = getAudio();
    }
    else
        _audioPath = getAudioPath(3).toString();
    _allRouting.append(CallFlowResourceHandler.getString("AudioAttribute") + " =\"" + getAudioFilePath(_audioPath) + "\"");   //$NON-NLS-1$
  }
  _allRouting.append("/>\n");   //$NON-NLS-1$  
  
  // Generate the <Phone> element
  String _phoneNumber = (String)getItems().get(0);
  // Apply the utterance string replacement to the phone number.
  _phoneNumber = ConversionStringReplacement.utteranceStringReplacement(_phoneNumber);
  // An empty phone number produces no Phone element at all.
  if (_phoneNumber.length() > 0)
	  _allRouting.append("<" + CallFlowResourceHandler.getString("PhoneElement") + " " + CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + _phoneNumber + "\"/>");		
  
  // Let the super class (Editable) run its save for this run
  super.persistentSave(runCount);
  
  //------------------------------------------------------------------------
  // Now generate the <LinkTo> elements
  //------------------------------------------------------------------------

  //	For each wire, write its destination
  List _wires = getSourceConnections();
  // Only the first wire whose target is not this object gets a link element; both branches break
  // after writing one.
  for (int _i = 0; _i < _wires.size(); _i++)
  {
	Wire _wire = (Wire)_wires.get(_i);
	Subpart _part = _wire.getTarget();
		
	if (_part == this)
		continue;
	else if (_part instanceof Goto)
	{
		Goto _goto = (Goto)_part;
		_allRouting.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " +   //$NON-NLS-1$
                           CallFlowResourceHandler.getString("NextAttribute") + "=\"" + ConversionStringReplacement.utteranceStringReplacement(_goto.persistentSaveGetLabel()) + "\" " +     //$NON-NLS-1$
						   CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue + 
						   "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + _wire.getSourceTerminal() + "\" " +
						   CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + _wire.getTargetTerminal() + "\" " +   
						   CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + _goto.getId() + "\" " + "/>");    //$NON-NLS-1$
		// A Goto target is written by its label plus the Goto's own ID instead of by a next ID.
		break;		
	}
	else if (_part instanceof Editable)
	{
		Editable _next = (Editable) _wire.getTarget();
		_allRouting.append("<" + CallFlowResourceHandler.getString("LinkElement") + " " +  //$NON-NLS-1$
                           CallFlowResourceHandler.getString("NextAttribute") + "=\"" + _next.getId() + "\" " +    //$NON-NLS-1$
                           CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue +
                           "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + _wire.getSourceTerminal() + "\" " +   //$NON-NLS-1$
						   CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + _wire.getTargetTerminal() + "\" " + "/>");    //$NON-NLS-1$
		break;	
	}
  }	
  _allRouting.append("</" + CallFlowResourceHandler.getString("StatementElement") + ">\n");   //$NON-NLS-1$
  //------------------------------------------------------------------------
  // Now iterate through the destination objects and have each generate its stuff
  // if it hasn't already been done.
  //------------------------------------------------------------------------
  for (int _i = 0; _i < _wires.size(); _i++)
  {
 	Wire _wire = (Wire)_wires.get(_i);
	Subpart _part = _wire.getTarget();

	if (_part == this)  continue;

	if (_part instanceof Editable)
		_allRouting.append(((Editable)_wire.getTarget()).persistentSave(runCount));			
  }
  return _allRouting.toString();
}
}
