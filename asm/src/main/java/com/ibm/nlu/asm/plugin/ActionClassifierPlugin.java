/*
 * Reads service URLs and local script directories from this plugin's XML configuration whenever
 * plugins reload. On an actionclassify event, it classifies the current utterance and fires
 * app/state/actionclassified with the result. Classification first canonicalizes the utterance,
 * through Tcl scripts when a local canonicalizer directory with a scripts folder exists and
 * otherwise by HTTP POST. The canonical text is then classified, locally through Tcl or remotely.
 * Results are kept in a static map shared by every instance, and nothing here removes its entries.
 * The Tcl initialization flags are also static, so each script set is loaded once, from whatever
 * path is set at first use.
 */
package com.ibm.nlu.asm.plugin;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.IPlugin;
import com.ibm.nlu.asm.util.NLUUtility;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Timer;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.WebUtility;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nlu.util.legacy.TCL;

/*
 * Classifies the action of an utterance, after canonicalizing it, either with
 * local TCL scripts or with remote services.
 * Activated by an actionclassify event.
 */
public class ActionClassifierPlugin implements IPlugin {

	/**
	 * Set to true once the matching Tcl scripts have been sourced. Nothing here resets them, so a
	 * later reload with a different local path does not load the scripts again.
	 */
	static protected boolean actionClassifierInitialized = false;
	static protected boolean canonInitialized = false;
	
	/**
	 * Filled on each reload and null before onReloadPlugins first runs. They are used whenever the
	 * matching local path is unusable.
	 */
	protected String actionClassifierURL = null;
	protected String canonURL = null;
	protected String classerURL = null;
	/**
	 * These stay null unless the configured value resolves to an existing directory. A non-null
	 * value selects the local Tcl or script route instead of HTTP.
	 */
	protected String actionClassifierLocalPath = null;
	protected String canonLocalPath = null;
	protected String classerLocalPath = null;
	
	
	/**
	 * Keys carry a prefix per stage ("ac:", "class:", "actionClassify:", "canonicalize:"). Values
	 * are String[] for "ac:" entries and String for the others.
	 */
	protected static Map cache = new HashMap();
	
	/**
	 * Takes the first plugin element whose className equals the runtime class name, so that
	 * element must exist in the configuration.
	 */
	public void onReloadPlugins(ASM data) {
		Log.logExecutionPosition(data.log);
		XML actionClassifierPluginXML = 
			data.node.get("plugins/plugin[className=" + getClass().getName() + "]")[0];
		actionClassifierURL = actionClassifierPluginXML.getString
				("property[name=actionClassifierURL]/value");

		String localPath = actionClassifierPluginXML.getString
						("property[name=actionClassifierLocalPath]/value");
		if ( localPath.length() > 0 ) {
			try {
				// The path is tried as given first and then relative to app/state/path, so "ac"
				// with app path "/opt/app" resolves to "/opt/app/ac". If neither is a directory,
				// the setter is skipped and the previous value remains.
				String s = new File(localPath).getCanonicalPath();
				if ( ( new File(s)).isDirectory() ) {
					setActionClassifierLocalPath(s.replace('\\', '/'));  
				}
				else {
					s = new File(data.node.get("app/state/path","") +
					( localPath.length() > 0 ? ( File.separator + localPath ) : "" )).getCanonicalPath(); 
					if ( ( new File(s)).isDirectory() ) {
						setActionClassifierLocalPath(s.replace('\\', '/'));  
					}
				}
			} catch (IOException ioe) {
				// If canonicalization fails, the error is logged and the field keeps its earlier
				// value.
				Log.logError(data.log, ioe.getLocalizedMessage());
				ioe.printStackTrace();
			}
		}
		canonURL = actionClassifierPluginXML.getString
					("property[name=canonURL]/value");
		
		localPath = actionClassifierPluginXML.getString
				("property[name=canonLocalPath]/value");
		if ( localPath.length() > 0 ) {
			try {
				String s = new File(localPath).getCanonicalPath();
				if ( ( new File(s)).isDirectory() ) {
					setCanonLocalPath(s.replace('\\', '/'));
				}
				else {
					s = new File(data.node.get("app/state/path","") + 
					( localPath.length() > 0 ? ( File.separator + localPath ) : "" )).getCanonicalPath(); 
					if ( ( new File(s)).isDirectory() ) {
						setCanonLocalPath(s.replace('\\', '/'));  
					}
				}
			} catch (IOException ioe) {
				Log.logError(data.log, ioe.getLocalizedMessage());
				ioe.printStackTrace();
			}
		}
		
		classerURL = actionClassifierPluginXML.getString
		    ("property[name=classerURL]/value");
		
		localPath = actionClassifierPluginXML.getString
		    ("property[name=classerLocalPath]/value");
		if ( localPath.length() > 0 ) {
			try {
				// Unlike the other two paths, there is no fallback to app/state/path. A
				// canonicalization failure is ignored and the raw string is tested instead.
				localPath = new File(localPath).getCanonicalPath();
			} catch ( Exception e ) {}
			if ( ( new File(localPath)).isDirectory() ) {
				setClasserLocalPath(localPath.replace('\\', '/'));
			}
		}
	}

