/*
 * Fixed names for the call-flow element templates, one string per element kind, each marked as not
 * to be translated.
 */
package com.ibm.nlutools.designer;

public class TemplateConstants {

	/**
	 * Every value is a kind name followed by " template", so the constants differ only in their
	 * first word and no two share a value.
	 */
	public static final String TEMPLATE_STATEMENT = "Statement template";  //$NON-NLS-1$
	public static final String TEMPLATE_GOTO = "Goto template";  //$NON-NLS-1$
	public static final String TEMPLATE_START = "Start template";  //$NON-NLS-1$
	public static final String TEMPLATE_PROMPT = "Prompt template";  //$NON-NLS-1$
	public static final String TEMPLATE_CONFIRMATION = "Confirmation template";  //$NON-NLS-1$
	public static final String TEMPLATE_PROCESSING = "Processing template";  //$NON-NLS-1$
	public static final String TEMPLATE_DECISION = "Decision template";  //$NON-NLS-1$
	public static final String TEMPLATE_DISCONNECT = "Disconnect template";  //$NON-NLS-1$
	public static final String TEMPLATE_TRANSFER = "Transfer template";  //$NON-NLS-1$
	public static final String TEMPLATE_COMMENT = "Comment template";  //$NON-NLS-1$
	public static final String TEMPLATE_LINK = "Link template";  //$NON-NLS-1$
	public static final String TEMPLATE_HMIHY = "CallRouter template";  //$NON-NLS-1$
}
