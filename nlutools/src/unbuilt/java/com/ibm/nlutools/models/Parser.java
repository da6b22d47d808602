/*
 * Wraps a native parser behind static state: loadModel loads one model and replaces any earlier
 * one, queryModel converts each native result into a ParserResult with a Tree, and unloadModel
 * releases the engine. Queries return null until both the library and a model are loaded.
 */
package com.ibm.nlutools.models;

import com.ibm.nlutools.util.TreeUtil;

import java.util.Vector;

/**
 * NL Toolbox parser code runner
 */
public class Parser {
	private static native boolean loadNativeEngine(String dataDirectory);
	private static native Object[] queryNativeEngine(String query);
	private static native void unloadNativeEngine();

	private static boolean initialized = false;
	private static boolean dllLoaded = false;
	
	private static void loadDLL() {
		if (dllLoaded) {
			return;
		}

		// optional dependencies; failures are ignored
		try {
			System.loadLibrary("zlib");
			System.loadLibrary("iconv");
		} catch (Throwable t) {}

		try {
			// Only these two loads decide dllLoaded; if either throws, the flag stays false and
			// each public method stops early.
			System.loadLibrary("libxml2");
			System.loadLibrary("jniparser");
			dllLoaded=true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean loadModel(String modelPath)
	{
		loadDLL();
		if (!dllLoaded) {
			return false;
		}

		// if a model is already loaded, unload it first
		if (initialized) {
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

		// Calls the native unload whenever the library is loaded, even if no model was loaded.
		unloadNativeEngine();		
		initialized = false;
	}

	public static Vector queryModel(String query)
	{
		loadDLL();
		if (!dllLoaded) {
			return null;
		}
		
		if (!initialized) {
			return null;
		}

		Object[] nativeResult = queryNativeEngine(query);
		if (nativeResult==null) {return null;}		
		
		Vector result = new Vector();
		for(int i=0; i<nativeResult.length; i++)
		{
			ParserNativeResult pnr = (ParserNativeResult)nativeResult[i];

			ParserResult pr = new ParserResult();
			pr.score = pnr.score;
			// parseDirtyTBI turns the native text form into a Tree, and the score is copied over
			// unchanged.
			pr.tree = TreeUtil.parseDirtyTBI(pnr.tbi);

			result.add(pr);
		}
		return result;
	}
	
	public static void test()
	{
		String dataDir = "C:\\temp\\ExParser\\runtime";
		Parser.loadModel(dataDir);
		Parser.queryModel("what is my fund balance");
		Parser.queryModel("where can I find help on investments");
		Parser.unloadModel();		
	}
}
