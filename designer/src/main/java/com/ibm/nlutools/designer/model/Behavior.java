package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

/**
 * Each Behavior sends its result via an OUT terminal.
 */
public class Behavior extends Subpart {

  /** output terminal for connections.*/
  public static String TERMINAL_OUT = "OUT";

  /**
   * the default label.
   */
  private String labelname = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel");

  /**
   * the label contents of this Behavior.
   */
  private String filename = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel");

  /** the label icon image.*/
  private static Image LOGIC_LABEL_ICON;

  /** counter for Behavior numbering. */
  private static int count = 0;

  /** this callflowlabel's parent model.
   * <br> default = null
   */
  private Diagram parentModel = null;

  /** enable property editor.
   * <br> default = false
   */
  private boolean enableProps = false;

  /** default value for global GOTO attribute for CallRouter language generation.*/
  protected static boolean GotoElementValue = true;

  /** reference to a goto for linking to other users.
   * <br> default = null
   */
  protected Goto gotoLink = null;

  /** Behavior synonyms.*/
  protected Vector items = new Vector(7);

  static final long serialVersionUID = 1L;

  // transient fields
  transient int runCount = 0;

  /**
   * Constructor
   */
  public Behavior() {

    // Seven slots are always present because setItems and persistentSaveGetLabel index 0 to 6
    // directly; the list must never hold fewer.
    for(int i = 0; i < 7; i++) {
      items.add(new String(""));
    }
  }

