/*
 * Model element for a disconnect step in a call-flow diagram: it sizes itself, formats its id,
 * builds report text, checks its outgoing wires and writes itself to XML. persistentSave writes
 * one statement element with a speech child and an optional audio attribute, then a link element
 * for the first Goto or Editable target. It then saves each Editable target recursively. The
 * runCount field stops the same element from being written twice in one save pass.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IFileEditorInput;

/**
 * The Disconnect call flow element.
 */
public class Disconnect extends Editable  {
  /**
   * Used by list() to name the audio file when none is set, as the id plus "s" plus this ending.
   */
  static final String AUDIO_FILE_DEFAULT_ENDING = ".wav";
  static final long serialVersionUID = 1;
  /**
   * Written as the goto attribute of the link element that persistentSave emits.
   */
  protected boolean GotoElementValue = true;
  public int count = 0;
  // terminals

  public static String TERMINALS_OUT[] = { "1", "2" };
  /**
   * update pairs terminals by index, so input A feeds output 1 and input B feeds output 2.
   */
  public static String TERMINALS_IN[] = { "A", "B" };

  /**
   * Loaded once when the class is initialised, from a path relative to the Diagram class, and
   * shared by every instance.
   */
  private static Image ICON = new Image(null, Diagram.class.getResourceAsStream(
      "icons/Disconnect16.gif"));

  public Image getIconImage() {
    return ICON;
  }

  public String getNewID() {
    return CallRoutingEditor.getIdGenerator().getNewID(this);
  }

