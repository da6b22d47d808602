/*
 * Stand-in for the web tools' web project creation data model (not served by any registry). Its
 * default operation creates and opens the workspace project named by the PROJECT_NAME property,
 * marks it with the web project nature and makes the web content folder WebContent/WEB-INF; the
 * other properties (EAR, context root, J2EE level, server target) are kept but have nothing to act
 * on here.
 */
package com.ibm.iwt.webproject.operations;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class WebProjectCreationDataModel {

	public static final String PROJECT_NAME = "EditModelOperationDataModel.PROJECT_NAME"; //$NON-NLS-1$

	public static final String WEB_NATURE = "com.ibm.wtp.web.WebNature"; //$NON-NLS-1$

	private Map properties = new HashMap();

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.put(name, Boolean.valueOf(value));
	}

	public void setIntProperty(String name, int value) {
		properties.put(name, new Integer(value));
	}

	public WorkspaceModifyOperation getDefaultOperation() {
		final String name = (String) properties.get(PROJECT_NAME);
		return new WorkspaceModifyOperation() {
			protected void execute(IProgressMonitor monitor) throws CoreException {
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
				if (!project.exists()) {
					IProjectDescription description = project.getWorkspace().newProjectDescription(name);
					description.setNatureIds(new String[] { WEB_NATURE });
					project.create(description, monitor);
				}
				if (!project.isOpen())
					project.open(monitor);
				IFolder webContent = project.getFolder("WebContent"); //$NON-NLS-1$
				if (!webContent.exists())
					webContent.create(true, true, monitor);
				IFolder webInf = webContent.getFolder("WEB-INF"); //$NON-NLS-1$
				if (!webInf.exists())
					webInf.create(true, true, monitor);
			}
		};
	}
}