	/**
	 * Dispatches on substrings of the changed xpath. A reload takes precedence if both substrings
	 * appear.
	 */
	public void handleDOMChanged(ASM data, XML changedNode, String xpath) {
		if ( xpath.indexOf("reloadPlugins") != -1 ) {
			onReloadPlugins(data);
		}
		else
			if ( xpath.indexOf("app/state/event/actionclassify") >= 0 ) {
			// Only the first utt node under the utterance list is passed on.
			onAppStateEventActionClassify(data, data.node.get("app/state/utterance-list/utterance/utt")[0]);
		}
	}

	public void onAppStateEventActionClassify(ASM data, XML utteranceEvent) {
		Log.logExecutionPosition(data.log);
		// The fired value is the action, "SILENCE" or "ERROR".
		String action =	callActionClassifier(data, utteranceEvent);
		data.fire(this, data.node, "app/state/actionclassified", action);
	}

	/*
	 * returns true if the action or one of the attributes is matched by a form in the app. 
	 */
	protected boolean willBeHandledByApplication(XML app, String action, String[] attributes) {
		// Builds a comma-wrapped list of id and matchedBy, using "-" when matchedBy is absent, so
		// matches are whole items only. For example, id "weather" with matchedBy "forecast,temp"
		// gives ",weather,forecast,temp,": "temp" matches, but "tem" does not.
		XML[] forms = app.get("app/form");
		for ( int j = 0; j < forms.length; j++) {
			String matchedBy = "," + forms[j].getString("id") + "," +
					forms[j].get("matchedBy","-") + ",";
			if ( matchedBy.indexOf("," + action + ",") >= 0 ) {
				return true;
			}
			for ( int i = 0; i < attributes.length; i++ ) {
				if ( matchedBy.indexOf("," + attributes[i] + ",") >= 0 ) {
					return true;
				}
			}
		}
		return false;
	}

