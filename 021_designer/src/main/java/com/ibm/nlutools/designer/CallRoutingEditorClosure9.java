package com.ibm.nlutools.designer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Workspace operation that writes the editor's serialized contents to a new file.
 */
class CallRoutingEditorClosure9 extends WorkspaceModifyOperation {
	private final IFile file;
	private final CallRoutingEditor editor;
	CallRoutingEditorClosure9(CallRoutingEditor owner, IFile targetFile) {
		this.editor = owner;
		this.file = targetFile;
	}
	public void execute(IProgressMonitor monitor) throws CoreException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			editor.createOutputStream(out);
			// create fails if the file already exists, and any failure is only printed, so the
			// caller is never told whether the save worked.
			file.create(new ByteArrayInputStream(out.toByteArray()), true, monitor);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
