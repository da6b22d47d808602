/*
 * Writes the owning editor's content into a new workspace file inside a workspace operation.
 * execute buffers the editor's output in memory first, then creates the file from those bytes. Any
 * CoreException passes through unchanged; any other exception is wrapped in an error
 * CoreException.
 */
package com.ibm.nlutools.designer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

class CallRoutingEditorCreateFileOperation extends WorkspaceModifyOperation {
	private final IFile file;
	private final CallRoutingEditor editor;
	CallRoutingEditorCreateFileOperation(CallRoutingEditor owner, IFile targetFile) {
		this.editor = owner;
		this.file = targetFile;
	}
	public void execute(IProgressMonitor monitor) throws CoreException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The editor writes its whole serialized content into this memory buffer, so the file
			// is created in one call.
			editor.createOutputStream(out);
			// create fails if the file already exists; any failure is passed on to the
			// caller as a CoreException.
			file.create(new ByteArrayInputStream(out.toByteArray()), true, monitor);
			out.close();
		} catch (CoreException e) {
			throw e;
		} catch (Exception e) {
			// The status uses the resources plug-in id and error severity, with the exception's
			// string form as the message and the exception as its cause.
			throw new CoreException(new Status(IStatus.ERROR, ResourcesPlugin.PI_RESOURCES, IStatus.ERROR, String.valueOf(e), e));
		}
	}
}
