package com.ibm.nlutools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.nlutools.test.TestProject;
import com.ibm.nlutools.wizards.DBAdminDBInfoPage;
import com.ibm.nlutools.wizards.NewProjectResourceWizard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.osgi.framework.BundleContext;

/**
 * Project settings: the build dialogs keep the files they used (XML input, baseform) as project
 * properties, a file of the project as "project:/..." and read back as a path of this machine. The
 * folders a new project gets.
 */
public class IdePluginTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileOfTheProjectIsStoredRelativeAndReadBackWhole() throws Exception {
		IProject project = TestProject.create("w6proj", tmp.newFolder("w6proj"));
		File baseform = new File(project.getLocation().toFile(), "languagemodel/cw6proj.pbs");

		IdePlugin.setProjectProperty(project, "lm.build.baseform", IdePlugin.aliasToProject(project, baseform.getPath()));
		assertEquals("project://languagemodel/cw6proj.pbs",
				project.getPersistentProperty(new QualifiedName("", "lm.build.baseform")));
		assertEquals(baseform.getCanonicalPath(), IdePlugin.getProjectProperty(project, "lm.build.baseform"));
	}

	@Test
	public void fileOutsideTheProjectKeepsItsPath() throws Exception {
		IProject project = TestProject.create("w6proj", tmp.newFolder("w6proj"));
		// a neighbour whose name starts with the project's name
		File xml = new File(tmp.newFolder("w6proj2"), "all.xml");

		// The path comes back canonical and not aliased. w6proj2 is not inside w6proj even though
		// its name starts the same.
		assertEquals(xml.getCanonicalPath(), IdePlugin.aliasToProject(project, xml.getPath()));
	}

	/** A project that is not open keeps no properties: the wizards are told, not left thinking it saved. */
	@Test
	public void connectionOfAProjectNotOpenIsNotReportedSaved() throws Exception {
		// Every call on this proxy throws, as calls on a project that is not open do.
		IProject closed = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws CoreException {
						throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", 372, "Resource is not open.", null));
					}
				});
		try {
			IdePlugin.setProjectConnection(closed, "NLUDB", "user", "password");
			fail("the connection was not stored, yet no error came back");
		} catch (CoreException expected) {
		}
	}

	/**
	 * The project wizard's workspace operation lays out what the tools read: the grammars (fsg) and
	 * acoustic model (namedentity/vebus42) of Build Language Model, and the pool of Generate
	 * Pronunciations (namedentity/<project>.pbs). The operation and its wizard are made without
	 * their constructors, which need a running workbench; the project is created and opened in its
	 * folder, in a workspace of no other projects (the wizard picks the new project's id there).
	 */
	@Test
	public void newProjectHasTheFoldersOfTheLanguageModelAndThePool() throws Exception {
		File dir = tmp.newFolder("w6proj");
		set(ResourcesPlugin.class, null, "workspace", noProjects());
		try {
			createProject(TestProject.create("w6proj", dir));
		} finally {
			set(ResourcesPlugin.class, null, "workspace", null);
		}

		assertTrue(new File(dir, "fsg").isDirectory());
		assertTrue(new File(dir, "namedentity/vebus42").isDirectory());
		assertTrue(new File(dir, "namedentity/w6proj.pbs").isFile());
	}

	/** A project that could not be created gets no folders: the wizard stops there. */
	@Test
	public void newProjectThatCannotBeCreatedGetsNoFolders() throws Exception {
		File dir = tmp.newFolder("w6proj");
		final IProject project = TestProject.create("w6proj", dir);
		IProject failing = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						if (method.getName().equals("create"))
							throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", 275, "Resource already exists on disk.", null));
						// Every call except create goes to the real project.
						return method.invoke(project, args);
					}
				});
		try {
			// The CoreException from create propagates through ourCreateProject, so execute stops
			// before any folder is made.
			createProject(failing);
			fail("the project was not created, yet the wizard went on");
		} catch (InvocationTargetException expected) {
			assertTrue(expected.getCause() instanceof CoreException);
		}

		assertFalse(new File(dir, "fsg").exists());
		assertFalse(new File(dir, "namedentity").exists());
	}

	/** Runs the project wizard's workspace operation on the project. */
	private static void createProject(IProject project) throws Exception {
		set(IdePlugin.class, null, "plugin", bare(IdePlugin.class)); // the wizard's resource strings
		// The "$2" name depends on the operation being the second anonymous class in
		// NewProjectResourceWizard.
		Class op = Class.forName(NewProjectResourceWizard.class.getName() + "$2");
		Object operation = bare(op);
		Object wizard = bare(NewProjectResourceWizard.class);
		set(NewProjectResourceWizard.class, wizard, "dbInfoPage", bare(DBAdminDBInfoPage.class));
		set(op, operation, "this$0", wizard);
		set(op, operation, "val$projectHandle", project);
		Method execute = op.getDeclaredMethod("execute", IProgressMonitor.class);
		execute.setAccessible(true);
		// A NullProgressMonitor lets the operation run without a workbench.
		execute.invoke(operation, new NullProgressMonitor());
	}

	/**
	 * A workspace without projects, made without its constructor like the wizard; its class asks
	 * the platform for the OS when it loads, so the platform gets a context of no properties then.
	 */
	private static Workspace noProjects() throws Exception {
		InternalPlatform platform = InternalPlatform.getDefault();
		set(InternalPlatform.class, platform, "context", Proxy.newProxyInstance(BundleContext.class.getClassLoader(),
				new Class[] { BundleContext.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				}));
		try {
			return (Workspace) bare(NoProjects.class);
		} finally {
			set(InternalPlatform.class, platform, "context", null);
		}
	}

	/**
	 * Only getRoot().getProjects is answered, with no projects. Any other root call throws and
	 * names the method.
	 */
	static class NoProjects extends Workspace {
		public IWorkspaceRoot getRoot() {
			return (IWorkspaceRoot) Proxy.newProxyInstance(IWorkspaceRoot.class.getClassLoader(), new Class[] { IWorkspaceRoot.class },
					new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) {
							if (method.getName().equals("getProjects"))
								return new IProject[0];
							throw new UnsupportedOperationException(method.getName());
						}
					});
		}
	}

	private static Object bare(Class c) throws Exception {
		// allocateInstance skips constructors and field initializers, so such objects keep default
		// values. For example, doneFinish stays false.
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		return f.getType().getMethod("allocateInstance", Class.class).invoke(f.get(null), c);
	}

	private static void set(Class c, Object o, String name, Object value) throws Exception {
		// getDeclaredField finds only fields declared on c itself, so callers pass the declaring
		// class.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
