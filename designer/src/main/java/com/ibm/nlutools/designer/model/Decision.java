/*
 * Models a decision node in the call-flow diagram: it holds a left operand, a comparison operator
 * and a right operand, and its child labels carry the branches through their outgoing wires. The
 * operator is kept twice, as a display string and as an index into the parallel tables of
 * DecisionPropertySource, and setCondInt keeps the string in step with the index. The property
 * sheet edits a snapshot made by createPropertySource and writes it back through setPropertyValue,
 * whose setters fire change events. parse, play and persistentSave each walk outward along source
 * connections and recurse into downstream objects, with a guard flag or a pass number ending
 * cycles.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.edit.PromptEditPolicy;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Image;

/**
 * Decision flow object. A decision will route flow based on a comparison
 * of a variable against a value.
 * 
 */
public class Decision extends Editable {

  static final long serialVersionUID = 1;
  public int count;
  /**
   * Operand and operator values start empty rather than null, so the equals checks in the setters
   * and the length checks in persistentSave can run on a fresh object.
   */
  protected String var = new String("");
  protected String cond = new String("");
  /**
   * Index into DecisionPropertySource.mConditionals and mConditionalCode, where 0 is the empty
   * operator; persistentSave reads this index, not cond, to choose the code form it writes.
   */
  protected Integer condInt = new Integer(0);
  protected String val = new String("");
  /**
   * Written as is into the goto attribute of the outgoing link in persistentSave.
   */
  protected boolean GotoElementValue = true;
  public static String []TERMINALS_OUT = {"1", "2"};
  public static String []TERMINALS_IN = {"A", "B"};
  /**
   * Loaded once for the class from a resource next to Diagram and shared by every decision.
   */
  private static Image ICON = new Image(null, Diagram.class.getResourceAsStream("icons/Decision16.gif"));
  /**
   * Label text chosen in the last simulation dialog; null means no choice, and getNext then does
   * nothing.
   */
  public String userSelection;
  /**
   * Last save pass this object wrote in; persistentSave compares each new pass number against it
   * so the node is written once per pass. Being transient, it is not kept when the object is
   * serialized and comes back as 0.
   */
  transient int runCount = 0;
  public Image getIconImage() {
  		return ICON;

  }
  public String getNewID() {
  	return CallRoutingEditor.getIdGenerator().getNewID(this);
  }

  
  public String toString() {
  	return CallFlowResourceHandler.getString("Decision.LabelText") +" #" + getID();
	}
  
  /**
   * Left-pads the ID into the template: ID "12" overwrites the last two characters of "D00000",
   * giving "D00012". An ID of six or more characters is returned unchanged.
   */
  public String idString() {
  	String ID = new String(getID());
  	StringBuffer idStr = new StringBuffer("D00000");
  	if (idStr.length() > ID.length()) {
  		idStr = idStr.replace(idStr.length() - ID.length(), idStr.length(), ID);
	  	return idStr.toString();
  	}
  	else
  		return ID;
  	}
	public void update() {
		// Pairs the terminal arrays by position, so input A feeds output 1 and input B feeds
		// output 2.
		for (int i = 0; i < 2; i++)
			setOutput(TERMINALS_OUT[i], getInput(TERMINALS_IN[i]));
	}
  /**
   * Returns early on an unchanged value so listeners hear only real changes; the event carries
   * null as the old value, as in the other string setters.
   */
  public void setVar(String newVar) {
		if (var.equals(newVar))
			return;
		var = newVar;
		firePropertyChange(DecisionPropertySource.ID_VAR, null, var);
  	
  }
  public void setCond(String newCond) {
		if (cond.equals(newCond))
			return;
		cond = newCond;
		firePropertyChange(DecisionPropertySource.ID_COND, null, cond);
  	}
  /**
   * Replacing the index also rewrites cond from mConditionals, so the display string follows the
   * index, which must lie within that table. Unlike the string setters, the event carries both the
   * old and the new index.
   */
  public void setCondInt(Integer newCondInt) {
  	if (condInt.equals(newCondInt))
  		return;
  	Integer oldCondInt = condInt;
  	condInt = newCondInt;
  	cond = DecisionPropertySource.mConditionals[condInt.intValue()]; 
		firePropertyChange(DecisionPropertySource.ID_COND, oldCondInt, condInt);
  	}
  
