/*
 * Turns a call-routing diagram into prompt markup files in the project's WebContent/prompts
 * folder. generate finds the Start node and follows wires depth-first to the call router,
 * collecting the markup of the statements it passes on the way. It then writes mainmenu.xml with
 * the router's prompts, its confirmation and disambiguation prompts, and three macros per
 * destination. Next it writes one file per destination, holding the statement that destination's
 * wire leads to, plus a target element when that statement is followed by a Goto.
 * generatePromptMarkup and the two replaceVariables helpers turn prompt text with <destination>
 * splices into audio tags, and they read the destinations field that generate sets before anything
 * else runs.
 */
package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.generation.ConversionStringReplacement;
import com.ibm.nlutools.designer.model.Behavior;
import com.ibm.nlutools.designer.model.CallRouter;
import com.ibm.nlutools.designer.model.CallRouterPropertySource;
import com.ibm.nlutools.designer.model.ConfirmationPrompt;
import com.ibm.nlutools.designer.model.DisambiguationPrompt;
import com.ibm.nlutools.designer.model.Goto;
import com.ibm.nlutools.designer.model.Start;
import com.ibm.nlutools.designer.model.Statement;
import com.ibm.nlutools.designer.model.Subpart;
import com.ibm.nlutools.designer.model.Wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;

/*
 * Generates the prompt markup files from the diagram
 */
public class CallRoutingGenerator 
{
	/**
	 * Indentation unit; nested elements repeat it once per level of depth.
	 */
	private static String INDENT = "   ";
	// the start node of the diagram
	private Start startingPoint = null;
	/**
	 * Router found by the latest generate call; its properties, prompt lists and child behaviors
	 * supply the text of mainmenu.xml.
	 */
	private CallRouter callRouter = null;
	/**
	 * Markup of the statements between Start and the router, prepended by
	 * recursiveSearchForCallRouter and written as-is into the INITIAL group.
	 */
	private String initialStatements = new String();
	/**
	 * Destination list of the current generate call; while it is null, both replaceVariables
	 * helpers return their text unchanged.
	 */
	private Vector destinations = null;
	private HashMap gotos = new HashMap();

	// string escapes to apply to text that can be entered by the user
	private String escapeXMLCharacters(String inString)
	{
		// A null input stays null, so callers can detect it and substitute "*".
		if (inString == null) return null;
		
		// the ampersand goes first so the entities added below are not escaped again
		String s = StringUtilities.replace(inString,	"&", "&amp;", true);
		s = StringUtilities.replace(s,					">", "&gt;", true);
		s = StringUtilities.replace(s,					"<", "&lt;", true);
		// Double quotes are escaped because the results go inside double-quoted attribute values.
		// Example: "A&B" becomes "A&amp;B" and "<x>" becomes "&lt;x&gt;".
		s = StringUtilities.replace(s,					"\"", "&quot;", true);
		
		return s;
	}
	
