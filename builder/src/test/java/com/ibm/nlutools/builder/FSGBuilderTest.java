/*
 * Checks how FSGBuilder reacts to resource changes after a build, against a workspace made of JDK
 * dynamic proxies over a temporary folder. Resource proxies compute everything from their path on
 * each call, so exists and getLocation follow the disk. Markers live in the markers map, keyed by
 * resource path. The builder's project is injected by reflection. Each event is a POST_BUILD event
 * whose single delta visits one resource.
 */
package com.ibm.nlutools.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.internal.events.InternalBuilder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * What the FSG builder does after a build, for the changes it is told of: the grammar compiler's
 * FSG files (under FSGWinFolder, one folder per grammar) are copied into the project's FSGFolder
 * and into the folder of the project property data-FSG, and removed from there with their
 * grammar. The workspace is a small one in memory over a temporary folder.
 */
public class FSGBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File root;
	/**
	 * Each marker is its attribute map, with the type given to createMarker stored under type.
	 */
	private final Map markers = new HashMap(); // IPath -> List of Map (type, attributes)
	/**
	 * Answers each project's data-FSG property; setUp gives one only to P and Q.
	 */
	private final Map dataFolders = new HashMap(); // project name -> data-FSG folder

	@BeforeClass
	public static void plugin() {
		// Creates the plugin once for the class; the collision test reads its message through
		// FSGBuilderPlugin.getResourceString.
		new FSGBuilderPlugin();
	}

	@Before
	public void setUp() throws IOException {
		// Fresh workspace and data folders per test, so copies made by one test are not seen by
		// the next.
		root = tmp.newFolder("workspace");
		dataFolders.put("P", tmp.newFolder("dataP"));
		dataFolders.put("Q", tmp.newFolder("dataQ"));
	}

	@Test
	public void compiledFsgFileIsCopiedToTheFsgAndDataFolders() throws Exception {
		// Project P, compiler folder FSG_win32, grammar a/g.gra, then the En_US folder and the FSG
		// file.
		IFile fsg = file("P/FSG_win32/a/g.gra/En_US/main.fsg", "fsg of g");

		builder("P").resourceChanged(event(fsg, IResourceDelta.ADDED));

		assertEquals("fsg of g", read("P/fsg/main.fsg"));
		assertEquals("fsg of g", read(new File((File) dataFolders.get("P"), "main.fsg")));
		// The compiled file is expected to carry one marker of the builder's own fsgmarker type.
		assertEquals(1, markersOf(fsg.getFullPath(), "com.ibm.nlutools.builder.fsgmarker").size());
	}

	@Test
	public void otherChangesAreLeftAlone() throws Exception {
		FSGBuilder builder = builder("P");
		// Copies already under fsg, FSG files outside the compiler folder, other files inside it,
		// and a changed grammar must all be left alone.
		builder.resourceChanged(event(file("P/fsg/copy.fsg", "x"), IResourceDelta.ADDED));
		builder.resourceChanged(event(file("P/other/a.fsg", "x"), IResourceDelta.ADDED));
		builder.resourceChanged(event(file("P/FSG_win32/a/g.gra/En_US/notes.txt", "x"), IResourceDelta.ADDED));
		builder.resourceChanged(event(file("P/a/g.gra", "grammar"), IResourceDelta.CHANGED));

		assertTrue(markers.isEmpty());
		assertEquals(0, ((File) dataFolders.get("P")).list().length);
		assertFalse(new File(root, "P/fsg/a.fsg").exists());
	}

	@Test
	public void removedGrammarTakesItsCompiledFoldersAlong() throws Exception {
		// g.gra is compiled for two platforms; h.gra shows that removal stays within the removed
		// grammar's folders.
		file("P/FSG_win32/a/g.gra/En_US/main.fsg", "win");
		file("P/FSG_aix/a/g.gra/En_US/main.fsg", "aix");
		file("P/FSG_win32/a/h.gra/En_US/other.fsg", "other grammar");

		// Null text leaves the removed grammar off disk, as a removed resource would be.
		builder("P").resourceChanged(event(file("P/a/g.gra", null), IResourceDelta.REMOVED));

		assertFalse(new File(root, "P/FSG_win32/a/g.gra").exists());
		assertFalse(new File(root, "P/FSG_aix/a/g.gra").exists());
		assertTrue(new File(root, "P/FSG_win32/a/h.gra/En_US/other.fsg").exists());
	}

	@Test
	public void removedFsgFileIsRemovedFromItsOwnProjectOnly() throws Exception {
		// P already has its copies in its fsg and data folders, and Q has an unrelated file of the
		// same name.
		file("P/fsg/main.fsg", "copy");
		File copyOfP = write(new File((File) dataFolders.get("P"), "main.fsg"), "copy");
		File fileOfQ = write(new File((File) dataFolders.get("Q"), "main.fsg"), "Q's own");
		IFile fsg = file("P/FSG_win32/a/g.gra/En_US/main.fsg", null);

		// every FSG builder of the workspace is told of every change
		builder("Q").resourceChanged(event(fsg, IResourceDelta.REMOVED));
		builder("P").resourceChanged(event(fsg, IResourceDelta.REMOVED));

		assertFalse(new File(root, "P/fsg/main.fsg").exists());
		assertFalse(copyOfP.exists());
		// Q's builder must not touch Q's data folder for a change in project P.
		assertTrue(fileOfQ.exists());
	}

	@Test
	public void twoGrammarsCompilingToOneNameAreMarkedAndTheNewerFileIsCopied() throws Exception {
		file("P/a/g1.gra", "grammar 1");
		file("P/b/g2.gra", "grammar 2");
		IFile fsg1 = file("P/FSG_win32/a/g1.gra/En_US/main.fsg", "from g1");
		IFile fsg2 = file("P/FSG_win32/b/g2.gra/En_US/main.fsg", "from g2");
		// fsg1 is dated a minute back, so fsg2 is the newer of the two main.fsg files.
		new File(fsg1.getLocation().toOSString()).setLastModified(System.currentTimeMillis() - 60000);

		FSGBuilder builder = builder("P");
		builder.resourceChanged(event(fsg1, IResourceDelta.ADDED));
		builder.resourceChanged(event(fsg2, IResourceDelta.ADDED));

		// Both grammars compile to main.fsg; the newer output from g2 is the one copied.
		assertEquals("from g2", read("P/fsg/main.fsg"));
		String message = FSGBuilderPlugin.getResourceString("FSGBuilder.NameCollisionErrorMessage");
		for (String grammar : new String[] { "P/a/g1.gra", "P/b/g2.gra" }) {
			// The problem marker goes on each grammar file, not on the compiled file, with the
			// collision message.
			List problems = markersOf(new Path(grammar), IMarker.PROBLEM);
			assertEquals(grammar, 1, problems.size());
			assertEquals(message, ((Map) problems.get(0)).get(IMarker.MESSAGE));
		}
	}

	// --- the builder and the workspace in memory

	private FSGBuilder builder(String project) throws Exception {
		FSGBuilder builder = new FSGBuilder();
		// The project is held in InternalBuilder's private field; setting it by reflection avoids
		// starting a real workspace.
		Field f = InternalBuilder.class.getDeclaredField("project");
		f.setAccessible(true);
		f.set(builder, resource(IProject.class, new Path(project)));
		return builder;
	}

	private IResourceChangeEvent event(final IResource resource, final int kind) {
		final IResourceDelta delta = (IResourceDelta) proxy(IResourceDelta.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) throws Throwable {
				// accept hands this single delta to the visitor, so the visitor sees exactly one
				// resource with no children.
				if (m.getName().equals("accept"))
					((IResourceDeltaVisitor) a[0]).visit((IResourceDelta) p);
				// A proxy must return boxed values for primitive results, so getKind gives an
				// Integer; other calls give null.
				return m.getName().equals("getResource") ? resource : m.getName().equals("getKind") ? new Integer(kind) : null;
			}
		});
		return (IResourceChangeEvent) proxy(IResourceChangeEvent.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				// Every event is POST_BUILD, the stage after which the builder copies and removes
				// files.
				return m.getName().equals("getType") ? new Integer(IResourceChangeEvent.POST_BUILD)
						: m.getName().equals("getDelta") ? delta : null;
			}
		});
	}

	/** A file of the workspace, written with the text unless it is null. */
	private IFile file(String path, String text) throws IOException {
		// The proxy exists whether or not the file is written, so a removed resource can still be
		// reported.
		IFile file = (IFile) resource(IFile.class, new Path(path));
		if (text != null)
			write(new File(root, path), text);
		return file;
	}

	private IResource resource(final Class type, final IPath path) {
		return (IResource) proxy(type, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) throws Throwable {
				File disk = new File(root, path.toString());
				String name = m.getName();
				if (name.equals("getFullPath"))
					return path;
				if (name.equals("getName"))
					return path.lastSegment();
				if (name.equals("getFileExtension"))
					return path.getFileExtension();
				// The location is the real file under the temporary root; the collision test uses
				// it to date fsg1.
				if (name.equals("getLocation"))
					return new Path(disk.getPath());
				if (name.equals("exists"))
					return Boolean.valueOf(disk.exists());
				// The project is the first path segment.
				if (name.equals("getProject"))
					return resource(IProject.class, path.uptoSegment(1));
				// A one-segment path is a project with no parent; a two-segment path's parent is
				// the project, and deeper paths have a folder.
				if (name.equals("getParent"))
					return path.segmentCount() == 1 ? null : resource(path.segmentCount() == 2 ? IProject.class : IFolder.class, path.removeLastSegments(1));
				// Children append a relative path given as either IPath or String.
				if (name.equals("getFolder") || name.equals("getFile"))
					return resource(name.equals("getFolder") ? IFolder.class : IFile.class,
							path.append(a[0] instanceof IPath ? (IPath) a[0] : new Path((String) a[0])));
				// Only data-FSG is answered, looked up in dataFolders by this resource's path,
				// which for a project is its name.
				if (name.equals("getPersistentProperty"))
					return ((QualifiedName) a[0]).getLocalName().equals("data-FSG") ? ((File) dataFolders.get(path.toString())).getPath() : null;
				if (name.equals("createMarker"))
					return marker(path, (String) a[0]);
				// The arguments are type, includeSubtypes and depth; subtypes are not considered.
				if (name.equals("findMarkers"))
					return findMarkers(path, (String) a[0], ((Integer) a[2]).intValue());
				if (name.equals("deleteMarkers")) {
					IMarker[] found = findMarkers(path, (String) a[0], ((Integer) a[2]).intValue());
					for (int i = 0; i < found.length; i++)
						found[i].delete();
					return null;
				}
				if (name.equals("delete")) {
					delete(disk);
					return null;
				}
				// hashCode and equals go by full path, so two proxies of one resource match in
				// maps and sets.
				if (name.equals("hashCode"))
					return new Integer(path.hashCode());
				if (name.equals("equals"))
					return Boolean.valueOf(a[0] instanceof IResource && ((IResource) a[0]).getFullPath().equals(path));
				return null; // refreshLocal and the rest
			}
		});
	}

	private IMarker marker(final IPath path, String type) {
		// Records the attribute map under the path, then wraps it as an IMarker proxy.
		final Map attributes = new HashMap();
		attributes.put("type", type);
		List list = (List) markers.get(path);
		if (list == null)
			markers.put(path, list = new ArrayList());
		list.add(attributes);
		return markerOf(path, attributes);
	}

	private IMarker markerOf(final IPath path, final Map attributes) {
		return (IMarker) proxy(IMarker.class, new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				String name = m.getName();
				if (name.equals("exists"))
					return Boolean.TRUE;
				if (name.equals("setAttribute"))
					attributes.put(a[0], a[1]);
				if (name.equals("getAttribute"))
					return attributes.get(a[0]);
				// The marker's resource is presented as a file whatever its path.
				if (name.equals("getResource"))
					return resource(IFile.class, path);
				// Removing the attribute map, and the path's list once empty, lets
				// markers.isEmpty() show that nothing is marked. List.remove compares maps by
				// content, so of two markers with equal attributes the first is dropped.
				if (name.equals("delete")) {
					((List) markers.get(path)).remove(attributes);
					if (((List) markers.get(path)).isEmpty())
						markers.remove(path);
				}
				return null;
			}
		});
	}

	private IMarker[] findMarkers(IPath path, String type, int depth) {
		List found = new ArrayList();
		for (IPath at : new ArrayList<IPath>(markers.keySet())) {
			int below = at.segmentCount() - path.segmentCount();
			// below is how many segments the marked path lies under the asked one. For example,
			// P/a/g.gra asked from P gives 2, found only with DEPTH_INFINITE; depth 0 finds just
			// the resource's own markers.
			if (path.isPrefixOf(at) && (depth == IResource.DEPTH_INFINITE || below <= depth))
				for (Object attributes : markersOf(at, type))
					found.add(markerOf(at, (Map) attributes));
		}
		return (IMarker[]) found.toArray(new IMarker[0]);
	}

	private List markersOf(IPath path, String type) {
		List found = new ArrayList();
		List list = (List) markers.get(path);
		// A path without markers gives an empty list.
		for (int i = 0; list != null && i < list.size(); i++)
			if (((Map) list.get(i)).get("type").equals(type))
				found.add(list.get(i));
		return found;
	}

	private static Object proxy(Class type, InvocationHandler h) {
		// Every call on the proxy, equals and hashCode included, goes to the handler.
		return Proxy.newProxyInstance(FSGBuilderTest.class.getClassLoader(), new Class[] { type }, h);
	}

	private static File write(File file, String text) throws IOException {
		// Parent folders are created, so any workspace path can be written directly.
		file.getParentFile().mkdirs();
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
		return file;
	}

	private String read(String path) throws IOException {
		return read(new File(root, path));
	}

	private static String read(File file) throws IOException {
		// Bytes are decoded with the platform charset, the same one FileWriter uses in write.
		return new String(Files.readAllBytes(file.toPath()));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		// Children go first, since File.delete cannot remove a non-empty directory; a plain file
		// lists null and is simply deleted.
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
