/*
 * Holds the property-sheet values for a transfer node: the shared editable fields go to
 * EditablePropertySource, and one extra item, the phone number, is kept here in mItems.
 * Transfer.createPropertySource passes its items Vector in, and Transfer.setPropertyValue reads
 * them back through getItems once editing is done. Each item is keyed by its localized label, so
 * getPropertyValue, isPropertySet and setPropertyValue first compare the requested id against
 * items[i] and pass any other id on to the parent.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.Vector;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class TransferPropertySource
	extends EditablePropertySource
	implements IPropertySource {
		
/**
 * The localized label serves as both the property id and the display name; entry i lines up with
 * entry i of mItems.
 */
public static String [] items = { CallFlowResourceHandler.getString("Properties.PhoneNumber") };  //$NON-NLS-1$
public static final int itemSz = 1;

/**
 * Static, so all instances share the array that initDescriptors built most recently;
 * getPropertyDescriptors returns null until it runs.
 */
static protected IPropertyDescriptor [] descriptors;
protected Vector mItems = new Vector(itemSz);

public TransferPropertySource(String id, String alias, String text, String back_id, String audio, String speech_modifier, Vector items)
{
	super(id, alias, text, back_id, audio,speech_modifier);
	// The given Vector needs at least itemSz elements, or get throws; each string is copied, so
	// later edits do not touch the caller's Vector.
	for (int i =0; i < itemSz;i++) {
		mItems.add(new String((String)items.get(i)));	
	}
}

	public void initDescriptors() {
	descriptors = 
		new IPropertyDescriptor [] {
			new TextPropertyDescriptor(EditablePropertySource.ID, CallFlowResourceHandler.getString("Properties.ID")), //$NON-NLS-1$
			new TextPropertyDescriptor(EditablePropertySource.ID_TEXT, CallFlowResourceHandler.getString("Properties.SpeechDefault")),   //$NON-NLS-1$
			new TextPropertyDescriptor(EditablePropertySource.ID_ALIAS, CallFlowResourceHandler.getString("Properties.Name")),  //$NON-NLS-1$
		    new TextPropertyDescriptor(EditablePropertySource.ID_AUDIO, CallFlowResourceHandler.getString("Properties.AudioFile")),  //$NON-NLS-1$
			new TextPropertyDescriptor(TransferPropertySource.items[0], TransferPropertySource.items[0]),						
			new TextPropertyDescriptor(EditablePropertySource.ID_SPEECH, CallFlowResourceHandler.getString("Properties.SpeechOptional"))   //$NON-NLS-1$
	};  
}
	
// No variable indexes to initialize
  public void initVarsIndexes() {
 }

   public Object getEditableValue() {
	return this;
  }

  public IPropertyDescriptor[] getPropertyDescriptors() {
	return descriptors;
  }

  public Object getPropertyValue(Object id) {
	for (int i = 0; i < TransferPropertySource.itemSz; i++) {
		if  (TransferPropertySource.items[i].equals(id)) {
			return new String((String)mItems.get(i)); 
		}
	}
	return super.getPropertyValue(id);
  }

  public Vector getItems() {
	return mItems;
  }
  public void setItem(String item, int index) {
	mItems.set(index, new String(item));					
  }

  public boolean isPropertySet(Object id) {
	// Item ids always report as set, even when the stored string is empty.
	for (int i = 0; i < TransferPropertySource.itemSz; i++) {
		if  (TransferPropertySource.items[i].equals(id)) {
			return true;
		}
	}
	return super.isPropertySet(id);
  }
  public void resetPropertyValue(Object id) {
  }

  public void setPropertyValue(Object id, Object value) {
	// The id is still passed to super afterwards, for item ids as well.
	for (int i = 0; i < TransferPropertySource.itemSz; i++) {
	  if  (TransferPropertySource.items[i].equals(id)) {
		 mItems.set(i, new String((String)value));	
	  }
	}
	super.setPropertyValue(id, value);
  }
	public String toString() {
		return CallFlowResourceHandler.getString("Properties.TransferToAgent");   //$NON-NLS-1$
	}}