  /**
   * This creates and returns an instance of an implementation of the
   * IPropertySource interface for the label.
   * For normal labels, it returns a simple text property source that lets
   * the author change the text associated with the labelname.
   * For Behaviors associated with CallRouters, Prompts, Confirmations and Links
   * the property source is a complete behavior properties editor.
   *
   * @return Object the resultant property source for this model element.
   */
  public Object createPropertySource() {

    Object ps = null;

    // Enable the behavior properties editor only for these parent model types:
    // CallRouter, Prompt, Confirmation and Link.
    if (parentModel != null &&
        (parentModel instanceof CallRouter ||
        parentModel instanceof Prompt ||
        parentModel instanceof Confirmation ||
        parentModel instanceof Link)
    ) {
      // Once set, enableProps stays true even if the parent later changes to another type.
      enableProps = true;
    }

    if (enableProps) {
      ps = new BehaviorPropertySource(items);
    } else {
      ps = new ObjectPropertySource(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel"));
    }
    return ps;
  }

  /**
   * Get the value of the property propID from this Behavior.
   * This lets an external editors get the value of one of this Behavior's properties.
   *
   * @param propID The id of the property to get.
   * @return Object the value of the property requested.
   */
  public Object getPropertyValue(Object propID) {
    if (ID_OBJECT.equals(propID)) {
      return createPropertySource();
    } else {
      return super.getPropertyValue(propID);
    }
  }

  /**
   * Change this Behavior's property named propID to have value newValue.
   * This lets an external editor set the value of some property of this Behavior.
   *
   * @param propID The id of the property to set.
   * @param newValue the value of the property to set.
   */
  public void setPropertyValue(Object propID, Object newValue) {
    if (ID_OBJECT.equals(propID)) {
      // The new value must be a BehaviorPropertySource; any other type fails with
      // ClassCastException.
      setItems(((BehaviorPropertySource) newValue).getSynonyms());
    } else {
      super.setPropertyValue(propID, newValue);
    }
  }

  /**
   * Get all our synonyms.
   * @return Vector The actual vector of synonym items.
   */
  public Vector getItems() {
    return items;
  }

  /**
   * Set the items of this Behavior to the items Vector.
   * @param items the synonym vector to set.
   */
  public void setItems(Vector items) {
    for(int i = 0; i < 7; i++) {
      // Only changed slots are copied and fire an event, named from
      // BehaviorPropertySource.synonyms; the argument must hold at least seven Strings.
      if(!this.items.get(i).equals(items.get(i))){
        this.items.set(i, new String((String)items.get(i)));
        firePropertyChange(BehaviorPropertySource.synonyms[i],
                           null, items.get(i));
      }
    }
  }

  /**
   * Get this Behavior's name.
   *
   * @return String The name.
   */
  public String getLabelContents() {
    return filename;
  }

  /**
   * getIconImage.
   *
   * @return Image The badge that represents this element beside the Figure that represents this
   *         model element in the editor, if any.
   */
  public Image getIconImage() {
    return LOGIC_LABEL_ICON;
  }

  /**
   * getNewID
   *
   * @return String a unique id.
   */
  public String getNewID() {
    // The counter is static and shared by all Behaviors, so ids are unique only within one class
    // load and are not persisted.
    return Integer.toString(count++);
  }

  /**
   * Every Behavior should override this for behavior test or subclass as
   * appropriate.
   *
   * @return boolean true.
   */
  public boolean getResult() {
    return true;
  }

  /**
   * Updates our value.
   * Every Behavior should call this with new value when its inputs change.
   */
  public void update() {
    // Pushes getResult onto the OUT terminal; subclasses change the value by overriding getResult.
    setOutput(TERMINAL_OUT, this.getResult());
  }

  /**
   * Set the name of this Behavior to newLabel.
   * @param newLabel String, the new name for this label.
   */
  public void setLabelContents(String newLabel) {
    filename = newLabel;
    // Old value is given as "", so the event fires even when the text is unchanged.
    firePropertyChange ("labelContents", "", filename);
  }

  /**
   * Set the name of this logic label to the newLabel name.
   * @param newLabel the new label text.
   */
  public void setLabelName(String newLabel) {
    labelname = newLabel;
  }

  /**
   * Get the name of this logic label.
   * @return String The label's name.
   */
  public java.lang.String getLabelName() {
    return labelname;
  }

  /**
   * Returns toString for this object instance.
   *
   * @return String the string for this object.
   */
  public java.lang.String toString() {
    return getLabelContents();
  }

  /**
   * Ignores size changes; use setLabelSize instead.
   * @param d the requested size.
   */
  public void setSize(Dimension d) {
  }

  /**
   * Ignores location changes; use setLabelLocation instead.
   * @param p the requested location.
   */
  public void setLocation(Point p) {
  }

  /**
   * Sets the size of this node.
   * @param d the new size for this label.
   */
  public void setLabelSize(Dimension d) {
    // The size and location setters are the real ones, since setSize and setLocation are ignored;
    // equal values fire no event.
    if (size.equals(d)) return;
    size = d;
    firePropertyChange("size", null, size);
  }

  /**
   * Sets the location of this node.
   * @param p the new location for this label.
   */
  public void setLabelLocation(Point p) {
    if (location.equals(p)) return;
    location = p;
    firePropertyChange("location", null, p);
  }

  /**
   * Set the dependancy information for this behavior, in which model it's connected to.
   *
   * @param newparentModel The model to this behavior is connected to.
   */
  public void setParentModel(Diagram newparentModel) {
    parentModel = newparentModel;
  }

  /**
   * Return this Behaviors parent model, (if any).
   *
   * @return Diagram The behaviors parent model.
   */
  public Diagram getParentModel() {
    return parentModel;
  }

  /**
   * Set the global GOTO value that appears as an attribute in the generated CallRouter.
   * @param newValue boolean, This resets the global value.
   */
  protected static void setGotoValue(boolean newValue) {
    GotoElementValue = newValue;
  }

  /**
   * Set the specified Goto to be the link for this Behavior.
   *
   * @param newLink The new Goto to be the link for this Behavior.
   */
  public void setGoto(Goto newLink) {
    gotoLink = newLink;
  }

  /**
   * Return the Goto link to this Behavior if there is one.
   *
   * @return Goto the link for this Behavior.
   */
  public Goto getGoto() {
    return gotoLink;
  }

  /**
   * Produce a textual description of this subpart and all its connectees
   * recursively.
   *
   * @return String the textual description of this subpart and all its connectees
   */
  public String parse() {

    String modelName = "";
    if(parentModel != null) {
      modelName = parentModel.getId();
    } else {
      modelName = CallFlowResourceHandler.getString("ReportText.User");
    }

    StringBuffer buffer = new StringBuffer();
    buffer.append("\t" + modelName + ": ");
    buffer.append(this.toString());

    List outGoingConnections = getSourceConnections();
    for(int i = 0; i < outGoingConnections.size(); i++) {
      Wire w = (Wire)outGoingConnections.get(i);
      Subpart sub = w.getTarget();
      // A wire looping back to this Behavior is skipped to avoid infinite recursion.
      if (sub == this) {
        // We've looked at it already.
        continue;
      } else if (sub instanceof Editable) {
        Editable ss = (Editable)w.getTarget();
        String termName = ss.getId();
        buffer.append("\t  " + CallFlowResourceHandler.getString("ReportText.Next"));
        buffer.append(termName);
        // if not a goto then new line
        if (!(ss instanceof Goto)) {
          // A Goto target's parse output continues on the same line as the Next text.
          buffer.append("\n");
        }

        buffer.append(ss.parse());
      }
    }

    // if no output connections then new line
    if (outGoingConnections.size() == 0) {
      buffer.append("\n");
    }

    return buffer.toString();
  }

  /**
   * A Behavior may have at most one outgoing connection; connected
   * elements downstream are validated as well.
   *
   * @return boolean True if valid, False otherwise.
   */
  public boolean Validate() {
    String message = null;
    List outGoing = getSourceConnections();
    // More than one outgoing connection fails validation; the dialog is shown and downstream
    // elements are not checked.
    if(outGoing.size() > 1) {
      message = new String(
          CallFlowResourceHandler.getString("CallflowLabel.Error1") +
          getLabelContents() +
          CallFlowResourceHandler.getString("CallflowLabel.Error2"));
    }
    if(message != null) {

      new ValidationDialog(
          CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(),
          CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle")
      ).showMessage(message);
      return false;
    } else {
      // if this CallRouterLabel validates properly, then check down stream CallRouterLabels also.

      List outGoingConnections = getSourceConnections();
      for(int i = 0; i < outGoingConnections.size(); i++) {
        Wire w = (Wire)outGoingConnections.get(i);
        Subpart sub = w.getTarget();
        if (sub == this) {
          // We've looked at it already.
          continue;
        } else if (sub instanceof Editable) {
          Editable ss = (Editable)w.getTarget();
          // Validation stops at the first failing downstream element, so later branches are not
          // checked.
          if(! ss.Validate()) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Produce a persistent representation of this model element by saving
   * the first connected target.
   *
   * @param runnumber the current run number for this save.
   * @return String the persistent representation of this model element.
   */
  public String persistentSave(int runnumber) {
    // runCount guards against saving the same element twice in one pass; callers must use a larger
    // run number for each new save.
    if(runnumber <= runCount) {
      return CallFlowResourceHandler.persistentSaveCalledBefore("Behavior", runnumber, runCount);
    } else {
      runCount = runnumber;
    }

    StringBuffer buffer = new StringBuffer();

    List outGoingConnections = getSourceConnections();
    for(int i = 0; i < outGoingConnections.size(); i++) {
      Wire w = (Wire)outGoingConnections.get(i);
      Subpart sub = w.getTarget();
      if (sub == this) {
        // We've looked at it already.
        continue;
      } else if (sub instanceof Subpart) {
        buffer.append(w.getTarget().persistentSave(runCount));
        // Only the first non-self target is saved; further connections are ignored.
        break;
      }
    }
    return buffer.toString();
  }

  /**
   * Get the persistent representation of this Behavior's label and useful
   * attributes for the call routing language.
   * For Subparts this method is to be used by its parent to get the Subpart
   * attributes when creating a persistent save.
   *
   * @param attrName The name to use for the label string, such as "value" or "utterance".
   * @param attrValue The string to use as the label's value.
   * @return String The persistent format for this Behavior's attributes.
   */
  public String persistentSaveGetLabel(String attrName, String attrValue) {
    StringBuffer output = new StringBuffer();

    // ResponseElement open
    output.append( "<" + CallFlowResourceHandler.getString("ResponseElement")
        + " " + CallFlowResourceHandler.getString("ValueAttribute")
        + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getLabelContents()) + "\" ");

    if(items.size() > 0) {
      String tmp = null;
      for (int i=0;i < 7; i++) {

        // Writes attributes a0 to a6 with the escaped item text, one per synonym slot; e.g. slot 2
        // holding "yes" gives a2="yes".
        tmp = "a" + new Integer(i).toString() + "=\"" + ConversionStringReplacement.utteranceStringReplacement((String)items.get(i)) + "\" ";
        output.append(tmp);
      }
    }

        // Both name and value must be non-null for the extra attribute to appear.
        if(attrName != null & attrValue != null) {
            output.append(attrName + "=\"" + attrValue + "\" ");
        }

    // ResponseElement close
    output.append( ">" + "\n");

    // DTMF element
    // <DTMF value="-1" />
    String dtmf = BehaviorPropertySource.getDTMFValue(items);
    // DTMF and confidence elements are written only when their value is non-empty.
    if(dtmf != null && dtmf.compareTo("") != 0) {
      output.append("<" + CallFlowResourceHandler.getString("DTMFElement")
        + " " + CallFlowResourceHandler.getString("ValueAttribute")
        + "=\"" + BehaviorPropertySource.getDTMFValue(items)
        + "\"/>");
    }

    // ConfidenceScore
    // <ConfidenceScore value= number />
    String s = BehaviorPropertySource.getConfidenceScoreValue(items);
    if(s != null && s.compareTo("") != 0) {
      output.append(  "<" + CallFlowResourceHandler.getString("ConfidenceScore")
        + " " + CallFlowResourceHandler.getString("ValueAttribute")
        + "=\"" + s + "\"/>");
    }

    // Alternate Element
    // <Alternate value="..." />
    int c = BehaviorPropertySource.getSynonymCount(items);
    for(int i = 0; i < c; i++) {
      s = BehaviorPropertySource.getSynonymValue(items, i);
      // Empty synonym slots produce no Alternate element.
      if(s.compareTo("") != 0) {
        output.append( "<" + CallFlowResourceHandler.getString("AlternateElement")
          + " " + CallFlowResourceHandler.getString("ValueAttribute")
          + "=\"" + ConversionStringReplacement.utteranceStringReplacement(s)
          + "\"/>");
      }
    }

    // LinkElement
    // <Link next="Call helper" isGoto="true|false" />
    List outGoingConnections = getSourceConnections();
    for(int i = 0; i < outGoingConnections.size(); i++) {
      Wire w = (Wire)outGoingConnections.get(i);


      Subpart sub = w.getTarget();
      if (sub == this) {
        // doubly connected; we've looked at it already.
        continue;
      } else if (sub instanceof Subpart) {
        Subpart subPart = w.getTarget();
        if (sub instanceof Goto) {
          Goto subGoto = (Goto)sub;
          output.append( "<" + CallFlowResourceHandler.getString("LinkElement")
            + " " + CallFlowResourceHandler.getString("NextAttribute")
            + "=\"" + ConversionStringReplacement.utteranceStringReplacement(subGoto.persistentSaveGetLabel() )
            + "\" " + CallFlowResourceHandler.getString("GotoElement")
            + "=\"" + GotoElementValue
                      + "\" "+CallFlowResourceHandler.getString("WireSourceTerminalAttribute")+"=\"" + w.sourceTerminal + "\" "
                      + CallFlowResourceHandler.getString("WireTargetTerminalAttribute") + "=\"" + w.targetTerminal + "\" "

                      + CallFlowResourceHandler.getString("ResponseValue")
                      + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getLabelContents())
            + "\" " + CallFlowResourceHandler.getString("GotoAttribute")
            + "=\"" + ((Goto)sub).getId()
            +"\" />");
        } else if (sub instanceof Editable) {
          Editable ss = (Editable)sub;
          output.append( "<" + CallFlowResourceHandler.getString("LinkElement")
            + " " + CallFlowResourceHandler.getString("NextAttribute")
            + "=\"" + ConversionStringReplacement.utteranceStringReplacement(ss.getId())
            + "\" " + CallFlowResourceHandler.getString("GotoElement")
            + "=\"" + GotoElementValue
                      +   "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
                      + "=\"" + w.sourceTerminal + "\" "
                      + CallFlowResourceHandler.getString("WireTargetTerminalAttribute")+
                      "=\"" + w.targetTerminal + "\" "

                      + CallFlowResourceHandler.getString("ResponseValue")
                      + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getLabelContents())
                      + "\" />");
        } else {
          output.append("<!-- DebugMsg: CallflowLabel needs to know what this is " +subPart+"-->");
          output.append( "<" + CallFlowResourceHandler.getString("LinkElement")
            + " " + CallFlowResourceHandler.getString("NextAttribute")
                      + "=\"" + "a" + ConversionStringReplacement.utteranceStringReplacement(subPart.getID())
            + "\" " + CallFlowResourceHandler.getString("GotoElement")
            + "=\"" + GotoElementValue
                      + "\" " + CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
                      + "=\"" + w.sourceTerminal + "\" "
                      +  CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
                      + "=\"" + w.targetTerminal + "\" "

                      + CallFlowResourceHandler.getString("ResponseValue")
                      + "=\"" + ConversionStringReplacement.utteranceStringReplacement(getLabelContents())
                      + "\" />");
        }
        // As in persistentSave, only the first connected target gets a Link element.
        break; // only the first connected target is written
      }
    } // for loop

    // ResponseElement close
    output.append( "</" + CallFlowResourceHandler.getString("ResponseElement") + ">");

    // The goto flag resets to true after each save, so a value set through setGotoValue affects
    // only the next Link written.
    GotoElementValue = true;
    return output.toString();
  }

  static {
    final Class cls = Behavior.class;
    // The icon is created once for the class and shared by every Behavior; loading it here means a
    // missing resource fails class initialization.
    LOGIC_LABEL_ICON = new Image(null, cls.getResourceAsStream("icons/label24.gif"));
  }

}
