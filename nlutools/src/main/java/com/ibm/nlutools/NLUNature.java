package com.ibm.nlutools;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * The nature of NLU projects (IdePlugin.NLU_NATURE), which the project wizards add and the views
 * look for. The wizards put the project's builders into its build spec themselves.
 */
public class NLUNature implements IProjectNature {

	/**
	 * Set by the platform through setProject when the nature is attached to a project.
	 */
	private IProject project;

	public void configure() throws CoreException {
	}

	/**
	 * Nothing is removed, so builders the wizards put into the build spec stay there when the
	 * nature is removed.
	 */
	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return project;
	}

	public void setProject(IProject project) {
		this.project = project;
	}
}
