/*
 * Evaluates an AC classification model against a labelled test set and writes accuracy reports in
 * HTML, text and XML. process parses the command line, then analyze loads the model, asks it for
 * the top four targets of every sentence, and files each sentence into count slots and sentence
 * lists of two kinds of Stats: one overall object and one per distinct truth action set, held in
 * statmap. Each sentence is counted once (unique) and by its weight (with duplicates), first as
 * raw correct or incorrect by checkMatch, then by the model's accept, reject or ambiguous status.
 * The report generators only read those Stats, so analyze must run before them, and clean clears
 * the per-action map afterwards.
 */
package com.ibm.nlu.tools.ac.modeltest;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.AC.ResultList;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.IO;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.XML;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class ACTest
{
	/**
	 * Holds the results for one group of sentences. counter has one int slot per formatKeys entry,
	 * addressed by the INDEX constants, and classifiedSentences maps a category key to the
	 * sentences filed under it. analyze builds one instance per truth action set plus the overall
	 * one. The HTML and XML writers derive their table columns and rows from which of its counts
	 * are nonzero.
	 */
	static class Stats
	{
		/**
		 * Pairs a category key with its report label. The key is what -outputformat patterns are
		 * matched against and what classifiedSentences is keyed by. The desc is printed as a
		 * heading, a column title or a stat_name.
		 */
		static class Category
		{
			private String key;
			String desc;
			private Category(String k, String d) {key=k;desc=d;}
			String key() { return key; }
			String desc() { return desc; }
		}

		// For test set, we have to separate sentences according to their actions.
		// Failure category is also needed because we have to collect statistics related to that category.
		static final Category[] formatKeys = {
			new Category("::Total", "Total sentences"), // 0
			new Category("Single::Total", "Single action sentences"), // 1
			new Category("Ambiguous::Total", "Multiple actions"), // 2
			new Category("Single::Correct", "Single action, acton matches truth"), // 3
			new Category("Single::InCorrect", "Single action, action not match truth"), // 4
			new Category("Ambiguous::Correct", "Multiple actions, actions match truth"), // 5
			new Category("Ambiguous::InCorrect", "Multiple actions, actions not match truth"), // 6

			// Predication matches truth
			new Category("Single:Match:Correct", "Action matches truth, status is accept"), // 7
			new Category("Single:Match:FalseReject", "Action matches truth, status is reject"), // 8
			new Category("Single:Match:FalseAmbiguous", "Action matches truth, status is ambiguous"), // 9

			// Predication does not match truth
			new Category("Single:UnMatch:FalseAccept", "Action does not match truth, status is accept"), // 10
			new Category("Single:UnMatch:CorrectReject", "Action does not match truth, status is reject"), // 11
			new Category("Single:UnMatch:FalseAmbiguous", "Action does not match truth, status is ambiguous"), // 12

			// Predications match truth
			new Category("Ambiguous:Match:Correct", "Actions match truth, status is ambiguous"), // 13
			new Category("Ambiguous:Match:FalseReject", "Actions match truth, status is reject"), // 14
			new Category("Ambiguous:Match:FalseAccept", "Actions match truth, status is accept"), // 15

			// Predications do not match truth
			new Category("Ambiguous:UnMatch:FalseAccept", "Actions do not match truth, status is accept"), // 16
			new Category("Ambiguous:UnMatch:CorrectReject", "Actions do not match truth, status is reject"), // 17
			new Category("Ambiguous:UnMatch:FalseAmbiguous", "Actions do not match truth, status is ambiguous"), // 18
			
			// Duplicated version of those sentences
			new Category("Duplicated:::Total", "Duplicated Total sentences"), // 19
			new Category("Duplicated:Single::Total", "Duplicated Single action sentences"), // 20
			new Category("Duplicated:Ambiguous::Total", "Duplicated Multiple actions"), // 21
			new Category("Duplicated:Single::Correct", "Duplicated Single action, top acton matches truth"), // 22
			new Category("Duplicated:Single::InCorrect", "Duplicated Single action, top action does not match truth"), // 23
			new Category("Duplicated:Ambiguous::Correct", "Duplicated Multiple actions, top actions matches truth"), // 24
			new Category("Duplicated:Ambiguous::InCorrect", "Duplicated Multiple actions, top actions does not match truth"), // 25

			// Predication matches truth
			new Category("Duplicated:Single:Match:Correct", "Duplicated Single action, top action matches truth, status is accept"), // 26
			new Category("Duplicated:Single:Match:FalseReject", "Duplicated Single action, top action matches truth, status is reject"), // 27
			new Category("Duplicated:Single:Match:FalseAmbiguous", "Duplicated Single action, top action matches truth, status is ambiguous"), // 28

			// Predication does not match truth
			new Category("Duplicated:Single:UnMatch:FalseAccept", "Duplicated Single action, top action does not match truth, status is accept"), // 29
			new Category("Duplicated:Single:UnMatch:CorrectReject", "Duplicated Single action, top action does not match truth, status is reject"), // 30
			new Category("Duplicated:Single:UnMatch:FalseAmbiguous", "Duplicated Single action, top action does not match truth, status is ambiguous"), // 31

			// Predications match truth
			new Category("Duplicated:Ambiguous:Match:Correct", "Duplicated Multiple actions, top actions match truth, status is ambiguous"), // 32
			new Category("Duplicated:Ambiguous:Match:FalseReject", "Duplicated Multiple actions, top actions match truth, status is reject"), // 33
			new Category("Duplicated:Ambiguous:Match:FalseAccept", "Duplicated Multiple actions, top actions match truth, status is accept"), // 34

			// Predications do not match truth
			new Category("Duplicated:Ambiguous:UnMatch:FalseAccept", "Duplicated Multiple actions, top actions do not match, model status is accept"), // 35
			new Category("Duplicated:Ambiguous:UnMatch:CorrectReject", "Duplicated Multiple actions, top actions do not match, model status is reject"), // 36
			new Category("Duplicated:Ambiguous:UnMatch:FalseAmbiguous", "Duplicated Multiple actions, top actions do not match truth, status is ambiguous")
		}; // 37

		// Raw model accuracy
		static final int INDEX_Total = 0;
		static final int INDEX_UNI_Total = 1;
		static final int INDEX_AMB_Total = 2;
		/**
		 * These raw slots ignore the model status and depend only on checkMatch. Within each group
		 * every sentence adds to exactly one of Correct or InCorrect, so UNI_Correct +
		 * UNI_InCorrect always equals UNI_Total, and the same holds for AMB.
		 */
		static final int INDEX_UNI_Correct = 3;
		static final int INDEX_UNI_InCorrect = 4;
		static final int INDEX_AMB_Correct = 5;
		static final int INDEX_AMB_InCorrect = 6;

		// Predication matches truth
		static final int INDEX_US_M_Correct = 7;
		static final int INDEX_US_M_FalseReject = 8;
		static final int INDEX_US_M_FalseAmbiguous = 9;
		// Predication does not match truth
		static final int INDEX_US_N_FalseAccept = 10;
		static final int INDEX_US_N_CorrectReject = 11;
		static final int INDEX_US_N_FalseAmbiguous = 12;
		// Predications match truth
		static final int INDEX_AS_M_Correct = 13;
		static final int INDEX_AS_M_FalseReject = 14;
		static final int INDEX_AS_M_FalseAccept = 15;
		// Predications do not match truth
		static final int INDEX_AS_N_FalseAccept = 16;
		static final int INDEX_AS_N_CorrectReject = 17;
		static final int INDEX_AS_N_FalseAmbiguous = 18;

		/**
		 * Slots 19 to 37 mirror slots 0 to 18 shifted by 19, and analyze feeds them the sentence
		 * weight instead of 1. For example, a single-action sentence of weight 3 adds 1 to
		 * INDEX_UNI_Total and 3 to INDEX_UNI_Total_Dup.
		 */
		static final int INDEX_Total_Dup = 19;
		static final int INDEX_UNI_Total_Dup = 20;
		static final int INDEX_AMB_Total_Dup = 21;
		static final int INDEX_UNI_Correct_Dup = 22;
		static final int INDEX_UNI_InCorrect_Dup = 23;
		static final int INDEX_AMB_Correct_Dup = 24;
		static final int INDEX_AMB_InCorrect_Dup = 25;

		// Predication matches truth
		static final int INDEX_US_M_Correct_Dup = 26;
		static final int INDEX_US_M_FalseReject_Dup = 27;
		static final int INDEX_US_M_FalseAmbiguous_Dup = 28;
		// Predication does not match truth
		static final int INDEX_US_N_FalseAccept_Dup = 29;
		static final int INDEX_US_N_CorrectReject_Dup = 30;
		static final int INDEX_US_N_FalseAmbiguous_Dup = 31;
		// Predications match truth
		static final int INDEX_AS_M_Correct_Dup = 32;
		static final int INDEX_AS_M_FalseReject_Dup = 33;
		static final int INDEX_AS_M_FalseAccept_Dup = 34;
		// Predications do not match truth
		static final int INDEX_AS_N_FalseAccept_Dup = 35;
		static final int INDEX_AS_N_CorrectReject_Dup = 36;
		static final int INDEX_AS_N_FalseAmbiguous_Dup = 37;

		/**
		 * The sorted truth action list this group belongs to; null for the overall object, which
		 * spans every action set.
		 */
		private StringList truth;
		/**
		 * Category key to a Vector of two-element Vectors [SentenceTree, ResultList]. A sentence
		 * appears in one raw list and in at most one status list, sharing the same info object.
		 */
		private HashMap classifiedSentences = new HashMap();
		/**
		 * Sized from formatKeys, so every INDEX constant from 0 to 37 has a slot; all slots start
		 * at zero.
		 */
		private int[] counter = new int[formatKeys.length];
	
		Stats() { truth = null; } // Empty constructor for the overall statistic object
		Stats(StringList sl) { truth = sl; } // Constructor for the truth object 

		/**
		 * Adds n to one slot; counts only ever grow, since nothing in this class resets them.
		 * Callers pass INDEX constants, all of which lie within the array.
		 */
		void increaseCount(int index, int n) 
		{
			if (index > formatKeys.length) return;
			counter[index] += n;
		}
		/**
		 * The double overload truncates toward zero before adding, so a weight of 2.9 adds 2 and a
		 * weight of 0.5 adds nothing.
		 */
		void increaseCount(int index, double d) { increaseCount(index, (int)d); }
		int getCount(int index) { return counter[index]; }

		/**
		 * Counts how many of the two matched-but-wrong-status categories (slots 8 and 9) are
		 * nonzero, not how many sentences fall in them. For example, FalseReject=4 and
		 * FalseAmbiguous=0 gives 1. The result is 0 whenever the group has no single-action
		 * sentences. The HTML writer uses it to place the "warning" column styles.
		 */
		int getUniWarningCount()
		{
			int count = 0;

			if (this.getCount(ACTest.Stats.INDEX_UNI_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_US_M_FalseReject; i <= ACTest.Stats.INDEX_US_M_FalseAmbiguous; i++) {
					if (this.getCount(i) != 0) count++;
				}
			}

			return count;
		}

		/**
		 * Counts the nonzero unmatched categories, slots 10 to 12. CorrectReject is among them, so
		 * it is styled as an error column in the HTML table. For example, FalseAccept=1,
		 * CorrectReject=2 and FalseAmbiguous=0 gives 2.
		 */
		int getUniErrorCount()
		{
			int count = 0;

			if (this.getCount(ACTest.Stats.INDEX_UNI_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_US_N_FalseAccept; i <= ACTest.Stats.INDEX_US_N_FalseAmbiguous; i++) {
					if (this.getCount(i) != 0) count++;
				}
			}

			return count;
		}

		/**
		 * The number of columns in the HTML status table for single-action sentences. The Correct
		 * column is always present even when its count is zero. For example, one warning and two
		 * errors give 4.
		 */
		int getUniCategoryCount()
		{
			// Count 1 for the generic "Correct" category
			return getUniWarningCount() + getUniErrorCount() + 1;
		}

		/**
		 * Walks slots 7 to 12, always taking slot 7 and otherwise only the nonzero slots. For
		 * example, with FalseReject=2 and FalseAccept=1 the result is [Single:Match:Correct,
		 * Single:Match:FalseReject, Single:UnMatch:FalseAccept], three entries, matching
		 * getUniCategoryCount. With no single-action sentences the loop is skipped and the
		 * one-element array stays null.
		 */
		String[] getUniCategoryKeys()
		{
			// Slot 0 is always the Correct category, then the nonzero categories in index order.
			String[] categories = new String[this.getUniCategoryCount()];
			int index = 0;

			if (this.getCount(ACTest.Stats.INDEX_UNI_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_US_M_Correct; i <= ACTest.Stats.INDEX_US_N_FalseAmbiguous; i++) {
					if (i == ACTest.Stats.INDEX_US_M_Correct || this.getCount(i) != 0) categories[index++] = formatKeys[i].key();
				}
			}

			return categories;
		}

		/**
		 * Same walk and order as getUniCategoryKeys, so the labels line up with the keys and the
		 * styles. Commas become "<BR>" so each HTML header cell breaks its line there. For
		 * example, "Action matches truth, status is reject" becomes "Action matches truth<BR>
		 * status is reject".
		 */
		String[] getUniCategoryDescs()
		{
			String[] categories = new String[this.getUniCategoryCount()];
			int index = 0;

			if (this.getCount(ACTest.Stats.INDEX_UNI_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_US_M_Correct; i <= ACTest.Stats.INDEX_US_N_FalseAmbiguous; i++) {
					if (i == ACTest.Stats.INDEX_US_M_Correct || this.getCount(i) != 0) categories[index++] = formatKeys[i].desc().replaceAll(",", "<BR>");
				}
			}

			return categories;
		}

		/**
		 * Counts the nonzero multi-action warning categories, slots 14 (FalseReject) and 15
		 * (FalseAccept); the result is 0 without multi-action sentences.
		 */
		int getAmbWarningCount()
		{
			int count = 0;

			if (this.getCount(ACTest.Stats.INDEX_AMB_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_AS_M_FalseReject; i <= ACTest.Stats.INDEX_AS_M_FalseAccept; i++) {
					if (this.getCount(i) != 0) count++;
				}
			}

			return count;
		}

		/**
		 * Counts the nonzero multi-action error categories, slots 16 to 18, which include
		 * CorrectReject.
		 */
		int getAmbErrorCount()
		{
			int count = 0;

			if (this.getCount(ACTest.Stats.INDEX_AMB_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_AS_N_FalseAccept; i <= ACTest.Stats.INDEX_AS_N_FalseAmbiguous; i++) {
					if (this.getCount(i) != 0) count++;
				}
			}

			return count;
		}

		/**
		 * The number of columns in the HTML status table for multi-action sentences: Correct, plus
		 * each nonzero warning and error category.
		 */
		int getAmbCategoryCount()
		{
			// Count 1 for the generic "Correct" category
			return getAmbWarningCount() + getAmbErrorCount() + 1;
		}

		/**
		 * Walks slots 13 to 18, always taking 13 and otherwise only the nonzero slots, so the
		 * warnings 14 and 15 come before the errors 16 to 18, the same order in which the HTML
		 * styles are assigned.
		 */
		String[] getAmbCategoryKeys()
		{
			String[] categories = new String[this.getAmbCategoryCount()];
			int index = 0;

			if (this.getCount(ACTest.Stats.INDEX_AMB_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_AS_M_Correct; i <= ACTest.Stats.INDEX_AS_N_FalseAmbiguous; i++) {
					if (i == ACTest.Stats.INDEX_AS_M_Correct || this.getCount(i) != 0) categories[index++] = formatKeys[i].key();
				}
			}

			return categories;
		}

		/**
		 * Labels in the same order as getAmbCategoryKeys, with commas turned into HTML line
		 * breaks.
		 */
		String[] getAmbCategoryDescs()
		{
			String[] categories = new String[this.getAmbCategoryCount()];
			int index = 0;

			if (this.getCount(ACTest.Stats.INDEX_AMB_Total) != 0) {
				for (int i = ACTest.Stats.INDEX_AS_M_Correct; i <= ACTest.Stats.INDEX_AS_N_FalseAmbiguous; i++) {
					if (i == ACTest.Stats.INDEX_AS_M_Correct || this.getCount(i) != 0) categories[index++] = formatKeys[i].desc().replaceAll(",", "<BR>");
				}
			}

			return categories;
		}

		/**
		 * Looks up the key for an INDEX constant so callers can file sentences by slot number.
		 */
		void addToClassifiedList(int keyIndex, Object value)
		{
			addToClassifiedList(formatKeys[keyIndex].key(), value);
		}

		/**
		 * Creates the list on first use, then appends. Insertion order is kept, so the reports
		 * list sentences in the order the test set delivered them.
		 */
		void addToClassifiedList(String key, Object value)
		{
			Vector sentences = (Vector) classifiedSentences.get(key);
			if (sentences==null) {
				sentences = new Vector();
				classifiedSentences.put(key, sentences);
			}
			sentences.add(value);
		}

		/**
		 * The report label for an INDEX constant.
		 */
		static String translateFormat(int index)
		{
			return formatKeys[index].desc();
		}

		/**
		 * Linear search over all 38 categories; an unknown key yields "", which the text report
		 * then prints as an empty heading.
		 */
		static String translateFormat(String key)
		{
			for (int i=0; i<formatKeys.length; i++) {
				if (formatKeys[i].key().equals(key))
					return formatKeys[i].desc();
			}
			return "";
		}
	} // End of ACTest.Stats

	/**
	 * Base name used by generateTextReport when no text file was given; ".txt" is appended.
	 */
	private final String DEFAULT_RESULTFILE = "ACTestResult";
	/**
	 * The frame name that every content-tree link targets, so the links open inside the result
	 * frame.
	 */
	private final String FRAME_RESULT = "result";
	/**
	 * Tree-node icons, referenced by the content tree and copied into the HTML directory after the
	 * report is written.
	 */
	private final String IMAGE_PLUSICON = "lplus.gif";
	private final String IMAGE_MINUSICON = "lminus.gif";
	/**
	 * Reject threshold written into the engine description built by generateXML.
	 */
	private final int DEFAULT_REJECT_THRESHOLD = 10;

	/**
	 * Filled by parseArgs; the three output names decide which reports process writes.
	 */
	private String modelname, nlpcfgName, dataset, outtextfile, outxmlfile;
	/**
	 * Category objects selecting which sentence lists the text report and the HTML "AC Model
	 * Errors" tables print in detail. Being a HashSet, its iteration order, and therefore the
	 * section order, is unspecified.
	 */
	private HashSet outputformat = new HashSet();
	private String outhtmldir;
	/**
	 * File names inside outhtmldir. htmlResult also prefixes every anchor link, such as
	 * "HtmlResult.html#error_x".
	 */
	private String htmlContent = "HtmlContent.html";
	private String htmlResult = "HtmlResult.html";
	private AC ac;
	/**
	 * Truth action list joined with "," mapped to the Stats for that action set.
	 */
	private HashMap statmap = new HashMap();
	/**
	 * Overall counts across all sentences; clean does not reset it, so counts carry over if the
	 * same instance processes again.
	 */
	private Stats total = new Stats();


	// Clean up data structure at the end of a test
	private void clean()
	{
		statmap.clear();
	}

	/**
	 * Prints the options on standard output; parseArgs calls it before returning false.
	 */
	private void usage()
	{
		System.out.println("Usage:");
		System.out.println("    java com.ibm.nlu.tools.ac.ACTest -options");
		System.out.println("where options include:");
		System.out.println("    -model modelname          name of the AC model");
		System.out.println("                              one of -model or -config option must be used,");
		System.out.println("                              if both are used, -model overwrites model defined in nlpconfig file");
		System.out.println("    -config nlpconfig         nlpconfig xml file");
		System.out.println("    -data dataset             test data set (XML format)");
		System.out.println("    -outhtml htmldir          specifies the html file name for the statistic results");
		System.out.println("    -outputfile outputtextfile specifies the text file name to redirect the output to");
		System.out.println("    -outxml xmlfile           specifies the xml file name for the statistic results");
		System.out.println("");
	}

	/**
	 * Runs parse, analyze and then each requested report, printing elapsed milliseconds for each
	 * step. It returns early when parsing fails or no output was named, so the model is never
	 * loaded in that case. Any exception is caught and printed here, so main ends normally either
	 * way.
	 */
	public void process(String [] args)
	{
		try {
			if (!parseArgs(args)) return;
			if (outhtmldir==null && outtextfile==null && outxmlfile==null) return;

			// Timings use wall-clock milliseconds, so each printed figure is an end time minus a
			// start time.
			long t1 = System.currentTimeMillis();
			analyze();
			long t2 = System.currentTimeMillis();
			consoleMsg("Time to analyze test data set (ms): "+(t2-t1));

			if (outhtmldir!=null) {
				t1 = System.currentTimeMillis();
				generateHtmlReport();
				t2 = System.currentTimeMillis();
				consoleMsg("Time to generate HTML report (ms): "+(t2-t1));
			}

			if (outtextfile != null) {
				t1 = System.currentTimeMillis();
				generateTextReport();
				t2 = System.currentTimeMillis();
				consoleMsg("Time to generate TEXT report (ms): "+(t2-t1));
			}

			if (outxmlfile != null) {
				t1 = System.currentTimeMillis();
				generateXmlReport();
				t2 = System.currentTimeMillis();
				consoleMsg("Time to generate XML report (ms): "+(t2-t1));
			}

			// Must come after every report, since each generator reads statmap.
			clean();
		} catch (Exception ex) {
			System.err.println("ACTest process caught exception: "+ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Options come in flag/value pairs, so an empty or odd-length array is rejected before the
	 * loop; that keeps args[++i] from stepping past the end. For example, "-model m -data d" (4
	 * items) passes and "-model" (1 item) prints the usage. A repeated flag keeps its last value.
	 * Only the flag slots are checked for a leading '-'.
	 */
	private boolean parseArgs(String[] args)
	{
		if (args.length == 0 || args.length%2 != 0) {
			usage();
			return false;
		}

		for(int i=0; i<args.length; i++) {
			if (args[i].charAt(0) != '-') {
				usage();
				return false;
			}
			else if (args[i].equals("-model")) modelname = args[++i];
			else if (args[i].equals("-config")) nlpcfgName = args[++i];
			else if (args[i].equals("-data")) dataset = args[++i];
			else if (args[i].equals("-outputfile")) outtextfile = args[++i];
			else if (args[i].equals("-outputformat")) {
				// Each comma-separated pattern has its '*' expanded to ".*", and a category is
				// added when its whole key matches any pattern (String.matches anchors both ends).
				// For example, "Single:Match:*" selects slots 7 to 9, while ".*FalseReject" also
				// selects the Duplicated keys 27 and 33, whose lists stay empty because analyze
				// files sentences only under the other keys.
				String[] argformats = args[++i].split(",");
				for (int fi=0; fi<Stats.formatKeys.length; fi++) {
					for (int j=0; j<argformats.length; j++) {
						String pat = processString(argformats[j]);
						if (Stats.formatKeys[fi].key().matches(pat)) {
							outputformat.add(Stats.formatKeys[fi]);
							// Stops at the first matching pattern for this category; the set would
							// hold it only once anyway.
							break;
						}
					}
				}
			}
			else if (args[i].equals("-outxml")) outxmlfile = args[++i];
			else if (args[i].equals("-outhtml")) outhtmldir = args[++i];
			else {
				usage();
				return false;
			}
		}

		// At least one model source is required; ACHelper.getAC receives both, and the usage text
		// says -model overrides the model in the config.
		if (modelname == null && nlpcfgName == null) {
			usage();
			return false;
		}

		// An empty set, whether no -outputformat was given or no pattern matched, falls back to
		// the default selection.
		if (outputformat.size() == 0) setFormat();

		return true;
	}

	// By default, if no outputformat is defined in the command line, all error cases are printed in HTML, TEXT and XML reports
	private void setFormat()
	{
		if (outputformat.size() == 0) {
			outputformat.add(Stats.formatKeys[Stats.INDEX_US_M_FalseReject]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_US_M_FalseAmbiguous]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_US_N_FalseAccept]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_US_N_CorrectReject]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_US_N_FalseAmbiguous]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_AS_M_FalseReject]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_AS_M_FalseAccept]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_AS_N_FalseAccept]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_AS_N_CorrectReject]);
			outputformat.add(Stats.formatKeys[Stats.INDEX_AS_N_FalseAmbiguous]);
		}
	}

	/**
	 * Wraps an engine description for the named model, with the default reject threshold, in an
	 * XML object. Its tag delimiters are spelled "&lt" and "&gt" inside the string.
	 */
	private XML generateXML(String modelname)
	{
		final String TAG_BEGIN = "&lt";
		final String TAG_END = "&gt";
		XML acxml = new XML( TAG_BEGIN+"engine impl="+'"'+"builtin:ac"+'"'+" model="+'"'+modelname+'"'+TAG_END
				+TAG_BEGIN+"reject threshold="+'"'+DEFAULT_REJECT_THRESHOLD+'"'+"/"+TAG_END
				+TAG_BEGIN+"/engine"+TAG_END);

		return acxml;
	}

	/**
	 * Turns a shell-style wildcard into a regex by replacing each '*' with ".*"; all other
	 * characters, regex metacharacters included, pass through unchanged.
	 */
	private String processString(String s)
	{
		// Advancing to occ+2 skips the ".*" just inserted so its '*' is not expanded again. Trace
		// for "*Reject*": occ=0 gives ".*Reject*" with i=2; occ=8 gives ".*Reject.*" with i=10,
		// which equals the length, so the loop ends.
		for (int i=0, occ; i<s.length(); i=occ+2) {
			occ = s.indexOf("*", i);
			if (occ == -1) break;
			s = s.substring(0, occ) + ".*" + s.substring(occ+1, s.length());
		}
		return s;
	}

	/**
	 * Tests accept, then reject, then ambiguous, and returns "UNKNOWN" when none holds. Those are
	 * the sentences analyze leaves out of every status category.
	 */
	private String translateACStatus(ResultList rl)
	{
		if (rl.accept()) return "ACCEPT";
		else if (rl.reject()) return "REJECT";
		else if (rl.ambiguous()) return "AMBIGUOUS";
		else return "UNKNOWN";
	}

	/**
	 * Writes one <stat> element holding a stat_name and a stat_value child, one level deeper than
	 * the <stat> tags.
	 */
	private void reportTagStat(XmlFileReporter fr, int nestedlevel, String name, String value)
	{
		fr.reportMsg(nestedlevel, "<stat>");
		fr.reportXmlTagMsg(nestedlevel+1, "stat_name", name);
		fr.reportXmlTagMsg(nestedlevel+1, "stat_value", value);
		fr.reportMsg(nestedlevel, "</stat>");
	}

	private void reportTagStat(XmlFileReporter fr, int nestedlevel, String name, int value)
	{
		reportTagStat(fr, nestedlevel, name, ""+value); 
	}

	/**
	 * Percentage with at most two decimals: 7 of 9 gives 700/9 = 77.77…, printed "77.78", and
	 * "#.##" drops trailing zeros, so 50.0 prints "50".
	 */
	private void reportTagStat(XmlFileReporter fr, int nestedlevel, String name, int number, int total)
	{
		DecimalFormat df = new DecimalFormat("#.##");
		float pstat = (float)(number*100)/total;
		reportTagStat(fr, nestedlevel, name, df.format(pstat));
	}

	/**
	 * Uses the category label as stat_name and the raw count as the value.
	 */
	private void reportTagStat(XmlFileReporter fr, int nestedlevel, Stats stat, int index)
	{
		reportTagStat(fr, nestedlevel, Stats.formatKeys[index].desc(), stat.getCount(index));
	}

	/**
	 * The label gets a "Percentage of " prefix; index2 names the slot used as the denominator.
	 */
	private void reportTagStatPercentage(XmlFileReporter fr, int nestedlevel, Stats stat, int index1, int index2)
	{
		reportTagStat(fr, nestedlevel, "Percentage of "+Stats.formatKeys[index1].desc(), stat.getCount(index1), stat.getCount(index2));
	}


	/**
	 * Emits the XML statistics for one Stats. The unique and duplicated totals are always written.
	 * Each further category is written only when its group total and its own unique count are
	 * nonzero, as four stats: the count, its share of the unique group total, the duplicated count
	 * and its share of the duplicated group total.
	 */
	private void reportTagStat(XmlFileReporter fr, int nestedlevel, Stats stat)
	{
		fr.reportMsg(nestedlevel, "<!-- Raw model accuracy -->");
		reportTagStat(fr, nestedlevel, stat, Stats.INDEX_Total);
		reportTagStat(fr, nestedlevel, stat, Stats.INDEX_Total_Dup);
		if (stat.getCount(Stats.INDEX_UNI_Total) != 0) {
			reportTagStat(fr, nestedlevel, stat, Stats.INDEX_UNI_Total);
			reportTagStat(fr, nestedlevel, stat, Stats.INDEX_UNI_Total_Dup);

			if (stat.getCount(Stats.INDEX_UNI_Correct) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_UNI_Correct);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_UNI_Correct, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_UNI_Correct_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_UNI_Correct_Dup, Stats.INDEX_UNI_Total_Dup);
			}
		}

		if (stat.getCount(Stats.INDEX_AMB_Total) != 0) {
			reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AMB_Total);
			reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AMB_Total_Dup);

			if (stat.getCount(Stats.INDEX_AMB_Correct) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AMB_Correct);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AMB_Correct, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AMB_Correct_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AMB_Correct_Dup, Stats.INDEX_AMB_Total_Dup);
			}
		}

		// The status categories come next, in the same four-stat form, with single-action slots 7
		// to 12 divided by the single totals and multi-action slots 13 to 18 divided by the multi
		// totals.
		fr.reportMsg(nestedlevel, "<!-- Model accuracy with status -->");
		if (stat.getCount(Stats.INDEX_UNI_Total) != 0) {
			// Raw model is correct, with the addition of model status, the sentence can:
			// 1. be correctly accepted
			// 2. be falsely rejected
			// 3. be falsely ambiguous

			if (stat.getCount(Stats.INDEX_US_M_Correct) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_Correct);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_Correct, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_Correct_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_Correct_Dup, Stats.INDEX_UNI_Total_Dup);
			}
		
			if (stat.getCount(Stats.INDEX_US_M_FalseReject) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseReject);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseReject, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseReject_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseReject_Dup, Stats.INDEX_UNI_Total_Dup);
			}

			if (stat.getCount(Stats.INDEX_US_M_FalseAmbiguous) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseAmbiguous);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseAmbiguous, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseAmbiguous_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_M_FalseAmbiguous_Dup, Stats.INDEX_UNI_Total_Dup);
			}

			// Raw model is not correct, with the addition of model status, the sentence can:
			// 1. be falsely accepted
			// 2. be correctly rejected
			// 3. be false ambiguous

			if (stat.getCount(Stats.INDEX_US_N_FalseAccept) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAccept);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAccept, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAccept_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAccept_Dup, Stats.INDEX_UNI_Total_Dup);
			}
		
			if (stat.getCount(Stats.INDEX_US_N_CorrectReject) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_CorrectReject);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_CorrectReject, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_CorrectReject_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_CorrectReject_Dup, Stats.INDEX_UNI_Total_Dup);
			}

			if (stat.getCount(Stats.INDEX_US_N_FalseAmbiguous) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAmbiguous);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAmbiguous, Stats.INDEX_UNI_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAmbiguous_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_US_N_FalseAmbiguous_Dup, Stats.INDEX_UNI_Total_Dup);
			}
		}

		if (stat.getCount(Stats.INDEX_AMB_Total) != 0) {
			// Raw model is correct, the sentence can:
			// 1. be correctly ambiguous
			// 2. be falsely rejected
			// 3. be falsely accepted

			if (stat.getCount(Stats.INDEX_AS_M_Correct) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_Correct);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_Correct, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_Correct_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_Correct_Dup, Stats.INDEX_AMB_Total_Dup);
			}
		
			if (stat.getCount(Stats.INDEX_AS_M_FalseReject) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseReject);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseReject, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseReject_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseReject_Dup, Stats.INDEX_AMB_Total_Dup);
			}

			if (stat.getCount(Stats.INDEX_AS_M_FalseAccept) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseAccept);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseAccept, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseAccept_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_M_FalseAccept_Dup, Stats.INDEX_AMB_Total_Dup);
			}

			// Raw model is not correct, with the addition of model status, the sentence can:
			// 1. be falsely accepted
			// 2. be correctly rejected
			// 3. be false ambiguous

			if (stat.getCount(Stats.INDEX_AS_N_FalseAccept) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAccept);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAccept, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAccept_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAccept_Dup, Stats.INDEX_AMB_Total_Dup);
			}
		
			if (stat.getCount(Stats.INDEX_AS_N_CorrectReject) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_CorrectReject);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_CorrectReject, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_CorrectReject_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_CorrectReject_Dup, Stats.INDEX_AMB_Total_Dup);
			}

			if (stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous) != 0) {
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAmbiguous);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAmbiguous, Stats.INDEX_AMB_Total);
				reportTagStat(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAmbiguous_Dup);
				reportTagStatPercentage(fr, nestedlevel, stat, Stats.INDEX_AS_N_FalseAmbiguous_Dup, Stats.INDEX_AMB_Total_Dup);
			}
		}

		return;
	}

	/**
	 * Prints the status table for one Stats under an indent prefix. With reportZero false, rows
	 * whose count is zero are omitted, which the detailed error section uses. Each row passes the
	 * unique count and total and the duplicated count and total to the reporter.
	 */
	private void reportTextModelStats(TextFileReporter fr, Stats stat, String prefix, boolean reportZero)
	{
		// AC Model accuracy for single action sentence:
		if (stat.getCount(Stats.INDEX_UNI_Total) != 0) {
			fr.reportTextSubHeader(prefix, "Model Accuracy with Status, Single Action Sentences");

			if (stat.getCount(Stats.INDEX_US_M_Correct) != 0 || reportZero) {
				fr.reportMsg(prefix, "Correctly Classified:\t", stat.getCount(Stats.INDEX_US_M_Correct), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_US_M_Correct_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_US_N_CorrectReject) != 0 || reportZero) {
				fr.reportMsg(prefix, "Correctly Rejected:\t", stat.getCount(Stats.INDEX_US_N_CorrectReject), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_US_N_CorrectReject_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_US_N_FalseAccept) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Accepts:\t\t", stat.getCount(Stats.INDEX_US_N_FalseAccept), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_US_N_FalseAccept_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_US_M_FalseReject) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Rejects:\t\t", stat.getCount(Stats.INDEX_US_M_FalseReject), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_US_M_FalseReject_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup));
			}

			// Single-action False Ambiguous merges the matched and unmatched ambiguous slots; for
			// example, M=2 and N=1 prints 3 against UNI_Total.
			if (stat.getCount(Stats.INDEX_US_M_FalseAmbiguous)+stat.getCount(Stats.INDEX_US_N_FalseAmbiguous) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Ambiguous:\t", stat.getCount(Stats.INDEX_US_M_FalseAmbiguous)+stat.getCount(Stats.INDEX_US_N_FalseAmbiguous), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_US_M_FalseAmbiguous_Dup)+stat.getCount(Stats.INDEX_US_N_FalseAmbiguous_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup));
			}
		}

		// AC Model accuracy for multiple action sentence:
		if (stat.getCount(Stats.INDEX_AMB_Total) != 0) {
			fr.reportTextSubHeader(prefix, "Model Accuracy with Status, Multiple actions");

			if (stat.getCount(Stats.INDEX_AS_M_Correct) != 0 || reportZero) {
				fr.reportMsg(prefix, "Correctly Classified:\t", stat.getCount(Stats.INDEX_AS_M_Correct), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AS_M_Correct_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_AS_N_CorrectReject) != 0 || reportZero) {
				fr.reportMsg(prefix, "Correctly Rejected:\t", stat.getCount(Stats.INDEX_AS_N_CorrectReject), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AS_N_CorrectReject_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup));
			}

			// Multi-action False Accepts merges the matched and unmatched accept slots. False
			// Ambiguous below uses only the unmatched slot, since an ambiguous status with
			// matching actions is the Correct outcome.
			if (stat.getCount(Stats.INDEX_AS_M_FalseAccept)+stat.getCount(Stats.INDEX_AS_N_FalseAccept) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Accepts:\t\t", stat.getCount(Stats.INDEX_AS_M_FalseAccept)+stat.getCount(Stats.INDEX_AS_N_FalseAccept), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AS_M_FalseAccept_Dup)+stat.getCount(Stats.INDEX_AS_N_FalseAccept_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_AS_M_FalseReject) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Rejects:\t\t", stat.getCount(Stats.INDEX_AS_M_FalseReject), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AS_M_FalseReject_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup));
			}

			if (stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous) != 0 || reportZero) {
				fr.reportMsg(prefix, "False Ambiguous:\t", stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup));
			}
		}
	}

	/**
	 * Writes the HTML accuracy tables for one Stats: the raw accuracy table, then one status table
	 * for single-action and one for multi-action sentences, each present only when the group has
	 * such sentences. A non-empty action adds links to that action's error tables; reportTotal
	 * adds an "All Sentences" row.
	 */
	private void reportHtmlModelStats(HtmlFileReporter fr, Stats stat, String action, boolean reportTotal)
	{
		// The raw-table title links to the error section only for a named action with at least one
		// raw miss. Since Correct + InCorrect equals Total per group, this is the same test
		// generateHtmlReport uses to write the "RawModel" error table.
		boolean reportAnchor = (action != null) && (action.length() != 0) && (stat.getCount(Stats.INDEX_UNI_Correct) != stat.getCount(Stats.INDEX_UNI_Total) || stat.getCount(Stats.INDEX_AMB_Correct) != stat.getCount(Stats.INDEX_AMB_Total));
		// Generic raw model accuracy
		fr.reportHtmlTableHeader("normal", "Statistic about raw model accuracy");
		String anchorname = null;
		// For the overall call (action "") anchorname stays null and reportAnchor is false, so no
		// link is drawn.
		if (action != null && action.length() != 0) anchorname = htmlResult+"#"+"error_"+action;
		fr.reportHtmlTableRowHeader("title", new String[]{"Raw Model Accuracy"}, new int[]{3}, anchorname+"_RawModel", new boolean[]{reportAnchor});
		fr.reportHtmlTableRowHeader("normal", new String[]{"", "Unique Sentences", "With Duplicates"});
		if (stat.getCount(Stats.INDEX_UNI_Total) != 0) {
			fr.reportHtmlTableRow("normal", "Single Action Sentences", stat.getCount(Stats.INDEX_UNI_Correct), stat.getCount(Stats.INDEX_UNI_Total), stat.getCount(Stats.INDEX_UNI_Correct_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
		}
		if (stat.getCount(Stats.INDEX_AMB_Total) != 0) {
			fr.reportHtmlTableRow("normal", "Multiple action Sentences", stat.getCount(Stats.INDEX_AMB_Correct), stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_AMB_Correct_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
		}
		if (reportTotal) {
			fr.reportHtmlTableRow("normal", "All Sentences", stat.getCount(Stats.INDEX_UNI_Correct)+stat.getCount(Stats.INDEX_AMB_Correct), stat.getCount(Stats.INDEX_Total), stat.getCount(Stats.INDEX_UNI_Correct_Dup)+stat.getCount(Stats.INDEX_AMB_Correct_Dup), stat.getCount(Stats.INDEX_Total_Dup), "center");
		}
		fr.reportHtmlTableTail();
		fr.reportHtmlNewLine();

		// AC Model accuracy for single action Sentence
		if (stat.getCount(Stats.INDEX_UNI_Total) != 0) {
			fr.reportHtmlTableHeader("normal", "Performance with Status for Single Action Sentence");

			// Slot 0 is styled "normal", followed by the warnings and then the errors. This
			// matches the order getUniCategoryDescs emits, because slots 8 and 9 precede slots 10
			// to 12.
			int uniWarningCounts = stat.getUniWarningCount();
			int uniErrorCounts = stat.getUniErrorCount();
			int uniCategoryCounts = stat.getUniCategoryCount();
			String[] styles1 = new String[uniCategoryCounts];
			styles1[0] = "normal";
			for (int j=0; j<uniWarningCounts; j++) styles1[j+1] = "warning";
			for (int j=0; j<uniErrorCounts; j++) styles1[j+1+uniWarningCounts] = "error";

			// The title row spans two cells per category, one for unique counts and one for counts
			// with duplicates.
			fr.reportHtmlTableRowHeader("title", new String[]{"Accuracy with Status for Single Action Sentences"}, new int[]{uniCategoryCounts*2}, new int[]{1}, null);

			boolean[] reportAnchors = null;
			String[] anchornames = null;
			// Column 0 (Correct) gets no link; every other column links to "error_<action>_<key>",
			// the anchor generateHtmlErrorSentences writes in its warning pass for categories in
			// outputformat.
			if (action != null && action.length() != 0) {
				reportAnchors = new boolean[uniCategoryCounts];
				anchornames = new String[uniCategoryCounts];
				reportAnchors[0] = false;
				anchornames[0] = "";
				String[] uniCategoryKeys = stat.getUniCategoryKeys();
				for (int i=1; i<reportAnchors.length; i++) {
					anchornames[i] = anchorname+"_"+uniCategoryKeys[i];
					reportAnchors[i] = true;
				}
			}
			fr.reportHtmlTableRowHeader("normal", stat.getUniCategoryDescs(), 2, styles1, anchornames, reportAnchors);

			// Two sub-headers per category, matching the two data cells written for each category
			// below.
			String[] headers = new String[uniCategoryCounts*2];
			for (int j=0; j<headers.length;) {
				headers[j++] = "Unique Sentences";
				headers[j++] = "With Duplicates";
			}
			fr.reportHtmlTableRowHeader("normal", headers);

			fr.reportHtmlTableRowBegin("normal");
			// The data cells must follow the header order exactly: Correct always, then each
			// nonzero slot from 8 to 12 in index order, the same filter getUniCategoryDescs
			// applies. Adding a category means changing both places.
			fr.reportHtmlTableDataCol("normal", 2, stat.getCount(Stats.INDEX_US_M_Correct), stat.getCount(Stats.INDEX_UNI_Total), "center");
			fr.reportHtmlTableDataCol("normal", 2, stat.getCount(Stats.INDEX_US_M_Correct_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			if (stat.getCount(Stats.INDEX_US_M_FalseReject) != 0) {
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_US_M_FalseReject), stat.getCount(Stats.INDEX_UNI_Total), "center");
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_US_M_FalseReject_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_US_M_FalseAmbiguous) != 0) {
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_US_M_FalseAmbiguous), stat.getCount(Stats.INDEX_UNI_Total), "center");
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_US_M_FalseAmbiguous_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_US_N_FalseAccept) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_FalseAccept), stat.getCount(Stats.INDEX_UNI_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_FalseAccept_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_US_N_CorrectReject) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_CorrectReject), stat.getCount(Stats.INDEX_UNI_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_CorrectReject_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_US_N_FalseAmbiguous) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_FalseAmbiguous), stat.getCount(Stats.INDEX_UNI_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_US_N_FalseAmbiguous_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup), "center");
			}
			fr.reportHtmlTableRowEnd();
			fr.reportHtmlTableTail();
			fr.reportHtmlNewLine();
		}

		// AC Model accuracy for multiple action Sentence
		if (stat.getCount(Stats.INDEX_AMB_Total) != 0) {
			// Multi-action counterpart: the Correct column, then the warnings 14 and 15, then the
			// errors 16 to 18, each shown only when nonzero.
			int ambWarningCounts = stat.getAmbWarningCount();
			int ambErrorCounts = stat.getAmbErrorCount();
			int ambCategoryCounts = stat.getAmbCategoryCount();
			String[] styles1 = new String[ambCategoryCounts];
			styles1[0] = "normal";
			for (int j=0; j<ambWarningCounts; j++) styles1[j+1] = "warning";
			for (int j=0; j<ambErrorCounts; j++) styles1[j+1+ambWarningCounts] = "error";

			fr.reportHtmlTableHeader("normal", "Performance with Status for Multiple Action Sentences");
			fr.reportHtmlTableRowHeader("title", new String[]{"Accuracy with Status for Multiple actions"}, new int[]{ambCategoryCounts*2}, new int[]{1}, null);

			boolean[] reportAnchors = null;
			String[] anchornames = null;
			if (action != null && action.length() != 0) {
				reportAnchors = new boolean[ambCategoryCounts];
				anchornames = new String[ambCategoryCounts];
				reportAnchors[0] = false;
				anchornames[0] = "";
				String[] ambCategoryKeys = stat.getAmbCategoryKeys();
				for (int i=1; i<reportAnchors.length; i++) {
					anchornames[i] = anchorname+"_"+ambCategoryKeys[i];
					reportAnchors[i] = true;
				}
			}
			fr.reportHtmlTableRowHeader("normal", stat.getAmbCategoryDescs(), 2, styles1, anchornames, reportAnchors);

			String[] headers = new String[ambCategoryCounts*2];
			for (int j=0; j<headers.length;) {
				headers[j++] = "Unique Sentences";
				headers[j++] = "With Duplicates";
			}
			fr.reportHtmlTableRowHeader("normal", headers);

			fr.reportHtmlTableRowBegin("normal");
			// As above, the nonzero tests here must match getAmbCategoryDescs so the cells sit
			// under the right headings.
			fr.reportHtmlTableDataCol("normal", 2, stat.getCount(Stats.INDEX_AS_M_Correct), stat.getCount(Stats.INDEX_AMB_Total), "center");
			fr.reportHtmlTableDataCol("normal", 2, stat.getCount(Stats.INDEX_AS_M_Correct_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			if (stat.getCount(Stats.INDEX_AS_M_FalseReject) != 0) {
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_AS_M_FalseReject), stat.getCount(Stats.INDEX_AMB_Total), "center");
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_AS_M_FalseReject_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_AS_M_FalseAccept) != 0) {
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_AS_M_FalseAccept), stat.getCount(Stats.INDEX_AMB_Total), "center");
				fr.reportHtmlTableDataCol("warning", 2, stat.getCount(Stats.INDEX_AS_M_FalseAccept_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_AS_N_FalseAccept) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_FalseAccept), stat.getCount(Stats.INDEX_AMB_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_FalseAccept_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_AS_N_CorrectReject) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_CorrectReject), stat.getCount(Stats.INDEX_AMB_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_CorrectReject_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			}
			if (stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous) != 0) {
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous), stat.getCount(Stats.INDEX_AMB_Total), "center");
				fr.reportHtmlTableDataCol("error", 2, stat.getCount(Stats.INDEX_AS_N_FalseAmbiguous_Dup), stat.getCount(Stats.INDEX_AMB_Total_Dup), "center");
			}
			fr.reportHtmlTableRowEnd();
			fr.reportHtmlTableTail();
			fr.reportHtmlNewLine();
		}
	}

	/**
	 * All timing and progress lines go to standard output.
	 */
	private void consoleMsg(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Checks the model's top n results, where n is the number of truth actions: each must be one
	 * of the truth actions. For example, truth [a,b] with results [b,a,c] matches, while [a,c,b]
	 * fails because c is in the top two. An empty truth always matches.
	 */
	private boolean checkMatch(StringList truth, ResultList rl) 
	{
		// Check whether all actions in truth are predicted by the classifier
		boolean correct = false;
		// A result list shorter than the truth fails outright, so getResults()[i] is only read
		// while i is below the result count.
		if (rl.size() >= truth.size()) {
			correct = true;
			for (int i=0; i<truth.size(); i++) {
				if (!truth.contains(rl.getResults()[i].getTarget())) { 
					correct = false; 
					break;
				}
			}
		}

		return correct;
	}

	/**
	 * Loads the model, then streams the test set, updating both the overall Stats and the Stats
	 * for the sentence's truth set. Each sentence gets a raw classification (checkMatch) and, when
	 * the model reports accept, reject or ambiguous, one status classification.
	 */
	public void analyze() throws Exception
	{
		// Load AC model
		long t1 = System.currentTimeMillis();
		// Times the model load separately from the classification pass.
		ac = ACHelper.getAC(modelname, nlpcfgName);
		long t2 = System.currentTimeMillis();
		consoleMsg("Time to load AC model (ms): "+(t2-t1));

		// Load the test data and classify each sentence using the AC model
		// Calculate test set statistics at the same time.
		SentenceList sl = new SentenceList(dataset);
		SentenceTree tree;		
		// SentenceList.next returns null at the end of the data set, which ends the loop.
		while((tree=sl.next())!=null) {
			// Asks for the top 4 results; the text, HTML and XML reports list up to four entries
			// of every stored ResultList, fewer when the model has fewer targets.
			ResultList rl = ac.classify(tree.getClassedText(), 4);
			// Sorted so that one action set written in different orders shares a single statmap
			// key.
			StringList truth = tree.getActions().sort();

			total.increaseCount(Stats.INDEX_Total, 1);
			total.increaseCount(Stats.INDEX_Total_Dup, tree.getWeight());
			// Only truths with more than one action count as multiple; an empty truth is counted
			// as single here but takes the multi-action branch at the status step below, whose
			// test is size()==1.
			if (truth.size() > 1) {
				total.increaseCount(Stats.INDEX_AMB_Total, 1);
				total.increaseCount(Stats.INDEX_AMB_Total_Dup, tree.getWeight());
			} else {
				total.increaseCount(Stats.INDEX_UNI_Total, 1);
				total.increaseCount(Stats.INDEX_UNI_Total_Dup, tree.getWeight());
			}
				
			// The key joins the sorted actions with ",", and the Stats is created on the first
			// sentence of each action set.
			Stats acstats = (Stats)statmap.get(truth.toString(","));
			if (acstats==null) {
				acstats = new Stats(truth);
				statmap.put(truth.toString(","), acstats);
			}
			acstats.increaseCount(Stats.INDEX_Total, 1);
			acstats.increaseCount(Stats.INDEX_Total_Dup, tree.getWeight());
			if (truth.size() > 1) {
				acstats.increaseCount(Stats.INDEX_AMB_Total, 1);
				acstats.increaseCount(Stats.INDEX_AMB_Total_Dup, tree.getWeight());
			} else {
				acstats.increaseCount(Stats.INDEX_UNI_Total, 1);
				acstats.increaseCount(Stats.INDEX_UNI_Total_Dup, tree.getWeight());
			}

			// Collect basic statistics for model
			boolean correct = checkMatch(truth, rl);
			// One [tree, result] pair shared by the raw list and the status list; readers cast
			// element 0 to SentenceTree and element 1 to ResultList.
			Vector info = new Vector();
			info.add(tree);
			info.add(rl);
			if (correct) {
				if (truth.size() > 1) {
					acstats.increaseCount(Stats.INDEX_AMB_Correct, 1);
					acstats.increaseCount(Stats.INDEX_AMB_Correct_Dup, tree.getWeight());

					total.increaseCount(Stats.INDEX_AMB_Correct, 1);
					total.increaseCount(Stats.INDEX_AMB_Correct_Dup, tree.getWeight());
					acstats.addToClassifiedList(Stats.INDEX_AMB_Correct, info);
				} else {
					acstats.increaseCount(Stats.INDEX_UNI_Correct, 1);
					acstats.increaseCount(Stats.INDEX_UNI_Correct_Dup, tree.getWeight());

					total.increaseCount(Stats.INDEX_UNI_Correct, 1);
					total.increaseCount(Stats.INDEX_UNI_Correct_Dup, tree.getWeight());
					acstats.addToClassifiedList(Stats.INDEX_UNI_Correct, info);
				}
			} else {
				if (truth.size() > 1) {
					acstats.increaseCount(Stats.INDEX_AMB_InCorrect, 1);
					acstats.increaseCount(Stats.INDEX_AMB_InCorrect_Dup, tree.getWeight());

					total.increaseCount(Stats.INDEX_AMB_InCorrect, 1);
					total.increaseCount(Stats.INDEX_AMB_InCorrect_Dup, tree.getWeight());
					acstats.addToClassifiedList(Stats.INDEX_AMB_InCorrect, info);
				} else {
					acstats.increaseCount(Stats.INDEX_UNI_InCorrect, 1);
					acstats.increaseCount(Stats.INDEX_UNI_InCorrect_Dup, tree.getWeight());

					total.increaseCount(Stats.INDEX_UNI_InCorrect, 1);
					total.increaseCount(Stats.INDEX_UNI_InCorrect_Dup, tree.getWeight());
					acstats.addToClassifiedList(Stats.INDEX_UNI_InCorrect, info);
				}
			}

			// Collect statistics for each sentence based on model prediction and ground truth  
			if (truth.size()==1) {
				if (checkMatch(truth, rl)) {
					// Predication matches truth
					if (rl.accept()) {
						acstats.increaseCount(Stats.INDEX_US_M_Correct, 1);
						acstats.increaseCount(Stats.INDEX_US_M_Correct_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_US_M_Correct, 1);
						total.increaseCount(Stats.INDEX_US_M_Correct_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_M_Correct, info);
					} else if (rl.reject()) {
						acstats.increaseCount(Stats.INDEX_US_M_FalseReject, 1);
						acstats.increaseCount(Stats.INDEX_US_M_FalseReject_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_US_M_FalseReject, 1);
						total.increaseCount(Stats.INDEX_US_M_FalseReject_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_M_FalseReject, info);
					} else if (rl.ambiguous()) {
						acstats.increaseCount(Stats.INDEX_US_M_FalseAmbiguous, 1);
						acstats.increaseCount(Stats.INDEX_US_M_FalseAmbiguous_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_US_M_FalseAmbiguous, 1);
						total.increaseCount(Stats.INDEX_US_M_FalseAmbiguous_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_M_FalseAmbiguous, info);
					}
				} else {
					// Predication does not match truth
					if (rl.accept()) {
						acstats.increaseCount(Stats.INDEX_US_N_FalseAccept, 1);
						acstats.increaseCount(Stats.INDEX_US_N_FalseAccept_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_US_N_FalseAccept, 1);
						total.increaseCount(Stats.INDEX_US_N_FalseAccept_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_N_FalseAccept, info);
					} else if (rl.reject()) {
						acstats.increaseCount(Stats.INDEX_US_N_CorrectReject, 1);
						acstats.increaseCount(Stats.INDEX_US_N_CorrectReject_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_US_N_CorrectReject, 1);
						total.increaseCount(Stats.INDEX_US_N_CorrectReject_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_N_CorrectReject, info);
					} else if (rl.ambiguous()) {
						acstats.increaseCount(Stats.INDEX_US_N_FalseAmbiguous, 1);
						acstats.increaseCount(Stats.INDEX_US_N_FalseAmbiguous_Dup, tree.getWeight());
				
						total.increaseCount(Stats.INDEX_US_N_FalseAmbiguous, 1);
						total.increaseCount(Stats.INDEX_US_N_FalseAmbiguous_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_US_N_FalseAmbiguous, info);
					}
				}
			} else {
				if (checkMatch(truth, rl)) {
					// Predications match truth
					if (rl.ambiguous()) {
						acstats.increaseCount(Stats.INDEX_AS_M_Correct, 1);
						acstats.increaseCount(Stats.INDEX_AS_M_Correct_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_AS_M_Correct, 1);
						total.increaseCount(Stats.INDEX_AS_M_Correct_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_M_Correct, info);
					} else if (rl.reject()) {
						acstats.increaseCount(Stats.INDEX_AS_M_FalseReject, 1);
						acstats.increaseCount(Stats.INDEX_AS_M_FalseReject_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_AS_M_FalseReject, 1);
						total.increaseCount(Stats.INDEX_AS_M_FalseReject_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_M_FalseReject, info);
					} else if (rl.accept()) {
						acstats.increaseCount(Stats.INDEX_AS_M_FalseAccept, 1);
						acstats.increaseCount(Stats.INDEX_AS_M_FalseAccept_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_AS_M_FalseAccept, 1);
						total.increaseCount(Stats.INDEX_AS_M_FalseAccept_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_M_FalseAccept, info);
					}
				} else {
					// Predications do not match truth
					if (rl.accept()) {
						acstats.increaseCount(Stats.INDEX_AS_N_FalseAccept, 1);
						acstats.increaseCount(Stats.INDEX_AS_N_FalseAccept_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_AS_N_FalseAccept, 1);
						total.increaseCount(Stats.INDEX_AS_N_FalseAccept_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_N_FalseAccept, info);
					} else if (rl.reject()) {
						acstats.increaseCount(Stats.INDEX_AS_N_CorrectReject, 1);
						acstats.increaseCount(Stats.INDEX_AS_N_CorrectReject_Dup, tree.getWeight());

						total.increaseCount(Stats.INDEX_AS_N_CorrectReject, 1);
						total.increaseCount(Stats.INDEX_AS_N_CorrectReject_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_N_CorrectReject, info);
					} else if (rl.ambiguous()) {
						acstats.increaseCount(Stats.INDEX_AS_N_FalseAmbiguous, 1);
						acstats.increaseCount(Stats.INDEX_AS_N_FalseAmbiguous_Dup, tree.getWeight());
												
						total.increaseCount(Stats.INDEX_AS_N_FalseAmbiguous, 1);
						total.increaseCount(Stats.INDEX_AS_N_FalseAmbiguous_Dup, tree.getWeight());
						acstats.addToClassifiedList(Stats.INDEX_AS_N_FalseAmbiguous, info);
					}
				}
			}
		}
	}

	/**
	 * Writes three parts: details for each action with status errors, accuracy for each action,
	 * and overall results. Per-action order follows statmap iteration, which is unspecified.
	 */
	public void generateTextReport() throws Exception
	{
		// Only reached when the method is called directly, since process calls it only with a text
		// file set.
		if (outtextfile == null) outtextfile = DEFAULT_RESULTFILE+".txt"; 
		TextFileReporter fr = new TextFileReporter(outtextfile);

		// Error Analysis
		fr.reportTextHeader("Detailed Sentence Classification Information");
		Iterator it = statmap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			String action = e.getKey().toString();
			Stats stat = (Stats)e.getValue();
			// An action is skipped when every sentence was status-correct; for example, Total 5
			// with US_M_Correct 5 and AS_M_Correct 0 has nothing to list.
			if (stat.getCount(Stats.INDEX_US_M_Correct)+stat.getCount(Stats.INDEX_AS_M_Correct) == stat.getCount(Stats.INDEX_Total)) continue;

			fr.reportMsg(action);
			reportTextModelStats(fr, stat, "\t", false);
			fr.reportNewLine();

			// Detailed error analysis
			Iterator tt = outputformat.iterator();
			while (tt.hasNext()) {
				String format = ((Stats.Category)tt.next()).key();
				Vector sentences = (Vector)stat.classifiedSentences.get(format);
				if (sentences == null || sentences.size() == 0) continue;

				// The heading shows the label and the number of sentences, such as "… (3)".
				fr.reportTextSubHeader("\t", Stats.translateFormat(format)+" ("+sentences.size()+")");

				Iterator at = sentences.iterator();
				while (at.hasNext()) {
					Vector info = (Vector)at.next();
					SentenceTree aSentence = (SentenceTree)info.get(0);
					String text = aSentence.getClassedText();
					fr.reportMsg("\tSentence:    "+text);
					StringList actions = aSentence.getActions().sort();
					fr.reportMsg("\tTruth:       "+actions);
					
					ResultList rl = (ResultList)info.get(1);
					fr.reportPartialMsg("\tAC Result:   ");
					String msg = "";
					// Up to four target and score pairs, the most classify was asked for.
					for (int i=0; i<4 && i<rl.size(); i++) msg += rl.get(i).getTarget()+" "+rl.get(i).getScore()+" ";
					fr.reportMsg(msg);
					fr.reportMsg("\n");
				}
			}
			fr.reportTextTail();
		}
		fr.reportNewLine();

		// Unlike the error section, this lists every action, including fully correct ones.
		fr.reportTextHeader("Accuracy for Each Action");
		Iterator it1 = statmap.entrySet().iterator();
		while(it1.hasNext()) {
			Map.Entry e = (Map.Entry)it1.next();
			String action = e.getKey().toString();
			Stats stat = (Stats)e.getValue();

			fr.reportMsg("\n"+action);

			// Generic raw model accuracy
			fr.reportMsg("\t", "Raw Model Accuracy: ", stat.getCount(Stats.INDEX_UNI_Correct)+stat.getCount(Stats.INDEX_AMB_Correct), stat.getCount(Stats.INDEX_UNI_Total)+stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_UNI_Correct_Dup)+stat.getCount(Stats.INDEX_AMB_Correct_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup)+stat.getCount(Stats.INDEX_AMB_Total_Dup));
			// "After threshold" counts only sentences whose status was also right, so it can never
			// exceed the raw figure on the line above.
			fr.reportMsg("\t", "Accuracy after applying threshold: ", stat.getCount(Stats.INDEX_US_M_Correct)+stat.getCount(Stats.INDEX_AS_M_Correct), stat.getCount(Stats.INDEX_UNI_Total)+stat.getCount(Stats.INDEX_AMB_Total), stat.getCount(Stats.INDEX_US_M_Correct_Dup)+stat.getCount(Stats.INDEX_AS_M_Correct_Dup), stat.getCount(Stats.INDEX_UNI_Total_Dup)+stat.getCount(Stats.INDEX_AMB_Total_Dup));

			reportTextModelStats(fr, stat, "\t", true);
			fr.reportMsg("\n");
		}

		// Overall test set result collected by the overall statistic object "total"
		fr.reportTextHeader("Overall Results");
		// Overall totals come from total, which spans every action set.
		fr.reportMsg("Total Single Action Sentences: "+total.getCount(Stats.INDEX_UNI_Total)+", (Duplicated:"+total.getCount(Stats.INDEX_UNI_Total_Dup)+")");
		fr.reportMsg("Total Multiple action Sentences: "+total.getCount(Stats.INDEX_AMB_Total)+", (Duplicated: "+total.getCount(Stats.INDEX_AMB_Total_Dup)+")\n");
		fr.reportNewLine();
		fr.reportMsg("Total Sentences: "+total.getCount(Stats.INDEX_Total)+", (Duplicated:"+total.getCount(Stats.INDEX_Total_Dup)+")");

		// Generic raw model accuracy
		fr.reportTextHeader("Raw model accuracy");
		fr.reportMsg("Sentences having Single Action: ", total.getCount(Stats.INDEX_UNI_Correct), total.getCount(Stats.INDEX_UNI_Total), total.getCount(Stats.INDEX_UNI_Correct_Dup), total.getCount(Stats.INDEX_UNI_Total_Dup));
		fr.reportMsg("Sentences having Multiple Actions: ", total.getCount(Stats.INDEX_AMB_Correct), total.getCount(Stats.INDEX_AMB_Total), total.getCount(Stats.INDEX_AMB_Correct_Dup), total.getCount(Stats.INDEX_AMB_Total_Dup));
		fr.reportMsg("Overall Raw Model Accuracy: ", total.getCount(Stats.INDEX_UNI_Correct)+total.getCount(Stats.INDEX_AMB_Correct), total.getCount(Stats.INDEX_Total), total.getCount(Stats.INDEX_UNI_Correct_Dup)+total.getCount(Stats.INDEX_AMB_Correct_Dup), total.getCount(Stats.INDEX_Total_Dup));

		// AC model accuracy
		reportTextModelStats(fr, total, "", true);
		fr.reportTextTail();

		// Done, close the file
		fr.closeFile(); 
	}

	/**
	 * Writes <nlu_statistics> holding the inputs, every test sentence with its truth and model
	 * output, per-action stats and overall stats. level is the indentation depth: it rises after
	 * each opening tag and falls before its closing tag, returning to 0 at the end.
	 */
	public void generateXmlReport() throws Exception
	{
		if (outxmlfile==null) return;

		// Error sentences per action
		int i, level=0;
		XmlFileReporter fr = new XmlFileReporter(outxmlfile);
		fr.reportXmlHeader();

		fr.reportMsg(level++, "<nlu_statistics>");

		// Input
		if (modelname != null) {
			fr.reportMsg(level++, "<nlu_acmodel>");
			fr.reportMsg(level, modelname);
			fr.reportMsg(--level, "</nlu_acmodel>");
		}
		if (nlpcfgName != null) {
			fr.reportMsg(level++, "<nlu_nlpconfig>");
			fr.reportMsg(level, nlpcfgName);
			fr.reportMsg(--level, "</nlu_nlpconfig>");
		}
		fr.reportMsg(level++, "<nludata>");
		fr.reportMsg(level++, "<sentencelist type="+'"'+"sentencelist"+'"'+">");

		// The test data set, collect the error sentences from each action group
		Iterator it = statmap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			Stats stat = (Stats)e.getValue();

			// Each sentence sits in exactly one raw category (single or multiple, correct or not),
			// so walking those writes it once.
			for (i=Stats.INDEX_UNI_Correct; i<=Stats.INDEX_AMB_InCorrect; i++) {
				String format = Stats.formatKeys[i].key();
				Vector sentences = (Vector)stat.classifiedSentences.get(format);
				if (sentences == null || sentences.size() == 0) continue;

				Iterator at = sentences.iterator();
				while (at.hasNext()) {
					Vector info = (Vector)at.next();
					SentenceTree aSentence = (SentenceTree)info.get(0);
					ResultList rl = (ResultList)info.get(1);
					StringList truth = aSentence.getActions().sort();

					// The count attribute carries the sentence weight, so the file preserves the
					// duplicate counts.
					fr.reportMsg(level++, "<sentence count="+'"'+aSentence.getWeight()+'"'+">");
					for (int j=0; j<truth.size(); j++) fr.reportXmlTagMsg(level, "action", truth.getString(j));
					fr.reportXmlTagMsg(level, "classedtext", aSentence.getClassedText());
					fr.reportXmlTagMsg(level, "ac_status", translateACStatus(rl));
					fr.reportMsg(level++, "<ac_result>");
					// Each result entry becomes an ac_target and ac_score pair, up to four of
					// them.
					for (int k=0; k<4 && k<rl.size(); k++) {
						fr.reportXmlTagMsg(level, "ac_target", rl.get(k).getTarget()); 
						fr.reportXmlTagMsg(level, "ac_score", rl.get(k).getScore());
					}
					fr.reportMsg(--level, "</ac_result>");
					fr.reportMsg(--level, "</sentence>");
				}
			}
		}
		fr.reportMsg(--level, "</sentencelist>");
		fr.reportMsg(--level, "</nludata>");

		// Statistic per action
		fr.reportMsg(level++, "<action_stats>");
		Iterator it1 = statmap.entrySet().iterator();
		while(it1.hasNext()) {
			Map.Entry e = (Map.Entry)it1.next();
			// The action list is rebuilt from the map key by splitting on " ".
			StringList truth = new StringList(e.getKey().toString()," ");
			Stats stat = (Stats)e.getValue();

			fr.reportMsg(level++, "<action_stat>");
			for (int j=0; j<truth.size(); j++) fr.reportXmlTagMsg(level, "action", truth.getString(j));
			// Emitted one level inside <action_stat>, after the action tags.
			reportTagStat(fr, level, stat);
			fr.reportMsg(--level, "</action_stat>");
		}
		fr.reportMsg(--level, "</action_stats>");

		// Overall stat
		fr.reportMsg(level++, "<overall_stat>");
		// The same stat layout as each action, applied to the overall counts.
		reportTagStat(fr, level, total);
		fr.reportMsg(--level, "</overall_stat>");

		fr.reportMsg(--level, "</nlu_statistics>");
		fr.closeFile();
	}

	/**
	 * For each category in errorCategory that has sentences, writes a table of sentence, truth,
	 * the model's top results and status. With style "error" the anchor is
	 * "error_<action>_RawModel"; otherwise it is "error_<action>_<key>". These are the targets the
	 * links in reportHtmlModelStats point to.
	 */
	private void generateHtmlErrorSentences(HtmlFileReporter fr, String prefix, String action, HashSet errorCategory, Stats stat, String style)
	{
		Iterator tt = errorCategory.iterator();
		while (tt.hasNext()) {
			Stats.Category category = (Stats.Category)tt.next();
			String format = category.key();
			Vector sentences = (Vector)stat.classifiedSentences.get(format);
			if (sentences == null || sentences.size() == 0) continue;

			// Detailed error analysis in HTML format
			fr.reportHtmlTableHeader(style, category.desc());

			fr.reportHtmlTableRowHeader("title"+style, prefix+category.desc(), 4, "error_"+action+"_"+(style.equals("error")? "RawModel" : format));
			// The second header row supplies the Action and Status sub-headings under "Model
			// Result", matching the four cells written per sentence.
			fr.reportHtmlTableRowHeader("normal", new String[]{"Sentence", "Truth Action", "Model Result"}, new int[]{1, 1, 2}, new int[]{2, 2, 1}, null);
			fr.reportHtmlTableRowHeader("normal", new String[]{"Action", "Status"});

			Iterator at = sentences.iterator();
			while (at.hasNext()) {
				Vector info = (Vector)at.next();
				SentenceTree aSentence = (SentenceTree)info.get(0);
				ResultList rl = (ResultList)info.get(1);
				String text = aSentence.getClassedText();
				StringList actions = aSentence.getActions().sort();
				String status = translateACStatus(rl);
					
				String msg = "";
				// Up to four "target score" lines separated by HTML line breaks in one cell.
				for (int i=0; i<4 && i<rl.size(); i++) msg += rl.get(i).getTarget()+" "+rl.get(i).getScore()+"<BR>";
				// The truth and sentence cells use the normal style; the result and status cells
				// take the table's error or warning style.
				fr.reportHtmlTableRow("default", new Object[]{text,actions,msg,status}, new String[]{"center","center","left","center"}, new String[]{"normal","normal",style,style});
			}
			fr.reportHtmlTableTail();
			fr.reportHtmlNewLine();
		}
	}

	/**
	 * Builds a link such as "HtmlResult.html#ModelErrors".
	 */
	private String generateHtmlAnchorRef(String html, String anchor)
	{
		return html+"#"+anchor;
	}

	/**
	 * Writes two files into outhtmldir: HtmlResult.html with the tables and HtmlContent.html with
	 * a navigation tree whose links open in the "result" frame. The result file has the overall
	 * accuracy, a section per action and a section per action with errors. Support files are then
	 * copied in from the class path.
	 */
	public void generateHtmlReport() throws Exception
	{
		if (outhtmldir==null) return;

		HtmlFileReporter fr = new HtmlFileReporter(outhtmldir+"/"+htmlResult);
		HtmlFileReporter content = new HtmlFileReporter(outhtmldir+"/"+htmlContent);

		fr.reportHtmlHeader("AC Model Accuracy", false, "center");
		fr.reportHtmlSection("AC Model Accuracy", "OverallResult");

		// Content HTML
		content.reportHtmlHeader("Content", true, "left");
		content.reportHtmlMsg("Content");
		content.reportHtmlTreeBegin("AC Model Overall Result", generateHtmlAnchorRef(htmlResult,"OverallResult"), FRAME_RESULT, "branch_OverallResult", "image_OverallResult", IMAGE_PLUSICON);
		content.reportHtmlTreeEnd();

		// Generic total sentences accuracy
		fr.reportHtmlTableHeader("normal", "Statistic about total number of sentences");
		fr.reportHtmlTableRowHeader("title",new String[]{"Total Number of Sentences"},new int[]{3});
		fr.reportHtmlTableRowHeader("normal",new String[]{"","Unique Sentences","With Duplicates"});
		fr.reportHtmlTableRow("normal", "Single Action Sentences", total.getCount(Stats.INDEX_UNI_Total), total.getCount(Stats.INDEX_UNI_Total_Dup), "center");
		fr.reportHtmlTableRow("normal", "Multiple actions Sentences", total.getCount(Stats.INDEX_AMB_Total), total.getCount(Stats.INDEX_AMB_Total_Dup), "center");
		fr.reportHtmlTableRow("normal", "All Sentences", total.getCount(Stats.INDEX_Total), total.getCount(Stats.INDEX_Total_Dup), "center");
		fr.reportHtmlTableTail();
		fr.reportHtmlNewLine();

		// AC model accuracy
		reportHtmlModelStats(fr, total, "", true);
			
		// Statistics for each action
		fr.reportHtmlNewLine();
		fr.reportHtmlSection("Accuracy for Each Action", "AccuracyForEachAction");
		content.reportHtmlTreeBegin("Accuracy for Each Action", generateHtmlAnchorRef(htmlResult,"AccuracyForEachAction"), FRAME_RESULT, "branch_AccuracyForEachAction", "image_AccuracyForEachAction", IMAGE_PLUSICON);
		StringList actionKeyList = new StringList();
		
		// Sections are written in statmap order, while the action names are collected and sorted
		// for the content tree.
		Iterator it = statmap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry e = (Map.Entry)it.next();
			String action = e.getKey().toString();
			Stats stat = (Stats)e.getValue();

			actionKeyList.add(action);

			// The action name
			fr.reportHtmlMsg(action, "accuracy_"+action);

			// Generic raw model accuracy
			reportHtmlModelStats(fr, stat, action, false);
			fr.reportHtmlNewLine();
		}

		actionKeyList.sort();
		for (int i=0; i<actionKeyList.size(); i++) {
			String s = actionKeyList.getString(i);
			content.reportHtmlTreeItem(s, generateHtmlAnchorRef(htmlResult,"accuracy_"+s), FRAME_RESULT, IMAGE_MINUSICON);
		}
		content.reportHtmlTreeEnd();

		// Detail error analysis
		fr.reportHtmlSection("Model Errors", "ModelErrors");
		content.reportHtmlTreeBegin("Model Errors", generateHtmlAnchorRef(htmlResult,"ModelErrors"), FRAME_RESULT, "branch_ModelErrors", "image_ModelErrors", IMAGE_PLUSICON);
		// The list is reused to collect only the actions that get an error section.
		actionKeyList.clear();
		boolean hasError = false;

		Iterator it1 = statmap.entrySet().iterator();
		while(it1.hasNext()) {
			Map.Entry e = (Map.Entry)it1.next();
			String action = e.getKey().toString();
			Stats stat = (Stats)e.getValue();

			// Reset for each action; it ensures the "error_<action>" heading is written once even
			// when both error kinds are present.
			hasError = false;
			// Raw errors get tables for whichever of the single-action and multi-action InCorrect
			// lists is nonempty.
			if (stat.getCount(Stats.INDEX_UNI_InCorrect) != 0 || stat.getCount(Stats.INDEX_AMB_InCorrect) != 0) {
				fr.reportHtmlMsg(action, "error_"+action);
				fr.reportNewLine();

				// Detailed per action sentence error analysis in HTML format
				HashSet categories = new HashSet();
				if (stat.getCount(Stats.INDEX_UNI_InCorrect) != 0) categories.add(Stats.formatKeys[Stats.INDEX_UNI_InCorrect]);
				if (stat.getCount(Stats.INDEX_AMB_InCorrect) != 0) categories.add(Stats.formatKeys[Stats.INDEX_AMB_InCorrect]);
				generateHtmlErrorSentences(fr, "Raw Model Errors: ", action, categories, stat, "error");
				fr.reportHtmlNewLine();
				hasError = true;
			}

			// Status errors exist when fewer sentences were status-correct than the total; their
			// tables list the outputformat categories.
			if (stat.getCount(Stats.INDEX_US_M_Correct)+stat.getCount(Stats.INDEX_AS_M_Correct) != stat.getCount(Stats.INDEX_Total)) {
				if (!hasError) fr.reportHtmlMsg(action, "error_"+action);
				fr.reportNewLine();

				// Detailed per action sentence error analysis in HTML format
				generateHtmlErrorSentences(fr, "AC Model Errors: ", action, outputformat, stat, "warning");
				fr.reportHtmlNewLine();
				hasError = true;
			}

			// Only actions with an error section appear under "Model Errors" in the content tree.
			if (hasError) {
				actionKeyList.add(action);
				fr.reportHtmlNewLine();
			}
		}

		actionKeyList.sort();
		for (int i=0; i<actionKeyList.size(); i++) {
			String s = actionKeyList.getString(i);
			content.reportHtmlTreeItem(s, generateHtmlAnchorRef(htmlResult,"error_"+s), FRAME_RESULT, IMAGE_MINUSICON);
		}
		content.reportHtmlTreeEnd();

		// Close content Html file
		content.reportHtmlTail("left");
		content.closeFile();

		// Close Html file
		fr.reportHtmlTail("center");
		fr.closeFile();

		// Html style file for report file, and gif files for the tree nodes, these files need to be copied
		String[] filesToCopy = {"index.html","actest.css",IMAGE_PLUSICON,IMAGE_MINUSICON};
		for (int i=0; i<filesToCopy.length; i++) {
			// Resources are looked up relative to this class's package on the class path.
			InputStream ins = this.getClass().getResourceAsStream(filesToCopy[i]);
			FileOutputStream outs = new FileOutputStream(outhtmldir+"/"+filesToCopy[i]);
			IO.copy(ins, outs);
		}
	}

	/**
	 * Command-line entry point; all work and error reporting happen in process.
	 */
	public static void main(String[] args)
	{
		ACTest atest = new ACTest();
		atest.process(args);
	}
}
