package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.PrintMultiPageOperation;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.PrintAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Prints the editor's graphical viewer through PrintMultiPageOperation, using the editor title as
 * the job name.
 */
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
		// The Class is loaded once and cached in a static field shared by all instances.
		if (graphicalViewerClass == null) {
			graphicalViewerClass = loadClass(
				"org.eclipse.gef.GraphicalViewer");
		}
		
		viewer = (GraphicalViewer)editor.getAdapter(graphicalViewerClass);
		
		PrintDialog dialog = new PrintDialog(
			viewer.getControl().getShell(), SWT.NULL);
		PrinterData data = dialog.open();

		// A null result means the print dialog was cancelled, so nothing is printed.
		if (data != null) {
			PrintMultiPageOperation op = new PrintMultiPageOperation(new Printer(data), viewer);
			op.run(editor.getTitle());
		}
	}
	
	static Class graphicalViewerClass;

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}



}
