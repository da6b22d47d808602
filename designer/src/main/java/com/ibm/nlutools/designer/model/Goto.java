/*
 * Model node for a call-flow goto that routes to another element. The node stores the target two
 * ways: a name (mGoto) and an index (mGotoInt) into CallRoutingEditor's list of possible gotos,
 * and it keeps the two in step. The property sheet works on a GotoPropertySource snapshot built
 * from the name, the id and the routing strategy. setPropertyValue copies that snapshot's index,
 * destination and strategy back into this node. persistentSave writes the node as one XML element,
 * and Validate rejects a node whose target is still "???".
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class Goto extends Editable {

	static final long serialVersionUID = 1;
	
	public int count = 0; 
	protected String destination = null;	
	protected String mGoto = new String("");
	protected Integer mGotoInt = new Integer(0);

	/**
	 * The icon is loaded once and shared by every instance.
	 */
	private static Image ICON =
		ImageDescriptor
			.createFromFile(Goto.class,
				"icons/Goto16.gif")
			.createImage();
	
	/**
	 * Defaults to 0, which is index 0 of the "Route Permanently" / "Route and Return Later"
	 * choices offered by GotoPropertySource.
	 */
	private int routingStrategy = 0;
	
	private int STRATEGY_PERMANENTROUTE = 0;
	
	private int STRATEGY_COMEBACK = 1;
	
	public static String[] TERMINALS_IN = { "A", "B" };
	
	public Image getIconImage() {
		return ICON;
	}

	public String getNewID() {
		return CallRoutingEditor.getIdGenerator().getNewID(this);
	}

	/**
	 * Right-aligns the id inside "G00000", so id "42" gives "G00042". An id of six or more
	 * characters, for example "1234567", is returned as is.
	 */
	public String idString() {
		String s = new String(getID());
		StringBuffer buffer = new StringBuffer("G00000");
		if (buffer.length() > s.length()) // could handle numbers with more digits
			buffer.replace(buffer.length() - s.length(), buffer.length(), s);
		else
			buffer = new StringBuffer(s);
		return buffer.toString();
	}
	public String toString() {
		return CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Goto.Label")
				+ " #" + idString();
	}
	public boolean getResult() {
		return false;
	}

	private void init() {
		size.width = 150;
		size.height = 28;
	}
	public Goto() {
		init();
		Id = idString();
	}
	public String getGoto() {
		return mGoto;
	}
	public Integer getGotoInt() {
		return mGotoInt;
	}
	protected CallflowLabel labelLink = null;

	public void setLabel(CallflowLabel l) {
		labelLink = l;
	}

	public CallflowLabel getLabel() {
		return labelLink;
	}

	/**
	 * Returns the index of the new target. Setting the current name again skips the lookup and
	 * returns the cached index.
	 */
	public int setGoto(String gotoName) {
		if (mGoto.equals(gotoName))
			return mGotoInt.intValue();

		mGotoInt = CallRoutingEditor.getIndexOfGoto(gotoName);
		// Index 0 counts as "not found" unless the name is "???". In that case 0 is returned and
		// the name, the text and any listeners are left untouched.
		if(mGotoInt.intValue() == 0 && !gotoName.equals("???")) {
			return 0;
		}
		mGoto = gotoName;
		setText(mGoto);
		firePropertyChange(GotoPropertySource.ID_GOTO, null, mGoto);
		return mGotoInt.intValue();
	}
	public void setGotoInt(Integer g) {
		// An index of -1 is ignored. Any other index reads the possible-goto list directly, so it
		// must be within that list's bounds.
		if(g.intValue() != -1) {
			String val = (CallRoutingEditor.getPossibleGotos()[g.intValue()]);	
			if(val != null) {
				Integer oldValue = mGotoInt;
				mGotoInt = g;		
				// A leading "@" is stripped from the stored name. For example, "@Main" is stored
				// as "Main".
				if(val.startsWith("@"))
					mGoto = val.substring(1);
				else
					mGoto = val;
				setText(mGoto);
				firePropertyChange(GotoPropertySource.ID_GOTO, oldValue, mGotoInt);
			}
		}
	}
	public Object createPropertySource() {
		return new GotoPropertySource(mGoto, Id, routingStrategy);
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		IPropertyDescriptor[] pds = { new PropertyDescriptor(Subpart.ID_OBJECT, "Object") };
		return pds;
	}

	public Object getPropertyValue(Object id) {
		String sid = null;
		if (id instanceof String)
			sid = (String) id;
		if (sid != null && sid.equals(Subpart.ID_OBJECT)) {
			return new GotoPropertySource(mGoto, Id, routingStrategy);
		}
		return super.getPropertyValue(id);
	}
	/**
	 * The destination is looked up from the chosen index, not from the name, before the base class
	 * also receives the value.
	 */
	public void setPropertyValue(Object id, Object val) {
		if (Subpart.ID_OBJECT.equals(id)) {
			GotoPropertySource c = (GotoPropertySource) val;
			setGotoInt(new Integer(c.getGotoInt().intValue()));
			setDestination(CallRoutingEditor.getDestinationForGoto(c.getGotoInt()));
			setRoutingStrategy(c.getRouteStrategy().intValue());
		}
		super.setPropertyValue(id, val);
	}
	/**
	 * Hides a leading "@" in the displayed text, in the same way setGotoInt strips it.
	 */
	public String getText() {
		if (text.startsWith("@"))
			return text.substring(1);
		else
			return text;
	}
	public String parse() {
		StringBuffer sb = new StringBuffer();
		sb.append(getText());
		sb.append("\n");
		return sb.toString();
	}
	protected boolean generateAudio() {
		return false;
	}

	/**
	 * Copies the target by name through setGoto, so the index is looked up again. Only the width
	 * is copied; the height stays at its init value of 28. The label reference is shared with the
	 * original, not duplicated.
	 */
	public void clone(Editable edit) {
		Goto original = (Goto) edit;
		setGoto(original.getGoto());
		Dimension size = getSize();
		size.width = edit.getSize().width;
		setSize(size);
		setLabel(original.getLabel());
	}

	public void playNext(Integer playType) {
		// Resolves the target name through the id generator and plays it, unless the lookup yields
		// this node itself or something that is not an Editable.
		Object target = CallRoutingEditor.getIdGenerator().get(getGoto());
		if (target != this && target instanceof Editable) {
			Editable e = (Editable) target;
			e.play(playType);
		}
	}
	
	public String persistentSaveGetLabel(){

		// When the name resolves to an element, that element's id is saved instead of the name.
		// Otherwise the raw name is written.
		Object target = CallRoutingEditor.getIdGenerator().get(mGoto);
		if (target instanceof Editable) {
			Editable e = (Editable) target;
			return e.getId();
		}
		return mGoto;
	}
	
	transient int runCount = 0;
	
	public String persistentSave(int count){
		// A count no greater than the last one seen returns the called-before marker instead of
		// writing the element a second time.
		if(count <= runCount) return CallFlowResourceHandler.persistentSaveCalledBefore("Comment", count, runCount);
		runCount = count;
		return "<" + CallFlowResourceHandler.getString("GotoElement") + " " + CallFlowResourceHandler.getString("ValueAttribute") + "=\""
		+ ConversionStringReplacement.utteranceStringReplacement(persistentSaveGetLabel()) + "\" "
		+ CallFlowResourceHandler.getString("TypeAttribute") + "=\"GoTo\" "
		+ CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" "
		+ CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height
		+ "\"" + " "
		+ CallFlowResourceHandler.getString("IdAttribute") + "=\"" + getId()
		+ "\" />";
	}	
		
	/**
	 * validate object, check for potential errors
	 */
	public boolean Validate(){
		//expand validation to base class
		if(!super.Validate())
			return false;
		
		// "???" is the only name setGoto accepts at index 0, and it means no real target has been
		// chosen.
		if(mGoto.equals("???")){
			String sb = new String(CallFlowResourceHandler.getString("Goto.Error1") + getId()
					+ CallFlowResourceHandler.getString("Goto.Error2"));
			ValidationDialog vD = new ValidationDialog(CallRoutingEditor.getCurrentEditor().getEditorSite().getShell(),
					CallFlowResourceHandler.getString("ValidateAction.ValidateResultsTitle"));
			vD.showMessage(sb);
			return false;
		}
		
		return true;
	}
	
	public void setDestination(String s){
		destination = s;
	}
	
	public String getDestination(){
		return destination;
	}
	
	/**
	 * 
	 * @return the current routing strategy
	 */
	public int getRoutingStrategy() {
		return routingStrategy;
	}

	/**
	 * Sets the routing strategy.
	 * 
	 * @param strategy
	 */
	public void setRoutingStrategy(int strategy) {
		routingStrategy = strategy;
	}
}
