package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * Base class for many model elements
 *
 */
public abstract class CallflowElement implements IPropertySource, Cloneable, Serializable {

    public static final String CHILDREN = "Children";
    public static final String INPUTS = "inputs";
    public static final String OUTPUTS = "outputs";
    
    /**
     * Transient, so it is rebuilt in readObject; listeners are never serialized.
     */
    protected transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

   
    static final long serialVersionUID = 1L;
    
    
    // Property IDs
    public static String ID_OBJECT = "object"; //$NON-NLS-1$

    /**
     * Adds a listener that is notified of property changes of this element.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    /**
     * Fires a Property change event.
     * Notifies any listeners that a property of the element has changed.
     * @param prop the property that was modified
     * @param oldValue the property's old value
     * @param newValue the property's new value
     */ 
    protected void firePropertyChange(String prop, Object oldValue, Object newValue) {
        listeners.firePropertyChange(prop, oldValue, newValue);
    }

    /**
     * Fires a structure change event.
     * Notifies any listeners that the Object's structure has changed.
     * @param prop the structure that has changed
     * @param child the child object
     */ 
    protected void fireStructureChange(String prop, Object child) {
        listeners.firePropertyChange(prop, null, child);
    }

    public Object getEditableValue() {
        return this;
    }

    /**
     * Returns the property descriptors for the properties of this element. These
     * descriptors will be used by views such as the Property Sheet to display properties 
     * for this element.
     * @return the Array of descriptors
     */
    public IPropertyDescriptor[] getPropertyDescriptors() {
            // By default only the "object" property is exposed, and its value is the fixed
            // Connector label.
            return new IPropertyDescriptor[] {
                new PropertyDescriptor(ID_OBJECT, CallFlowResourceHandler.getString("Properties.Object")) //$NON-NLS-1$
                };
    }

    /**
     * @param id the property whose value to return
     * @return the value
     */
    public Object getPropertyValue(Object id) {
        if (id.equals(ID_OBJECT))
            return CallFlowResourceHandler.getString("Properties.Connector"); //$NON-NLS-1$
        return null;
    }

    /**
     * Package-private final overloads of the IPropertySource methods; the Object versions cast or
     * ignore them, so subclasses cannot override these.
     */
    final Object getPropertyValue(String id) {
        return null;
    }


    /**
     * @see IPropertySource#isPropertySet(Object id)
     */
    public boolean isPropertySet(Object id) {
        // A non-String id throws ClassCastException here; every String id reports as set.
        return isPropertySet((String) id);
    }

    final boolean isPropertySet(String id) {
        return true;
    }
    
    /**
     * Read object
     * @param s input stream
     * @throws IOException
     * @throws ClassNotFoundException
     */
    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        s.defaultReadObject();
        // Must run after defaultReadObject, because deserialization skips field initializers and
        // would leave listeners null.
        listeners = new PropertyChangeSupport(this);
    }

    
    /**
     * Removes a previously added property change listener.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }
    
    public void resetPropertyValue(Object id) {
            return;
    }
    final void resetPropertyValue(String id) {
    }

     /**
     * Sets the value of the property identified by <code>id</code> to <code>val</code>.
     * @param id the property to set
     * @param val the property's new <i>value</i>
     */
    public void setPropertyValue(Object id, Object val) {
        return;
    }
    final void setPropertyValue(String id, Object val) {
    	return;
    }

    
    /**
     * Updates this element.  Any element that needs to do updates to its model
     * should do those updates in its implementation of update()
     *
     */
    public void update() {
    }
    
    /**
     * Saves an element for persistency into a string.
     * 
     * 
     * @return string representation of element
     */
    public String persistentSave(int objType){
    	// Default returns an empty string for every objType; subclasses override to persist.
    	return "";
    }
}
