/*
 * Reacts to a finished model build by copying the built model into the web project's WebContent
 * folder and pointing the dialog configuration files at it. modelBuilt returns early unless the
 * project has the web nature and a model type is given. For AC it replaces the classifier file.
 * For NAMEDENTITY it replaces a model folder and its sibling .tid file, using copyRecursively. For
 * both types it rewrites config.xml, and for AC it also rewrites nlp-config.xml. The previously
 * deployed model is found through a project property and deleted before the copy. A failure in one
 * step is printed, and the later steps still run.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlu.util.XML;
import com.ibm.nlutools.IModelBuildListener;
import com.ibm.nlutools.IdePlugin;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class DMConfigModelBuildListener implements IModelBuildListener {
	/**
	 * Folder prefixes are joined with File.separator and used as project-relative paths, so the
	 * deploy targets follow the platform separator.
	 */
	private static String WEBCONTENT_FOLDER = "WebContent" + File.separator; //$NON-NLS-1$
	private static String AC_MODEL_FOLDER_NO_SEPARATOR = "acm" + File.separator;//$NON-NLS-1$
	private static String AC_MODEL_FOLDER = AC_MODEL_FOLDER_NO_SEPARATOR + File.separator;//$NON-NLS-1$
	private static String SLM_WIN_MODEL_FOLDER_NO_SEPARATOR = "slmWin"; //$NON-NLS-1$
	private static String SLM_WIN_MODEL_FOLDER = SLM_WIN_MODEL_FOLDER_NO_SEPARATOR + File.separator;//$NON-NLS-1$
	private static String SLM_AIX_MODEL_FOLDER_NO_SEPARATOR = "slmAix"; //$NON-NLS-1$
	private static String SLM_AIX_MODEL_FOLDER = SLM_AIX_MODEL_FOLDER_NO_SEPARATOR + File.separator;//$NON-NLS-1$
	/**
	 * Every NAMEDENTITY delete, create and copy below uses this default, so those models are
	 * deployed under the slmWin folder.
	 */
	private static String SLM_DEFAULT_MODEL_FOLDER = SLM_WIN_MODEL_FOLDER;
	private static String SLM_DEFAULT_MODEL_FOLDER_NO_SEPARATOR = SLM_WIN_MODEL_FOLDER_NO_SEPARATOR;
	


	
	public void modelBuilt(String modelType, IResource modelFile) {
		try {
			// Only web projects receive deployed models. If the nature can't be read, the build is
			// ignored.
			if (!modelFile.getProject().hasNature("com.ibm.wtp.web.WebNature"))//$NON-NLS-1$
				return;
		} catch (CoreException e1) {
			// project nature could not be determined
			return;
		}
		// A null type stops here. Unknown non-null types fall through every branch below and
		// change nothing.
		if (modelType == null)
			return;// sorry, we don't know anything about this type, perhaps
			       // its another builder.

		// delete the old ac model
		if (modelType.equals("AC")) { //$NON-NLS-1$
			// delete the old acm
			String acm = IdePlugin.getProjectProperty(modelFile.getProject(),
					"data-AC"); //$NON-NLS-1$
			// The property holds the path of the last deployed AC model, and only its last segment
			// is used. For example, a value ending in old.acm selects old.acm inside the deployed
			// AC folder.
			if (acm != null) {
				String acmFileNameOnly = new Path(acm).lastSegment();
				IFile acmFile = modelFile.getProject().getFile(
						WEBCONTENT_FOLDER + AC_MODEL_FOLDER + acmFileNameOnly);
				if (acmFile.exists()) {
					try {
						// Refreshing first syncs the workspace with the disk so that exists and
						// delete see the current state. The delete is forced and keeps no local
						// history.
						acmFile.refreshLocal(IFile.DEPTH_ONE,
								new NullProgressMonitor());
						acmFile.delete(true, false, new NullProgressMonitor());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
			// Now, copy the new acm over into the new location
			IFile oldModel = (IFile) modelFile;
			IFile newModel = modelFile.getProject().getFile(
					WEBCONTENT_FOLDER + AC_MODEL_FOLDER + modelFile.getName());
			try {
				oldModel.refreshLocal(IFile.DEPTH_ONE,
						new NullProgressMonitor());
				newModel.refreshLocal(IFile.DEPTH_ONE,
						new NullProgressMonitor());
				// Overwrites an existing deployed file or creates a new one. Both calls are
				// forced, and setContents keeps local history.
				if (newModel.exists()) {
					newModel.setContents(oldModel.getContents(), true, true,
							new NullProgressMonitor());
				} else {
					newModel.create(oldModel.getContents(), true,
							new NullProgressMonitor());
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		if (modelType.equals("NAMEDENTITY")) { //$NON-NLS-1$
			// delete the old slm
			String slm = IdePlugin.getProjectProperty(modelFile.getProject(),
					"data-NAMEDENTITY"); //$NON-NLS-1$
			// For NAMEDENTITY, the property names the last deployed model folder. Both its .tid
			// file and its folder under slmWin are removed before the new copy.
			if (slm != null) {
				// strip the directory path from the slm to get the filename
				String slmFolderName = new Path(slm).lastSegment();

				IFile slmTid = modelFile
						.getProject()
						.getFile(
								WEBCONTENT_FOLDER
										+ SLM_DEFAULT_MODEL_FOLDER
										+ slmFolderName + ".tid"); //$NON-NLS-1$
				if (slmTid.exists()) {
					try {
						slmTid.refreshLocal(IFile.DEPTH_ONE,
								new NullProgressMonitor());
						slmTid.delete(true, false, new NullProgressMonitor());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}

				IFolder slmFolder = modelFile
						.getProject()
						.getFolder(
								WEBCONTENT_FOLDER + SLM_DEFAULT_MODEL_FOLDER + slmFolderName);//$NON-NLS-1$
				if (slmFolder.exists()) {
					try {
						// An infinite-depth refresh brings the whole subtree into the workspace,
						// so resources created outside the workbench are included in the forced
						// delete.
						slmFolder.refreshLocal(IFolder.DEPTH_INFINITE,
								new NullProgressMonitor());
						slmFolder.delete(true, false, new NullProgressMonitor());
					} catch (CoreException e) {
						e.printStackTrace();
					}
				}
			}
			// create the model folder if it isn't there yet
			IFolder slmModelFolder = modelFile.getProject().getFolder(
					WEBCONTENT_FOLDER + SLM_DEFAULT_MODEL_FOLDER);//$NON-NLS-1$
			// The parent slmWin folder must exist before the model folder can be created inside
			// it.
			if (!slmModelFolder.exists()) {
				try {
					slmModelFolder.create(true, true, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
			IFolder newSBM = modelFile
					.getProject()
					.getFolder(
							WEBCONTENT_FOLDER + SLM_DEFAULT_MODEL_FOLDER + modelFile.getName());
			if (!newSBM.exists())
				try {
					newSBM.create(true, true, new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}

			// The built NAMEDENTITY model is treated as a folder at modelFile's project path.
			// Refreshing it picks up what the builder wrote to disk before the copy.
			IFolder oldSBM = modelFile.getProject().getFolder(
					modelFile.getProjectRelativePath());
			try {
				oldSBM
						.refreshLocal(IFolder.DEPTH_INFINITE,
								new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
			// Now, copy the slmFolder and contents recursively over into the
			// new location
			try {
				// A CoreException partway through leaves the copy incomplete. It is printed, and
				// the .tid copy still goes ahead.
				copyRecursively(modelFile.getProject().getFolder(
						modelFile.getProjectRelativePath()), newSBM);
			} catch (CoreException e) {
				e.printStackTrace();
			}

			// now copy the tid
			IPath tid = modelFile.getProjectRelativePath().removeLastSegments(1).append(modelFile.getName()+".tid");
			IFile oldTid = modelFile.getProject().getFile(tid);
			try {
				oldTid.refreshLocal(IFile.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}

			IFile newTid = modelFile.getProject().getFile(
					WEBCONTENT_FOLDER + SLM_DEFAULT_MODEL_FOLDER + modelFile.getName() + ".tid");//$NON-NLS-1$
			if (newTid.exists()) {
				try {
					newTid.setContents(oldTid.getContents(), true, true,
							new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			} else {
				try {
					newTid.create(oldTid.getContents(), true,
							new NullProgressMonitor());
				} catch (CoreException e) {
					e.printStackTrace();
				}
			}
		}

		// Both model types then update config.xml in WebContent. The file is read from its file
		// system location, edited, and written back through the workspace.
		if (modelType.equals("AC") || modelType.equals("NAMEDENTITY")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Finally, update the config.xml with the new filename
			IFile configXml = modelFile.getProject().getFile(
					WEBCONTENT_FOLDER + "config.xml");
			XML xml = new XML(configXml.getLocation().toOSString());
			// AC sets the classifier path to the AC folder plus the model file name.
			if (modelType.equals("AC")) {
				xml.set("properties/property[name=classifierLocalPath]/value",//$NON-NLS-1$
						AC_MODEL_FOLDER + modelFile.getName());
			} else if (modelType.equals("NAMEDENTITY")) {
				// Uses the model folder's own name. Both the Aix and Win properties receive the
				// slmWin path plus that name.
				String project = modelFile.getProjectRelativePath()
						.lastSegment();
				xml.set(
						"properties/property[name=classerSLMAix]/value",//$NON-NLS-1$
						SLM_WIN_MODEL_FOLDER + project);
				xml.set(
						"properties/property[name=classerSLMWin]/value",//$NON-NLS-1$
						SLM_WIN_MODEL_FOLDER + project);

			}
			// The edited XML string is encoded with the platform default charset before being
			// written.
			ByteArrayInputStream bais = new ByteArrayInputStream(xml.toString()
					.getBytes());
			try {
				configXml.setContents(bais, true, true,
						new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		// The dialog manager's NLP pipeline reads the AC model from nlp-config.xml
		if (modelType.equals("AC")) { //$NON-NLS-1$
			IFile nlpConfig = modelFile.getProject().getFile(WEBCONTENT_FOLDER + "nlp-config.xml"); //$NON-NLS-1$
			XML xml = new XML(nlpConfig.getLocation().toOSString());
			// The engine with id ac gets the AC folder name followed by the model file name.
			xml.set("nlp/engine[id=ac]/model", AC_MODEL_FOLDER_NO_SEPARATOR + modelFile.getName()); //$NON-NLS-1$
			try {
				nlpConfig.setContents(new ByteArrayInputStream(xml.toString().getBytes()), true, true, new NullProgressMonitor());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies every file and subfolder of srcRoot into destRoot, overwriting files that exist and
	 * creating missing folders before recursing into them. It returns without copying when either
	 * folder is null or missing, so destRoot must be created first, as modelBuilt does. Resource
	 * kinds other than file and folder are skipped, and a CoreException stops the copy and
	 * propagates to the caller.
	 */
	private void copyRecursively(IFolder srcRoot, IFolder destRoot)
			throws CoreException {
		if (srcRoot == null || destRoot == null || !srcRoot.exists()
				|| !destRoot.exists()) {
			return;
		}
		IResource[] members = srcRoot.members();
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				IResource curr = members[i];
				if (curr instanceof IFile) {
					IFile src = (IFile) curr;
					IFile dest = destRoot.getFile(src.getName());
					if (dest.exists()) {
						dest.setContents(src.getContents(), true, true,
								new NullProgressMonitor());
					} else {
						dest.create(src.getContents(), true,
								new NullProgressMonitor());
					}
				} else if (curr instanceof IFolder) {
					IFolder src = (IFolder) curr;
					IFolder dest = destRoot.getFolder(curr.getName());
					if (!dest.exists()) {
						dest.create(true, true, new NullProgressMonitor());
					}
					copyRecursively(src, dest);
				}
			}
		}

	}
}
