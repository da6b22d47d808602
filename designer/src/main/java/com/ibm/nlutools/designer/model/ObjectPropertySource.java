/*
 * Property source that carries only a display name. It exposes no descriptors, reports every
 * property as unset, returns null for any value, and ignores writes and resets.
 */
package com.ibm.nlutools.designer.model;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

public class ObjectPropertySource implements IPropertySource {
	private String objectName = null;
	protected static IPropertyDescriptor[] descriptors;
	static {
		// The array is empty, so the property sheet shows only the name that toString returns.
		descriptors =
			new IPropertyDescriptor[] {
		};
	}

	public ObjectPropertySource(String name) {
		// Copies the name. A null name throws here rather than later in toString.
		objectName = new String(name);
	}
	public String toString() {
		return objectName;
	}

	public Object getEditableValue() {
		return this;
	}
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}
	public Object getPropertyValue(Object id) {
		return null;
	}
	public boolean isPropertySet(Object id) {
		return false;
	}
	public void resetPropertyValue(Object id) {
		// do nothing
	}
	public void setPropertyValue(Object id, Object val) {
	}
}
