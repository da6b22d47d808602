/*
 * Prints the editor's diagram across several pages. run takes the graphical viewer from the
 * editor's adapter and asks the user for a printer. It then hands a printer built from the chosen
 * settings, with the viewer, to PrintMultiPageOperation under the editor's title.
 */
package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.PrintMultiPageOperation;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

public class MultiPagePrintAction extends PrintAction {

	private CallRoutingEditor editor = null;

	/**
	 * @param editor
	 */
	public MultiPagePrintAction(CallRoutingEditor editor) {
		super(editor);
		this.editor = editor;
	}

	/**
	 * @see org.eclipse.gef.ui.actions.PrintAction#run()
	 */
	public void run() {
		GraphicalViewer viewer = null;
		viewer = (GraphicalViewer)editor.getAdapter(GraphicalViewer.class);
		
		PrintDialog dialog = new PrintDialog(
			viewer.getControl().getShell(), SWT.NULL);
		PrinterData data = dialog.open();

		// A null result means the print dialog was cancelled, so nothing is printed.
		if (data != null) {
			PrintMultiPageOperation op = new PrintMultiPageOperation(new Printer(data), viewer);
			op.run(editor.getTitle());
		}
	}



}
