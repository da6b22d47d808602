package com.ibm.nlu.asm.util;

import com.ibm.nlu.asm.ASM;
import com.ibm.nlu.asm.RoutingDialogManager;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;

public class RoutingDialogManagerRegressionTestUtility {

	static public Map modes = new HashMap();
	static{
		// Note: The order of insertion ultimately defines the int value
		modes.put("full", new Integer(modes.size()));	// == int 0
		// Insertion order sets these values, so new modes go at the end to keep the mapping
		// stable.
		modes.put("keys", new Integer(modes.size()));	// == int 1
		modes.put("text", new Integer(modes.size()));	// == int 2
	}

	// Note: Set the default here ...
	static public int mode = ((Integer)modes.get("keys")).intValue();
	
	/**
	 * Tries to replay the user's session in a log file
	 * @param filePath the log file to replay
	 * @param includesDir the path to the include files, used if no dialog manager is given
	 * @param dialogmanager the dialog manager to replay against, or null to create one
	 * @return the test result with name, utterance count, failure flag and time
	 */
	public XML testLogFile(String filePath,String includesDir, RoutingDialogManager dialogmanager) throws Exception {

		// Read in the log
		// Get the root nodes
		XML logFile = new XML(Util.getFile(filePath));
		XML[] states = logFile.get("html/xml/root/state/root");
		XML result = new XML("<root></root>");

		// Write out the name of the test
		result.set("testName",filePath);

		// Time the test
		long start = System.currentTimeMillis();

		// Set up the application
		if (dialogmanager == null)
			dialogmanager = new RoutingDialogManager(includesDir);

		// Propagate up the userId
		if (states.length>0) {
			dialogmanager.asm.node.set("app/state/userId",
				states[0].getString("app/state/userId"));
			// The session id is the file name without the ".html" extension
			filePath = filePath.replace('\\','/');
			// The file name must contain ".html", otherwise substring throws.
			String sessionId = filePath.substring(filePath.lastIndexOf('/')+1,filePath.indexOf(".html"));
			dialogmanager.asm.node.set("app/state/sessionId", sessionId);
		}

		// Process the turns
		boolean failure = processTurns(states,result,dialogmanager);

		// Print the details of the test
		result.set("uttCount",""+(states.length-1));
		result.set("failure",""+failure);
		// Time should be from the test start to here
		result.set("time",""+(System.currentTimeMillis()-start));

		return result;
	}

	/**
	 * Process the states ...getting remaining details from the given
	 * dialog manager
	 * @param states
	 * @param result
	 * @param controller
	 * @return true if any response did not match the log
	 */
	public boolean processTurns(XML[] states, XML result, RoutingDialogManager controller) throws Exception{
		boolean failure = false;
		String utt = null;	

		// Replay if possible
		for (int j=0;j<states.length;j++) {

			controller.processUtterance(utt);
			String response = controller.getResponse();
			//Now compare to what was expected from the response
			String expected = new RoutingDialogManager(new ASM(states[j])).getResponse();
			boolean equals = response.equals(expected);

			String s = "** utt: " + utt + "\n";
			s += "** response:" + response;

			System.out.println(s);

			if (!equals) {
				//Record the expected response in the state
				controller.asm.node.set("app/state/prompt/expected", expected);
				failure = true;
				Log.logError(null,"** expected: \n"+expected);
				result.set("failureText",result.getString("failureText")+ "** expected: \n" + expected + "\n");
			}

			utt = states[j].getString("app/state/utterance-list/utterance/utt");
			// When the typed text is blank the recognized text is used instead; both blank sends
			// an empty utterance next turn.
			if (utt.trim().equals("")) {
				// Try reco result if no utterance text
				utt = states[j].getString("app/state/nlu-context/reco/result/utterance/text");
			}

		}

		Log.logInfo(null,"END TEST:"+(failure?"FAILED":"PASSED"));

		return failure;
	}

	/**
	 * Tests each log file in the given directory and its sub-directories
	 * and logs a summary of the results
	 * @param path the directory to test, "." if null
	 * @param includesDir the path to the include files
	 * @throws Exception if the directory cannot be listed or a test fails to run
	 */
	public void testDirectory(String path,String includesDir) throws Exception {

		if (path == null) path = ".";

		// Only use those files that are ".html" but not ".result.html"
		File[] files = new File(path).listFiles(new FilenameFilter() {
			// Do NOT check the filenames of sub-directories!
			public boolean accept(File file,String name) {
				return new File(file.getAbsolutePath()+File.separator+name).isDirectory() ||
				(name.endsWith(".html")&&!name.endsWith(".result.html"));
			}
		});

		XML result = new XML("<root></root>");
		// listFiles returns null when the path is not a readable directory.
		if (null == files) throw new Exception("Failed to find any regression test files in directory:"+new File(path).getAbsolutePath());
		for (int i=0;i<files.length;i++) {
			if (files[i].getName().endsWith(".result.html")) continue;

			if (files[i].isDirectory()) {
				testDirectory(files[i].getAbsolutePath(),includesDir);
			} else result.appendChild(testLogFile(files[i].getAbsolutePath(),includesDir,null));
		}

		// Count the total time and total number of utterances
		XML[] results = result.get("root");
		double totalTime = 0;
		double totalUtt = 0;

		for (int i=0;i<results.length;i++) {
			totalTime += results[i].get("time",0.0);
			totalUtt += results[i].get("uttCount",0.0);
			boolean failure = results[i].get("failure",true);
			Log.log(null,(failure?"[FAIL] ":"[PASS] ")+results[i].getString("testName"),false);
			if (results[i].getString("failureText").trim().length()>0)
				Log.logError(null,results[i].getString("failureText"));
		}

		Log.log(null,"[AVERAGE]="+ (int)(totalTime/totalUtt) 
			+"ms  [TIME]="+(totalTime/1000.0)+
			"s  [UTTERANCES]="+(int)totalUtt,false);
	}

	public static void main(String[] args) throws Throwable {
		if (null == args || 0 == args.length) {
			//Provide an example of how to use the Regression Test Utility
			System.err.println("args[0]: The directory to test (Using 'WebContent/log/tests' by default)");
			System.err.println("args[1]: The path to the include files e.g. like config.xml (Using 'WebContent' by default)");
			// Defaults are used only when no arguments are given; a single argument makes args[1]
			// throw.
			args = new String[]{"WebContent/log/tests","WebContent"};
		}
		new RoutingDialogManagerRegressionTestUtility().testDirectory(args[0],args[1]);
	}
}