  public String toString() {
    return (CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Disconnect.Label") + " " + idString());
  }

  /**
   * Right-aligns the id inside the template "Z00000": id "42" gives replace(4, 6, "42"), so
   * "Z00042". An id of six characters or more is returned as it is.
   */
  public String idString() {
    String s = new String(getID());
    StringBuffer b = new StringBuffer("Z00000");
    if (b.length() > s.length())
      b.replace(b.length() - s.length(), b.length(), s);
    else
      b = new StringBuffer(s);
    return b.toString();
  }

  public void update() {
    for (int i = 0; i < 2; ++i) {
      setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
    }

  }

  /**
   * Returns early when the alias is unchanged, so super.setAlias runs only on a real change; alias
   * must not be null here.
   */
  public void setAlias(String newAlias)
  {
    if (alias.equals(newAlias))
      return; 
    super.setAlias(newAlias);
  }
  
  /**
   * Base height is 50, and 15 more makes room for a non-empty alias, so 65 in total; the width is
   * left as it is.
   */
  public void setHeight()
  {
    size.height = 50;
    if(alias.length() > 0)
      size.height += 15; 
    setSize(size);
  }
  /*
   * Sets the initial size and text of the new Disconnect.
   */
  private void init() {
    // The width is fixed before setHeight, so its setSize call applies both dimensions together.
    size.width = 100;
    setHeight();
    setText(CallFlowResourceHandler.getString("Disconnect.Text"));
    back = null;
  }

  public Disconnect() {
    init();
  }

  public Disconnect(String id, String name) {
    init();
  }

  /*
   * Get the properties for this object.
   */
  public Object createPropertySource() {
    // Built from the element's current id, alias, text, background, audio and speech values.
    EditablePropertySource ip = new EditablePropertySource(this.Id, this
        .getAlias(), this.text, this.back, this.audio, this.speech);

    ip
        .setName(CallFlowResourceHandler
            .getString("CallRoutingPlugin.Tool.CreationTool.Disconnect.Label"));
    return ip;
  }

  public void setPropertyValue(Object id, Object value) {

    // apply all of the edited properties at once
    if (Subpart.ID_OBJECT.equals(id)) {
       // For ID_OBJECT the value is the whole edited property source, and each of its fields is
       // copied into this element in turn.
       EditablePropertySource ip = (EditablePropertySource) value;

      setText(new String(ip.getText()));

      vsetAlias(new String(ip.getAlias()));

      setId(new String(ip.getId()));

      setAudio(new String(ip.getAudio()));

      setSpeech(new String(ip.getSpeech()));

    }

    // Runs for every id, including ID_OBJECT after the copy above.
    super.setPropertyValue(id, value);

  }

  /**
   * Wraps parse() output as one arm of a branch: "A" gets a newline and tab before it, and any
   * other name gets an <else/> before it, so "B" with output "X" gives "\n<else/>\n\tX". A null
   * result from parse() is returned unchanged.
   */
  public String parseBranch(String branchName) {
    String dis = parse();
  
    if (dis != null)
    {
      StringBuffer retString = new StringBuffer();
      if (branchName.equals("A")) 
      {
        retString.append("\n\t");
        retString.append(dis);
      } 
      else
      {
        retString.append("\n<else/>\n\t");
        retString.append(dis);
      }
      return retString.toString();
    }

    return dis;

  }

  /**
   * An element with no incoming wires counts as a root.
   */
  public boolean isRoot() {
    // check for connections
    if (getTargetConnections().size() == 0)
      return true;

    return false;
  }

  /**
   * Speech falls back to the element text, and the file name falls back to the id plus "s.wav", so
   * id "D1" with no audio reports "D1s.wav".
   */
  public String list() {
    StringBuffer retString = new StringBuffer();
    retString.append(CallFlowResourceHandler.getString("ReportText.ObjectID") + this.toString());
    retString.append("\n");

    String spchString = null;

    if (this.speech.length() > 0)
      spchString = speech;
    else
      spchString = this.getText();

    retString.append(CallFlowResourceHandler.getString("ReportText.Speech") + spchString);
    retString.append("\n");

    if (this.audio.length() > 0) {

      retString.append(CallFlowResourceHandler.getString("ReportText.FileName") + this.audio);

    } else {
      retString.append(CallFlowResourceHandler.getString("ReportText.FileName") + this.getId() + "s" + AUDIO_FILE_DEFAULT_ENDING);
    }

    retString.append("\n\n");
    return retString.toString();
  }

  /**
   * The superclass checks run first; then each outgoing wire must end at a Processing element, and
   * the first wire that fails shows a dialog and stops the check.
   */
  public boolean Validate() {
    List sourceConnections = null;
      if (!super.Validate())
      return false; // --> elements checks

    // Every outgoing connection has to lead to a Processing element
    sourceConnections = getSourceConnections();
    for (int i = 0; i < sourceConnections.size(); ++i) {
      Wire aWire = (Wire) sourceConnections.get(i);
      if (!(aWire.getTarget() instanceof Processing)) {

        String eMsg = new String(CallFlowResourceHandler.getString("Disconnect.Error1")
            + getId() + CallFlowResourceHandler.getString("Disconnect.Error2"));
        ValidationDialog vd = new ValidationDialog(CallRoutingEditor.getCurrentEditor()
            .getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
        vd.showMessage(eMsg);
        
        return false; // one error is enough to stop
      }
    }

    return true;

  }

  /**
   * Copies the text, speech and width of the given object into the current object.
   */
  public void clone(Editable newObj) {
    // Copies only text, speech and width, so this element keeps its own height; an argument that
    // is not a Disconnect throws ClassCastException.
    Disconnect newD = (Disconnect) newObj;

    setText(newD.getText());
    setSpeech(newD.getSpeech());
    Dimension dm = getSize();

    dm.width = newObj.getSize().width;
    setSize(dm);


  }
  

  /*
   * Saves the element attributes to XML.
   */
  transient int runCount = 0;
  
  /**
   * A pass number no greater than the last one returns the called-before text instead of XML, so
   * each save pass must use a larger number. Being transient, runCount is 0 again after
   * deserialization.
   */
  public String persistentSave(int newRunCount) {
    if(newRunCount <= runCount) {
      return (CallFlowResourceHandler.persistentSaveCalledBefore("Statement", newRunCount, runCount));
    }
    runCount = newRunCount;
    StringBuffer buf = new StringBuffer();
    String aliasAtt;
    // The alias attribute is written only when the alias is non-empty, with its text passed
    // through utteranceStringReplacement.
    if(this.getAlias().length()!=0) {
      aliasAtt = CallFlowResourceHandler.getString("AliasAttribute") + "=\"" +
      ConversionStringReplacement.utteranceStringReplacement(this.getAlias())
      + "\" ";
    }
    else
      aliasAtt="";
    buf
        .append("<" +
            CallFlowResourceHandler.getString("StatementElement") + " " +
            CallFlowResourceHandler.getString("IdAttribute") + "=\"" + this.getId() +
            "\" " + aliasAtt + "" + " " + CallFlowResourceHandler.getString("DescriptionAttribute") +
            "=\"" +
            ConversionStringReplacement.utteranceStringReplacement(this.getText()) + "\" " +
            CallFlowResourceHandler.getString("TypeAttribute") + "=\"Disconnect\" " +
            CallFlowResourceHandler.getString("LocationAttribute") + "=\"" +
            this.getLocation().x + "," + this.getLocation().y + "\" " +
            CallFlowResourceHandler.getString("SizeAttribute") + "=\"" +
            this.getSize().width + "," + this.getSize().height + "\"" + " >");

    // get the speech string
    String spchString = null;
    // Speech falls back to the description text, just as in list().
    if (this.getSpeech().length() > 0)
      spchString = ConversionStringReplacement.utteranceStringReplacement(this.getSpeech());
    else
      spchString = ConversionStringReplacement.utteranceStringReplacement(this.getText());

    buf
        .append("<" +
            CallFlowResourceHandler.getString("SpeechElement") + " " +
            CallFlowResourceHandler.getString("TTSAttribute") + "=\"" + spchString +
            "\" ");

    // The audio attribute is added only when an audio file is set.
    if (this.getAudio().length() > 0) {
      String projectName = ((IFileEditorInput) CallRoutingEditor.getCurrentEditor().getEditorInput())
                                                                            .getFile().getFullPath().segment(0);
        
      String audioPath = null;
      // keep the stored audio path if it already contains the project name
      if(projectName!=null && this.getAudio().indexOf(projectName) > 0)
      {
        audioPath = this.getAudio();
      }
      else
      {
        audioPath = getAudioPath(3).toString();
      }
      buf.append(
      CallFlowResourceHandler.getString("AudioAttribute") + " =\"" + getAudioFilePath(audioPath) + "\"");    
  
    }

    buf.append("/>\n");
    
    super.persistentSave(runCount);
    List source = getSourceConnections();
    // Only the first wire whose target is a Goto or an Editable other than this element produces a
    // link, because each branch ends in break. Goto is tested first so its link carries the label
    // and the goto id.
    for (int i = 0; i < source.size(); ++i) {
      Wire aWire = (Wire) source.get(i);
      Subpart sb = aWire.getTarget();
      if (sb == this)
        continue;

      if (sb instanceof Goto) {
        // stop here
        Goto goToObj = (Goto) sb;
        buf
        .append("<" +
            CallFlowResourceHandler.getString("LinkElement") + " " +
            CallFlowResourceHandler.getString("NextAttribute") + "=\"" +
            ConversionStringReplacement.utteranceStringReplacement(goToObj.persistentSaveGetLabel())
            + "\" " +
                CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue
                + "\" " +
                        CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + aWire.sourceTerminal + "\" " +
                            CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + aWire.targetTerminal + "\" " + CallFlowResourceHandler.getString("GotoAttribute") + "=\"" + goToObj.getId() +
            "\" />");
         
        
        break;
      }
      if (sb instanceof Editable) {
        Editable referencedObject = (Editable) aWire.getTarget();
        buf
            .append("<" +
                CallFlowResourceHandler.getString("LinkElement") + " " +
                    CallFlowResourceHandler.getString("NextAttribute") + "=\"" + referencedObject.getId() +
                        "\" " +
                            CallFlowResourceHandler.getString("GotoElement") + "=\"" + GotoElementValue
                            + "\" " +
                                    CallFlowResourceHandler.getString("WireSourceTerminalAttribute") + "=\"" + aWire.sourceTerminal + "\" " +
                                        CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + aWire.targetTerminal + "\" />");
        break;
      }
    }
    // The statement is closed before any target is saved, so targets become siblings rather than
    // nested children.
    buf.append(
        "</" + CallFlowResourceHandler.getString("StatementElement") + ">\n");
    // now save every element this one is connected to
    for (int i = 0; i < source.size(); ++i) {
      // Targets are saved with the same run count, so one already written in this pass returns
      // early; that is what ends recursion around cycles in the diagram.
      Wire aWire = (Wire) source.get(i);
      Subpart sb = aWire.getTarget();
      if (sb == this)
        continue;

      if (sb instanceof Editable) {
        buf.append(((Editable) aWire.getTarget()).persistentSave(runCount));
      }
    }

    return buf.toString();
  }


}
