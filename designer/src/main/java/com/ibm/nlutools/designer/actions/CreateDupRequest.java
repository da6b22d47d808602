package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.model.Comment;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Link;

import org.eclipse.gef.requests.CreateRequest;

/**
 * Create request of a paste: the new object is made by the factory and then given the contents
 * of the copied original.
 */
public class CreateDupRequest extends CreateRequest {

	private Object original;
	/**
	 * CreateRequest makes the new object once and returns it again on later calls. The flag keeps
	 * later calls from copying the original over edits made since.
	 */
	private boolean copied = false;

	public void setOriginal(Object original) {
		this.original = original;
	}

	public Object getOriginal() {
		return original;
	}

	public Object getNewObject() {
		Object object = super.getNewObject();
		if (!copied && object != null) {
			copied = true;
			// Editable is tested first. When no pair of types matches, the object comes back as
			// the factory made it.
			if (object instanceof Editable && original instanceof Editable)
				((Editable) object).clone((Editable) original);
			else if (object instanceof Comment && original instanceof Comment)
				((Comment) object).clone((Comment) original);
			else if (object instanceof Link && original instanceof Link)
				((Link) object).clone((Link) original);
		}
		return object;
	}
}
