/*
 * Runs an interactive console loop against a dialog manager for debugging. Each turn parses the
 * last typed line into an SI using the manager's context and passes it to processUtterance. It
 * then prints the NLP result, the response time, the log location, the prompts and any target.
 * Typed lines that look like commands are handled by an inner loop that works on the application
 * data and form list, and these lines never reach the dialog manager; the first other line becomes
 * the next turn's utterance. Input comes through getNextUtterance, which keeps multi-line reads in
 * a shared static buffer.
 */
package com.ibm.nlu.asm;

import com.ibm.nlu.asm.plugin.PromptTranslatorPlugin;
import com.ibm.nlu.asm.plugin.forms.APP;
import com.ibm.nlu.asm.plugin.forms.FORM;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.Timer;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;

public class RunUtility {

	/**
	 * Loops forever; it is only left by an exception thrown outside the command handler's catch.
	 */
	public static void runDebug(IDialogManager dm, String markup) {
		XML applicationData = dm.getApplicationData();
		applicationData.set("classify", "true");
		applicationData.set("writelog-inline", "true");

		String nextUtterance = null;
		boolean firstTime = true;
		String lastForm = null;
		while (true) {

			double confidence = 0.5;
            if (null != nextUtterance && nextUtterance.indexOf("confidence") != -1) {

                confidence = Util.stringToDouble(Util.segStr(Util.segStr(Util.segStr(nextUtterance, "confidence", 1), ",", 0), "=", 1));
            }			
			Timer timer = new Timer();
			// The first turn has no input yet, so processUtterance receives null.
			SI si = nextUtterance == null ? null : SIUtil.parseUtterance(nextUtterance, dm.getContext());
			XML response = dm.processUtterance(si);
			System.out.println("NLP:\n" + dm.getNLProcessorSI());

			applicationData.set("markup", markup);
			System.out.println("Response Time: " + timer.getTimeStamp() + "ms");
			XML prompts[] = response.get("prompt");
			System.out.println(applicationData.getString("@logFileUrl"));
			
			// Pauses 100 ms before the prompts are written to stderr; an interrupt is ignored.
			try { Thread.sleep(100); } catch (Exception e) {/* Do nothing */};
			// Each prompt is printed without its prompt tags, with tabs turned into spaces and
			// double spaces collapsed in a single pass.
			for (int i = 0; i < prompts.length; i++) System.err.println(prompts[i].toString().replaceAll("<prompt>", "").replaceAll("</prompt>", "").replaceAll("\t", " ").replaceAll("  ", " ").trim());

			if (firstTime) { System.err.println("\nType '?' for commands"); firstTime = false; }

			XML t = response.getTheOnly("target");
			if (t != null) System.out.println(t.toString());
			
			nextUtterance = getNextUtterance();
			
			// A line counts as a command when it is x or ?, starts with show, recorded prompts or
			// xpath, or contains tests anywhere; only the xpath test is case-sensitive.
			while (
					   nextUtterance.equals("x") 
					|| nextUtterance.toLowerCase().indexOf("show") == 0 
					|| nextUtterance.toLowerCase().indexOf("recorded prompts") == 0 
					|| nextUtterance.toLowerCase().indexOf("tests") >= 0 
					|| nextUtterance.indexOf("xpath") == 0
					|| nextUtterance.equalsIgnoreCase("?")) {
				try {
					// Any line containing tests enters this loop, but tests lines other than save
					// match no branch and simply read the next line.
					if (nextUtterance.toLowerCase().indexOf("tests save") >= 0) {
						String logFileUrl = dm.getApplicationData().get("logFileUrl", null);
						Util.putFile("WebContent/log/tests/" + Util.segStr(nextUtterance, " ", 1) + ".html", Util.getFile(Util.resolveUrlAsFile(logFileUrl)), false);
						System.err.println("Test saved");
						// Reads the next input at once, so that input is handled in place of the
						// shared read at the end of this loop.
						nextUtterance = getNextUtterance();
						continue;
					} else if (nextUtterance.indexOf("xpath get") == 0) {
						// Index 10 is just past "xpath get ", so the rest of the line is the path;
						// "xpath set " has the same length.
						XML nodes[] = applicationData.get(nextUtterance.substring(10));
						for (int i = 0; i < nodes.length; i++) System.err.println(nodes[i].toString());
					} else if (nextUtterance.indexOf("xpath set") == 0) {
						// The path runs from index 10 to the last '=' and the value follows it:
						// "xpath set a/b=c" sets a/b to c. A path may contain '=', but a value may
						// not.
						String path = nextUtterance.substring(10, nextUtterance.lastIndexOf('='));
						String value = nextUtterance.substring(nextUtterance.lastIndexOf('=') + 1);
						applicationData.set(path, value);
					} else if (nextUtterance.indexOf("xpath remove") == 0) {
						// "xpath remove " is 13 characters long, so the path starts at index 13.
						applicationData.remove(nextUtterance.substring(13));
					} else if (nextUtterance.indexOf("show log") == 0) {
						Runtime.getRuntime().exec("explorer.exe \"" + applicationData.getString("@logFileUrl") + "\"");
					} else if (nextUtterance.indexOf("show extra commands") == 0) {
						System.err.println("show targets used          - Shows the list of targets that are used");
					} else if (nextUtterance.indexOf("show targets used") == 0) {
						// This and the other commands that cast dm need it to be a DialogManager;
						// a failed cast inside the try is caught and printed.
						FORM[] forms = ((DialogManager)dm).getApplication().getForms();
						for (int i = 0; i < forms.length; i++) System.out.print(forms[i].getId() + (i == forms.length - 1 ? "\n" : ","));
					} else if (nextUtterance.indexOf("recorded prompts table") == 0) {
						// Writes the manager's node to a temporary file for checkPrompts to read,
						// then deletes the file.
						XML dmXML = ((DialogManager)dm).asm.node;
						Util.putFile("_prompttranslator_temp.xml", dmXML.toString(), false);
						PromptTranslatorPlugin promptTranslator = new PromptTranslatorPlugin();
						promptTranslator.checkPrompts("_prompttranslator_temp.xml", false);
						new File("_prompttranslator_temp.xml").delete();
						APP app = ((DialogManager)dm).getApplication();
						FORM[] forms = app.getForms();
						XML promptsNode = app.getDataNode().getRoot().getTheOnly("prompts");
						// Lists every form that has no prompt with id "<form id>_description"
						// under the root's prompts node.
						for (int i = 0; i < forms.length; i++) {
							// Check for <...>_description
							XML prompt = promptsNode.getTheOnly("//*[@id='" + forms[i].getId() + "_description']");
							if (prompt == null) System.out.println("Cannot find prompt for " + forms[i].getId() + "_description");
						}
					} else if (nextUtterance.indexOf("recorded prompts") == 0) {
						PromptTranslatorPlugin pt = (PromptTranslatorPlugin)((DialogManager)dm).asm.getPlugin("PromptTranslator");
						XML audioNodes[] = new XML(pt.getPromptMapPath(applicationData.getRoot())).get("audio");
						for (int i = 0; i < audioNodes.length; i++) {
							// An audio file counts as present if src resolves from the working
							// directory or under WebContent; plain "recorded prompts" with neither
							// suffix prints nothing.
							boolean exists = (new File(audioNodes[i].getString("src")).exists() || new File("WebContent/" + audioNodes[i].getString("src")).exists());
							if (nextUtterance.indexOf("recorded prompts missing") == 0 && !exists) System.out.println(audioNodes[i].toString().trim());
							if (nextUtterance.indexOf("recorded prompts available") == 0 && exists) System.out.println(audioNodes[i].toString().trim());
						}
					} else if (nextUtterance.indexOf("?") == 0) {
						System.err.println("?                          - Show this help");
						System.err.println("show log                   - Show the log file");
						System.err.println("tests list                 - *List the test cases");
						System.err.println("tests save testname        - Saves logfile to WebContent/log/tests/testname.html");
						System.err.println("tests run testname         - *Runs the test in WebContent/log/tests/testname.html");
						System.err.println("xpath get path/to/attr     - Gets a value in the data node");
						System.err.println("xpath set path=value       - Sets a value in the data node");
						System.err.println("xpath remove path          - Removes a value from the data node");
						System.err.println("recorded prompts table \t   - Generates WebContent/promptaudio.xml");
						System.err.println("recorded prompts missing   - Checks WebContent/promptaudio.xml for missing .wav files");
						System.err.println("recorded prompts available - Checks WebContent/promptaudio.xml for available .wav files");
						System.err.println("show extra commands        - Shows commands that are not frequently used");
						System.err.println("show stats\t\t\t       - *Shows statistics on WebContent/log");
						System.err.println("x                          - Test the next target");
						System.err.println("*=Not available yet");
					}
				} catch (Exception e) { e.printStackTrace(); }
				
				// The x command runs outside the try, so a failed DialogManager cast here ends
				// runDebug.
				if (nextUtterance.equals("x")) {
            		APP app = ((DialogManager)dm).getApplication();
            		FORM[] forms = app.getForms();
            		// With forms MAINMENU, A, B and no earlier x, the search stops at index 0 and
            		// the next form is A, sent as ";A". After B it wraps to MAINMENU. An id not in
            		// the list leaves the index at length, so (length+1) mod length picks the
            		// second form.
            		String currentform = lastForm == null ? "MAINMENU" : lastForm;
            		int formIndex = 0;
            		while (formIndex < forms.length && !forms[formIndex].getId().equals(currentform)) formIndex++;
            		formIndex++;
            		lastForm = forms[formIndex % forms.length].getId();
            		// The ';'-prefixed id does not look like a command, so the inner loop ends and
            		// it becomes the next utterance.
            		nextUtterance = ";" + lastForm;
            		System.err.println(nextUtterance);
            	} else {
            		nextUtterance = getNextUtterance();
            	}
			}
		}
	}
	
	/**
	 * Holds text read but not yet returned; it is static, so every caller shares it.
	 */
	static String nextUtteranceBuff = "";
	/**
	 * Returns one trimmed, non-blank line, blocking on Util.readLine until one arrives.
	 */
	private static String getNextUtterance()
	{
	    // Wait for input.
	    while (nextUtteranceBuff.trim().length() == 0) {
	        nextUtteranceBuff = Util.readLine().trim();
	    }

	    // Split on \n if it exists.
	    String result = Util.segStr(nextUtteranceBuff, "\n", 0);
	    // Keeps what follows the first newline for later calls: buffer "a\nb" returns a and keeps
	    // b, while "hi" returns hi and empties the buffer.
	    nextUtteranceBuff = (result.length() + 1 < nextUtteranceBuff.length() ? nextUtteranceBuff.substring(result.length() + 1) : "");

	    System.out.println("Utterance:"+result.trim());
	    return result.trim();
	}
	
}