	/*
	 * Generate the markup to speak the given text.
	 * - If replaceVariablesWithReference is true, any splices are simplified into variables that 
	 * reference the sliced-up WAV files
	 * - If replaceVariablesWithReference is false, splices are converted back into text
	 */
	private String generatePromptMarkup(String text, String variableSuffix, boolean replaceVariablesWithReference, String nodeID)
	{
		// Relative folder for the static segments; joined with nodeID it gives names such as
		// "audio/n1.wav".
		String audioDir = "audio/";
		
		// return value
		StringBuffer buffer = new StringBuffer();
		
		// simplify the string and separate out the splices...
		Vector splices = PromptSplitter.getSplices(text);
		// need to find out how many audio segments to generate (1 per static part)
		int numberOfAudioSegments = 0;
		for (int i = 0 ; i < splices.size() ; i++)
		{
			String splice = (String)splices.get(i);
			// Splices that open with "<" or ">" are handled elsewhere; only a splice opening with
			// "<" or "(" is a variable or run-time part, and every other splice is static text
			// with its own audio file, so this count decides whether the file names get numbers.
			if (!splice.startsWith("<") && !splice.startsWith("(")) numberOfAudioSegments++;
		}
		// now create the markup...
		int currentSegment = 0;
		for (int i = 0 ; i < splices.size() ; i++)
		{
			String splice = (String)splices.get(i);
			if (splice.startsWith("<")) // its a regular splice
			{
				// Reference mode turns "<name>" into a "(name_suffix)" placeholder that points at
				// a macro in mainmenu.xml.
				if (replaceVariablesWithReference) // use the reference - run time grammar splice
				{
					String newSplice = replaceVariablesWithReference(splice, variableSuffix);
					splice = newSplice;
				}
				else // use the value - static splice
				{
					// Value mode always uses the routing prompt property, whatever suffix was
					// passed, so variableSuffix matters only in reference mode.
					String newSplice = replaceVariablesWithValue(splice, Destination.ROUTING_PROMPT);
					splice = newSplice;
				}
				buffer.append(splice);
			}
			else if (splice.startsWith("(")) // its a run time grammar reference - leave alone
			{
				buffer.append(splice);
			}
			else // have to create some markup to make the splice of prompt a fully fledged audio tag
			{
				buffer.append("<audio src=\"" + audioDir + nodeID);
				// With one static segment the file is audio/<nodeID>.wav; with more, the files are
				// numbered from 1. Example: splices "Hello", "<Billing>", "bye" with nodeID "n1"
				// give audio/n1.1.wav and audio/n1.2.wav around the Billing splice.
				if (numberOfAudioSegments > 1) 
				{
					buffer.append("." + (currentSegment + 1));
					currentSegment++;
				}
				buffer.append(".wav\">");
				// Only static text goes through utteranceStringReplacement; variable and run-time
				// splices are appended as they were produced.
				buffer.append(ConversionStringReplacement.utteranceStringReplacement(splice));
				buffer.append("</audio>");
			}
			// A space separates every pair of splices, and the trim below drops the one left after
			// the last splice.
			buffer.append(" ");
		}
		
		return buffer.toString().trim();		
	}
	
