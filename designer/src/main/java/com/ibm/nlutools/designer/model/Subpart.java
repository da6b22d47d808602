package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * A node of the call flow diagram: it has an id, a location and a size, and is joined to other
 * nodes by wires that leave it (outputs) and arrive at it (inputs) at named terminals.
 */
public abstract class Subpart extends CallflowElement {

	static final long serialVersionUID = 1;

	public static String ID_SIZE = "size"; //$NON-NLS-1$
	public static String ID_LOCATION = "location"; //$NON-NLS-1$

	protected static IPropertyDescriptor[] descriptors = new IPropertyDescriptor[] {
		new PropertyDescriptor(ID_SIZE, CallFlowResourceHandler.getString("Properties.Size")), //$NON-NLS-1$
		new PropertyDescriptor(ID_LOCATION, CallFlowResourceHandler.getString("Properties.Location")), //$NON-NLS-1$
		new PropertyDescriptor(ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")) //$NON-NLS-1$
	};

	private String id;
	protected Point location = new Point(0, 0);
	/** -1 in a dimension lets the figure's preferred size decide. */
	protected Dimension size = new Dimension(-1, -1);
	/** Wires that end at this node. */
	protected Vector inputs = new Vector(4, 4);
	/** Wires that start at this node. */
	protected Vector outputs = new Vector(4, 4);

	public Subpart() {
		// getNewID runs from this constructor, before a subclass's own field initializers have
		// run, so an override must not rely on instance fields.
		setID(getNewID());
	}

	public abstract String getNewID();

	public abstract Image getIconImage();

	public String getID() {
		return id;
	}

	protected void setID(String s) {
		id = s;
	}

	/** The property source shown under the "Object" property; none by default. */
	public Object createPropertySource() {
		return null;
	}

	public void connectInput(Wire w) {
		inputs.addElement(w);
		// update runs after the list changes, so a subclass that recomputes its outputs sees the
		// new wire set. Listeners are told only after that.
		update();
		fireStructureChange(INPUTS, w);
	}

	public void connectOutput(Wire w) {
		outputs.addElement(w);
		update();
		fireStructureChange(OUTPUTS, w);
	}

	public void disconnectInput(Wire w) {
		inputs.removeElement(w);
		update();
		fireStructureChange(INPUTS, w);
	}

	public void disconnectOutput(Wire w) {
		outputs.removeElement(w);
		update();
		fireStructureChange(OUTPUTS, w);
	}

	/** The outgoing wires followed by the incoming ones. */
	public Vector getConnections() {
		// This is a new Vector, so adding or removing wires in it leaves this node's own lists
		// unchanged.
		Vector v = new Vector(outputs);
		v.addAll(inputs);
		return v;
	}

	public Vector getSourceConnections() {
		return new Vector(outputs);
	}

	public Vector getTargetConnections() {
		return new Vector(inputs);
	}

	/** The value of the wire that ends at the given terminal; false when none does. */
	protected boolean getInput(String terminal) {
		for (int i = 0; i < inputs.size(); i++) {
			Wire w = (Wire) inputs.get(i);
			// If several wires end at the same terminal, the first one in the list wins. A null
			// terminal throws.
			if (terminal.equals(w.getTargetTerminal()))
				return w.getValue();
		}
		return false;
	}

	/** Sets the value of every wire that leaves the given terminal. */
	protected void setOutput(String terminal, boolean value) {
		for (int i = 0; i < outputs.size(); i++) {
			Wire w = (Wire) outputs.get(i);
			if (terminal.equals(w.getSourceTerminal()))
				w.setValue(value);
		}
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point p) {
		// An equal point changes nothing and fires no event. Listeners always get null as the old
		// value.
		if (location.equals(p))
			return;
		location = p;
		firePropertyChange(ID_LOCATION, null, p);
	}

	public Dimension getSize() {
		return size;
	}

	public void setSize(Dimension d) {
		if (size.equals(d))
			return;
		size = d;
		firePropertyChange(ID_SIZE, null, size);
	}

	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	public Object getPropertyValue(Object propName) {
		// Only size, location and the Object entry are answered here; any other name goes to the
		// superclass.
		if (ID_SIZE.equals(propName))
			return getSize();
		if (ID_LOCATION.equals(propName))
			return getLocation();
		if (ID_OBJECT.equals(propName))
			return createPropertySource();
		return super.getPropertyValue(propName);
	}
}
