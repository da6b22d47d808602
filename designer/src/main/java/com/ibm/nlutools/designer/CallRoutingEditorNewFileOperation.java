/*
 * Writes the editor's current content into memory, then creates the target workspace file from
 * those bytes as a workspace modify operation. CoreExceptions pass through unchanged, and any
 * other exception becomes an error CoreException carrying its text.
 */
package com.ibm.nlutools.designer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Writes the editor's content into a newly created workspace file.
 */
class CallRoutingEditorNewFileOperation extends WorkspaceModifyOperation
{
	private final IFile file;
	private final CallRoutingEditor editor;
	
	CallRoutingEditorNewFileOperation(CallRoutingEditor editor, IFile file) {
		super();
		this.editor = editor;
		this.file = file;
	}
	
	/* (non-Javadoc)
	 * Method declared on WorkspaceModifyOperation.
	 */
	public void execute(IProgressMonitor monitor) throws CoreException {
		try
		{
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        
			// If serialization throws, the file is never created, because creation starts only
			// after the whole content is buffered.
			editor.createOutputStream(baos);
			file.create(new ByteArrayInputStream(baos.toByteArray()), true, monitor);
			baos.close();
		}
		catch(CoreException e)
		{
			// Rethrown as is, so the generic handler below does not wrap it a second time.
			throw e;
		}
		catch(Exception e)
		{
			// Failures are reported to the caller as a CoreException.
			throw new CoreException(new Status(IStatus.ERROR, getClass().getName(), 0, e.toString(), e));
		}
	}
}
