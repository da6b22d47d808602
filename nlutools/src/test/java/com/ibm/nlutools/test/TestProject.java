package com.ibm.nlutools.test;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.QualifiedName;

/**
 * An NLU project for a test without a workbench: a folder and the persistent properties the
 * project wizard writes (dbname, userid, password, defaultpath_*), kept in a map; its folders and
 * files are those of the folder. Creating and opening it succeed.
 */
public class TestProject {

	/** A project named name in the folder location. */
	public static IProject create(final String name, final File location) {
		// Properties are keyed by the local name of the QualifiedName only, so two names that
		// differ only in qualifier share one entry.
		final Map properties = new HashMap();
		return (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(), new Class[] { IProject.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String m = method.getName();
						if (m.equals("getPersistentProperty"))
							return properties.get(((QualifiedName) args[0]).getLocalName());
						if (m.equals("setPersistentProperty"))
							return properties.put(((QualifiedName) args[0]).getLocalName(), args[1]);
						if (m.equals("getLocation"))
							return new Path(location.getAbsolutePath());
						if (m.equals("getName"))
							return name;
						if (m.equals("create") || m.equals("open"))
							return null;
						if (m.equals("getFolder") || m.equals("getFile"))
							return resource(new File(location, (String) args[0]), m.equals("getFolder") ? IFolder.class : IFile.class);
						// hashCode and equals go by identity, so the proxy can serve as a map key
						// and equals only itself.
						if (m.equals("hashCode"))
							return Integer.valueOf(System.identityHashCode(proxy));
						if (m.equals("equals"))
							return Boolean.valueOf(proxy == args[0]);
						// Any other IProject call throws, so a test notices a call this project
						// does not model.
						throw new UnsupportedOperationException(m);
					}
				});
	}

	/** A folder or file of the project: whether it exists, its location, its creation. */
	private static Object resource(final File file, Class kind) {
		return Proxy.newProxyInstance(kind.getClassLoader(), new Class[] { kind }, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				String m = method.getName();
				if (m.equals("exists"))
					return Boolean.valueOf(file.exists());
				if (m.equals("getLocation"))
					return new Path(file.getAbsolutePath());
				if (!m.equals("create"))
					throw new UnsupportedOperationException(m);
				// create with an InputStream copies it into the file, which fails if the file
				// already exists; any other create makes one directory without parents.
				if (args[0] instanceof InputStream)
					Files.copy((InputStream) args[0], file.toPath());
				else
					file.mkdir();
				return null;
			}
		});
	}
}
