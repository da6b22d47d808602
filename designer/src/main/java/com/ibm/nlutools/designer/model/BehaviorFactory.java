package com.ibm.nlutools.designer.model;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Factory that creates Behaviors.
 */

public class BehaviorFactory implements CreationFactory {

	/**
	 * Simply returns a newly allocated Behavior.
	 */
	public Object getNewObject() {
		return new Behavior();
	}
	
	/** 
	 * Simply returns the type of Behavior; this never changes.
	 */
	public Object getObjectType() {
		// This type key is the constant string "Behavior", not the class object.
		return "Behavior";
	}
}
