package com.ibm.nlutools.designer.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.draw2d.Bendpoint;

/**
 * Represents a connection between {@link CallflowElement}s.
 */
public class Wire extends CallflowElement {
/** 
 * <code>long</code> with the serial id for object serialization.
 */
	static final long serialVersionUID = 0001;
protected boolean value;

/**
	* The object that is sending values from this callflow wire
	*/
	protected Subpart source;

/**
	* The object that is receiving values from this callflow wire
	*/
	protected Subpart target;

/**
	* The Terminal which is the end of this wire on the sourceObject
	*/			
	protected String sourceTerminal;

/**
	* The Terminal which is the end of this wire on the targetObject
	*/			
	protected String targetTerminal;
/**
	* The list of bendpoints where this wire is to bend on top of the start and
	 * the end that is defined by the source and the target
	*/
	protected List bendpoints = new ArrayList();
	/**
	 * The flag is inverted: true means unselectable, which is why isSelectable returns its
	 * negation.
	 */
	protected boolean selectable = false;
	public boolean isSelectable() {
		return !selectable;
	}
	public void makeUnselectable() {
		selectable  = true;;
	}
	public void attachSource() {
		if (getSource() != null)
			getSource().connectOutput(this);
	}

	/**
	 * Connects this wire's target to its input port.
	 */
	public  void attachTarget() {
		if (getTarget() != null)
			getTarget().connectInput(this);
	}

	/**
	 * Disconnects this wire from its source.
	 */
	public void detachSource() {
		if (getSource()!= null)
			getSource().disconnectOutput(this);			
	}

	/**
	 * Disconnects this wire from its target.
	 */
	public void detachTarget() {
		if (getTarget()!= null)
			getTarget().disconnectInput(this);			
	}

	/**
	 * Returns a list of bendpoints.
	 * @return	A list of Bendpoint objects
	 */
	public List getBendpoints() {
		return bendpoints;
	}

	/**
	 * Returns the source object.
	 * @return	The source object
	 */
	public Subpart getSource() {
		return source;
	}

	/**
	 * Returns the source object's output terminal as a String
	 * @return	The source object's terminal ID
	 */
	public String getSourceTerminal() {
		return sourceTerminal;
	}

	/**
	 * Returns the target object.
	 * @return	The target object
	 */
	public Subpart getTarget() {
		return target;
	}

	/**
	 * Returns the target object's terminal as a String
	 * @return	The target object's terminal 
	 */
	public String getTargetTerminal() {
		return targetTerminal;
	}

	/**
	 * Returns the current value associated with this Connection.
	 *
	 * @return	The current value
	 */
	public boolean getValue() 
	{
		return value;
	}

	/**
	 * Inserts a bendpoint at the given index.
	 * @param 	index The index of where to insert the bendpoint
	 */
	public void insertBendpoint(int index, Bendpoint point) {
		// Every bendpoint change fires the same "bendpoint" event with null old and new values, so
		// listeners must re-read the whole list.
		getBendpoints().add(index, point);
		firePropertyChange("bendpoint", null, null);
	}

	/**
	 * Removes a bendpoint from the given index.
	 * @param index The index of the bendpoint to be removed
	 */
	public void removeBendpoint(int index) {
		getBendpoints().remove(index);
		firePropertyChange("bendpoint", null, null);
	}

	/**
	 * Sets the bendpoint at the given index.
	 * @param index The index of the bendpoint to be changed
	 */
	public void setBendpoint(int index, Bendpoint point) {
		getBendpoints().set(index, point);
		firePropertyChange("bendpoint", null, null);
	}

	/**
	 * Sets the bendpoints.
	 * @param basePoints The Vector of bendpoints for this Connection
	 */
	public void setBendpoints(Vector	basePoints)
	{
		// Uses the caller's Vector directly, so later changes to it by the caller affect this
		// wire.
		bendpoints = basePoints;
		firePropertyChange("bendpoint", null, null);
	}

	/**
	 * Sets the source object to the given Subpart.
	 * @param nct The object that is the source
	 */
	public void setSource(Subpart nct) {
		Object oldSource = source;
		source = nct;
		firePropertyChange("source", oldSource, source);
	}

	/**
	 * Sets the terminal to the given string.
	 * @param  terminal  The terminal to set
	 */
	public void setSourceTerminal(String terminal) {
		Object oldTerminal = sourceTerminal;
		sourceTerminal = terminal;
		firePropertyChange("sourceTerminal", oldTerminal, sourceTerminal);
	}

	/**
	 * Unlike setSource, the target and target terminal setters fire no property change.
	 */
	public void setTarget(Subpart nct) {
			target = nct;
	}

	public void setTargetTerminal(String terminal) {
		targetTerminal = terminal;
	}

	/**
	 * Sets the value of this connection.
	 * @param runtimevalue The new value of this Connection
	 */
	public void setValue(boolean runtimevalue)
	{
		// Fires nothing when the value is unchanged. A real change recomputes the target before
		// listeners are told.
		if (runtimevalue == value)
			return;
		value = runtimevalue;
		if (target != null) target.update();
		firePropertyChange("value", null, null);
	}

	/**
	 * Returns a String representation of this Connection.
	 * @return	The String representation of this Connection
	 */
	public String toString() 
	{
		return "Wire(" + getSource() + ","+getSourceTerminal() + "->" + getTarget() + "," + getTargetTerminal() + ")" ; //$NON-NLS-4$//$NON-NLS-3$//$NON-NLS-2$//$NON-NLS-1$
	}

}
