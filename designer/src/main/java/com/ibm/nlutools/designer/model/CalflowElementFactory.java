package com.ibm.nlutools.designer.model;

import org.eclipse.gef.requests.CreationFactory;

/**
 * Generic factory class for making instances of certain model objects.
 *
 */
public class CalflowElementFactory implements CreationFactory {
	/**
	 * The type of object to get or create.
	 */
	private String template;
	/**
	 * Create a new factory for creating model objects of the specified type.
	 */
	public CalflowElementFactory(String template) {
		this.template = template;
	}
	/**
	 * Create a new factory for creating objects of the same type as the given
	 * object. Only the class matters, not the item itself. The following 
	 * classes are recognized:
	 * <LI>String</LI>
	 * <LI>Comment</LI>
	 * <LI>Goto</LI>
	 * <LI>Start</LI>
	 * <LI>Statement</LI>
	 * <LI>Prompt</LI>
	 * <LI>CallRouter</LI>
	 * <LI>Confirmation</LI>
	 * <LI>Processing</LI>
	 * <LI>Decision</LI>
	 * <LI>Disconnect</LI>
	 * <LI>Transfer</LI>
	 * <LI>Link</LI>
	 */
	public CalflowElementFactory(Object elementTemplate) {
		// A String is taken as the template name itself; it must equal one of the names checked in
		// getNewObject for that method to build anything.
		if (elementTemplate instanceof String) {
			this.template = (String) elementTemplate;
		} else if (elementTemplate instanceof Comment) {
			this.template = "Comment template";
		} else if(elementTemplate instanceof Goto) {
			this.template = "Goto template";
		} else if(elementTemplate instanceof Start) {
			this.template = "Start template";
		} else if(elementTemplate instanceof Statement) {
			this.template = "Statement template";
		} else if(elementTemplate instanceof Prompt) {
			this.template = "Prompt template";
		} else if(elementTemplate instanceof CallRouter) {
			this.template = "CallRouter template";
		} else if(elementTemplate instanceof Confirmation) {
			this.template = "Confirmation template";
		} else if(elementTemplate instanceof Processing) {
			this.template = "Processing template";
		} else if(elementTemplate instanceof Decision) {
			this.template = "Decision template";
		} else if(elementTemplate instanceof Disconnect) {
			this.template = "Disconnect template";
		} else if(elementTemplate instanceof Transfer) {
			this.template = "Transfer template";
		} else if(elementTemplate instanceof Link) {
			this.template = "Link template";
		}
	}

	/**
	 * Return a newly created Object.
	 * 
	 * @see CreationFactory#getNewObject()
	 */	
	public Object getNewObject() {
		// Each name here must match the string set in the Object constructor exactly; an unknown
		// or null template yields null.
		if ("Comment template".equals(template)) {		
			return new Comment();					
		} else if ("Goto template".equals(template)) {	
			return new Goto();	
		} else if ("Start template".equals(template)) {	
			return new Start();					
		} else if ("Statement template".equals(template)) {	
			return new Statement();	
		} else if ("Prompt template".equals(template)) {	
			return new Prompt();	
		} else if ("CallRouter template".equals(template)) {	
			return new CallRouter();	
		} else if ("Confirmation template".equals(template)) {	
			return new Confirmation();	
		} else if ("Processing template".equals(template)) {	
			return new Processing();	
		} else if ("Decision template".equals(template)) {	
			return new Decision();	
		} else if ("Disconnect template".equals(template)) {	
			return new Disconnect();
		} else if ("Transfer template".equals(template)) {	
			return new Transfer();	
		} else if ("Link template".equals(template)) {	
			return new Link();	
		}
		return null;
	}
	
	/**
	 * Create a connection between 2 subparts to the diagram/flowchart.
	 * @param source Source subpart
	 * @param sourceTerminal Location on source
	 * @param target Target subpart
	 * @param targetTerminal Location on target
	 */
	protected void connect(Subpart source, String sourceTerminal, 
		Subpart target, String targetTerminal)
	{
		// Both ends and terminals are set before attaching, so the wire is complete when it joins
		// each subpart.
		Wire wire = new Wire();
		wire.setSource(source);
		wire.setSourceTerminal(sourceTerminal);
		wire.setTarget(target);
		wire.setTargetTerminal(targetTerminal);
		wire.attachSource();
		wire.attachTarget();		
	}
	/**
	 * Get type.
	 * @see CreationFactory#getObjectType()
	 */
	public Object getObjectType() {
		return template;
	}
}