  public void setVal(String newVal) {
		if (val.equals(newVal))
			return;
  	val = newVal;
		firePropertyChange(DecisionPropertySource.ID_VAL, null, val);
  	}
  /**
   * Reads up to three positional strings: variable, operator in code form, value. For ["age",
   * "==", "21"] the operator maps through getConditional to "=", giving var "age", cond "=" and
   * val "21". An empty vector changes nothing, an unknown operator leaves cond as it was, and
   * condInt is left as is.
   */
  public void setItems(Vector v) {
  	int size = v.size();
  	if (size < 1)
  		return;
  	// Variable to test
  	String s = (String)v.get(0);
  	setVar(s);
  	if (size > 1) {
  		// Conditional
  		s = (String)v.get(1);
  		s = DecisionPropertySource.getConditional(s);
  		if (s != null)
  			setCond(s);
  		}
  	if (size > 2) {
    	// Value
    	s = (String)v.get(2);
  		setVal(s);
  	}
  	
  }
  
  public void setAlias(String s) {
		if (alias.equals(s))
			return;
  	super.setAlias(s);
  	}
  
	/**
	 * Width is fixed at 100 and the height is then derived from the alias and the children.
	 */
	public Decision() {
		super();
		size.width = 100;
		setHeight();
	}
	public Decision( String myID, String al, String extra, String desc, String backwardsID, 
									String theVar, String theCond, String theVal) {

		super( myID, al, desc, backwardsID, null);
		init( theVar, theCond, theVal) ;
	}

  
  /**
   * Sets a fixed 100 by 50 size and the operands; cond is re-derived from the current condInt,
   * which on a new object is 0 and gives the empty operator.
   */
  public void init(String theVar, String theCond, String theVal) {
		size.width = 100;
		size.height = 50;
  	setVar(theVar);
  	setVal(theVal);
  	if (DecisionPropertySource.mConditionals != null)
      cond = DecisionPropertySource.mConditionals[condInt.intValue()];
  }
  
  /**
   * Height grows with content: 50 base, 15 more for a non-empty alias and 18 per child, so an
   * alias and two labels give 50 + 15 + 36 = 101.
   */
  public void setHeight() {
		size.height = 50;
		if (alias.length() > 0)
			size.height += 15;
		size.height += getChildren().size() * 18;
		setSize(size);

  	}

  /**
   * Gives the property sheet a snapshot of the current fields; edits reach this object only when
   * setPropertyValue is called with ID_OBJECT.
   */
  public Object createPropertySource() {

		return new DecisionPropertySource( Id,  getAlias(), text, back, var, cond, val, condInt);
	}

	public void setPropertyValue(Object id, Object value) {

    // Copies every field of the edited snapshot back through the setters so each change fires its
    // event; the operator comes back as an index, and setCondInt rebuilds cond from it.
    if (ID_OBJECT.equals(id)) {
    	DecisionPropertySource dps = (DecisionPropertySource)value;
      setText(new String(dps.getText()));
      vsetAlias(new String(dps.getAlias()));
      setId(new String(dps.getId()));
      setBackInt(new Integer(dps.getBackInt().intValue()));
      setVar(new String(dps.getVar()));
      setCondInt(new Integer(dps.getCondInt().intValue()));
      setVal(new String(dps.getVal()));
   		return;
    }
    super.setPropertyValue(id, value);
	
	
	}
	public String parse() {
		// Guards against re-entry while this object's own parse is still running, as happens when
		// a wire loop leads back here.
		if (parseInProgress)
			return "";
		parseInProgress = true;
		try {

		// Report layout: an "id: text" line, one Next line naming the first downstream Editable,
		// the lines of each child label, then the reports of every downstream object in wire
		// order.
		StringBuffer parseStr = new StringBuffer();

		parseStr.append( getId());
		parseStr.append( ": ");
		parseStr.append( text);
		parseStr.append( "\n");

		// Get the 'next' object to this one.
		List sources = getSourceConnections();
		for (int i = 0; i < sources.size(); i++) {
			Wire wire = (Wire) sources.get(i);
			Subpart target = wire.getTarget();
			if (target != this && (target instanceof Editable)) {
				String nextId = ((Editable) wire.getTarget()).getId();
				parseStr.append( "\t  " + CallFlowResourceHandler.getString("ReportText.Next"));
				parseStr.append( nextId);
				parseStr.append( "\n");
				break;
			}
		}

		// get output strings for the children.
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof CallflowLabel) {
				CallflowLabel childLabel = (CallflowLabel) child;
				String labelStr = childLabel.parse();
				if (labelStr != null)
					parseStr.append( labelStr);
			}
		}
		List sources2 = getSourceConnections();
		// Recurses into every downstream Editable. A cycle in the flow ends when it leads back to
		// this object.
		for (int i = 0; i < sources2.size(); i++) {
			Wire wire = (Wire) sources2.get(i);
			Subpart target = wire.getTarget();
			if (target != this && (target instanceof Editable)) {
				String targetStr = ((Editable) wire.getTarget()).parse();
				if (targetStr != null)
					parseStr.append( targetStr);
			}
		}

