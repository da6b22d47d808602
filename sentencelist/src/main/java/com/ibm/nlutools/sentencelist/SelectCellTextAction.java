package com.ibm.nlutools.sentencelist;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.util.Assert;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Text;

/**
 * The select all action is used to select the text in the
 * text cell editor.
 */
class SelectCellTextAction extends Action {

	private final SentenceList list;

	/**
	 * SelectCellTextAction(SentenceList)
	 * 
	 * @param list the sentence list component that owns the cell editor
	 */
	SelectCellTextAction(SentenceList list) {
		// No label is set here.
		super();
		this.list = list;
	}

	/* (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.IAction#run() */
	public void run() {
		// The cast below relies on the cell editor being a TextCellEditor, whose control is a
		// Text; the assertion fails before the cast can.
		if (list.cellEditor.isActivated()) {
			Assert.isTrue(list.cellEditor instanceof TextCellEditor);
			Text text = (Text) list.cellEditor.getControl();
			text.selectAll();
		}
	}
}
