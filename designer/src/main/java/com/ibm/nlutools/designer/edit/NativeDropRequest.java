package com.ibm.nlutools.designer.edit;

import org.eclipse.gef.Request;

/**
 * Request carrying data dropped from outside the editor, such as text.
 */
public class NativeDropRequest extends Request {

	public static final String REQ_NATIVE_DROP = "$Native Drop Request"; //$NON-NLS-1$

	/**
	 * Holds whatever was dropped; it is null until setData is called.
	 */
	private Object data;

	public NativeDropRequest() {
		super(REQ_NATIVE_DROP);
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
}
