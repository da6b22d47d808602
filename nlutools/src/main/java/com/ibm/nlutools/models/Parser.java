/*
 * Wraps a native parser kept in static state. loadDLL loads the JNI library once and loadModel
 * replaces any loaded model. queryModel sends the raw sentence to the native parser and turns each
 * returned entry into a ParserResult holding its score and a tree built by TreeUtil.parseDirtyTBI.
 * Queries return null until both the library and a model are loaded.
 */
package com.ibm.nlutools.models;

import com.ibm.nlutools.util.TreeUtil;
import com.ibm.voicetools.ide.VoiceToolkit;

import java.io.File;
import java.util.Vector;

public class Parser
{
	private static native boolean loadNativeEngine(String modelPath);
	private static native Object[] queryNativeEngine(String sentence);
	private static native void unloadNativeEngine();
	
	private static boolean initialized = false;
	/**
	 * Stays false after a failed load, so each later call retries loading jniparser.dll.
	 */
	private static boolean dllLoaded = false;
	
	private static void loadDLL() {
		if (!dllLoaded) {
			try {
				String path = new File(VoiceToolkit.getPlatformURLPath("platform:/plugin/com.ibm.nlutools.utilities")).getCanonicalPath();
				System.load(path + "/bin/win32/jniparser.dll");
				dllLoaded = true;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * modelPath is not checked; it goes straight to the native loader after any loaded model is
	 * released.
	 */
	public static boolean loadModel(String modelPath)
	{
		loadDLL();
		
		if (!dllLoaded) {
			return false;
		}
		if (initialized)
		{
			unloadModel();
		}
		
		initialized = loadNativeEngine(modelPath);
		
		return initialized;
	}
	
	public static void unloadModel()
	{
		loadDLL();
		if (!dllLoaded) {
			return;
		}
		// Runs whenever the library is loaded, whether or not a model is initialized.
		unloadNativeEngine();
		initialized = false;
	}
	
	public static Vector queryModel(String sentence)
	{
		loadDLL();
		if (!dllLoaded) {
			return null;
		}
	
		if (!initialized) { return null; }
		
		final Object[] results = queryNativeEngine(sentence);
		if (results == null)
		{
			return null;
		}
		
		final Vector r = new Vector();
		
		for (int i = 0; i < results.length; i++)
		{
			// Each element must be a ParserNativeResult, or the cast throws ClassCastException.
			final ParserNativeResult res = (ParserNativeResult)results[i];
			final ParserResult p = new ParserResult();
			p.score = res.score;
			p.tree = TreeUtil.parseDirtyTBI(res.tbi);
			r.add(p);
		}
		
		return r;
	}
	
	/**
	 * Manual check: loads a fixed model directory, runs two queries whose results are discarded,
	 * then unloads.
	 */
	public static void test()
	{
		final String modelDir = "C:\\temp\\ExParser\\runtime";
		Parser.loadModel(modelDir);
		Parser.queryModel("what is my fund balance");
		Parser.queryModel("where can I find help on investments");
		
		Parser.unloadModel();
	}

}
