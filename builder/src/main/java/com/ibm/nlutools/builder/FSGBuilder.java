/*
 * Keeps compiled FSG files in step with the grammar sources they come from in an Eclipse project.
 * Registered as a workspace listener for pre- and post-build events, it walks each event's delta
 * and reacts to fsg files under the Windows output folder or to removed grammar files. It tags
 * added resources with an FSG marker, deletes the outputs of removed grammars and fsg files, and
 * then rechecks every marked fsg file. That check flags same-named fsg files with problem markers
 * on their grammar sources, and copies the chosen files into the project's FSG folder and into an
 * external folder named by the project property "data-FSG". The FSG marker type is the shared
 * state: resetMarker writes it, and checkResourceConsistency and processNameCollision read it
 * back.
 */
package com.ibm.nlutools.builder;

import com.ibm.nlutools.IdePlugin;
import com.ibm.voicetools.ide.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Stack;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class FSGBuilder extends IncrementalProjectBuilder implements
		IResourceChangeListener {

	/**
	 * These are looked up once per builder instance. getResourceString returns the key itself when
	 * the bundle or entry is missing, so the key then serves as folder name, marker type or
	 * message.
	 */
	final String FSGWinFolder = FSGBuilderPlugin.getResourceString("FSGWinFolder");
	final String FSGAIXFolder = FSGBuilderPlugin.getResourceString("FSGAIXFolder");
	final String FSGFolder = FSGBuilderPlugin.getResourceString("FSGFolder");
	final String FSGLanSetting = FSGBuilderPlugin.getResourceString("FSGLanSetting");
	final String NameCollisionErrorMessage = FSGBuilderPlugin.getResourceString("FSGBuilder.NameCollisionErrorMessage");
	final String FSGMarker = FSGBuilderPlugin.getResourceString("FSGBuilder.FSGMarker");
	final String DirtyWarningMessage = FSGBuilderPlugin.getResourceString("FSGBuilder.DirtyWarningMessage");
	final String InvokeBuilder = FSGBuilderPlugin.getResourceString("FSGBuilder.InvokeBuilder");


	protected IProject[] build(int kind, Map args, IProgressMonitor monitor)
			throws CoreException {
		return null;
	}


	public void fullBuild(IResourceDelta delta, IProgressMonitor monitor)
			throws CoreException {
		// An indeterminate task. The monitor is not passed on to incrementalBuild.
		monitor.beginTask(InvokeBuilder + " "
				+ getProject().getName(), IProgressMonitor.UNKNOWN);
		incrementalBuild(delta, null);
		monitor.done();
	}

	/**
	 * The monitor argument is never used. The visitor must run before checkResourceConsistency,
	 * because the consistency check reads back the FSG markers that the visitor creates on added
	 * resources.
	 */
	public void incrementalBuild(IResourceDelta delta, IProgressMonitor monitor)
			throws CoreException {
		if (!isExpectedResourceChange(delta))
			return;
		Log.log(this, " - Expected resource change captured, invoking visitor");
		delta.accept(new MainDeltaVisitor());
		checkResourceConsistency();
	}


	private boolean isExpectedResourceChange(IResourceDelta delta) {
		IResource res = delta.getResource();
		// Since && binds tighter than ||, this reads as (removed grammar file) or (valid fsg
		// file); a changed or added grammar file is ignored.
		return (res != null) && (isGrammarFile(res) && delta.getKind() == IResourceDelta.REMOVED || isValidFSGFile(res));
	}

	private boolean isGrammarFile(IResource res) {
		String resextension = res.getFileExtension();
		return (resextension != null && (resextension.equals("gram") || resextension.equals("grxml") ||
				resextension.equals("gra") || resextension.equals("grx")|| resextension.equals("bnf"))); 
	}

	private boolean isFSGFile(IResource res) {
		String resextension = res.getFileExtension();
		return (resextension != null && resextension.equals("fsg"));
	}

	private boolean isValidFSGFile(IResource res) {
		// The first path segment is the project name, so /P/<FSGWinFolder>/x.fsg is reduced to
		// "<FSGWinFolder>/x.fsg" before the prefix test.
		return isFSGFile(res) && res.getParent() != null &&
			res.getFullPath().removeFirstSegments(1).toString().startsWith(this.FSGWinFolder);
	}

	class MainDeltaVisitor implements IResourceDeltaVisitor {

		/**
		 * Returns true, so every child delta is also visited and dispatched on its own kind.
		 */
		public boolean visit(IResourceDelta delta) throws CoreException {
			switch (delta.getKind()) {
			case IResourceDelta.ADDED:
				delta.accept(new AddDeltaVisitor());
				break;
			case IResourceDelta.REMOVED:
				delta.accept(new DeleteDeltaVisitor());
				break;
			case IResourceDelta.CHANGED:
				delta.accept(new ChangeDeltaVisitor());
				break;
			}
			return true;
		}
	}

	class AddDeltaVisitor implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) throws CoreException {
			// Returning false marks only this delta's resource; added children are reached through
			// MainDeltaVisitor instead.
			resetMarker(delta.getResource());
			return false;
		}
	}

	class DeleteDeltaVisitor implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) throws CoreException {
			IResource res = delta.getResource();
			if (isGrammarFile(res))
				handleGrammarFileDeletion(res);
			else if (isFSGFile(res))
				handleFSGFileDeletion(res);
			return false;
		}

		private void handleGrammarFileDeletion(IResource res)
				throws CoreException {
			// Outputs are stored in a folder named after the grammar's project-relative path: for
			// /P/dir/a.gra, the folders <FSGWinFolder>/dir/a.gra and <FSGAIXFolder>/dir/a.gra are
			// removed along with their contents.
			deleteResource(res.getProject().getFolder(FSGWinFolder)
					.getFolder(res.getFullPath().removeFirstSegments(1)));
			deleteResource(res.getProject().getFolder(FSGAIXFolder)
					.getFolder(res.getFullPath().removeFirstSegments(1)));
		}

		private void handleFSGFileDeletion(IResource res)
				throws CoreException {
			// Removes both the copy in the external data folder and the copy in the project's FSG
			// folder, matched only by file name.
			deleteFile(res, IdePlugin.getProjectProperty(res.getProject(), "data-FSG"));
			deleteResource(res.getProject().getFolder(FSGFolder).getFile(
					res.getName()));
		}
	}

	class ChangeDeltaVisitor implements IResourceDeltaVisitor {
		public boolean visit(IResourceDelta delta) {
			return false;
		}
	}

	private void resetMarker(IResource resource) {
		IMarker marker;

		try {
			// DEPTH_ONE clears old FSG markers on the resource and its direct children, so each
			// added resource ends up with exactly one fresh marker.
			resource.deleteMarkers(FSGMarker, true, IResource.DEPTH_ONE);
			marker = resource.createMarker(FSGMarker);

			if (marker.exists())
				marker.setAttribute("Message", "fsg marker");
		} catch (CoreException ce) {
			Log.log(this, "resetMarker(IResource):" + ce);
		}
	}

	/**
	 * An iterative depth-first walk: containers push their members onto the stack and every .fsg
	 * file met is collected, so the result is not in member order.
	 */
	IResource[] getCompiledFiles(IResource resource) throws CoreException {
		ArrayList compfileslist = new ArrayList();
		Stack stack = new Stack();
		IResource[] resources;

		stack.push(resource);

		while (!stack.isEmpty()) {
			IResource res = (IResource) stack.pop();

			if ((res) instanceof IContainer) {
				resources = ((IContainer) res).members();
				for (int j = 0; j < resources.length; j++)
					stack.push(resources[j]);
			}

			if (isFSGFile(res)) {
				compfileslist.add(res);
			}
		}

		return (IResource[]) compfileslist.toArray(new IResource[0]);
	}

	private void checkResourceConsistency() throws CoreException {
		IResource winFolder;
		IMarker markers[];

		winFolder = getProject().getFolder(this.FSGWinFolder);
		// Every resource under the Windows folder that carries an FSG marker is treated as an fsg
		// file in what follows.
		markers = winFolder.findMarkers(FSGMarker, true,
				IResource.DEPTH_INFINITE);

		if (markers == null)
			return;

		IFile grammarSrc = null; 
		IResource fsgFiles[] = new IResource[markers.length];
		// The flag starts true and is reset after each file, so a file with no same-named partner
		// is always copied. With a partner, it is copied only when it is newer: at 2000 ms against
		// 1000 ms the difference is 1000 > 0, so it is copied.
		int dataFolderUpdateNeeded = -1;
		boolean dataFolderUpdateNeededb = true;

		for (int i = 0; i < fsgFiles.length; i++)
			fsgFiles[i] = markers[i].getResource();

		for (int i = 0; i < fsgFiles.length; i++) {
			int noNameConfliction = -1;
			boolean noNameConflictionb = true;

			grammarSrc = findGrammarSource(fsgFiles[i]);
			// Clears the earlier collision error first, so a resolved collision leaves no stale
			// marker.
			clearProblemMarker(grammarSrc, NameCollisionErrorMessage);

			for (int j = 0; j < fsgFiles.length; j++) {
				if ( i != j && fsgFiles[i].getName().equals(fsgFiles[j].getName())) {
					noNameConfliction = processNameCollision(fsgFiles[i],
							fsgFiles[j]) ? 0 : 1;
					noNameConflictionb = noNameConfliction == 0 ? false : true;
					dataFolderUpdateNeeded = compareTimeStamp(fsgFiles[i],
							fsgFiles[j]) > 0 ? 1 : 0;
					dataFolderUpdateNeededb = dataFolderUpdateNeeded == 0 ? false
							: true;
					// Only the first same-named partner is compared.
					break;
				}
			}

			if (dataFolderUpdateNeededb) {
				copyFile(fsgFiles[i], IdePlugin.getProjectProperty(getProject(),
						"data-FSG"));
				copyResource(fsgFiles[i], getProject().getFolder(FSGFolder));
			}
			dataFolderUpdateNeeded = -1;
			dataFolderUpdateNeededb = true;
		}
	}

	private boolean processNameCollision(IResource curFSG, IResource conflitedFSG)
			throws CoreException {

		IMarker curFSGMarkers[];
		IMarker conflictedFSGMarkers[];

		boolean collision = false;

		// DEPTH_ONE counts markers on the parent folder and its direct children, so a count of one
		// means the folder holds a single marked resource.
		curFSGMarkers = curFSG.getParent().findMarkers(FSGMarker, true,
				IResource.DEPTH_ONE);
		conflictedFSGMarkers = conflitedFSG.getParent().findMarkers(FSGMarker,
				true, IResource.DEPTH_ONE);

		if (curFSGMarkers.length == 1) {
			// When both folders hold a single marked file, the same name is always reported as a
			// collision.
			if (conflictedFSGMarkers.length == 1)
				collision = true;
			else {
				// No collision if the other file's grammar includes this one's grammar. In that
				// case the dirty warning is redone: it is set again when this file is more than 10
				// seconds newer.
				collision = !isSingleGrammarInclusion(curFSG,conflitedFSG);
				if (!collision) {
					clearProblemMarker(findGrammarSource(conflitedFSG), DirtyWarningMessage);

					if (isModified(curFSG, conflitedFSG.getParent().getFile(
							new Path(conflitedFSG.getName()))))
						createDirtyMarker(findGrammarSource(conflitedFSG));

				}
			}
		} else {
			if (conflictedFSGMarkers.length == 1) {
				collision = !isSingleGrammarInclusion(conflitedFSG,curFSG);
				if (!collision) {
					clearProblemMarker(findGrammarSource(curFSG), DirtyWarningMessage);

					if (isModified(conflitedFSG, curFSG.getParent().getFile(
							new Path(curFSG.getName()))))
						createDirtyMarker(findGrammarSource(curFSG));
				}
			}
			if (conflictedFSGMarkers.length > 1)
				collision = !isGrammarInclusion(curFSG, conflitedFSG);
		}

		if (collision)
			createNameCollisionMarker(findGrammarSource(curFSG),
					IMarker.SEVERITY_ERROR);

		return collision;
	}

	private boolean isSingleGrammarInclusion(IResource top, IResource pre) throws CoreException {
		// Looks for an include of top's grammar file name inside pre's grammar source; on an
		// IOException it logs and answers false.
		IMarker topFSGMarkers[] = pre.getParent().findMarkers(FSGMarker,true,IResource.DEPTH_ONE);
		IFile preSrc = findGrammarSource(pre);
	    IFile topSrc = findGrammarSource(top);	
		String inclusion = null;
		int index = -1;

		BufferedReader in = null;
		try{
			in = new BufferedReader(new FileReader(preSrc.getLocation().toOSString()));
			String str; 
			
			while ((str = in.readLine()) != null) {
				// An include counts only if no "//" comes before it on the line.
				if( (index = str.indexOf("include"))!=-1) 
				if ( str.indexOf("//")==-1 ||
				     (str.indexOf("//")>= index))
				{
					inclusion = "\"" + topSrc.getName() + "\"";
					
					// For #include "Hello.gra", the text after the 7 letters of "include", trimmed
					// and cut to the 11 characters of "\"Hello.gra\"", matches regardless of case.
					str = str.substring(index+7).trim();
					if(str.length() > inclusion.length())
						str =  str.substring(0,inclusion.length());

					if(str.equalsIgnoreCase(inclusion))
						 return true;

				}
			}
		}catch(IOException ioe){
			Log.log(this,"checkSingleGrammarInclusion(IResource, IResource): " + ioe);
		}finally{
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					Log.log(this,"checkSingleGrammarInclusion(IResource, IResource): " + ioe);
				}
			}
		}
		 
	// #include "Hello.gra"
		return false;
	
		
	}
	
	private boolean isGrammarInclusion(IResource cur, IResource conflicted) {
		// this piece should be imeplemented to start the grammar file parser and
		// verrify that. 
		return true; 
	}

	private boolean isModified(IResource left, IResource right) {
		// True only when left was modified more than 10000 ms (10 seconds) after right.
		return compareTimeStamp(left, right) > 10000 ? true : false;
	}

	private int compareContent(IResource res1, IResource res2) {
		return new File(res1.getLocation().toOSString())
				.compareTo(new File(res2.getLocation().toOSString()));
	}

	private long compareTimeStamp(IResource res1, IResource res2) {
		// Positive when res1 is newer. File.lastModified gives 0 for a missing file, which makes
		// the other file look newer.
		return new File(res1.getLocation().toOSString()).lastModified()
				- new File(res2.getLocation().toOSString()).lastModified();
	}

	private void createDirtyMarker(IResource res) throws CoreException {
		IMarker warningMarker = res.createMarker(IMarker.PROBLEM);
		if (warningMarker.exists()) {
			warningMarker.setAttribute(IMarker.MESSAGE,DirtyWarningMessage);
			warningMarker.setAttribute(IMarker.SEVERITY,IMarker.SEVERITY_WARNING);
			warningMarker.setAttribute(IMarker.USER_EDITABLE, false);
			warningMarker.setAttribute(IMarker.LINE_NUMBER, 0);
		}
	}

	private void createNameCollisionMarker(IResource res, int serverity)
			throws CoreException {
		IMarker warningMarker = res.createMarker(IMarker.PROBLEM);
		if (warningMarker.exists()) {
			warningMarker.setAttribute(IMarker.MESSAGE, NameCollisionErrorMessage);
			warningMarker.setAttribute(IMarker.SEVERITY, serverity);
			warningMarker.setAttribute(IMarker.USER_EDITABLE, false);
			warningMarker.setAttribute(IMarker.LINE_NUMBER, 0);
		}
	}

	/**
	 * Deletes only problem markers whose message equals targetMessage exactly, so other problems
	 * on the grammar file stay.
	 */
	private void clearProblemMarker(IResource grammarSrc, String targetMessage) throws CoreException {

		IMarker[] allMarkers;
		String message;

		if (!grammarSrc.exists())
			return;

		allMarkers = grammarSrc.findMarkers(IMarker.PROBLEM, true,
				IResource.DEPTH_ONE);

		if (allMarkers == null)
			return;

		for (int i = 0; i < allMarkers.length; i++) {
			if (((String) allMarkers[i].getAttribute(IMarker.MESSAGE))
					.equals(targetMessage))
				allMarkers[i].delete();
		}
	}

	private void copyFile(IResource resource, String dataFolder)
			throws CoreException {

		// With no "data-FSG" property set, nothing is copied.
		if (dataFolder == null)
			return;

		File srcFile = new File(resource.getLocation().toOSString());
		File datafolder = new File(dataFolder);
		File trgtFile = new File(dataFolder + File.separator + resource.getName());

		try {

			if (!datafolder.exists())
				datafolder.mkdirs();

			copyFile(srcFile, trgtFile);
		} catch (IOException ioe) {
			Log.log(this, "copyFile(IResource, String):" + ioe);
		}
	}

	private void copyFile(File src, File trgt) throws IOException {
		FileInputStream in;
		FileOutputStream out;
		byte[] buf = new byte[1024];
		int readLen = 0;

		in = new FileInputStream(src);
		out = new FileOutputStream(trgt);

		// Copies in 1024-byte chunks until read signals end of stream with -1.
		while ((readLen = in.read(buf)) != -1)
			out.write(buf, 0, readLen);

		in.close();
		out.close();
	}

	private void copyResource(IResource source, IResource dest) {

		try {
			copyFile(source, dest.getLocation().toOSString());
			// The copy goes through the file system, so the refresh is needed for the workspace to
			// see the new file.
			dest.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException cfe) {
			Log.log(this,"copyResource(IResource src, IResource des):" + cfe);
		}
	}

	private IFile findGrammarSource(IResource fsgFile) throws CoreException {
		// Drops the first two segments of the grandparent's full path and resolves the rest inside
		// the project: a grandparent /P/W/dir/a.gra yields file dir/a.gra of project P.
		IPath grammarLoc = fsgFile.getParent().getParent().getFullPath()
				.removeFirstSegments(2);

		return fsgFile.getProject().getFile(grammarLoc);
	}

	private void deleteResource(IResource resource) throws CoreException {
		if (resource.exists())
			resource.delete(true, null);
	}

	private void deleteFile(IResource resource, String dataFolder) {
		if(dataFolder == null)
			return; 

		File file = new File(dataFolder + File.separator + resource.getName());
		if (file.exists())
			file.delete();
	}

	// IResourceChangeListener

	protected void startupOnInitialize() {
		super.startupOnInitialize();
		Log.log(this, " - startup");
		// From here on, resourceChanged runs twice per workspace build, once before and once
		// after.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                                                                 IResourceChangeEvent.PRE_BUILD |   IResourceChangeEvent.POST_BUILD );
	}

	public void resourceChanged(IResourceChangeEvent event) {

		IResource resource = event.getResource();
		switch (event.getType()) {
		case IResourceChangeEvent.PRE_BUILD:
		case IResourceChangeEvent.POST_BUILD:
			try {
				IResourceDelta delta = event.getDelta();
				delta.accept(new FSGDeltaVisitor());
				
			} catch (CoreException ce) {
				Log.log(this,
						"resourceChange(IResoursceChangeEvent event)" + ce);
			}
			break;

		}
	}

	class FSGDeltaVisitor implements IResourceDeltaVisitor{
		
		/**
		 * Returns true, so every node of the event delta is handled, and each one runs its own
		 * build pass over its subtree.
		 */
		public boolean visit(IResourceDelta delta){
			try {
				switch(delta.getKind()) {
					// The build kinds FULL_BUILD and CLEAN_BUILD take fullBuild only to report
					// progress. Both paths end in incrementalBuild.
					case FULL_BUILD:
					case CLEAN_BUILD:
						fullBuild(delta, new NullProgressMonitor());
						break;
					default:
						incrementalBuild(delta, null);
						break;
				}			
			}
			catch (CoreException ce) {
				Log.log(this,
						"FSGDeltaVisitor.visit(IResourceDelta delta): " + ce);
			}
			
			return true;
		}
		
	}


}