	protected String callActionClassifier(ASM data, XML actionClassificationEvent) {
		try {

			// The app state is taken as the event node's grandparent, and the utterance is read
			// from there.
			XML appState =	actionClassificationEvent.getParent().getParent();

			String context = NLUUtility.getContext(data);
			String utt = appState.getString("utterance-list/utterance/utt").trim();
			String rawUtt = null;
			String canon = null;  
			String mmdetector = null;
			String action = null;
			if ( utt.length() == 0 ) {
				return "SILENCE";
			}
			// An utterance that begins with ";" carries attribute text. If the first pair has an
			// empty value, as in ";flight=", the name "flight" is returned as the actor.
			// Otherwise, for example ";city=Paris", the focused form's id is returned.
			if ( Util.segStr(utt, ";", 0).length() == 0 ) {
				String av = Util.segStr(utt, ";", 1);
				// av[0] is the name, av[1] is the value					
				if ( Util.segStr(Util.segStr(av, ",", 0), "=", 1).length() == 0 ) {
					// this is an actor (form) name
					return Util.segStr(av, "=", 0);
				}
				// this is an attribute name; let it be processed by 
				// current form focus.
				return NLUUtility.getFormFocus(data).getString("id");
			}
			
			// The cache key and both stages see only the text before the first ";".
			utt = Util.segStr(utt, ";", 0);  // get rid of the rest of text embedded in the utterance-text

			// The key uses the utterance before canonicalization. A hit skips both
			// canonicalization and classification and restores all five stored values.
			String acCacheKey = "ac:" + context + ":" + utt;  
			String[] cachedActions = (String[])cache.get(acCacheKey + ":action");  
			
			if ( cachedActions != null ){
				action = cachedActions[0];
				utt = cachedActions[1];
				rawUtt = cachedActions[2];
				canon = cachedActions[3];
				mmdetector = cachedActions[4];
			}
			else {
				
				Map parms = new HashMap();
			    parms.put("context", context);
			    parms.put("utt", utt);
			    
				canon = utt + ";;;";

				// The local canonicalizer needs a scripts subdirectory, not just the configured
				// path.
				if (getCanonLocalPath() != null && (new File(getCanonLocalPath()+"/scripts")).isDirectory()) {
					canon = canonicalize(context, utt);
				} else {
					canon = WebUtility.httpPost(canonURL, parms, null).trim();
				}

				// Canonical output has four ";" fields: the classed sentence, the av XML, the Tcl
				// av list and the complete utterance. The classifier receives field 0, so
				// attribute names replace the tagged words.
				rawUtt = Util.segStr(canon, ";", 3).trim();
				utt = Util.segStr(canon, ";", 0).trim();
			    parms.put("utt", utt);
				//calling action classifier, with a Map from above for url/post parameters
			    action = "MM MUMBLE";
			    
			    if (getActionClassifierLocalPath() != null) {
				    String[] ids = data.node.getStringArray("root/id");
				    action = actionClassify(context, utt, ids, ids);
			    } else {
			    	action = WebUtility.httpPost(actionClassifierURL, parms, null).trim();
				}
			    // The first space-separated token is the detector. If the text contains '{', the
			    // action is everything after that token, including the leading space. Otherwise it
			    // is only the second token, so "mm dm browse" yields "dm".
			    mmdetector = Util.segStr(action, " ", 0);
			    action = action.indexOf('{') > -1 ?
			    		 action.substring(mmdetector.length()) : Util.segStr(action, " ", 1);

			    // Only successful results are cached, because an exception returns before this
			    // line.
			    cache.put(acCacheKey + ":action", new String[] { action, utt, rawUtt, canon, mmdetector });
			}

			XML utteranceXML = appState.get("utterance")[0];  
			utteranceXML.set("mmdetector", mmdetector);
			utteranceXML.set("utt", utt);
			utteranceXML.set("raw-utt", rawUtt);
			// Field 2, the Tcl av list, is stored as canon.
			utteranceXML.set("canon", Util.segStr(canon,";", 2));

		    Log.logInfo(data.log,
		    		"ActionClassifierPlugin.callActionClassifier::" +
		    		"ACTION=[" + mmdetector + " " +action + "]  UTTERANCE =[" + context + " " + utt+ "]  RAW-UTT=[" + rawUtt + "]" + "  CANON=[" + Util.segStr(canon,";", 2) + "]");
			Log.logInfo(data.log, "ACTION=[" + mmdetector + " " +action + "]");
			Log.logInfo(data.log, "UTTERANCE =[" + context + " " + utt + "]");
			Log.logInfo(data.log, "RAW-UTT=[" + rawUtt + "]");
		    Log.logInfo(data.log, "CANON=[" + Util.segStr(canon,";", 2) + "]");
		    
		    return action;
		} catch (Exception e) {
			Log.logError(data.log, "Action Classifier: " + e.toString());
			Log.logExecutionPosition(data.log);
			// Any failure in either stage is reported to the caller as the action "ERROR".
			return "ERROR";  
		}
		
		//return from actionClassifier should be something like:
		// "mmdetector dm newModality;full AV's status;radio", or
		//"mmdetector dm browse;place AV's place";orHigher AV's orHigher"
	}
	
	public String classer(String context, String utt) {
		
		// The key joins context and utterance with no separator.
		String cachedClassedUtt = (String)cache.get("class:"+context + utt);
		
		if (cachedClassedUtt != null)
			return cachedClassedUtt;
		
		String classedUtt = null;
		
	    try {
		    if (getClasserLocalPath() != null) {
		    	// The script name is chosen by whether os.name contains "win". Context and
		    	// utterance are appended space-separated.
		    	boolean bWindows = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0;
		    	classedUtt = Run.exec((bWindows ? "classerScript.bat " : "sh classerScript.sh ") +
					context + " " + utt, null, null);
		    } else {
				Map parms = new HashMap();
			    parms.put("context", context);
			    parms.put("utt", utt);
			    
		    	classedUtt = WebUtility.httpPost(classerURL, parms, null).trim();
			}
	    } catch ( Exception e ) {
			Log.logError(null, "Classer: " + e.toString());
			Log.logExecutionPosition(null);
			// On failure, the utterance comes back unchanged and is not cached.
			return utt;
		}

	    // Strips a leading context plus one separator character, so context "c1" with result "c1
	    // hello" gives "hello".
	    if ( classedUtt.indexOf(context) == 0 ) { 
	    	classedUtt = classedUtt.substring(context.length() + 1).trim();
	    }
	    
	    cache.put("class:"+context + utt, classedUtt);
	    
	    return classedUtt;
	    
	}
	
	
	
