package com.ibm.nlutools.designer.actions;

import com.ibm.nlutools.designer.CallRoutingEditor;
import com.ibm.nlutools.designer.generation.GenerateIntermediateXMLFile;
import com.ibm.nlutools.designer.generation.VoiceEncoding;
import com.ibm.nlutools.designer.model.Diagram;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IFileEditorInput;

/**
 * Base of the code generation actions contributed to the editor's Generate menu (extension point
 * com.ibm.nlutools.designer.codeGenerationAction). Running one writes the call flow of the
 * current editor as XML next to the call flow file (same name, extension xml); the subclass then
 * makes its final code from that file.
 */
public abstract class CodeGenerationAction extends Action {

	/** Save pass number; each pass is higher than any before, as persistentSave requires. */
	private static int saveRun = 0;

	/**
	 * Set by each run; null before the first one.
	 */
	private IFile intermediateFile;

	/**
	 * The call flow as XML: the start element and what follows it, then the elements not reached
	 * from the start, inside one callflow element.
	 */
	public static String generateIntermediateXML(Diagram diagram, String encoding) {
		// Taken once per call so both loops pass the same number. This lets the second loop leave
		// out parts already written from the start chain.
		int run = ++saveRun;
		StringBuffer sb = new StringBuffer();
		sb.append(CallFlowResourceHandler.getString("XMLPartial.PI")).append(" version=\"1.0\" ") //$NON-NLS-1$ //$NON-NLS-2$
			.append(CallFlowResourceHandler.getString("XMLEncoding")).append("=\"").append(encoding).append("\"?>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		sb.append("<").append(CallFlowResourceHandler.getString("CallflowElement")).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		List children = diagram.getChildren();
		// Start elements go first, each followed by what it reaches.
		for (int i = 0; i < children.size(); i++)
			if (children.get(i) instanceof Start)
				sb.append(((Start) children.get(i)).persistentSave(run));
		// Every child is passed again. Those already written in this pass add nothing.
		for (int i = 0; i < children.size(); i++)
			sb.append(((Subpart) children.get(i)).persistentSave(run));
		sb.append("</").append(CallFlowResourceHandler.getString("CallflowElement")).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return sb.toString();
	}

	/** The XML file written by the last run. */
	protected IFile getIntermediateFile() {
		return intermediateFile;
	}

	public void run() {
		CallRoutingEditor editor = CallRoutingEditor.getCurrentEditor();
		// With no current editor nothing is written, and intermediateFile keeps its last value.
		if (editor == null)
			return;
		IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
		// Same folder and name with the extension swapped; e.g. a/flow.ext gives a/flow.xml.
		intermediateFile = file.getWorkspace().getRoot().getFile(file.getFullPath().removeFileExtension().addFileExtension("xml")); //$NON-NLS-1$
		// Written before the dialog opens, so generateFinalCode can read the file.
		new GenerateIntermediateXMLFile(intermediateFile, generateIntermediateXML(editor.getLogicDiagram(), VoiceEncoding.getEncodingFromPreferences()));
		try {
			// fork false runs the work in the UI thread. cancelable true lets the user cancel it.
			new ProgressMonitorDialog(editor.getSite().getShell()).run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					generateFinalCode(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			// Failures are only printed. A cancel is dropped silently.
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	/** Makes the final code from the XML file of getIntermediateFile(). */
	public abstract void generateFinalCode(IProgressMonitor monitor);
}
