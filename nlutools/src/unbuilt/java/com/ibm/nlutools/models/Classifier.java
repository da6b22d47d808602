/*
 * Wraps a native classifier behind static state. queryModel(String) tokenizes a query and splits
 * the engine's flat word output into per-result arrays. queryModel(String, Tree) first flattens
 * the query and a parse tree into one token string, then rebuilds each result as a ROOT tree.
 */
package com.ibm.nlutools.models;

import com.ibm.nlutools.util.Tree;
import com.ibm.nlutools.util.TreeImpl;

import java.util.StringTokenizer;
import java.util.Vector;

public class Classifier {
	private static native boolean loadNativeEngine(String dataDirectory);
	private static native ClassifierNativeResult queryNativeEngine(String preprocessed[],int words);
	private static native void unloadNativeEngine();

	private static boolean initialized = false;
	private static boolean dllLoaded = false;

	private static void loadDLL() {
		if (dllLoaded) {
			return;
		}

		try {
			// libclasser is loaded before jniclasser; if either throws, dllLoaded stays false.
			System.loadLibrary("libclasser");
			System.loadLibrary("jniclasser");
			dllLoaded=true;
			
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean loadModel(String modelPath)
	{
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
			initialized = false;
		}		
	}

	/**
	 * Returns null for a missing library, a blank query, a null tree or a tree without children,
	 * and an empty Vector when the plain query returns null.
	 */
	public static Vector queryModel(String query,Tree tree)
	{
		loadDLL();
		if (!dllLoaded) {
			return null;
		}
		
		if ((tree==null)||(query==null)||(query.trim().length()==0)) {return null;}
		Vector topChildren = tree.getChildren();
		if ((topChildren==null)||(topChildren.size()==0)) {return null;}

		// Flattening the query so the phrases are represented by tokens	
		StringBuffer sb  = new StringBuffer();
		// currentInputIndex is the position of each token written to sb; length counts only the
		// raw query tokens.
		int currentInputIndex = 0;
		int length = 0;
		Vector inputIndices = new Vector();
		StringTokenizer st = new StringTokenizer(query);
		while (st.hasMoreTokens())
		{
			sb.append(st.nextToken());
			sb.append(' ');
			currentInputIndex++;
			length++;
		}
		// Example: query "a b" and a top child X with children c and d give "a b X c d X ", with
		// positions a=0, b=1, X=2, c=3, d=4, X=5 and inputIndices holding 2 and 5.
		for(int i=0; i<topChildren.size(); i++)
		{
			Tree topChild = (Tree)topChildren.get(i);
			if ((topChild.getText() == null)||(topChild.getText().trim().length()==0)) {continue;}
			
			Vector subChildren = topChild.getChildren();
			if ((subChildren==null)||(subChildren.size()<=0))
			{
				sb.append(topChild.getText());
				sb.append(' ');
				currentInputIndex++;
			}
			else
			{
				// A child that has children is written as its text, then its children, then its
				// text again, and both wrapper positions are recorded.
				sb.append(topChild.getText());
				sb.append(' ');
				inputIndices.add(new Integer(currentInputIndex));
				currentInputIndex++;
				for(int j=0; j<subChildren.size(); j++)
				{
					Tree subChild = (Tree)subChildren.get(j);
					if ((subChild==null)||(subChild.getText() == null)||(subChild.getText().trim().length()==0)) {continue;}
					sb.append(subChild.getText());
					sb.append(' ');
					currentInputIndex++;
				}
				sb.append(topChild.getText());
				sb.append(' ');
				inputIndices.add(new Integer(currentInputIndex));
				currentInputIndex++;				
			}
		}
		
		Vector classifierResults = queryModel(sb.toString());
		Vector result = new Vector();
		if (classifierResults==null) {return result;}

		for(int k=0; k<classifierResults.size(); k++)
		{
			ClassifierResult currentResult = (ClassifierResult)classifierResults.get(k);
			if (currentResult.words==null) {continue;}

			// Scanning starts at position length, which skips as many leading words as the raw
			// query had tokens.
			int index = length;
			TreeImpl classifierTree = new TreeImpl();
			classifierTree.setText("ROOT");
			classifierTree.setType(3);
			classifierTree.setChildren(new Vector());

			while (index<currentResult.words.length)
			{
				ClassifierWord cw = currentResult.words[index++];				
				// Words tied to a recorded wrapper position are dropped.
				if ((cw==null)||(inputIndices.contains(new Integer(cw.input_index)))) {continue;}

				TreeImpl word = new TreeImpl();
				word.setChildren(new Vector());
				word.setText(cw.spelling);
				// An input_index of -1 opens a phrase: the words up to the next -1 become type 1
				// children of a type 3 node, and scanning resumes after that closing word.
				if(cw.input_index == -1)
				{
					word.setType(3);
					int phraseIndex = -1;
					for(int l=index; (l<currentResult.words.length)&&(phraseIndex==-1); l++)
					{
						if (currentResult.words[l].input_index  == -1)
						{
							phraseIndex = l;
						}
						else
						{
							TreeImpl phraseWord = new TreeImpl();
							phraseWord.setChildren(new Vector());
							phraseWord.setText(currentResult.words[l].spelling);
							phraseWord.setType(1);
							word.getChildren().add(phraseWord);
						}						
					}
					// Without a closing -1, the method returns the trees built so far and drops
					// the current one.
					if (phraseIndex==-1) {return result;}
					index = phraseIndex+1;
				}
				else
				{
					word.setType(1);
				}
				classifierTree.getChildren().add(word);
			}

			result.add(classifierTree);
		}

		return result;
	}
	
	/**
	 * Returns null until a model is loaded; otherwise it splits the query on whitespace and passes
	 * the tokens and their count to the engine.
	 */
	public static Vector queryModel(String query)
	{
		loadDLL();
		if (!initialized) {
			return null;
		}

		StringTokenizer st = new StringTokenizer(query);
		int tokens = st.countTokens();
		String preprocessed[] = new String[tokens];
		for(int i=0; i<tokens; i++)
		{
			preprocessed[i] = new String(st.nextToken());
		}

		ClassifierNativeResult nr = queryNativeEngine(preprocessed,tokens);
		// Any null part of the native answer gives null, not a partial Vector.
		if ((nr==null)||(nr.out_words==null)||(nr.outphrase_indices==null)) {return null;}

		Vector result = new Vector();
		for(int i=0; i<nr.outphrase_indices.length; i++)
		{
			int start = nr.outphrase_indices[i];
			// Each offset starts a result that runs to the next offset, and the last runs to the
			// end of out_words; offsets [0, 3] over 5 words give words 0-2 and 3-4.
			int end = (i==(nr.outphrase_indices.length-1))?(nr.out_words.length):(nr.outphrase_indices[i+1]);
			ClassifierResult cr = new ClassifierResult();
			cr.words = new ClassifierWord[end-start];
			for(int j=start; j<end; j++)
			{
				cr.words[j-start] = nr.out_words[j];
			}
			result.add(cr);
		}
		
		return result;
	}

	public static void test()
	{
		String dataDir = "C:\\foo\\tasks\\cgm7";
		Classifier.loadModel(dataDir);
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU i want to transfer five hundred dollars of EXT_FUND to EXT_FUND");
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU what is my fund balance");
		Classifier.queryModel(":MAINMENU :MAYIHELPYOU where can I find help on investments");
		Classifier.unloadModel();		
	}
}
