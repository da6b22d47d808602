/*
 * GEF creation factory: each request yields a new CallflowLabel, and the object type is reported
 * as the string "CallflowLabel".
 */
package com.ibm.nlutools.designer.model;

import org.eclipse.gef.requests.CreationFactory;

public class LabelFactory implements CreationFactory {
	/**
	 * Constructor for LabelFactory.
	 */
	public LabelFactory() {
		super();
	}

	/**
	 * @see org.eclipse.gef.requests.CreationFactory#getNewObject()
	 */
	public Object getNewObject() {
		return new CallflowLabel();
	}
	/**
	 * @see org.eclipse.gef.requests.CreationFactory#getObjectType()
	 */
	public Object getObjectType() {
		return "CallflowLabel";
	}

}
