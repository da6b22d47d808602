package com.ibm.nlutools.designer.model;

import com.ibm.nlutools.designer.CallRoutingEditor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

/**
 * A node that holds other nodes: the whole call flow, and the elements that carry responses or
 * commands. Editable children are registered with the editor's id generator while they belong to
 * a diagram, so their ids and names can be offered as targets.
 */
public class Diagram extends Subpart {

	/**
	 * count is static, so it is never serialized: these ids are shared by every diagram and
	 * restart at 0 in each session, e.g. 0, 1, 2.
	 */
	static final long serialVersionUID = 1;

	private static int count = 0;

	protected List children = new ArrayList();

	public void addChild(Subpart child) {
		addChild(child, -1);
	}

	public void addChild(Subpart child, int index) {
		if (index >= 0)
			children.add(index, child);
		else
			children.add(child);
		if (child instanceof Editable)
			CallRoutingEditor.getIdGenerator().add(child);
		fireStructureChange(CHILDREN, child);
	}

	public List getChildren() {
		return children;
	}

	public void removeChild(Subpart child) {
		children.remove(child);
		if (child instanceof Editable) {
			Editable e = (Editable) child;
			// Removal uses the key Editable registers, which is the alias with its "@" when one is
			// set and otherwise the id; add is passed the child object itself.
			CallRoutingEditor.getIdGenerator().remove(e.getAliasKey().length() > 0 ? e.getAliasKey() : e.getId());
		}
		fireStructureChange(CHILDREN, child);
	}

	public String getId() {
		return getID();
	}

	public Image getIconImage() {
		return null;
	}

	public String getNewID() {
		return Integer.toString(count++);
	}

	/** A loaded diagram registers its editable children again. */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		// The children list only exists after the default read, so registration has to come after
		// it.
		s.defaultReadObject();
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof Editable)
				CallRoutingEditor.getIdGenerator().add(children.get(i));
	}
}
