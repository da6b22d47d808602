/*
 * Diagram block holding global commands, stored as alternating children: a Goto at each even index
 * and a CallflowLabel after it. Its height grows with the number of pairs. clone rebuilds the
 * branches of another Link through LinkEditPolicy commands. persistentSave writes one element per
 * block, with one entry per goto/label pair.
 */
package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.edit.LinkEditPolicy;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.util.List;

import org.eclipse.swt.graphics.Image;

public class Link extends Diagram {

	static final long serialVersionUID = 1;
	public static int count = 0;

	/**
	 * @see com.ibm.nlutools.designer.model.Subpart#getIconImage()
	 */
	public Image getIconImage() {
		return ICON;
	}
	
	private static Image ICON =
		new Image(
			null,
			Diagram.class
				.getResourceAsStream("icons/Link16.gif"));

	protected String text = CallFlowResourceHandler.getString("Diagram.GlobalCommands");

	/**
	 * @see Subpart#toString()
	 */
	public String toString() {
		return CallFlowResourceHandler.getString("Link.LabelText") + " #" + getID();
	}


	public Link() {
		init();
	}
	public void init() {
		size.width = 140;
		setHeight();
	}
	/**
	 * Adds 18 pixels for each pair of children. For example, 4 children give 19 + 2 × 18 = 55.
	 */
	public void setHeight() {
		size.height = 19;
		size.height += (getChildren().size() / 2) * 18;
		setSize(size);
	}
	public String getText() {
		return text;
	}

	protected boolean generateAudio() {
		return false;
	}



	public void clone(Link original) {

		List children = original.getChildren();
		for (int i = 0; i < children.size(); i ++) {
			Object o = children.get(i);
			if (o instanceof CallflowLabel) {
				// Each label in the original becomes a new branch built and executed through the
				// same add-child command the editor uses.
				LinkEditPolicy.AddChildCommand branch = new LinkEditPolicy.AddChildCommand();
				branch.setContents(((CallflowLabel) o).getLabelContents());
				branch.setItems(((CallflowLabel) o).getItems());	
				branch.setParent(this);
				// build the command and execute it	
				branch.execute();
				
				
				List wires = ((CallflowLabel) o).getSourceConnections();
				if (wires.size() > 0) {
					// Only the first outgoing wire is followed. Its target, unless it is the label
					// itself, is copied into the goto the command created.
					Wire w = (Wire) wires.get(0);
					if (w !=null){
						Subpart target = w.getTarget();
						if (target != o && target instanceof Editable) {
							branch.to.clone((Editable) target);
						}
					}

				}

			}
		}
	}
	
	transient int runCount = 0;
	
	public String persistentSave(int count){
		if(count <= runCount) return CallFlowResourceHandler.persistentSaveCalledBefore("Statement", count, runCount);
		runCount = count;

		StringBuffer sb = new StringBuffer();
		sb.append("<" + CallFlowResourceHandler.getString("GlobalGrammarElement") + " "
			+ CallFlowResourceHandler.getString("TypeAttribute") + "=\"Link\" "
			+ CallFlowResourceHandler.getString("LocationAttribute") + "=\"" + getLocation().x + "," + getLocation().y + "\" "
			+ CallFlowResourceHandler.getString("SizeAttribute") + "=\"" + getSize().width + "," + getSize().height
			+ "\"" + " >");

		List children = getChildren();
		try {
			if (children != null) {
				// The loop steps by pairs. An odd child count makes get(i + 1) throw the same
				// IndexOutOfBoundsException as a misplaced child.
				for (int i = 0; i < children.size(); i += 2) {
					Object gotoChild = children.get(i);
					Object labelChild = children.get(i + 1);
					if (!(gotoChild instanceof Goto))
						throw new IndexOutOfBoundsException
						("Global Grammar not constructed properly.  Goto not found in correct place.");
					if (!(labelChild instanceof CallflowLabel))
						throw new IndexOutOfBoundsException
						("Global Grammar not constructed properly.  CallflowLabel not found in correct place.");
					CallflowLabel.setGotoValue(false);
					sb.append(((CallflowLabel)labelChild).persistentSaveGetLabel(
						CallFlowResourceHandler.getString("GotoAttribute"), ((Goto) gotoChild).persistentSaveGetLabel()));
				}
			}
		} catch (IndexOutOfBoundsException i) {
			// Any malformed pair discards the whole block, so this Link saves as an empty string.
			i.printStackTrace();
			return "";
		}

		sb.append("</" + CallFlowResourceHandler.getString("GlobalGrammarElement") + ">");

		return sb.toString();
	}
	
}
