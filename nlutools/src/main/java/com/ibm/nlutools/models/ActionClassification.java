/*
 * Wraps a native action classifier behind static state: loadModel loads one model and replaces any
 * earlier one, queryModel returns the engine's results in a Vector, and unloadModel releases the
 * model.
 */
package com.ibm.nlutools.models;

import java.util.Vector;

public class ActionClassification {

	private static native boolean loadNativeEngine(String dataDirectory);
	private static native Object[] queryNativeEngine(String query);
	private static native void unloadNativeEngine();

	private static boolean initialized = false;
	private static boolean dllLoaded = false;

	/**
	 * Runs the library load only until it succeeds; if it fails, dllLoaded stays false and each
	 * public method returns early.
	 */
	private static void loadDLL() {
		if (dllLoaded) {
			return;
		}

		try {
			System.loadLibrary("jniac");
			dllLoaded=true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean loadModel(String modelPath)
	{
		// A null or blank path is rejected before the library is touched.
		if ((modelPath==null)||(modelPath.trim().length()==0)) {return false;}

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

		// if a model is loaded, unload it
		if (initialized) {
			unloadNativeEngine();
		}
		initialized = false;
	}

	public static Vector queryModel(String query)
	{
		loadDLL();
		if (!dllLoaded) {
			// A missing library gives an empty Vector, while a null native answer at the next step
			// gives null.
			return new Vector();
		}

		Object[] nativeResult = queryNativeEngine(query);
		if (nativeResult==null) {return null;}		
		
		Vector result = new Vector();
		for(int i=0; i<nativeResult.length; i++)
		{
			ActionClassificationResult ar = (ActionClassificationResult)nativeResult[i];
			result.add(nativeResult[i]);
		}
		return result;
	}
}
