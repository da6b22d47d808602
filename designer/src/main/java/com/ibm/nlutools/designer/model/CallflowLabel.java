/*
 * Models a labeled response node in a call-flow diagram: it holds display text, seven item strings
 * edited on a property sheet, and outgoing wires to other subparts. Reading the ID_OBJECT property
 * builds a property source over the items, and writing it copies the edited strings back with
 * change events. parse, Validate and persistentSave walk the source connections and recurse into
 * the targets. persistentSave uses runCount so that a second visit with the same counter only
 * returns a notice. persistentSaveGetLabel turns the label into a response element with its items,
 * DTMF, confidence, synonyms and a link to the first wired target.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;

public class CallflowLabel extends Subpart
{
	/**
	 * Name of the output terminal that update() sets.
	 */
	public static String TERMINAL_OUT = "OUT";

	private String labelname = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel");
	
	/**
	 * Holds the label contents returned by getLabelContents and toString; it is also written as
	 * the response value of every link element.
	 */
	private String filename = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel");
	private static Image LOGIC_LABEL_ICON;	
	/**
	 * Loaded once per class from the icons/label24.gif resource and shared by every instance
	 * through getIconImage.
	 */
	static 
	{
		LOGIC_LABEL_ICON = new Image(null, CallflowLabel.class.getResourceAsStream("icons/label24.gif")); 		
	}

	/**
	 * Static counter shared by all labels; getNewID returns the current value and then increments
	 * it, so the first ID is "0", then "1", and so on.
	 */
	private static int count;

	/**
	 * Static flag written into the goto attribute of every link element; setGotoValue changes it
	 * and persistentSaveGetLabel resets it to true after each run.
	 */
	protected static boolean GotoElementValue = true;
	static final long serialVersionUID = 1;
	private Diagram parentModel = null;
	/**
	 * Once set to true by createPropertySource it is never cleared, so the items sheet stays
	 * enabled even if the parent later changes.
	 */
	private boolean enableProps = false;
	protected Goto gotoLink = null;
	/**
	 * Always seven slots, filled with empty strings by the initializer below; setItems and
	 * persistentSaveGetLabel index 0 to 6 without bounds checks, so the size must stay seven.
	 */
	protected Vector items = new Vector(7);
	{
		for (int i = 0; i < 7; i++) items.add(new String(""));
	}
	/**
	 * Last counter value persistentSave ran with; it is transient, so it starts again at 0 after
	 * deserialization.
	 */
	transient int runCount = 0;


	/**
	 * Returns an editable LabelPropertySource over the live items vector only when the parent is a
	 * CallRouter, Prompt, Confirmation or Link (or was one before). Otherwise it returns a
	 * read-only ObjectPropertySource with the localized label name.
	 */
	public Object createPropertySource()
	{
		Object propertySource = null;
		if (parentModel != null &&
			(parentModel instanceof CallRouter ||
			 parentModel instanceof Prompt ||
			 parentModel instanceof Confirmation ||
			 parentModel instanceof Link))
		{
			enableProps = true;
		}	
		if (enableProps)
		{
			propertySource = new LabelPropertySource(items);
		}
		else
		{
			propertySource = new ObjectPropertySource(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.CallflowLabel"));
		}
		return propertySource;
	}

       public Object getPropertyValue(Object propertyName)
       {
		Object value = "";
		if (ID_OBJECT.equals(propertyName))
		{
			// A fresh property source is built on every read, so it reflects the current parent
			// and items.
			value = createPropertySource();
		}
		else
		{
			value = super.getPropertyValue(propertyName);
		}
		return value;
       }

	public void setPropertyValue(Object propertyName, Object value)
	{
		if (ID_OBJECT.equals(propertyName))
		{
			// The value must be a LabelPropertySource; any other type throws ClassCastException
			// here.
			LabelPropertySource labelPropSrc = (LabelPropertySource )value;
			setItems(labelPropSrc.getSynonyms());
		}
		else
		{
			super.setPropertyValue(propertyName, value);
		}
	}

	public Vector getItems() { return items; }
	/**
	 * Compares each of the seven slots and copies only the ones that differ. For each copied slot
	 * it fires an event named LabelPropertySource.synonyms[i] with a null old value, so unchanged
	 * slots raise no events. vec must hold at least seven Strings.
	 */
	public void setItems(Vector vec)
	{
		for (int i = 0; i < 7; i++)
		{
			if (!items.get(i).equals(vec.get(i)))
			{
				items.set(i, new String((String )vec.get(i)));
				firePropertyChange(LabelPropertySource.synonyms[i], null, vec.get(i));
			}
		}
	}

	public String getLabelContents() { return filename; }

	public Image getIconImage(){ return LOGIC_LABEL_ICON; }

	public String getNewID() { return (Integer.toString(count++)); }

	public boolean getResult()
	{
		return true;
	}

	/**
	 * getResult always returns true, so the OUT terminal is always set to true.
	 */
	public void update()
	{
		boolean b = getResult();
		setOutput(TERMINAL_OUT,b );
	}

	public void setLabelContents(String value)
	{
		filename = value;
		firePropertyChange("labelContents", "", filename);
	}

	public void setLabelName(String value)
	{
		labelname = value;
	}

	public String getLabelName()
	{
		return labelname;
	}

	public String toString()
	{
		return getLabelContents();
	}

	/**
	 * Generic resize and move requests are ignored. Geometry changes only through setLabelSize and
	 * setLabelLocation, which do nothing when the value is equal and otherwise fire "size" or
	 * "location".
	 */
	public void setSize(Dimension newSize){}
	public void setLocation(Point newLocation){}
	public void setLabelSize(Dimension newSize)
	{
		if (size.equals(newSize)) return;
		size = newSize;
		firePropertyChange("size", null, size);
	}
	public void setLabelLocation(Point newLocation)
	{
		if (location.equals(newLocation)) return;
		location = newLocation;
		firePropertyChange("location", null, location);
	}

	public void setParentModel(Diagram value) 
	{
		parentModel = value;
	}

	protected static void setGotoValue(boolean pTrue) 
	{
		GotoElementValue = pTrue;
	}

	public void setGoto(Goto newLink)
	{
		gotoLink = newLink;
	}

	public Goto getGoto()
	{
		return gotoLink;
	}
	/**
	 * Builds report text: a tab, the parent's id (or the localized user text when there is no
	 * parent), a colon and the label contents. Then, for each outgoing wire to an Editable other
	 * than itself, it adds the "next" text, the target id and the target's own recursive parse. A
	 * newline is added after the id except for Goto targets, and a final newline only when there
	 * are no connections.
	 */
	public String parse()
	{
		String src = "";
		if (parentModel != null)
			src = parentModel.getId();
		else
			src = CallFlowResourceHandler.getString("ReportText.User");

		StringBuffer retVal = new StringBuffer();
		retVal.append("\t").append(src).append(": ");

		Subpart subPart = null;
		retVal.append(toString());

		List sourceConnections = this.getSourceConnections();
		Wire wire;

		for (int i= 0; i<sourceConnections.size(); i++)
		{
			wire = (Wire)sourceConnections.get(i);
			subPart = wire.getTarget();
			if ((subPart != this) && (subPart instanceof com.ibm.nlutools.designer.model.Editable))
			{
				Editable smParent = (Editable)wire.getTarget();
				String target = smParent.getId();
				retVal.append("\t  ").append(CallFlowResourceHandler.getString("ReportText.Next"));
				retVal.append(target);
				if (!(smParent instanceof Goto)) retVal.append("\n");
				retVal.append(smParent.parse());
			}
		}
		if ( sourceConnections.size() == 0) retVal.append("\n");
		return retVal.toString();
	}

	/**
	 * Fails with a dialog when the label has more than one outgoing wire; the message is Error1 +
	 * label contents + Error2. It needs a current editor for its shell. After that it validates
	 * each Editable target in turn and returns false at the first one that fails.
	 */
	public boolean Validate()
	{
		String retVal = null;
		List sourceConnections = getSourceConnections();
		if ( sourceConnections.size() > 1) {
			retVal = new String(
				CallFlowResourceHandler.getString("CallflowLabel.Error1")
				+ getLabelContents() +
				 CallFlowResourceHandler.getString("CallflowLabel.Error2")
				);
		}
		if (retVal != null) {
			ValidationDialog dlg
				= new ValidationDialog( CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(), CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle") );
			dlg.showMessage(retVal);
			return false;}

		sourceConnections = this.getSourceConnections();
		ListIterator li = sourceConnections.listIterator();
		Wire wire = null;
		Subpart subPart = null;
		while(li.hasNext())
		{
			wire = (Wire)li.next();
			subPart = wire.getTarget();

				if (subPart != this)
					if (subPart instanceof Editable)
					{
						if (!((Editable)wire.getTarget()).Validate())
							return false;
					}

		}
		return true;
	}//validate


	/**
	 * The guard makes a repeat visit within one save pass return only the resource handler's
	 * notice. Example: a call with counter 1 sets runCount to 1, a later call with 1 returns the
	 * notice, and a call with 2 proceeds. The label adds no text of its own here; it returns only
	 * the output of the first wired target other than itself.
	 */
	public String persistentSave(int counter)
	{
		if (counter <= runCount ) {
            return CallFlowResourceHandler.persistentSaveCalledBefore("CallflowLabel",counter,runCount);
		}
		runCount = counter;
		StringBuffer retVal = new StringBuffer();
		Wire wire = null;
		Subpart subPart = null;

		List sourceConnections = getSourceConnections();
		for(int i=0; i<sourceConnections.size(); i++)
		{
			wire = (Wire)sourceConnections.get(i);
			subPart = wire.getTarget();
			if (subPart != this)
			{
				// Every non-null target is a Subpart, so the first non-self wire is always taken
				// and the break ends the loop.
				if (subPart instanceof Subpart)
				{
					retVal.append(((wire.getTarget())).persistentSave(runCount));
					break;

				}
			}
		}
		return retVal.toString();
	}

	/**
	 * Writes the opening response element with the escaped label contents as its value and the
	 * seven items as attributes a0 to a6. An elem="name" pair is added only when both arguments
	 * are non-null. Children follow: DTMF and confidence elements only when those values are
	 * non-empty, then one alternate element per non-empty synonym, then a link to the first wired
	 * target.
	 */
	public String persistentSaveGetLabel(String elem, String name)
	{
		StringBuffer retVal = new StringBuffer();

		retVal.append("<").append(CallFlowResourceHandler.getString("ResponseElement")).append(" ");
		retVal.append(CallFlowResourceHandler.getString("ValueAttribute")).append("=\"").append(
			ConversionStringReplacement.utteranceStringReplacement(getLabelContents())).append("\" ");
		//indexes for synonyms only, dtmf and confidence score (if any)
		if (items.size() > 0)
		{
			for (int i = 0; i < 7; i++)
			{
				retVal.append("a").append((new Integer(i)).toString()).append("=\"").append(
					ConversionStringReplacement.utteranceStringReplacement((String )items.get(i))).append("\" ");
			}
		}
		if (elem != null && name != null)
		{
			retVal.append(elem).append("=\"").append(name).append("\" ");
		}
		retVal.append(">\n");
		String dataInputValue = LabelPropertySource.getDTMFValue(items);
		if (dataInputValue != null && dataInputValue.compareTo("") != 0)
		{
			retVal.append("<").append(CallFlowResourceHandler.getString("DTMFElement")).append(" ");
			retVal.append(CallFlowResourceHandler.getString("ValueAttribute")).append("=\"").append(LabelPropertySource.getDTMFValue(items)).append("\"");
			retVal.append("/>");
		}
		String confidence = LabelPropertySource.getConfidenceScoreValue(items);
		if (confidence != null && confidence.compareTo("") != 0)
		{
			retVal.append("<").append(CallFlowResourceHandler.getString("ConfidenceScore")).append(" ");
			retVal.append(CallFlowResourceHandler.getString("ValueAttribute")).append("=\"").append(confidence).append("\"");
			retVal.append("/>");
		}
		// Empty synonyms are skipped, so the number of alternate elements can be lower than syns.
		int syns = LabelPropertySource.getSynonymCount(items);
		for (int i = 0; i< syns; i++)
		{
			dataInputValue = LabelPropertySource.getSynonymValue(items, i);
			if (dataInputValue.compareTo("") != 0)
			{
				retVal.append("<").append(CallFlowResourceHandler.getString("AlternateElement")).append(" ");
				retVal.append(CallFlowResourceHandler.getString("ValueAttribute")).append("=\"").append(
					ConversionStringReplacement.utteranceStringReplacement(dataInputValue)).append("\"");
				retVal.append("/>");
			}
		}

		// only the first connected target gets a link element
		List sourceConnections = getSourceConnections();
		for(int i=0; i<sourceConnections.size(); i++)
		{
			Wire wire = (Wire)sourceConnections.get(i);
			Subpart subPart = wire.getTarget();
			if ((subPart != this))
			{
				if ((subPart instanceof Subpart))
				{
					Subpart next = wire.getTarget();
					// A Goto target is linked by its label and also carries a goto attribute with
					// its id. An Editable target is linked by its id. Any other target gets a
					// debug comment and a next value made of "a" plus its getID. Each branch
					// breaks, so at most one link is written.
					if (subPart instanceof Goto)
					{
						Goto aGoto = (Goto)subPart;
						String link
							= "<"
							+ CallFlowResourceHandler.getString("LinkElement")
							+ " "
							+ CallFlowResourceHandler.getString("NextAttribute")
							+ "=\""
							+ ConversionStringReplacement.utteranceStringReplacement(aGoto.persistentSaveGetLabel())
							+ "\" "
							+ CallFlowResourceHandler.getString("GotoElement")
							+ "=\""
							+ GotoElementValue
							+ "\" "
							+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
							+ "=\""
							+ wire.sourceTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
							+ "=\""
							+ wire.targetTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("ResponseValue")
							+ "=\""
							+ getLabelContents()
							+ "\" "
							+ CallFlowResourceHandler.getString("GotoAttribute")
							+ "=\""
							+ aGoto.getId()
							+ "\" "
							+ "/>";

						retVal.append(link);
						break;
					}
					else if (subPart instanceof Editable)
					{
						Editable editable = (Editable)subPart;
						String link
							= "<"
							+ CallFlowResourceHandler.getString("LinkElement")
							+ " "
							+ CallFlowResourceHandler.getString("NextAttribute")
							+ "=\""
							+ ConversionStringReplacement.utteranceStringReplacement(editable.getId())
							+ "\" "
							+ CallFlowResourceHandler.getString("GotoElement")
							+ "=\""
							+ GotoElementValue
							+ "\" "
							+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
							+ "=\""
							+ wire.sourceTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
							+ "=\""
							+ wire.targetTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("ResponseValue")
							+ "=\""
							+ getLabelContents()
							+ "\" "
							+ "/>";

						retVal.append(link);
						break;
					}
					else
					{
						retVal.append("<!-- DebugMsg: CallflowLabel needs to know what this is " + next + "-->"); 
						String link
							= "<"
							+ CallFlowResourceHandler.getString("LinkElement")
							+ " "
							+ CallFlowResourceHandler.getString("NextAttribute")
							+ "=\""
							+ "a"
							+ ConversionStringReplacement.utteranceStringReplacement(next.getID())
							+ "\" "
							+ CallFlowResourceHandler.getString("GotoElement")
							+ "=\""
							+ GotoElementValue
							+ "\" "
							+ CallFlowResourceHandler.getString("WireSourceTerminalAttribute")
							+ "=\""
							+ wire.sourceTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("WireTargetTerminalAttribute")
							+ "=\""
							+ wire.targetTerminal
							+ "\" "
							+ CallFlowResourceHandler.getString("ResponseValue")
							+ "=\""
							+ getLabelContents()
							+ "\" "
							+ "/>";
						retVal.append(link);
						break;
					}
				}
			}
		}
		retVal.append("</").append(CallFlowResourceHandler.getString("ResponseElement")).append(">");
		// Restores the shared flag so the next serialization starts from true whatever a subclass
		// set.
		setGotoValue(true); 
		return retVal.toString();
	}
}
