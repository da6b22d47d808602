package com.ibm.nlutools.designer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * A call routing editor outside a workbench, for the tests: its input is the call flow file
 * "flow.crd" of a project kept in a folder of the file system, its site gives a shell, and the
 * audio folder is the project's WebContent/audio. Validation messages open on that shell; a test
 * that disposes it sees each message as an SWTException (widget disposed) instead of a dialog
 * waiting for a click. The project's resources are java.io.File
 * backed stand-ins of the workspace interfaces, covering the calls the designer makes (a web
 * project without persistent properties).
 */
public class TestEditor extends CallRoutingEditor {

	/**
	 * The first segment of every resource path. resource() strips it, so the folder passed in
	 * stands for this project whatever its own name.
	 */
	public static final String PROJECT = "router";

	private final File projectDir;
	private final Shell shell;
	private final Vector destinations = new Vector();

	public TestEditor(File projectDir) throws Exception {
		super();
		this.projectDir = projectDir;
		// Needs a default display. The shell lives as long as the editor and is never disposed
		// here.
		this.shell = new Shell(Display.getDefault());
	}

	public Vector getDestinations() {
		return destinations;
	}

	public IProject getProject() {
		return (IProject) resource(IProject.class, new Path("/" + PROJECT));
	}

	public IEditorInput getEditorInput() {
		final IFile file = (IFile) resource(IFile.class, new Path("/" + PROJECT + "/flow.crd"));
		// Only getFile is answered. Every other method returns null, which a caller expecting a
		// primitive result gets as a NullPointerException from the proxy.
		return (IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IFileEditorInput.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getFile") ? file : null;
			}
		});
	}

	public IEditorSite getEditorSite() {
		return (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IEditorSite.class }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return method.getName().equals("getShell") ? shell : null;
			}
		});
	}

	/**
	 * The same shell-giving proxy serves as both the part site and the editor site.
	 */
	public IWorkbenchPartSite getSite() {
		return getEditorSite();
	}

	/**
	 * Only type 3 gets the relative path "audio". Every other type gets the absolute audio folder
	 * inside the project.
	 */
	public IPath getAudioPath(int type) {
		if (type == 3)
			return new Path("audio");
		return new Path(new File(projectDir, "WebContent/audio").getAbsolutePath());
	}

	public boolean fileExists(IPath path) {
		return path.toFile().exists();
	}

	public Shell getShell() {
		return shell;
	}

	/** A workspace resource (project, folder or file) at the path, kept in the project folder. */
	public Object resource(Class kind, final IPath path) {
		// For example, "/router/WebContent/prompts/SALES.xml" becomes
		// projectDir/WebContent/prompts/SALES.xml.
		final File file = new File(projectDir, path.removeFirstSegments(1).toString());
		// A new proxy on every call. equals is identity, so two lookups of the same path never
		// compare equal.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { kind }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String name = method.getName();
				if (name.equals("getFolder"))
					return resource(IFolder.class, path.append((String) args[0]));
				if (name.equals("getFile"))
					return resource(IFile.class, path.append((String) args[0]));
				if (name.equals("exists"))
					return Boolean.valueOf(file.exists());
				if (name.equals("getFullPath"))
					return path;
				if (name.equals("getName"))
					return path.lastSegment();
				if (name.equals("getLocation"))
					return new Path(file.getAbsolutePath());
				if (name.equals("getProject"))
					return getProject();
				if (name.equals("members")) {
					// Directories become folders and everything else files, in listFiles order.
					File[] files = file.listFiles();
					IResource[] members = new IResource[files.length];
					for (int i = 0; i < files.length; i++)
						members[i] = (IResource) resource(files[i].isDirectory() ? IFolder.class : IFile.class, path.append(files[i].getName()));
					return members;
				}
				// IFile.create takes a stream first. Other three-argument creates take a boolean
				// first and fall through to making directories.
				if (name.equals("create") && args.length == 3 && args[0] instanceof InputStream) {
					write(file, (InputStream) args[0]);
					return null;
				}
				if (name.equals("create")) {
					file.mkdirs();
					return null;
				}
				if (name.equals("setContents")) {
					write(file, (InputStream) args[0]);
					return null;
				}
				if (name.equals("getContents"))
					return file.exists() ? (Object) new FileInputStream(file) : new ByteArrayInputStream(new byte[0]);
				// Every nature check passes, so the project counts as a web project.
				if (name.equals("hasNature"))
					return Boolean.TRUE;
				if (name.equals("refreshLocal") || name.equals("getPersistentProperty"))
					return null;
				if (name.equals("delete")) {
					file.delete();
					return null;
				}
				if (name.equals("equals"))
					return Boolean.valueOf(proxy == args[0]);
				if (name.equals("hashCode"))
					return new Integer(System.identityHashCode(proxy));
				if (name.equals("toString"))
					return path.toString();
				// Any other call fails at once, so a new workspace call made by the designer
				// surfaces here.
				throw new UnsupportedOperationException(name);
			}
		});
	}

	private static void write(File file, InputStream in) throws Exception {
		// Parent folders are made first, so files can be written into folders nobody created. Both
		// streams are closed, the caller's input too.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		out.close();
		in.close();
	}
}