	public String actionClassify(String context, String utt, String[] vars, String[] acts) {
		
		// The cache is checked before initialization, so a hit never loads the Tcl scripts.
		String result = (String)cache.get("actionClassify:"+context + utt);
		
		if (result != null)
			return result;
		
		TCL tcl = TCL.getTheOnlyInstance(null);
		// The first uncached call sources main.tcl from the classifier directory and creates the
		// $acmm object that later calls use.
		if ( !actionClassifierInitialized ) {
			Timer.timer.printTimeStamp("*** PLEASE WAIT, LOADING action classifier ***");
			
			String[] cmds = new String[] {
					"cd " + tclWord(getActionClassifierLocalPath()),
					"source scripts/main.tcl",
					"set acmm [newac .]",
			};
			tcl.eval(cmds);
			actionClassifierInitialized = true;
			Timer.timer.printTimeStamp("*** DONE         LOADING action classifier ***");
		}
		if ( utt.length() == 0 ) {
			// An empty utterance returns the first context word without its leading character, so
			// ":weather x" gives "weather". This result is not cached.
			return Util.segStr(context, " ", 0).substring(1);  /* get rid of the colon */
		}
		
		// Both arguments are escaped so that spaces or brackets cannot split or evaluate Tcl
		// words.
		String cmd = "$acmm " + tclWord(context) + " " + tclWord(utt);
		result = tcl.eval(cmd);
		
		cache.put("actionClassify:"+context + utt, result);
		
		return result;
	}

