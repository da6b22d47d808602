/*
 * Stand-in for the host voice toolkit's static helpers (not served by any registry). Plug-in
 * locations come from the system property "voicetools.plugins" (a folder with one sub-folder per
 * plug-in id) when it is set, else from the running platform. The toolkit's programs (such as the
 * noconsole launcher) are in the folder named by the system property "voicetools.bin", else in
 * the "bin" folder of the com.ibm.voicetools.ide plug-in. Programs run with the toolkit
 * environment: the process environment, a DB2 instance (the database stand-in is always there),
 * the class path of this program (for programs written in Java) and, when the system property
 * "nludb.dir" is set, the database stand-in's data folder as NLUDB_DIR.
 */
package com.ibm.voicetools.ide;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;

public class VoiceToolkit {

	private static final String PLATFORM_PLUGIN = "platform:/plugin/";

	/**
	 * Local file path of a "platform:/plugin/ID/..." URL.
	 */
	public static String getPlatformURLPath(String url) throws IOException {
		String plugins = System.getProperty("voicetools.plugins");
		if (plugins != null && url.startsWith(PLATFORM_PLUGIN)) {
			return new File(plugins, url.substring(PLATFORM_PLUGIN.length())).getPath();
		}
		return FileLocator.toFileURL(new URL(url)).getFile();
	}

	/**
	 * Path of the launcher that runs a command line, given as its single argument, without a
	 * console window.
	 */
	public static String getNoConsolePath() throws IOException {
		String bin = System.getProperty("voicetools.bin");
		if (bin == null)
			bin = getPlatformURLPath(PLATFORM_PLUGIN + "com.ibm.voicetools.ide/bin");
		return new File(bin, "noconsole").getAbsolutePath();
	}

	/**
	 * Runs a program with the toolkit environment; its error output is merged into its output.
	 */
	public static Process exec(String[] cmdarray) throws IOException {
		ProcessBuilder pb = new ProcessBuilder(cmdarray);
		pb.environment().putAll(environment());
		pb.redirectErrorStream(true);
		return pb.start();
	}

	/**
	 * The toolkit environment as NAME=value entries.
	 */
	public static String[] getVoiceToolkitEnvironment() {
		List entries = new ArrayList();
		for (Iterator it = environment().entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			entries.add(e.getKey() + "=" + e.getValue());
		}
		return (String[]) entries.toArray(new String[entries.size()]);
	}

	private static Map environment() {
		Map env = new HashMap(System.getenv());
		if (!env.containsKey("DB2INSTANCE"))
			env.put("DB2INSTANCE", "DB2");
		StringBuffer classPath = new StringBuffer(System.getProperty("java.class.path"));
		appendCodeSource(classPath, VoiceToolkit.class);
		try {
			appendCodeSource(classPath, Class.forName("org.h2.Driver"));
		} catch (ClassNotFoundException e) {
			// the database stand-in then finds no database engine and says so
		}
		env.put("CLASSPATH", classPath.toString());
		if (System.getProperty("nludb.dir") != null)
			env.put("NLUDB_DIR", new File(System.getProperty("nludb.dir")).getAbsolutePath());
		return env;
	}

	private static void appendCodeSource(StringBuffer classPath, Class c) {
		CodeSource source = c.getProtectionDomain().getCodeSource();
		if (source != null && "file".equals(source.getLocation().getProtocol()))
			classPath.append(File.pathSeparator).append(new File(source.getLocation().getPath()).getPath());
	}
}
