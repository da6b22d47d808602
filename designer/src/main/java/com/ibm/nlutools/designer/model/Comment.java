/*
 * A note placed on the call-flow diagram: a Subpart whose displayed text is held in filename,
 * drawn with one icon shared by all instances, and sized 60 by 20 by default. Text changes go
 * through setLabelContents, which fires a property change. persistentSave writes the note's
 * escaped text, location and size as one self-closing element, and refuses a pass that is not
 * newer than the last one.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public class Comment extends Subpart {

	public static String TERMINAL_OUT = "OUT";
	
	private String labelname = CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Comment");
	private String filename = "";
	/**
	 * The icon is loaded once per class and shared by every instance.
	 */
	private static Image LOGIC_LABEL_ICON = ImageDescriptor.createFromFile(Comment.class , "icons/label16.gif").createImage(); //$NON-NLS-1$

	/**
	 * Shared by every instance and never reset, so IDs keep rising across all notes for the run.
	 */
	private static int count = 0;

    public Comment() {
    	size.height = 20;
    	size.width = 60;
    }
	public String getLabelContents() {
		return filename;
	}

	public Image getIconImage() {
		return LOGIC_LABEL_ICON;
	}

	/**
	 * Post-increment: the first call returns "0" and leaves count at 1.
	 */
	public String getNewID() {
		return Integer.toString(count++);
	}

	public void setLabelContents(String fileName) {
		this.filename = fileName;
		firePropertyChange("labelContents", "", filename); //$NON-NLS-1$
	}

	public void setLabelName(String labelname) {
		this.labelname = labelname;
	}

	public String getLabelName() {
		return labelname;
	}

	public String toString() {
		return getLabelContents();
	}

	/**
	 * Copies the text and size only; the location stays as it was.
	 */
	public void clone(Comment l){
		this.setLabelContents(l.getLabelContents());
		this.setSize(l.getSize());
	}
	
	static final long serialVersionUID = 1;

	transient int runCount = 0;

	/**
	 * runCount is transient, so a deserialized note accepts any positive count; after that each
	 * pass needs a higher count. For example, saving with 3 and then 3 again returns the
	 * called-before message instead of markup. A default-size note writes size="60,20".
	 */
	public String persistentSave(int currentRunCount) {

		if (currentRunCount <= runCount) {
			return CallFlowResourceHandler.persistentSaveCalledBefore("Comment", currentRunCount, runCount); //$NON-NLS-1$
		}

		runCount = currentRunCount;
		
		return  "<" + CallFlowResourceHandler.getString("CommentElement") + " " + //$NON-NLS-2$
						CallFlowResourceHandler.getString("ValueAttribute") + "=\"" + 
								ConversionStringReplacement.utteranceStringReplacement(getLabelContents()) + 
						"\" " + CallFlowResourceHandler.getString("TypeAttribute") + "=\"Comment\" " + //$NON-NLS-2$
								CallFlowResourceHandler.getString("LocationAttribute") + "=\"" +  
										 getLocation().x + "," + getLocation().y + "\" " + //$NON-NLS-2$
								CallFlowResourceHandler.getString("SizeAttribute") + "=\"" +  
										 getSize().width + "," + getSize().height + "\"" + //$NON-NLS-2$ //$NON-NLS-1$ //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-5$
						" />";

	}

	public Object getPropertyValue(Object propName) {
		if (ID_OBJECT.equals(propName))
			return createPropertySource();
		return super.getPropertyValue(propName);
	}

	public Object createPropertySource() {
		return new ObjectPropertySource(CallFlowResourceHandler.getString("CallRoutingPlugin.Tool.CreationTool.Comment")); //$NON-NLS-1$
	}
}
