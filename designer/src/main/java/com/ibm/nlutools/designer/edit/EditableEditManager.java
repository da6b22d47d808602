package com.ibm.nlutools.designer.edit;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.model.Editable;
import com.ibm.nlutools.designer.model.Goto;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * Direct edit of an element's text; for a goto a combo box offers the possible targets.
 */
public class EditableEditManager extends DirectEditManager {

	public EditableEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator) {
		super(source, editorType, locator);
	}

	protected void initCellEditor() {
		// The model must be an Editable; the combo branch also needs it to be a Goto.
		Editable model = (Editable) getEditPart().getModel();
		if (getCellEditor() instanceof ComboBoxCellEditor) {
			((ComboBoxCellEditor) getCellEditor()).setItems(CallRoutingEditor.getPossibleGotos());
			// The combo value is an Integer index into the items just set, so the goto's index
			// must follow the order of getPossibleGotos.
			getCellEditor().setValue(((Goto) model).getGotoInt());
		} else {
			getCellEditor().setValue(model.getText());
			// Selecting all lets typing replace the whole text.
			if (getCellEditor().getControl() instanceof Text)
				((Text) getCellEditor().getControl()).selectAll();
		}
	}

	/** A combo choice is applied even when it is the one shown at the start. */
	protected void commit() {
		if (getCellEditor() instanceof ComboBoxCellEditor)
			setDirty(true);
		super.commit();
	}
}