	/*
	 * Creates the document by traversing the chart structure...
	 */
	public void generate(List children, Vector destinations, IProject project) throws Exception
	{
		// Reset so that a Start from an earlier call is not reused; the loop stops at the first
		// Start it meets in children.
		startingPoint = null;
		// Must be set before searchForCallRouter, because that search builds markup through
		// generatePromptMarkup, whose reference replacement reads this field.
		this.destinations = destinations;
		
		// find the starting point - need this to find the big block of initial text
		for (int i = 0 ; (startingPoint == null) && (i < children.size()) ; i++)
		{
			Object o = children.get(i);
			if (o instanceof Start)
			{
				startingPoint = (Start)o;
			}
		}
		if (startingPoint == null) throw new Exception("Couldn't find the Start object");
		
		// find the call router
		callRouter = searchForCallRouter(startingPoint);
		if (callRouter == null) throw new Exception("Couldn't find the Call Routing object");
		
		// now we've found it, write out the text as prompts....
		// prepare the destination folder
		IFolder destinationFolder = project.getFolder("WebContent/prompts");
		if (!destinationFolder.exists()) 
		{
			// destination doesn't exist - create it
			destinationFolder.create(true, true, new NullProgressMonitor());
		}
		else // should delete all members
		{
			// Only files in an existing folder are removed; subfolders are kept. A failed delete
			// is printed and skipped, so generation carries on.
			IResource[] members = destinationFolder.members();
			for (int i = 0 ; members != null && i < members.length ; i++)
			{
				if (members[i] instanceof IFile)
				{
					IFile mfile = (IFile)members[i];
					try
					{
						mfile.delete(true, true, new NullProgressMonitor());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		// get the destination file
		IFile destinationFile = project.getFile("WebContent/prompts/mainmenu.xml");
		// create a print writer for the destination file
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The whole document is built in memory and written to the workspace in one step near the
		// end.
		PrintWriter pw = new PrintWriter(baos);

		// write out the vxml prompts					
		pw.println("<markup version=\"1.0\">");
		pw.println();
		pw.println(INDENT + "<!-- AUTOMATICALLY GENERATED -->");
		pw.println(INDENT + "<!-- ANY CHANGES WILL BE OVERWRITTEN BY USE OF THE CALL ROUTING DESIGNER -->");
		pw.println();
		
		// Output the listening behavior prompts...
		pw.println(INDENT + "<group recycle=\"last\"><prompt>(INITIAL)(HMIHY)</prompt></group>");
		pw.println();
		
		// HMIHY
		pw.println(INDENT + "<group id=\"HMIHY\">");
		
		// The casts and trims expect each router property to be a non-null String. A blank initial
		// prompt falls back to the router's own text.
		String lp = ((String)callRouter.getProperty(CallRouterPropertySource.ID_INITIALPROMPT)).trim();
		if (lp.length() == 0) lp = callRouter.getText().trim();
		// Router prompts use reference mode with the suffix "routing", so "<Billing>" becomes
		// "(Billing_routing)", the id of a macro written at the end of this document.
		lp = generatePromptMarkup(lp, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_INITIALPROMPT));
		pw.println(INDENT + INDENT + "<prompt><vxml>" + lp + "</vxml></prompt>");
		
		lp = ((String)callRouter.getProperty(CallRouterPropertySource.ID_RETURNPROMPT)).trim();
		// Each return prompt is optional and left out entirely when it is blank.
		if (lp.length() > 0)
		{
			lp = generatePromptMarkup(lp, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_RETURNPROMPT));
			pw.println(INDENT + INDENT + "<prompt><vxml>" + lp + "</vxml></prompt>");
		}
		
		lp = ((String)callRouter.getProperty(CallRouterPropertySource.ID_RETURNPROMPT2)).trim();
		if (lp.length() > 0)
		{
			lp = generatePromptMarkup(lp, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_RETURNPROMPT2));
			pw.println(INDENT + INDENT + "<prompt><vxml>" + lp + "</vxml></prompt>");
		}
		pw.println(INDENT + "</group>");

		// Initial...
		pw.println(INDENT + "<group id=\"INITIAL\">");
		pw.println(INDENT + INDENT + "<prompt expire=\"1\"><vxml>");
		// initialStatements already holds finished markup, so it is written without further
		// conversion.
		pw.println(INDENT + INDENT + initialStatements);
		pw.println(INDENT + INDENT + "</vxml></prompt>");	
		pw.println(INDENT + "</group>");
		
		pw.println();
		
		// NOINPUT
		String noInput1 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOINPUT1)).trim();
		String noInput2 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOINPUT2)).trim();
		String noInput3 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOINPUT3)).trim();
		
		// The group is written only when at least one of the three is non-blank, and blank ones
		// inside it are skipped. With only noInput1 and noInput3 set, for example, the group holds
		// two prompts.
		if (noInput1.length() <= 0 && noInput2.length() <= 0 && noInput3.length() <= 0)
		{
			pw.println(INDENT + "<!-- Using default noinput handler -->");
		}
		else
		{
			pw.println(INDENT + "<group id=\"noinput-prefix\">");
			
			if (noInput1.length() > 0)
			{
				noInput1 = generatePromptMarkup(noInput1, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT1));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noInput1 + "</vxml></prompt>");
			}
			
			if (noInput2.length() > 0)
			{
				noInput2 = generatePromptMarkup(noInput2, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT2));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noInput2 + "</vxml></prompt>");
			}
			
			if (noInput3.length() > 0)
			{
				noInput3 = generatePromptMarkup(noInput3, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOINPUT3));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noInput3 + "</vxml></prompt>");
			}
			
			pw.println(INDENT + "</group>");
		}
		
		pw.println();
		
		// NOMATCH
		String noMatch1 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOMATCH1)).trim();
		String noMatch2 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOMATCH2)).trim();
		String noMatch3 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_NOMATCH3)).trim();
		
		if (noMatch1.length() <= 0 && noMatch2.length() <= 0 && noMatch3.length() <= 0)
		{
			pw.println(INDENT + "<!-- Using default nomatch handler -->");
		}
		else
		{
			pw.println(INDENT + "<group id=\"nomatch-prefix\">");
			
			if (noMatch1.length() > 0)
			{
				noMatch1 = generatePromptMarkup(noMatch1, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH1));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noMatch1 + "</vxml></prompt>");
			}
			
			if (noMatch2.length() > 0)
			{
				noMatch2 = generatePromptMarkup(noMatch2, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH2));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noMatch2 + "</vxml></prompt>");
			}
			
			if (noMatch3.length() > 0)
			{
				noMatch3 = generatePromptMarkup(noMatch3, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_NOMATCH3));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + noMatch3 + "</vxml></prompt>");
			}
			
			pw.println(INDENT + "</group>");
		}
		
		pw.println();

		// HELP
		pw.println(INDENT + "<prompt id=\"help-prefix\"></prompt>");
		// The empty help-prefix prompt above is written whether or not any help text is set.
		String help1 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_HELP1)).trim();
		String help2 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_HELP2)).trim();
		String help3 = ((String)callRouter.getProperty(CallRouterPropertySource.ID_HELP3)).trim();
		if (help1.length() <= 0 && help2.length() <= 0 && help3.length() <= 0)
		{
			pw.println(INDENT + "<!-- Using default help handler -->");
		}
		else
		{
			pw.println(INDENT + "<group id=\"help\">");
			
			if (help1.length() > 0)
			{
				help1 = generatePromptMarkup(help1, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP1));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + help1 + "</vxml></prompt>");
			}
			
			if (help2.length() > 0)
			{
				help2 = generatePromptMarkup(help2, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP2));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + help2 + "</vxml></prompt>");
			}
			
			if (help3.length() > 0)
			{
				help3 = generatePromptMarkup(help3, "routing", true, callRouter.getAudioFilenameForProperty(CallRouterPropertySource.ID_HELP3));
				pw.println(INDENT + INDENT + "<prompt><vxml>" + help3 + "</vxml></prompt>");
			}
			
			pw.println(INDENT + "</group>");
		}
		
		pw.println();
	
		// Confirmations...
		Vector confirmations = callRouter.getConfirmationPrompts();
		for (int i = 0 ; i < confirmations.size() ; i++)
		{			
			ConfirmationPrompt cp = (ConfirmationPrompt)confirmations.get(i);
			// When the replacement yields null, the target becomes "*".
			String confirmationTarget = ConversionStringReplacement.utteranceStringReplacement(cp.shortname);
			if (confirmationTarget == null) confirmationTarget = "*";
			// Thresholds are stored as percentages; a threshold of 75 is written as "0.75".
			String confirmationThreshold = String.valueOf((double)(cp.threshold) / 100.0);
			String confirmationContext = ConversionStringReplacement.utteranceStringReplacement(cp.context);
			
			String prompt = cp.prompt;
			// Both placeholder spellings become the same TARGET1 reference, whereas disambiguation
			// maps them to TARGET1 and TARGET2.
			prompt = StringUtilities.replace(prompt, CallRoutingEditor.DEFAULT_DESTINATION, "((TARGET1)_confirming)", true);
			prompt = StringUtilities.replace(prompt, CallRoutingEditor.DEFAULT_DESTINATION_ALTERNATIVE, "((TARGET1)_confirming)", true);
			prompt = generatePromptMarkup(prompt, "confirming", true, callRouter.getAudioFilenameForProperty(cp));

			// MessageFormat inserts the three strings as they are, without the XML escaping
			// applied to disambiguation destinations.
			String start = MessageFormat.format("<prompt confirm-target=\"{0}\" reco-threshold=\"{1}\" override-reco-context=\"{2}\"><vxml>", 
										  		confirmationTarget, confirmationThreshold, confirmationContext);
			pw.println(INDENT + start);
			pw.println(INDENT + INDENT + prompt);
			pw.println(INDENT + "</vxml></prompt>");
		}
		
		// Disambiguations
		Vector disambiguations = callRouter.getDisambiguationPrompts();
		for (int i = 0 ; i < disambiguations.size() ; i++)
		{
			DisambiguationPrompt dp = (DisambiguationPrompt)disambiguations.get(i);

			String promptStart = "<prompt ambiguous-targets=\"{0}+{1}\" reco-threshold=\"{2}\" classifier-threshold=\"{3}\" override-reco-context=\"{4}\"><vxml>";
			
			// Destinations are escaped because they are placed inside the ambiguous-targets
			// attribute.
			String first = escapeXMLCharacters(dp.firstDestination);
			if (first == null) first = "*"; // default if none dropped
			String second = escapeXMLCharacters(dp.secondDestination);
			if (second == null) second = "*"; // default if none dropped
			
			String firstDestination = first;
			String secondDestination = second;
			// recoThreshold 80 is written as "0.8"; actionThreshold feeds classifier-threshold in
			// the same way.
			String recoThreshold = String.valueOf((double)dp.recoThreshold / 100.0);
			String classifierThreshold = String.valueOf((double)dp.actionThreshold / 100.0);
			String context = dp.context;
			
			// have to convert to the classifier-friendly versions of the 'destination' text for the context 
			context = ConversionStringReplacement.utteranceStringReplacement(context);
			
			String start = MessageFormat.format(promptStart, firstDestination, secondDestination, recoThreshold, classifierThreshold, context);
			pw.println(INDENT + start);

			// substitute the variables for disambiguation grammar
			String disambiguationPrompt = dp.prompt;
			disambiguationPrompt = StringUtilities.replace(disambiguationPrompt, CallRoutingEditor.DEFAULT_DESTINATION, "((TARGET1)_disambiguating)", true);
			// The default placeholder stands for the first ambiguous target and the alternative
			// one for the second.
			disambiguationPrompt = StringUtilities.replace(disambiguationPrompt, CallRoutingEditor.DEFAULT_DESTINATION_ALTERNATIVE, "((TARGET2)_disambiguating)", true);
			disambiguationPrompt = generatePromptMarkup(disambiguationPrompt, "disambiguating", true, callRouter.getAudioFilenameForProperty(dp));
			pw.println(INDENT + INDENT + disambiguationPrompt);
			pw.println(INDENT + "</vxml></prompt>");
		}
		
		// ERROR
		pw.println(INDENT + "<prompt id=\"error\"><vxml>Sorry, an error occured.</vxml></prompt>");

		pw.println();
		
		callRouter.getConnections();
		// get the behaviors of the call router
		List childObjects = callRouter.getChildren();
				
		// Generate the prompts
		for (int i = 0 ; i < destinations.size() ; i++)
		{
			Destination d = (Destination)destinations.get(i);
			
			// get the prompt texts from the destination's properties
			String routingPromptText = null;
			String confirmingPromptText = null;
			String disambiguatingPromptText = null;
			
			// The loop does not stop at a match, so if a property name repeats, the last non-blank
			// value wins. Blank or null values are ignored, which leaves the shortname fallback
			// below.
			for (int j = 0 ; j < d.properties.size() ; j++)
			{
				DestinationProperty gp = (DestinationProperty)d.properties.get(j); 
				if (gp.name.equals(Destination.ROUTING_PROMPT) && gp.value != null && gp.value.trim().length() > 0)
				{
					routingPromptText = gp.value;
				}
				if (gp.name.equals(Destination.CONFIRMING_PROMPT) && gp.value != null && gp.value.trim().length() > 0)
				{
					confirmingPromptText = gp.value;
				}
				if (gp.name.equals(Destination.DISAMBIGUATING_PROMPT) && gp.value != null && gp.value.trim().length() > 0)
				{
					disambiguatingPromptText = gp.value;
				}
			}
			if (routingPromptText == null) routingPromptText = d.shortname;
			if (confirmingPromptText == null) confirmingPromptText = d.shortname;
			if (disambiguatingPromptText == null) disambiguatingPromptText = d.shortname;
			
			// The ids match the "(shortname_routing)", "_confirming" and "_disambiguating"
			// references made in reference mode; the audio files use the R., C. and D. prefixes.
			pw.println(INDENT + "<macro id=\"" + d.shortname + "_routing\"><audio src=\"R." + d.shortname + ".wav\">" + routingPromptText + "</audio></macro>");
			pw.println(INDENT + "<macro id=\"" + d.shortname + "_confirming\"><audio src=\"C." + d.shortname + ".wav\">" + confirmingPromptText + "</audio></macro>");
			pw.println(INDENT + "<macro id=\"" + d.shortname + "_disambiguating\"><audio src=\"D." + d.shortname + ".wav\">" + disambiguatingPromptText + "</audio></macro>");
		}
		
		pw.println("</markup>");
		
		// PrintWriter buffers its output, so it must be flushed before toByteArray or the end of
		// the document would be missing.
		pw.flush();

		// make the destination file contain this markup
		if (destinationFile.exists())
		{
			// setContents needs an existing file and create needs an absent one, hence the branch;
			// setContents also keeps local history.
			destinationFile.setContents(new ByteArrayInputStream(baos.toByteArray()), true, true, new NullProgressMonitor());
		}
		else
		{
			destinationFile.create(new ByteArrayInputStream(baos.toByteArray()), true, new NullProgressMonitor());
		}
    	
    	// Find the suspect arrows
    	Vector suspects = callRouter.getConnections();
    	// With no router connections, no per-destination file is written even if behaviors have
    	// wires; mainmenu.xml has already been saved at this point.
    	if (suspects.size() == 0) return; // nothing got executed
    	// Find the target
    	Wire defaultWire = null;
    	// The default is the first router connection whose target is not the router itself, so
    	// self-loops are skipped.
    	for (int i = 0 ; defaultWire == null && i < suspects.size() ; i++)
    	{
    		Wire w = (Wire)suspects.get(i);
    		if (!callRouter.equals(w.getTarget()))
    		{
    			defaultWire = w;
    		}
    	}
    	
    	// iterate over destinations again...
		for (int i = 0 ; i < destinations.size() ; i++)
		{
			Destination d = (Destination)destinations.get(i);
	    	
	    	Wire wireToExecute = null;
	    	// get the Behavior that matches the destination
	    	for (int j = 0 ; wireToExecute == null && j < childObjects.size() ; j++)
	    	{
	    		Behavior b = (Behavior)childObjects.get(j);
	    		// A behavior must match the shortname exactly and have at least one connection;
	    		// only its first wire is used.
	    		if (b.getLabelContents().equals(d.shortname) && b.getConnections().size() > 0)
	    		{
	    			wireToExecute = (Wire)b.getConnections().get(0);
	    		}
	    	}
	    	
	    	// if couldn't find a wire to execute, use default
	    	if (wireToExecute == null)
	    	{
	    		// If no default exists either, the return below ends generation for this and all
	    		// later destinations, while earlier ones keep their files.
	    		wireToExecute = defaultWire;
				// if we still don't have a wire to execute, return, nothing more to do
	    		if (wireToExecute == null)
	    		{
	    			System.out.println("Code Generation Failure: No flow path to execute for destination " + d.shortname);
	    			return;
	    		}
	    	}
	    	
	    	// do the executing...
	    	Statement executeStatement = null;
	    	try 
	    	{
	    		// If getTarget throws, the trace is printed, executeStatement stays null, no file
	    		// is written for this destination, and the loop moves on.
	    		Subpart target = getTarget(wireToExecute);
	    		if (target instanceof Statement)
	    		{
	    			executeStatement = (Statement)target;
	    		}
	    		else // not an arrow to a Statement, nothing to do
				{
	    			System.out.println("ERROR: No statement to execute for destination " + d.shortname);
	    			// Only the current destination is skipped; the remaining destinations are
	    			// still generated.
	    			continue;
				}
	    	}
	    	catch (Exception e) 
	    	{ // nothing to do
	    		e.printStackTrace();
	    	}
	    	
	    	// write a file which is what's executed
	    	if (executeStatement != null)
	    	{
	    		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
	    		PrintWriter pw2 = new PrintWriter(baos2);
	    		pw2.println("<markup version=\"1.0\">");
	    		pw2.println(INDENT + "<!-- AUTOMATICALLY GENERATED -->");
	    		pw2.println(INDENT + "<!-- ANY CHANGES WILL BE OVERWRITTEN BY USE OF THE CALL ROUTING DESIGNER -->");
	    		pw2.println();
	    		pw2.println(INDENT + "<prompt>");
	    			pw2.println(INDENT + INDENT + "<vxml>");
	    			String speech = null;
	    			
	    			// Non-blank speech takes priority over the statement's display text.
	    			if (executeStatement.getSpeech() != null && executeStatement.getSpeech().trim().length() > 0)
	    			{
	    				speech = executeStatement.getSpeech().trim();
	    			}
	    			else
	    			{
	    				speech = executeStatement.getText().trim();
	    			}
	    			// replace the (destination) string
	    			speech = StringUtilities.replace(speech, CallRoutingEditor.DEFAULT_DESTINATION, "<" + d.shortname + ">", true);
	    			
	    			// Value mode replaces each destination splice with its routing prompt audio
	    			// tag; the suffix is unused here, and static text goes to audio/<statement
	    			// id>.wav.
	    			speech = generatePromptMarkup(speech, "disambiguating", false, executeStatement.getId());

	    			pw2.println(INDENT + INDENT + INDENT + speech);
	    			pw2.println(INDENT + INDENT + "</vxml>");
		    		
		    		Goto go = null;
		    		try
		    		{
		    			// Only the statement's first outgoing wire is checked. No connection, or a
		    			// target that is not a Goto, throws and leaves go null, so no target
		    			// element is written.
		    			go = (Goto)getTarget((Wire)executeStatement.getSourceConnections().get(0));
		    		}
		    		catch (Exception e)
		    		{
		    			// nothing to do, will be null
		    		}
		    				
		    		if (go != null)
		    		{
		    			String destinationShortname = go.getDestination();
		    			// A Goto aimed at the default destination routes back to the destination
		    			// being generated; one aimed at an element has no destination and gets no
		    			// target element.
		    			if (CallRoutingEditor.DEFAULT_DESTINATION.equals(destinationShortname))
		    			{
		    				destinationShortname = d.shortname;
		    			}
		    			
						// Every destination whose shortname matches gets a target element, written
						// after </vxml> inside the prompt; if none matches, the prompt has no
						// target.
						for (int j = 0 ; j < destinations.size() ; j++)
						{
							Destination md = (Destination)destinations.get(j);
							if (md.shortname.equals(destinationShortname))
							{
								String vxml = md.getWhereToRoute();
								pw2.println(INDENT + "<target id=\"" + md.shortname + "\" vxml=\"" + vxml + "\"/>");
							}
						}
		    		}
			    	
	    		pw2.println(INDENT + "</prompt>");
	    		pw2.println("</markup>");
	    		pw2.flush();
	    		
	    		// get the destination file
	    		IFile destinationFile2 = project.getFile("WebContent/prompts/" + d.shortname + ".xml");
	    		if (destinationFile2.exists())
	    		{
	    			destinationFile2.setContents(new ByteArrayInputStream(baos2.toByteArray()), true, true, new NullProgressMonitor());
	    		}
	    		else
	    		{
	    			destinationFile2.create(new ByteArrayInputStream(baos2.toByteArray()), true, new NullProgressMonitor());
	    		}
	    	}
		}		
	}
	
	private String replaceVariablesWithReference(String text, String appendToVariable)
	{
		String result = text;
		// Without a destination list, text passes through unchanged, angle brackets included.
		if (destinations == null) return text;
		// if there are no matching tags, < is replaced with ( and > with )
		boolean destinationVariableFound = false;
		
		for (int i = 0 ; i < destinations.size() ; i++)
		{
			Destination d = (Destination)destinations.get(i);
			String destinationToSearchFor = "<" + d.shortname + ">";
			String destinationReplacement = "(" + d.shortname + "_" + appendToVariable + ")";
			// The check runs on the original text, so a single known tag anywhere keeps every
			// unknown tag in angle brackets.
			if (text.indexOf(destinationToSearchFor) > -1)
			{
				destinationVariableFound = true;
			}
			result = StringUtilities.replace(result, destinationToSearchFor, destinationReplacement, true);
		}
		// Example with suffix "routing": "<Other>", where no destination is named Other, becomes
		// "(Other)", while "<Billing> or <Other>", with Billing defined, becomes
		// "(Billing_routing) or <Other>".
		if (!destinationVariableFound)
		{
			result = StringUtilities.replace(result, "<", "(", true);
			result = StringUtilities.replace(result, ">", ")", true);
		}
		return result;
	}

	private String replaceVariablesWithValue(String text, String destinationProperty)
	{
		String result = text;
		if (destinations == null) return text;

		for (int i = 0 ; i < destinations.size() ; i++)
		{
			Destination d = (Destination)destinations.get(i);
			String destinationToSearchFor = "<" + d.shortname + ">";
			String valueToReplaceWith = null;

			for (int j = 0 ; j < d.properties.size() ; j++)
			{
				DestinationProperty gp = (DestinationProperty)d.properties.get(j); 
				if (gp.name.equals(destinationProperty) && gp.value != null && gp.value.trim().length() > 0)
				{
					valueToReplaceWith = gp.value;
				}
			}
			// A destination with no non-blank value for the property is spoken as its shortname.
			if (valueToReplaceWith == null) valueToReplaceWith = d.shortname;
			
			// this is the point at which the utterance string needs to be inserted
			// because the replacement of the destination string is what gets run through the speech engine
			valueToReplaceWith = ConversionStringReplacement.utteranceStringReplacement(valueToReplaceWith);
			// Each "<shortname>" becomes an audio tag for R.shortname.wav, the same file the
			// routing macro uses; tags that name no destination stay as they are.
			result = StringUtilities.replace(result, destinationToSearchFor, "<audio src=\"R." + d.shortname + ".wav\">" + valueToReplaceWith + "</audio>", true);
		}
		return result;
	}
	
	/**
	 * Nodes reached in the current search; searchForCallRouter resets it.
	 */
	private Vector visitedItems;
	
	private CallRouter searchForCallRouter(Subpart subpart)
	{
		// A fresh list for each search, so nodes seen in an earlier search do not block this one.
		visitedItems = new Vector();
		return recursiveSearchForCallRouter(subpart);
	}
	
	private CallRouter recursiveSearchForCallRouter(Subpart subpart)
	{
		// A wire with no target ends that branch.
		if (subpart == null) return null;
		// catch circular searches
		if (visitedItems.contains(subpart)) return null;
		visitedItems.add(subpart);
		if (subpart instanceof CallRouter)
		{
			return (CallRouter)subpart;
		}
		else
		{
			Vector c = subpart.getConnections();
			// Connections are tried in order, and entries that are not wires are ignored.
			for (int i = 0 ; i < c.size() ; i++)
			{
				Object o = c.get(i);
				if (o instanceof Wire) 
				{
					Wire w = (Wire)o;
					CallRouter result = recursiveSearchForCallRouter(w.getTarget());
					if (result != null && result instanceof CallRouter) 
					{
						// add the initial statements to the front of the initial prompts
						if (w.getTarget() instanceof Statement)
						{
							Statement s = (Statement)w.getTarget();
							
							String text = s.getText();
							// Reference mode with the "routing" suffix; static text uses the
							// statement's audio name for its file.
							String vxml = generatePromptMarkup(text, "routing", true, s.getAudio());
							initialStatements = vxml + " " + initialStatements;
						}
						return result;
					}
				}
			}
		}
		// Null means the router cannot be reached from this node; if that holds for Start,
		// generate throws.
		return null;
	}
	
	private Subpart getTarget(Wire wire)
	{
		// Every target lookup in generate goes through this helper.
		return wire.getTarget();
	}
}