	public String canonicalize(String fb, String sentence) {
		
		// Reco output may contain 2 EXT_ commands in a row w/o a closing one in the middle
		// (something like EXT_xxx AAA BBB EXT_yyy).
		// So, before canonicalization below, fix this.
		//
		StringList words = new StringList(sentence, " ");  // RECO output, split into words
		StringList fixed_words = new StringList();    // resulting utt will be put here
		
		// inClass marks an open EXT_ tag at classStart. For "EXT_a X EXT_b Y EXT_b Z", the
		// unmatched EXT_a is dropped but "X" is kept, and the EXT_b pair is copied whole, giving
		// "X EXT_b Y EXT_b Z".
		boolean inClass = false;
		int classStart = 0;
		for ( int i=0; i < words.size(); i++ ) {
			String word = words.getString(i);
			if ( inClass ) {
				if ( word.startsWith("EXT_") ) {
					if ( !word.equals(words.get(classStart)) ) {
						// different class: copy stuff from original sentence up to here except for the first word
						for ( int j=classStart+1; j < i; j++ ) { 
							fixed_words.add(words.get(j));
						}
						classStart = i;
					}
					else {
						// closing tag: copy the whole class including both tags
						for ( int j=classStart; j <= i; j++ ) {
							fixed_words.add(words.get(j));
						}
						inClass = false;
					}
				}
			}
			else if ( word.startsWith("EXT_") ) {
				inClass = true;
				classStart = i;
			}
			else {
				fixed_words.add(words.get(i));
			}
		}
		
		// For a tag still open at the end, the tag itself is dropped and the words after it are
		// kept.
		if ( inClass ) {
			// copy stuff from original sentence up to here except for the first word
			for ( int j=classStart+1; j < words.size(); j++ ) { 
				fixed_words.add(words.get(j));
			}
		}
		
		String fixed_sentence = fixed_words.toString(" ");
		if ( !fixed_sentence.equals(sentence) ) {
			Log.logError(null,"*** RECO output bug original sentence was: " + 
					sentence + "\nfixed sentence is: " + fixed_sentence);
		}
		
		sentence = fixed_sentence;
		
		// The key uses the repaired sentence, so differently broken inputs can share one entry.
		String result = (String)cache.get("canonicalize:"+fb + sentence);
		
		if (result != null)
			return result;
		
		TCL tcl = TCL.getTheOnlyInstance(null);
		// Loads canon.tcl from the scripts directory. The grammar path is relative to that
		// directory because of the cd.
		if ( !canonInitialized ) {
			Timer.timer.printTimeStamp("*** PLEASE WAIT, LOADING canonicalizer     ***");
			String[] cmds = new String[] {
					"cd " + tclWord(getCanonLocalPath() + "/scripts"),
					"source canon.tcl",
					"canon_init ../grammars/fst",
			};
			tcl.eval(cmds);
			canonInitialized = true;
			Timer.timer.printTimeStamp("*** DONE         LOADING canonicalizer     ***");
		}
		
		StringBuffer classedSentence  = new StringBuffer();
		StringBuffer avPairs  = new StringBuffer();
		StringBuffer completeUtterance  = new StringBuffer();
		StringBuffer avPairsTcl = new StringBuffer("");
		String token;
		
		int fbcount = Util.segCount(fb, " ");
		int i;
		for ( i=0; i < fbcount; i++ ) {
			// Each context word opens the Tcl list as a "{word} {}" pair.
			avPairsTcl.append("{" + Util.segStr(fb, " ",i) + "} {} ");
		}
		
		int count = Util.segCount(sentence, " ");
		for ( i = 0; i< count; i++ ) {
			token = Util.segStr(sentence, " ", i);
			
			// Words after a tag are gathered up to the next EXT_ token or an empty token at the
			// sentence end. The for loop's increment then skips the closing tag. For example,
			// "from EXT_city new york EXT_city" gives classed "from city" and complete "from new
			// york".
			if ( token.indexOf("EXT_") != -1 ) {
				String attr = token.substring(4); // skip over EXT_
				String utt = "";
				i++;
				token = Util.segStr(sentence, " ", i);
				while ( token.indexOf("EXT_") == -1 && token.length() > 0 ) {
					utt = utt + (token + " ");
					i++;
					token = Util.segStr(sentence, " ", i);
				}
				
				String val = tcl.eval("canon " + tclWord(attr) + " " + tclWord(utt.trim()));
				classedSentence.append(attr + " ");
				avPairs.append("<av attribute='" + attr + 
						"' value='" + val +"' utt='" + utt + "'/>");
				avPairsTcl.append("{"+attr+"}" + " {" + val + "} ");
				completeUtterance.append(utt);
			} else {
				classedSentence.append(token + " ");
				avPairsTcl.append("{" + token + "} {} ");
				completeUtterance.append(token + " ");
			}
		}
		
		// The field order here must match the indexes callActionClassifier reads: 0, 2 and 3.
		result = classedSentence.toString() +
				 ";" + avPairs.toString() + ";" + avPairsTcl.toString() +
				 ";" + completeUtterance.toString();
		
		cache.put("canonicalize:"+fb + sentence, result);
		
		return result;
	}


	/*
	 * Quotes a string so that Tcl reads it as one literal word.
	 */
	private static String tclWord(String s) {
		// An empty string becomes "{}", one empty Tcl word. Control characters become escape
		// sequences, and special characters and whitespace get a backslash, so "new york" becomes
		// "new\ york".
		if ( s.length() == 0 ) {
			return "{}";
		}
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			if ( c == '\n' ) {
				sb.append("\\n");
			} else if ( c == '\r' ) {
				sb.append("\\r");
			} else if ( c == '\t' ) {
				sb.append("\\t");
			} else {
				if ( "{}[]$\\\";#".indexOf(c) >= 0 || Character.isWhitespace(c) ) {
					sb.append('\\');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A non-null value makes callActionClassifier use the Tcl classifier.
	 */
	public void setActionClassifierLocalPath(String actionClassifierLocalPath) {
		this.actionClassifierLocalPath = actionClassifierLocalPath;
	}

	
	public String getActionClassifierLocalPath() {
		return actionClassifierLocalPath;
	}

	public void setCanonLocalPath(String canonLocalPath) {
		this.canonLocalPath = canonLocalPath;
	}

	
	/**
	 * Local canonicalization also requires a scripts subdirectory under this path.
	 */
	public String getCanonLocalPath() {
		return canonLocalPath;
	}

	public void setClasserLocalPath(String classerLocalPath) {
		this.classerLocalPath = classerLocalPath;
	}

	
	/**
	 * A non-null value makes classer run the local script instead of posting.
	 */
	public String getClasserLocalPath() {
		return classerLocalPath;
	}

}