		return parseStr.toString();
		} finally {
			// Cleared in finally so a later parse works even after an exception; since the flag
			// only covers the active recursion, an object reached through two separate branches is
			// reported twice.
			parseInProgress = false;
		}
	}

	public String getText() {
		return text;
	}
	public void play(Integer runCount) {
		// Simulation step: the dialog runs first and sets userSelection, which getNext then uses
		// to pick the branch.
		getUserSelection(runCount);
		getNext(runCount);
	
	}
	public void getNext(Integer runCount) {

		// This is called when the object is already selected. Now retrieve the
		// next item.
		if (userSelection != null) {
			// A label matches when its contents equal the selection, ignoring case. The first
			// matching label with wires plays its first Editable target other than this object and
			// ends the method; if that label has no wires, or no label matches, the decision's own
			// first outgoing Editable is played. With labels "Yes" and "No", choosing "no" follows
			// the wires of "No".
			boolean matchUserSelection = false;
			Integer result = new Integer(0);
			List children = getChildren();
			for (int i = 0; i < children.size(); i++) {
				Object child = children.get(i);
				if (child instanceof CallflowLabel) {
					CallflowLabel childLabel = (CallflowLabel) child;
					String temp = childLabel.getLabelContents();
					if (temp != null && ((!matchUserSelection && temp.equalsIgnoreCase(userSelection)) || matchUserSelection)) {
						List childSources = childLabel.getSourceConnections();
						if (childSources.size() > 0) {
							for (int j = 0; j < childSources.size(); j++) {
								Wire wire = (Wire) childSources.get(j);
								Subpart target = wire.getTarget();
								if (target != this && (target instanceof Editable)) {
									((Editable) wire.getTarget()).play(runCount);
									break;
								}
							}
							return;
						}
						break;
					}
				}
			}
			List sources2 = getSourceConnections();
			for (int i = 0; i < sources2.size(); i++) {
				Wire wire = (Wire) sources2.get(i);
				Subpart target = wire.getTarget();
				if (target != this && (target instanceof Editable)) {
					((Editable) wire.getTarget()).play(runCount);
					break;
				}
			}
		}

	}
	public int getUserSelection(Integer runCount) {

		int result = 0;
		// Cleared first, so a dialog closed without a choice leaves null and getNext then stops.
		userSelection = null;
		List children = getChildren();
		SimulationDialog dialog;
		if (children.size() == 0)
			dialog = new SimulationDialog(text, null);
		else {

			// One slot per child; a child that is not a label leaves its slot null. With no
			// children the dialog gets null instead of an array.
			String children2[] = new String[children.size()];
			for (int i = 0; i < children.size(); i++) {
				Object child = children.get(i);
				if (child instanceof CallflowLabel) {
					String temp = child.toString();
					if (temp != null)
						children2[i] = new String(temp);
				}
			}
			dialog = new SimulationDialog(text, children2);
		}
		// The dialog's open result is returned, while the chosen text is kept for getNext.
		result = dialog.open();

		if (dialog.getSelection() != null)
			userSelection = dialog.getSelection();
		return result;
		
	}
	protected boolean generateAudio() {
		return false;
	}
	
	public String getCond() {
		return cond;
	}
	
	public Integer getCondInt() {
		return condInt;
	}
	
	public String getVar() {
		return var;
	}
	
	public String getVal() {
		return val;
	}
	/**
	 * @see com.ibm.nlutools.designer.model.Editable#clone(Editable)
	 */
	public void clone(Editable op) {
		// Copies only the width of the other decision, so this object keeps its own height.
		// setCondInt runs after setCond, so cond ends up derived from the copied index. Every
		// child of op is cast to CallflowLabel, so op must hold only labels; each becomes a new
		// label with the same contents, added through AddChildCommand.
		Decision original = (Decision)op;
		Dimension sizeObj = this.getSize();
		Editable arg = op;
		sizeObj.width = arg.getSize().width;
		setSize(sizeObj);
		setText(original.getText());
		setCond(original.getCond());
		setCondInt(original.getCondInt());
		setVar(original.getVar());
		setVal(original.getVal());

		List children = arg.getChildren();
		for (int i = 0; i < children.size(); i++) {
			CallflowLabel labelOri = (CallflowLabel)children.get(i);
			
			// Now add a label to this decision.
			PromptEditPolicy.AddChildCommand command = new PromptEditPolicy.AddChildCommand();
			command.setContents(labelOri.getLabelContents());
			command.setParent(this);
			command.execute();
			// End of label creation
			
		}
	}
		/**
		 * <Decision
			alias="Passenger checks a bag?"
			id="decision-1234"
			description="Passenger puts checked bag on conveyer"
			type="Decision">
			</Decision>
			*/
	public String persistentSave(int theRunCount) {
		String result;
		// A pass number no greater than the recorded one means this node was already written in
		// this pass, for example when a wire loop returns here, and a notice text is returned
		// instead of its XML. Pass 3 writes the node; a second call with 3 gets the notice.
		if (theRunCount <= runCount) {
			// This result is meaningless.
			result = CallFlowResourceHandler.persistentSaveCalledBefore("Confirmation "+ getId(), theRunCount, runCount);
			return result;
		}
		runCount = theRunCount;
		StringBuffer resultString = new StringBuffer();
		String alias = "";
		String description;
		String backwards = "";
		// Optional attributes are written only when set; the back attribute holds the Id of the
		// object that the id generator returns for getBack().
		if (getAlias().length() != 0) {
			alias = CallFlowResourceHandler.getString("AliasAttribute")+"=\""+ConversionStringReplacement.utteranceStringReplacement(getAlias()) + "\" ";
		}
		if (getBack().length() != 0) {
			backwards = CallFlowResourceHandler.getString("BackIdAttribute")+"=\""+((Editable) CallRoutingEditor.getIdGenerator().get(getBack())).Id + "\" ";
		}

		description = ConversionStringReplacement.utteranceStringReplacement(getText());
		resultString.append("<"+CallFlowResourceHandler.getString("DecisionElement")+" " + 
												CallFlowResourceHandler.getString("IdAttribute")+"=" +
												"\"" +
												getId() +
												"\" " +
												alias +
												backwards +
												CallFlowResourceHandler.getString("DescriptionAttribute")+"=" +
												"\"" +
												description +
												"\" " +
												CallFlowResourceHandler.getString("TypeAttribute")+"=" +
												"\"" +
												"Decision" +
												"\" " +
												CallFlowResourceHandler.getString("LocationAttribute")+"=" +
												"\"" +
												getLocation().x +
												"," +
												getLocation().y +
												"\" " +
												CallFlowResourceHandler.getString("SizeAttribute")+"=" +
												"\"" +
												getSize().width +
												"," +
												getSize().height +
												"\"" +
												" >");
												
												
		// A condition element is written when either operand is set; a missing side becomes the
		// UnknownValue text, and the operator comes from condInt in code form.
		if (getVar().length() != 0 || getVal().length() != 0) {
			String lValue;
			if (getVar().length() != 0) {
				lValue = ConversionStringReplacement.utteranceStringReplacement(getVar());
			}
			else {
				lValue = CallFlowResourceHandler.getString("UnknownValue");
			}
			String rValue = CallFlowResourceHandler.getString("UnknownValue");;
			String conditional = ConversionStringReplacement.utteranceStringReplacement(DecisionPropertySource.getCondCodeRepresentation(condInt));
			if (getVal().length() != 0) {
				rValue = ConversionStringReplacement.utteranceStringReplacement(getVal());
			}
			// The CONTAINS operator, whose code form is "indexOf", becomes a method-call test: var
			// v and val w give left value v.indexOf(w,0), operator "!=" and right value "-1".
			if (conditional.compareTo("indexOf") != 0) {
				resultString.append("<"+CallFlowResourceHandler.getString("ConditionElement")+" " +
				CallFlowResourceHandler.getString("LeftValueAttribute")+"=" +
				"\"" +
				lValue +
				"\" " +
				CallFlowResourceHandler.getString("ConditionalAttribute")+"=" +
				"\"" +
				conditional +
				"\" " +
				CallFlowResourceHandler.getString("RightValueAttribute")+" =" +
				"\"" +
				rValue +
				"\"/>");
			}
			else {
				resultString.append("<"+CallFlowResourceHandler.getString("ConditionElement")+" " +
					CallFlowResourceHandler.getString("LeftValueAttribute")+"=" +
					"\"" +
					lValue +
					".indexOf(" +
					rValue +
					",0)"+
					"\" " +
					CallFlowResourceHandler.getString("ConditionalAttribute")+"=" +
					"\"" +
					"!=" +
					"\" " +
					CallFlowResourceHandler.getString("RightValueAttribute")+" =" +
					"\"" +
					"-1" +
					"\"/>");
				}
		}
		// input links
		result = super.persistentSave(runCount);

		// output links (just get the first object with a connection.
		List sources = getSourceConnections();
		// Only one link is written: the first wire whose target is not this object and is a Goto
		// or an Editable. A Goto target is written with its label as next and its own id as goto;
		// any other Editable with its id as next.
		for (int i = 0; i < sources.size(); i++) {
			Wire wire = (Wire) sources.get(i);
			Subpart target = wire.getTarget();
			if (target != this) {
				if (target instanceof Goto) {
					Goto targetDestination = (Goto)target;
					resultString.append("<"+CallFlowResourceHandler.getString("LinkElement")+" " + 
							CallFlowResourceHandler.getString("NextAttribute")+"=" +
							"\"" +
							ConversionStringReplacement.utteranceStringReplacement(targetDestination.persistentSaveGetLabel()) +
							"\" " +
							CallFlowResourceHandler.getString("GotoElement")+"=" +
							"\"" + 
							GotoElementValue + 
							"\" " +
							CallFlowResourceHandler.getString("WireSourceTerminalAttribute")+"=" +
							"\"" +
						  wire.sourceTerminal +
						  "\" " +
							CallFlowResourceHandler.getString("WireTargetTerminalAttribute")+"=" +
							"\"" +
						  wire.targetTerminal +
							"\" " +
							CallFlowResourceHandler.getString("GotoAttribute")+"=" +
							"\"" + 
					  targetDestination.getId() +
							"\" " +
					  "/>");
					break;
				}
				else if (target instanceof Editable) {
					Editable nextObj = (Editable) wire.getTarget();
					resultString.append("<"+CallFlowResourceHandler.getString("LinkElement")+" " + 
							CallFlowResourceHandler.getString("NextAttribute")+"=" +
							"\"" +
					  nextObj.getId() +
						  "\" " +
							CallFlowResourceHandler.getString("GotoElement")+"=" +
						  "\"" +
						  GotoElementValue +
							"\" " +
							CallFlowResourceHandler.getString("WireSourceTerminalAttribute")+"=" +
							"\"" + wire.sourceTerminal +
							"\" " +
							CallFlowResourceHandler.getString("WireTargetTerminalAttribute")+"=" +
							"\"" + wire.targetTerminal +
						  "\" />");
					break;
				}
			}
		}
				
		// Each child label adds its label element inside the decision element, before the closing
		// tag.
		List children = getChildren();
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof CallflowLabel) {
				String childOutputString = ((CallflowLabel) child)
						.persistentSaveGetLabel(null, null);
				resultString.append(childOutputString);
			}
		}
		resultString.append("<!-- decision: Handle all catch events -->\n");

		resultString.append("</"+CallFlowResourceHandler.getString("DecisionElement")+">\n");
		
		// Save anything that comes out of it.
		for (int i = 0; i < sources.size(); i++) {
			Wire wire = (Wire) sources.get(i);
			Subpart target = wire.getTarget();
			if (target != this && (target instanceof Editable)) {
				String childOutputString = ((Editable) wire.getTarget()).persistentSave(runCount);
				resultString.append(childOutputString);
			}
		}

		// get output strings for the children.
		children = getChildren();
		// Label children are saved last, under the same pass number.
		for (int i = 0; i < children.size(); i++) {
			Object child = children.get(i);
			if (child instanceof CallflowLabel) {
				CallflowLabel childLabel = (CallflowLabel) child;
				String labelStr = childLabel.persistentSave(runCount);
				resultString.append(labelStr);
			}
		}

		return resultString.toString();
	}


}
