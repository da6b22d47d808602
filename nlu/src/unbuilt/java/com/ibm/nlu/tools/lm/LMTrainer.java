/*
 * Builds a statistical language model package from weighted training sentences by driving external
 * native tools. Callers add sentences, which are written into a temporary training file once per
 * unit of weight while word, context and embedded-grammar sets are collected. train then closes
 * that file and runs fixed steps in order: write the .lmv vocabulary list, run bldlmg on the
 * training text, extract tables from an equivalent-grammar package and renumber them, write a .lst
 * list and run makpkg on it, and copy the result to its destination. The PKGfiles map from entry
 * type to absolute path is the state these steps share: the model and vocabulary steps fill it and
 * the list writer reads it. Every failure goes through CloseLogAndExit, which closes the log and
 * throws ModelBuildException carrying an error code.
 */
package com.ibm.nlu.tools.lm;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.util.IO;
import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.Util;
import com.ibm.speech.pkg.PkgEntry;
import com.ibm.speech.pkg.PkgFile;
import com.ibm.speech.pkg.PkgInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * Generates a statistical language model package from a set of utterances.
 */
public class LMTrainer {
    /**
     * Bit flags ORed together into the per-lexeme TLF table in buildVocabulary. WORD_NONDISPLAY is
     * the sign bit, so as an int it equals Integer.MIN_VALUE, the value later stored alone for the
     * boundary lexeme.
     */
    public static final int WORD_NONDISPLAY  = 0x80000000;
    public static final int WORD_LMTRANSPARENT = 0x40000000;
    public static final int WORD_MUMBLE      = 0x20000000;
    public static final int WORD_SILENCE     = 0x10000000;
    /**
     * Set alone on the lexeme given to each embedded grammar name, which has no baseform.
     */
    public static final int WORD_EXTERNAL    = 0x00800000;

    /**
     * Written first in the .lmv list and always mapped to word number 0, which the spelling sort
     * keeps in place.
     */
    private String OOV = "<??>";
    private String SILENCE_WORD = "<silence>";
    /**
     * Sentence boundary token; its word number is written into the .vid file as the command
     * boundary number.
     */
    private String BNDY_WORD = ".(TRM)";
    private String taskName;
    private String language;
    private String langKey;
    private String XMLlang;
    private String grammarDir;
    private String logDir;
    private String finalPkg;
    private String lmvFile;
    private String vocFile;
    /**
     * Word spellings indexed by word number, kept in a field so the anonymous Comparator in
     * buildVocabulary can read it.
     */
    private String[] VOFwrds;
    /**
     * Writer for the .lst file that makpkg reads; opened and closed inside buildVocabulary, with
     * copyGrammars writing the first lines.
     */
    private BufferedWriter gram_list = null;
    private String speFile;
    private String tlfFile;
    private String smpFile;
    private String tmcFile;
    private String tumFile;
    private String logFile; 
    /**
     * Stays null until setDebugLevel opens it with a level above 0; dbg writes here only when it
     * is non-null.
     */
    private BufferedWriter logdata = null;
    private String native_pgmDir;
    private String vvDir;
    private String taskDir;
    private String trainingDataFile;
    /**
     * Training text writer opened in the constructor; train closes it, so sentences can only be
     * added before training.
     */
    private BufferedWriter data;
    private HashSet contexts;
    private HashSet words;
    /**
     * Names that become vocabulary entries with external lexemes; fed by setGrammarName and by
     * addSentence's token test.
     */
    private HashSet embeddedGrammars;
    /**
     * Names registered through setGrammarName; addSentence uses it to decide whether a token is a
     * grammar name or a word.
     */
    private HashSet grammarNames;
    /**
     * Full disfluency strings from the resource bundle; disfluencyWords holds the first whitespace
     * token of each, which is what buildVocabulary matches against package words.
     */
    private HashSet disfluencyLexemes;
    private HashSet disfluencyWords;
    /**
     * Maps an entry type such as "lmg" or "l2w" to the absolute path of the file holding it; a
     * later put for the same type replaces the earlier path.
     */
    private HashMap PKGfiles;
    /**
     * Counts written copies, not calls: a sentence with weight 3 adds 3. train rejects fewer than
     * 100.
     */
    private int sentences;
    private boolean add_all_words = false;
    private boolean buildAix;
    /**
     * Grammar package paths listed at the top of the .lst file by copyGrammars.
     */
    protected HashSet requiredNamedEntityNames;
    private static char sep = File.separatorChar;

    /**
     * Static, so a level set through any instance applies to every instance. dbg prints messages
     * whose level is at most this value, and train keeps temporary files at 4 or more.
     */
    public static int debug_level = 0;

    /**
     * Parallel to cp: langs[i] is the lowercase key whose table entry is cp[i].
     */
    static String[] langs = { "en_us", "en_uk", "en_au", "es_es", "es_mx",
			      "fr_fr", "fr_ca", "it_it", "pt_br", "ja_jp",
			      "zh_cn", "zh_hk", "zh_tw", "ko_kr", "gr_gr",
			      "da_dk", "nl_nl", "no_no", "sv_se", "el_el"
    };
    /**
     * Each entry holds three semicolon-separated fields: codepage, Java encoding name and locale,
     * e.g. "932;MS932;ja_JP". The methods below pick one field each.
     */
    static String[] cp = { "850;Cp858;en_US", "850;Cp858;en_UK",
			   "850;Cp858;en_AU", "850;Cp858;es_ES",
			   "850;Cp858;es_ES", "850;Cp858;fr_FR",
			   "850;Cp858;fr_CA", "850;Cp858;it_IT",
			   "850;Cp858;pt_BR", "932;MS932;ja_JP",
			   "936;GB18030;zh_CN", "950;Cp950;zh_HK",
			   "950;Cp950;zh_TW", "949;Cp949;ko_KR",
			   "1252;Cp1252;gr_GR", "1252;Cp1252;da_DK",
			   "1252;Cp1252;nl_NL", "1252;Cp1252;no_NO",
			   "1252;Cp1252;sv_SE", "1253;Cp1253;el_EL" };

    /**
     * Filled once, in the first constructor call, from the two arrays above.
     */
    static HashMap cptable = new HashMap();

    /**
     * Returns the first field, e.g. "932" for "ja_jp", or "850" for a key not in the table.
     */
    private String codepage(String lang) {
	StringTokenizer st;
	if (!cptable.containsKey(lang)) {
	    return "850";
	} else {
	    st = new StringTokenizer((String)cptable.get(lang), ";");
	    return st.nextToken();
	}
    }
    /**
     * Returns the second field, e.g. "MS932" for "ja_jp", or "Cp858" for an unknown key.
     */
    private String encoding(String lang) {
	StringTokenizer st;
	if (!cptable.containsKey(lang)) {
	    return "Cp858";
	} else {
	    st = new StringTokenizer((String)cptable.get(lang), ";");
	    st.nextToken();
	    return st.nextToken();
	}
    }
    /**
     * Returns the third field, e.g. "en_US" for "en_us"; null for an unknown key, which is how the
     * constructor rejects unsupported languages.
     */
    private String eng_locale(String lang) {
        StringTokenizer st;
        if (!cptable.containsKey(lang)) {
            return null;
        } else {
            st = new StringTokenizer((String)cptable.get(lang), ";");
            st.nextToken();
            st.nextToken();
            return st.nextToken();
        }
    }

    /**
     * Instantiate a <code>LMTrainer</code> object.
     *
     * Logging is by default disabled.
     *
     * @param    Language     the IBM ViaVoice language code like <b>en_us</b>
     * @param    packageName  destination file of the final SLM package
     * @see      #setDebugLevel(int)
     */
    public LMTrainer(String Language, String packageName) {
	// Locked and checked for emptiness so that concurrent constructors fill the shared table only
	// once.
	synchronized (cptable) {
	    if (cptable.isEmpty()) {
		for (int i=0; i<langs.length; i++) 
		    cptable.put(langs[i], cp[i]);
	    }
	}
	// Checked before toLowerCase, which would otherwise fail on null.
	if (Language == null) {
            throw (new IllegalArgumentException("CWVLMT2001E"));
	}
 
	// Lowercased so that "EN_US" and "en_us" both match the table keys.
	langKey = Language.toLowerCase();
	language = eng_locale(langKey);

	if (language == null) {
	    throw (new IllegalArgumentException("CWVLMT2001E"));
	} else {
	    /* example: "en_us" becomes "en-US" */
	    XMLlang = language.replace('_', '-');
	}

	// The remaining setup derives paths from the resolved locale, e.g. "en_US" gives a work
	// directory built from tmp, langs and en_US, with the task directory under tasks/slmbld.
	finalPkg = packageName;
	trainingDataFile = "TrainData.txt";
	native_pgmDir = "";
	taskName = "slmbld";
	vvDir = IO.join("tmp", "langs", language);
	taskDir =  IO.join(vvDir, "tasks", taskName) ;

	// Creates the task directory and any missing parents so the later tool runs and table writes
	// have a place to go.
	new File(taskDir).mkdirs();
        System.out.println("LM Trainer initialized for language = " + Language + 
			   ", encoding = " + encoding(langKey) + ", codepage = " +
			   codepage(langKey) + ", ASR_locale = " + eng_locale(langKey));
	// The training file sits in the tasks directory beside, not inside, taskDir, which is why
	// train deletes it separately. It is written in the language's table encoding.
	try {
	    trainingDataFile = IO.join(vvDir, "tasks", trainingDataFile);
	    data = IO.writer(trainingDataFile, encoding(langKey));
	} catch (IOException e) {
	    System.out.println("Error creating temporary data file " + 
			       IO.join(vvDir, "tasks", trainingDataFile));
	    CloseLogAndExit("CWVLMT2003E");
	}

	// Each collection starts empty; setGrammarName and addSentence fill them before train reads
	// them.
	contexts		 = new HashSet();
	words                 	 = new HashSet();
	embeddedGrammars         = new HashSet();
	grammarNames             = new HashSet();
	requiredNamedEntityNames = new HashSet();
	disfluencyLexemes     	 = new HashSet();
	PKGfiles    = new HashMap();

	try {
	    // Needs language already resolved, because the resource bundle is chosen by that locale.
	    ReadDisfluencyLexemes();
	} catch (IOException e) {
	    dbg(1, "Error reading disfluency word property file for language " + Language);
	    CloseLogAndExit("CWVLMT2025E");
	}
    }

    /**
     * Change the language setting of this object. 
     *
     * @param Language        a language ViaVoice language code like <b>en_us</b>
     */
    public void setLanguage(String Language) {
	// Only the language fields change; the open training writer keeps the encoding chosen at
	// construction and the disfluency sets are not reread.
	langKey = Language.toLowerCase();
	language = eng_locale(langKey);
	/* example: "en_us" becomes "en-US" */
	XMLlang = language.replace('_', '-');
    }

    /**
     * Retrieve the current language setting of this object.
     *
     * @return an XML language code like <b>en-US</b>
     */
    public String getLanguage() {
	return XMLlang;
    }

    /**
     * Set whether to build AIX version of the language model or not
     *
     * @param b true|false
     */
    public void setBuildAix(boolean b) {
        // Read by buildAixVersion, which runs after the package has been copied.
        buildAix = b;
    }    

    /**
     * Returns whether the AIX version of the language model is generated or not
     * @return true|false
     */
    public boolean getBuildAix() {
        return buildAix;
    }

    /**
     * Sets the path where SLM compile tools such as makpkg, bldlmg and vvconv are located.
     *
     * @param nativeDir       the path to SLM compile tools
     */
    public void setNativeProgramPath(String nativeDir) {
	// Tool paths are built as this directory, the separator and the tool name.
	native_pgmDir = nativeDir;
    }

    /**
     * Returns the path where SLM compile tools such as makpkg, bldlmg and vvconv are located.
     *
     * @return the path to SLM compile tools
     */
    public String getNativeProgramPath() {
	return native_pgmDir;
    }

    /**
     * Set whether all words from training sentences will
     * be included in vocabulary, regardless of their associated weights. 
     */
    public void setUseAllSentenceWords(boolean b) {
	// When true, addSentence splits each sentence into tokens and records them; when false, the
	// word set is filled only by other means.
	add_all_words = b;
    }

    /**
     * Sets the log file directory
     *
     * @param logDir the log file directory, <code>null</code> to log in the current directory.
     * 
     * @see      #setDebugLevel(int)
     */
    public void setLogDir(String logDir) {
	// Must be set before setDebugLevel first opens the log, since the log is opened only once.
	this.logDir = logDir;
    }

    /**
     * Returns the log file directory.
     *
     * @return the log file directory.
     */
    public String getLogDir() {
	return logDir;
    }  

    /**
     * Add a grammar to the training set.
     *
     * @param        rule_name the grammar name such 'ORDINALNUMBER'
     * @param        grammar_pkg_name full pathname of the grammar package file, which must not contain an fsm entry
     */
    public void setGrammarName(String rule_name, String grammar_pkg_name) {
	// A null rule name returns before anything is recorded, so its package is not checked either.
	if (rule_name == null) return;
	embeddedGrammars.add(rule_name);
	grammarNames.add(rule_name);
	// Throws ModelBuildException when the package is missing, unreadable or has an fsm entry, so
	// the path is recorded only after it passes.
	CheckGrammarPkg(grammar_pkg_name);
	requiredNamedEntityNames.add(grammar_pkg_name);
	dbg(1, "Adding " + grammar_pkg_name + " to requiredNamedEntityNames list");
    }    

    /**
     * Set debugging level of this object. Debugging messages are written to the log 
     * file according to the specified debugging level.
     *
     * @param level     the debugging level,  0 to disable debugging
     * 
     * @see      #setLogDir(String)
     */
    public void setDebugLevel(int level) {
	// The log opens only on the first call with a level above 0; later calls change the level but
	// keep the same file. The file is overwritten, not appended.
	debug_level = level;
	if (debug_level > 0 && logdata == null) {
	    if (logDir == null) {
		logFile = "./lmtrainer.log";
	    } else {
		logFile = logDir + "/lmtrainer.log";
	    }
	    try {
		FileOutputStream fout = new FileOutputStream(logFile);	
		logdata = new BufferedWriter(new OutputStreamWriter(fout, encoding(langKey) ));
	    } catch (IOException e) {
		// On failure logdata stays null and dbg falls back to console output only.
		System.err.println("Unable to open logfile " + logFile);
	    }
	}
    }

    /**
     * Retrieve the vocabulary words collected from the training sentences.
     *
     * @return the set of vocabulary words
     * @see      #setUseAllSentenceWords(boolean)
     */
    public HashSet getVocab() {
	// Returns the field itself, so changes made by the caller are seen by createVocs and
	// createEquivGrammar.
	return words;
    }

    /**
     * Retrieves all disfluency lexemes (words) read from the Disfluencies
     * resource bundle of the current language, sorted alphabetically.
     */
    public String[] getDisfluencyWords() throws IOException {
	// Rereads the bundle only when the set is empty, so a bundle with no keys is read again on
	// every call.
	if (disfluencyLexemes.isEmpty()) {
	    ReadDisfluencyLexemes();
	}
	String[] dis = new String[disfluencyLexemes.size()];
	disfluencyLexemes.toArray(dis);
	/* sort these words in alphabetical order */
	Arrays.sort(dis);
	return dis;
    }

    /**
     * Adds a quoted sentence to the training set. Considered as belonging to 
     * the default (<b>main menu</b>) context with a weight of 1.
     *
     * @param      text String of sentence
     */
    public void addSentence(String text) {
	// The default context string becomes two context tokens, :MAINMENU and :MAYIHELPYOU.
	addSentence(text, ":MAINMENU :MAYIHELPYOU", 1.000000);
    }

    /**
     * Adds a quoted sentence to the training set. Considered as belonging to 
     * the default (<b>main menu</b>) context.
     *
     * @param        text String of sentence
     * @param        weight  relative importance of the sentence with default of 1
     */
    public void addSentence(String text, double weight) {
	addSentence(text, ":MAINMENU :MAYIHELPYOU", weight);
    }


    /**
     * Adds a quoted sentence to the given training context the training tokens.
     *
     * @param        text  String of sentence
     * @param        context Context of sentence like ":MAINMENU :MAYIHELPYOU"
     * @param        weight  relative importance of the sentence with default of 1
     * @see          SentenceData
     */
    public void addSentence(String text, String context, double weight) {
	// The loop runs while i is below the weight, so the copy count is the weight rounded up: 2.5
	// writes 3 copies (i = 0, 1, 2), and 0 or less writes none while still recording words and
	// contexts.
	for (int i=0; i<weight; i++) {
	    try {
		// Each copy is the context tokens, a space, the sentence and a blank line; this text is
		// what bldlmg reads.
		data.write(context + " " + text + "\n\n");
		sentences++;
	    } catch (IOException e) {
		// A write failure throws at once, so later copies and the word collection below are
		// skipped.
		CloseLogAndExit("CWVLMT2003E");
	    }
	}

	StringTokenizer st;

	/* add all unique words to vocabulary */
	if (add_all_words == true) {	    
	    st = new StringTokenizer(text);
	    while(st.hasMoreTokens()) {
		String s = st.nextToken();
		// A token counts as a grammar name if it was registered, or, only while no name is
		// registered, if it ends in "-E" or starts with "EXT_". With no registered names "CITY-E"
		// becomes a grammar; after any setGrammarName call it is a plain word unless registered
		// itself.
		if (grammarNames.contains(s) || 
		    (grammarNames.isEmpty() && (s.endsWith("-E") || s.startsWith("EXT_")))) {
		    embeddedGrammars.add(s);
		} else {
		    words.add(s);
		}
	    }
	}
	// Context tokens are split on whitespace and each distinct one gets a word number later.
	st = new StringTokenizer(context);
	while(st.hasMoreTokens()) {
	    String s = st.nextToken();
	    if (!contexts.contains(s)) {
		contexts.add(s);
	    }
	}
    }     

    /**
     * Adds quoted sentence data to the training set.
     *
     * @param     sentence  SentenceData object formed by the sentence and context
     * @see       SentenceData
     */
    public void addSentence(SentenceData sentence) throws IOException {
	// Each pass calls the three-argument form with a weight of 1, so it writes one copy per pass.
	for (int i=0; i<sentence.weight; i++) {
	    // The word and context sets are updated on every pass, which has no extra effect because
	    // they are sets.
	    addSentence(sentence.text, sentence.context, 1.0);
	}
    }

    /**
     * Adds an array of quoted sentence data to the training set.
     *
     * @param     sentences  array of SentenceData objects (each formed by the sentence and context)
     * @see       SentenceData
     */

    public void addSentence(SentenceData[] sentences) throws IOException {
	// Each element is expanded by its own weight through the single-object overload.
	for (int i=0; i<sentences.length; i++) {
	    addSentence(sentences[i]);
	}
    }

    /**
     * Create an XML grammar file from the predefined ViaVoice equivalent
     * grammar (EG) template, filled with the vocabulary words and embedded grammars.
     *
     * @param        Lexicon_File  fully qualified EG user lexicon file
     * @param        Equiv_Gram_Name  fully qualified EG file name and pathname
     */
    public void createEquivGrammar(String Lexicon_File, String Equiv_Gram_Name) throws IOException {

	// Words and grammar names are sorted so the generated grammar lists them in a stable
	// alphabetical order.
	String[] wrds = new String[words.size()];
	words.toArray(wrds);
	/* sort these words in alphabetical order */
	Arrays.sort(wrds);

	String[] egs = new String[embeddedGrammars.size()];
	embeddedGrammars.toArray(egs);
	/* sort these words in alphabetical order */
	Arrays.sort(egs);

	// Passes the XML language code, e.g. "en-US", as the __LANG__ fill.
	fillEquivGrammar(Equiv_Gram_Name, XMLlang, Lexicon_File, wrds, egs);
    }

    /**
     * Add a list of embedded grammar package files to be included in the
     * language model package.
     */
    public void requireNamedEntity(String[] nes) {
	for (int i=0; i<nes.length; i++) {
	    requireNamedEntity(nes[i]);
	}
    }

    /**
     * Add an embedded grammar package file to be included in the
     * language model package.
     */
    public void requireNamedEntity(String ne) {
	// Paths added here are not checked; they are only listed for makpkg.
	requiredNamedEntityNames.add(ne);
    }

    /**
     * Finalize training to the given equivalent grammar (EG) package name. 
     *
     * @param      SLM_Equiv_Gram_Pkg      Equivalent grammar package name with directory
     */
    public void train(String SLM_Equiv_Gram_Pkg) 
	throws InterruptedException, IOException, ModelBuildException {
 	
	// This check runs before the training writer is closed, so a missing package throws with the
	// writer still open.
	if ((new File(SLM_Equiv_Gram_Pkg)).exists() == false) {
	    CloseLogAndExit("CWVLMT2009E");
	}

	// Closing flushes the writer so bldlmg sees every sentence; after this any addSentence write
	// fails and throws.
	try {
	    if (data != null) {
		data.close();
	    }
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2002E");
	}
	
	// The count is of written copies, so 50 sentences of weight 2 pass.
	if (sentences < 100) {	
	    CloseLogAndExit("CWVLMT2007E");
	}

	// The order matters: bldlmg reads the .lmv list written first, buildVocabulary writes the .lst
	// list that makpkg reads, and the .lst lines name files produced by every earlier step.
	try {
	    // 1. Create the LM vocabulary file
	    System.out.print("Creating vocabulary...\n");
	    createVocs();
	    System.out.print("Done\n");
	    
	    // 2. Create a language model
	    System.out.print("Building language model...\n");
	    buildLanguageModel();
	    System.out.print("Done\n");
	    
	    // 3. Now build a vocabulary
	    System.out.print("Building vocabulary...\n");
	    buildVocabulary(SLM_Equiv_Gram_Pkg);
	    System.out.print("Done\n");
	    
	    // 4. Build a package
	    System.out.print("Creating SLM package...\n");
	    createPackage();   
	    System.out.print("Done\n");
	} catch (IOException e1) {
	    dbg(1, "IOException in train");
	    CloseLogAndExit("CWVLMT2021E");
	}

	try {
	    dbg(1, "Copying " + taskDir + sep + taskName + ".pkg to " +  finalPkg);
	    // makpkg is expected to leave slmbld.pkg in the task directory; if it did not, this copy
	    // fails and train throws.
	    copy(taskDir + sep + taskName + ".pkg", finalPkg);
	} catch (IOException copyErr) {
	    System.out.println("Error copying PKG file to final destination " + finalPkg);
	    CloseLogAndExit("CWVLMT2018E");
	}

	// Runs after the copy because it converts the directory holding the copied package.
	buildAixVersion(finalPkg);

	// 5. Remove temporary files unless debugging at level 4 or higher
	if (debug_level < 4) {
	    // The task directory is deleted with its contents; the training file lives outside it and
	    // needs its own delete.
	    dbg(1, "Deleting " + taskDir + "...");
	    IO.delete(taskDir, true);
	    dbg(1, "Deleting " + trainingDataFile + "...");
	    IO.delete(trainingDataFile, true);
	}

	// 6. Clean up
	if (logdata != null) {
	    // The writer is closed but the field keeps it, so later dbg calls still print to the
	    // console and silently lose their log write.
	    logdata.close();
	}
    
	dbg(1, "Final packaged SLM built.  See " + finalPkg +".");
    }

    /**
     * Runs vvconv on the directory holding dest, writing into a temporary directory under
     * java.io.tmpdir named with the current time, then renames that to a subdirectory named aix.
     * Any Throwable is logged at level 1, so this step never makes train fail.
     */
    private void buildAixVersion(String dest) {
        String tmpDir = System.getProperty("java.io.tmpdir") + File.separator +
            "lm.aix." + System.currentTimeMillis();
        try {
            if (getBuildAix()) {
                dbg(3, "Building an AIX version of the language model");
                // For a dest with no directory part getParentFile returns null; the resulting
                // exception is caught and logged like any other failure.
                String lmDir = new File(dest).getParentFile().getCanonicalPath();
                dbg(1, "vvconv " + lmDir + " " + tmpDir);
                Run.exec("vvconv " + lmDir + " " + tmpDir, null, null);
                IO.rename(tmpDir, lmDir + sep + "aix");              
            }
        } catch(Throwable t) {
            dbg(1, "Exception while creating an AIX version of the language model, details: " + Util.getStacktrace(t));
        }
    }

    /**
     * Gathers every missing path before throwing, so the exception carries the full list. The
     * exception type must be unchecked, since the method declares no throws clause.
     */
    private void checkNamedEntityNames() {
	String fsg;
	List missing = new ArrayList();
	Iterator iterator = requiredNamedEntityNames.iterator();
	while (iterator.hasNext()) {
	    fsg = iterator.next().toString();
	    dbg(1, "Checking status of " + fsg + " file...");
	    if (!(new File(fsg)).exists()) {
		missing.add(fsg);
	    }
	}
	if(missing.size() > 0) {
	    MissingRequiredGrammarsException e = new MissingRequiredGrammarsException(
		"missing required embedded grammar files");
	    e.setMissingFsg( (String[]) missing.toArray(new String[missing.size()]));
	    throw e;
	}
     
    }

    /**
     * The .lmv list order is fixed: OOV, the sorted words without silence, silence, the boundary
     * token, sorted grammar names, then sorted contexts.
     */
    private void createVocs() {
	BufferedWriter lmv = null;
	BufferedWriter voc = null;
	try {
	    lmvFile = taskDir + sep + taskName + ".lmv";
	    dbg(2, "Creating " + lmvFile);
	    FileOutputStream fout = new FileOutputStream( new File(lmvFile) );	
	    lmv = new BufferedWriter(new OutputStreamWriter(fout, encoding(langKey)));
	    lmv.write(OOV+"\n");

	    String[] dis = new String[disfluencyLexemes.size()];
	    disfluencyLexemes.toArray(dis);
	    /* sort these words in alphabetical order */
	    Arrays.sort(dis);

	    // write-out the vocabulary words in alphabetical order
	    HashSet cloned_words = (HashSet)words.clone();
	    // Removed from a clone, not from the shared set, so silence appears exactly once at its
	    // fixed position after the words while words stays unchanged.
	    if (cloned_words.contains(SILENCE_WORD)) {
		cloned_words.remove(SILENCE_WORD);
	    }
	    String[] wrds = new String[cloned_words.size()];
	    cloned_words.toArray(wrds);
	    /* sort these words in alphabetical order */
	    Arrays.sort(wrds);
	    for(int i=0; i<wrds.length; i++) {
		lmv.write(wrds[i]+"\n");
	    }

	    lmv.write(SILENCE_WORD+"\n");
	    lmv.write(BNDY_WORD+"\n");

	    // embedded grammar names
	    String[] egs = new String[embeddedGrammars.size()];
	    embeddedGrammars.toArray(egs);
	    /* sort these words in alphabetical order */
	    Arrays.sort(egs);
	    for(int i=0; i<egs.length; i++) {
		lmv.write(egs[i]+"\n");
	    }

	    // context tokens
	    String[] ctxts = new String[contexts.size()];
	    contexts.toArray(ctxts);
	    /* sort these words in alphabetical order */
	    Arrays.sort(ctxts);
	    for(int i=0; i<ctxts.length; i++) {
		lmv.write(ctxts[i]+"\n");
	    }
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2004E");
	} finally {
	    // Closed in finally so the file is complete before bldlmg reads it; a close failure has
	    // its own error code.
	    try {
		if (lmv != null) 
		    lmv.close();
	    } catch (IOException e) {
		CloseLogAndExit("CWVLMT2005E");
	    }
	}
    }

    /**
     * Accepts the tool with or without the .exe suffix. It is run with taskDir and the training
     * file given as an input stream, and it must leave three non-empty outputs, lmg, lmc and lam,
     * each recorded in PKGfiles.
     */
    private void buildLanguageModel() throws FileNotFoundException, IOException {
	if (!(new File(native_pgmDir + sep + "bldlmg").exists()) &&
	    !(new File(native_pgmDir + sep + "bldlmg.exe").exists())) {
	    dbg(1, "Unable to find native program " + native_pgmDir + sep + "bldlmg!");
	    CloseLogAndExit("CWVLMT2006E");
	}
	// Execute Viv bldlmg
	dbg(1, native_pgmDir + sep + "bldlmg "+taskName+" - -l -c "+taskName+".lmv (" + taskDir + ")");

	// The .lmv file is named relative to the task directory passed alongside the command.
	String result = Run.exec(native_pgmDir + sep + "bldlmg "+taskName+" - -l -c "+taskName+".lmv", 
				 null, taskDir, new FileInputStream(trainingDataFile));
	dbg(1, "Bldlmg step returned: ");
	dbg(1, result);

	File lmgFile = new File(taskDir + sep + taskName + ".lmg");
	// File.length returns 0 for a file that does not exist, so a missing output and an empty one
	// both end the build.
	if (lmgFile.length() > 0L) {
	    PKGfiles.put("lmg", lmgFile.getAbsolutePath());
	    dbg(1, "Bldlmg generated file " + lmgFile.getAbsolutePath() + " with length = " +
				lmgFile.length() + " bytes!");  
	}
	else {
	    dbg(1, "Bldlmg output file "+ taskDir + sep + taskName + ".lmg not generated!");
	    CloseLogAndExit("CWVLMT2024E");
	}

	File lmcFile = new File(taskDir + sep + taskName + ".lmc");
	if (lmcFile.length() > 0L) {
	    PKGfiles.put("lmc", lmcFile.getAbsolutePath());
	    dbg(1, "Bldlmg generated file " + lmcFile.getAbsolutePath() + " with length = " +
				lmcFile.length() + " bytes!");  
	}
	else {
	    dbg(1, "Bldlmg output file "+ taskDir + sep + taskName + ".lmc not generated!");
	    CloseLogAndExit("CWVLMT2024E");
	}

	File lamFile = new File(taskDir + sep + taskName + ".lam");
	if (lamFile.length() > 0L) {
	    PKGfiles.put("lam", lamFile.getAbsolutePath());
	    dbg(1, "Bldlmg generated file " + lamFile.getAbsolutePath() + " with length = " +
				lamFile.length() + " bytes!");  
	}
	else {
	    dbg(1, "Bldlmg output file "+ taskDir + sep + taskName + ".lam not generated!");
	    CloseLogAndExit("CWVLMT2024E");
	}

    }

    /**
     * Writes the sorted grammar package paths one per line; gram_list must already be open, which
     * buildVocabulary ensures by opening it just before this call.
     */
    private void copyGrammars() {
	try {
	    // list embedded grammar packages for makpkg
	    String[] NEs = new String[requiredNamedEntityNames.size()];
	    requiredNamedEntityNames.toArray(NEs);
	    /* sort these words in alphabetical order */
	    Arrays.sort(NEs);
	    for(int i=0; i<NEs.length; i++) {
		dbg(1, "Listing " + NEs[i] + " for packaging.");
		gram_list.write(NEs[i]+"\n");	    
	    }
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2008E");
	}
    }

    /**
     * makpkg reads slmbld.lst, which buildVocabulary has closed by now. The command's result is
     * not examined here; success shows up when train copies the .pkg file.
     */
    private void createPackage() 
	throws FileNotFoundException, InterruptedException, IOException {

	if (!(new File(native_pgmDir + sep + "makpkg").exists()) &&
	    !(new File(native_pgmDir + sep + "makpkg.exe").exists())) {
	    dbg(1, "Unable to find native program " + native_pgmDir + sep + "makpkg!");
	    CloseLogAndExit("CWVLMT2006E");
	}
	// Execute Viv makpkg
        dbg(1, "Running "+ native_pgmDir + sep + "makpkg " + 
			     taskName + ".lst from directory " + taskDir);
        Run.exec(native_pgmDir + sep + "makpkg " + taskName + ".lst", null, taskDir);
    }

    /**
     * Only the bundle's values are kept; keys serve just to enumerate them. Each value's first
     * whitespace token goes into disfluencyWords, e.g. a value "uh huh" adds the word "uh".
     */
    private void ReadDisfluencyLexemes() throws IOException {
	Locale aLocale = new Locale(language);
	ResourceBundle disfluencies = ResourceBundle.getBundle("com.ibm.nlu.tools.lm.Disfluencies", aLocale);
	Enumeration keys = disfluencies.getKeys();;
	while(keys.hasMoreElements()) {
	    String k = (String)keys.nextElement();
	    String s = disfluencies.getString(k);
	    disfluencyLexemes.add(s);
	    dbg(1, "Disfluency: "+s);
	} 

	disfluencyWords = new HashSet();

	String[] dis = new String[disfluencyLexemes.size()];
	disfluencyLexemes.toArray(dis);
	/* sort these words in alphabetical order */
	Arrays.sort(dis);

	// dis has the same length as the set, so the loop visits every sorted lexeme once.
	for(int i=0; i<disfluencyLexemes.size(); i++) {
	    StringTokenizer first_word = new StringTokenizer(dis[i]);
	    String dis_spell = first_word.nextToken();
	    disfluencyWords.add(dis_spell);
	}
    }

    /**
     * Copies fromFile to toFile line by line, replacing every occurrence of templates[i] with
     * fills[i] for each i in turn, e.g. "lang=__LANG__" with fill "en-US" becomes "lang=en-US".
     * Both files use the platform default encoding.
     */
    private void fillTemplates(String toFile, String fromFile, String[] templates, String[] fills) {
	BufferedReader in = null;
	BufferedWriter out = null;
	try {
	    System.out.print("FromTemplate = " + fromFile +"\n");
	    System.out.print("ToTemplate = " + toFile +"\n");
	    String line;
	    in = new BufferedReader(new FileReader(fromFile));
	    out = new BufferedWriter(new FileWriter(toFile));
	    while ((line=in.readLine()) != null) {
	    	for (int i=0; i<templates.length; i++) {
	    	    int indx;
	    	    // Searches again from the start after each replacement, so every occurrence in the
	    	    // line is replaced.
	    	    while ((indx = line.indexOf(templates[i])) != -1) {
	    		String temp = line;
	    		line = "";
	    		if (indx > 0) {
	    		    line += temp.substring(0,indx);
	    		}
	    		line += fills[i];
	    		if ((indx+templates[i].length()) < temp.length()) {
	    		    line += temp.substring(indx+templates[i].length(), temp.length());
	    		}
	    	    }
	    	}
	    	out.write(line+"\n");
	    }
	} catch (FileNotFoundException e) {
	    System.out.println("Error reading template file " + fromFile+"."); 
	    CloseLogAndExit("CWVLMT2019E");
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2019E");
	} finally {
	    try {
		if (in != null) 
		    in.close();
		if (out != null) 
		    out.close();
	    } catch (IOException e) {
		CloseLogAndExit("CWVLMT2020E");
	    }
	}
    }

    /**
     * Reads the template from the classpath and writes UTF-8 output. __LANG__ and __LEX__ are
     * replaced in place, a line containing __WORD__ is written once per word, and a line
     * containing __GRAM__ once per grammar name.
     */
    private void fillEquivGrammar(String toFile, String langID, String lexFile, String[] Words, String[] Grams) {
	String[] templates = {"__LANG__", "__LEX__"};
	String[] fills = {langID, lexFile};

	String words = "__WORD__";
	String grams = "__GRAM__";

	BufferedWriter out = null;
	String fromFile;

	fromFile = "/com/ibm/nlu/tools/lm/EquivGram.template";

	try {
	    int indx;
	    dbg(1, "Equivalent Grammar = " + toFile+"\n");

	    FileOutputStream fout = new FileOutputStream(toFile);	
	    out = new BufferedWriter(new OutputStreamWriter(fout, "UTF-8"));
	    InputStream stream = getClass().getResourceAsStream(fromFile);
	    String infileString = Util.streamToString(stream);
	    int length = infileString.length();
	    int idx=0;
	    
	    while (idx<length) {
		int eol = infileString.indexOf('\n', idx);
		// The template is split at '\n' characters and each line is handled on its own.
		String line = infileString.substring(idx, eol);
		idx=eol+1;

		boolean skip_write=false;

		for (int i=0; i<templates.length; i++) {
	    	    int indx1;
	    	    while ((indx1 = line.indexOf(templates[i])) != -1) {
			String temp;
	    		temp = line;
	    		line = "";
	    		if (indx1 > 0) {
	    		    line = line + temp.substring(0, indx1);
	    		}
	    		line = line + fills[i];
	    		if ((indx1+templates[i].length()) < temp.length()) {
	    		    line = line + temp.substring(indx1+templates[i].length(), 
	    						 temp.length());
	    		}
		    	// When the fill is null the placeholder line is dropped, e.g. a null lexicon file
		    	// omits the __LEX__ line.
		    	if (fills[i] == null) {
		    	    skip_write=true;
		    	}
	    	    }
		}


		// process word entries 
		if ((indx = line.indexOf(words)) != -1) {
		    String temp = line;
		    for (int j=0; j<Words.length; j++) {
			line = "";
			if (indx > 0) {
			    line = line + temp.substring(0,indx);
			}
			String spell = Words[j];
			// for processing non-readable pronunciations
			
			if (spell.indexOf('<') != -1) {
			    String spell1 = spell.substring(spell.indexOf('<')+1);
			    line = line + "&lt;" + spell1.substring(0,spell1.indexOf('>')) + "&gt;";
			} else {
			    line = line + spell;
			}
			if ((indx+words.length()) < temp.length()) {
			    line = line + temp.substring(indx+words.length(), 
							 temp.length());
			}
			out.write(line+"\n");
		    }
		    // The placeholder line itself is not written, only its expansions.
		    skip_write = true;
		}
		
		// process grammar entries 
		if ((indx = line.indexOf(grams)) != -1) {
		    String save_line = line;
		    for (int i2=0; i2<Grams.length; i2++) {
			String temp = save_line;
			indx = temp.indexOf(grams);
			while (indx > 0) {
			    line = "";
			    line = line + temp.substring(0,indx);
			    line = line + Grams[i2];
			    
	    		    if ((indx+grams.length()) < temp.length()) {
				line = line + temp.substring(indx+grams.length(), 
							     temp.length());
	    		    }
			    indx = line.indexOf(grams);
			    temp = line;
			}
			out.write(line+"\n");		
		    }
		    skip_write = true;
		}

		if (skip_write==false) {
		    out.write(line+"\n");
		}	
	    }
	} catch (FileNotFoundException e) {
	    System.out.println("Unable to find template file " + fromFile+"."); 
	    CloseLogAndExit("CWVLMT2020E");
	} catch (IOException e) {
	    System.out.println("Error reading template file " + fromFile+"."); 
	    CloseLogAndExit("CWVLMT2020E");
	} finally {
	    try {
		if (out != null) 
		    out.close();
	    } catch (IOException e) {
		CloseLogAndExit("CWVLMT2020E");
	    }
	}
    }
	
    /**
     * Linear search returning the first position j below size where map[j] equals old, or -1; e.g.
     * map {5, 2, 9} and old 2 give 1.
     */
    private int getNewWordNum(int old, Integer[] map, int size) {

	int j=0;
	for (j=0; j<size; j++) {
	    if (old == map[j].intValue()) {
		break;
	    }
	}	
	if (j < size) {
	    return j;
	}
	return -1;
    }

    /**
     * Lists required grammars in the .lst file, extracts selected entries from the
     * equivalent-grammar package, then renumbers words and lexemes. The extended l2w and tlb
     * tables overwrite their extracted files, new spe, tlf, tum, smp, tmc and vid files are
     * written, and every path is appended to the .lst list.
     */
    private void buildVocabulary(String SLM_Equiv_Gram_Pkg) throws InterruptedException, IOException {
	String pkgName=null;
	PkgFile pkg = null;

	try {
	    // Created here and left open for the rest of this method; the finally block at the end
	    // closes it.
	    gram_list = new BufferedWriter(new FileWriter(taskDir + sep +taskName+".lst"));
	    System.out.print("Create grammar list...\n");
	    // for creating makpkg gram_list entry
	    copyGrammars();

	} catch (IOException e) {
	    dbg(1, "Error creating grammar list file "+taskDir+sep+taskName+".lst");
	    CloseLogAndExit("CWVLMT2008E");
    	}

	File pkgf = new File(SLM_Equiv_Gram_Pkg);
	pkgName = pkgf.getName();
 	dbg(1, "Package name is "+pkgf.getAbsolutePath());   
 	pkg = new PkgFile(pkgf); 

	HashSet wantedTypes = new HashSet();
	wantedTypes.add("bof");
	wantedTypes.add("fmc");
	wantedTypes.add("l2w");
	wantedTypes.add("pbc");
	wantedTypes.add("tlb");
	wantedTypes.add("bgf");
	wantedTypes.add("fsg");

	// Extracted files are named with the package name up to and including its last dot: "eq.pkg"
	// gives "eq.", "a.b.pkg" gives "a.b.", and a name without a dot gets one appended.
	String prefix = pkgName;
 
	int dot = prefix.lastIndexOf('.');
	if (dot >= 0) {
	    prefix = prefix.substring(0, dot+1);
	}
	else {
	    prefix = prefix + '.';
	}

	byte[] buffer = new byte[256];
	PkgEntry nextEntry;
	while ((nextEntry = pkg.getNextEntry()) != null) {
	    // Only entry types in wantedTypes are extracted; each one's path is recorded under its
	    // type in PKGfiles.
	    if (wantedTypes.contains(nextEntry.getName())) {
		String ePkgFN = prefix+nextEntry.getName();
		File f = new File(taskDir + sep + ePkgFN);
		FileOutputStream fos = new FileOutputStream(f);
		int nBytes = 0;
		
		InputStream ps = (InputStream) pkg.getEntryInputStream();
		try {
		    for (int n = ps.read(buffer); n >= 0; n = ps.read(buffer)) {
			fos.write(buffer, 0, n);
			nBytes += n;
		    }
		} catch (IOException e) {
		    CloseLogAndExit("CWVLMT2009E");
		}
		
		// close the output stream
		fos.close();
		//store the correct output file name into the data structure indexed by file type
		PKGfiles.put(nextEntry.getName(), f.getAbsolutePath());
		dbg(1, "extracted " + nBytes + " bytes of " + nextEntry.getName() +
			       " as : "+ f.getName());
	    }
	}
 	pkg.close();
	
	int nwords=0;
	BufferedWriter speOut = null;
	FileOutputStream tlbOut = null;
	FileOutputStream l2wOut = null;
	FileOutputStream tlfOut = null;
	FileOutputStream tmcOut = null;
	FileOutputStream tumOut = null;
	FileOutputStream smpOut = null;
	FileInputStream l2wInp = null;
	FileInputStream tlbInp = null;

	int max_bsfs = 0;
	try {
	    l2wInp = new FileInputStream((String)PKGfiles.get("l2w"));
	    dbg(3, "Opened file "+(String)PKGfiles.get("l2w")+" has size "+l2wInp.available());
	    // l2w holds one 4-byte int per lexeme, so a 4000-byte file gives 1000 lexemes.
	    max_bsfs = l2wInp.available()/4;
	    tlbInp = new FileInputStream((String)PKGfiles.get("tlb"));
	    // tlb must hold one int per lexeme too, so the two files must be the same size.
	    if (tlbInp.available() != l2wInp.available()) {
		CloseLogAndExit("CWVLMT2012E");
	    } 
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2010E");
	} catch (NullPointerException e1) {
	    CloseLogAndExit("CWVLMT2010E");
	}
      
	// Room for the package lexemes plus the new ones; e.g. 1000 lexemes, 2 contexts and 3 grammar
	// names give 1007.
	int max_lexs = (max_bsfs + contexts.size() + embeddedGrammars.size() + 1 + 1);
	dbg(1, "Max_bsfs: "+max_bsfs+", Contexts: "+contexts.size() 
	    + ", NameEntities: "+ embeddedGrammars.size() + " <silence> + .(TRM): Total is "+max_lexs);
	
	int[] TLF_ptr = new int[max_lexs];
	int[] TLB_ptr = new int[max_lexs];
	int[] L2W_ptr = new int[max_lexs];

	FileChannel fci = l2wInp.getChannel();
	// The same buffer is reused for tlb, which works because the sizes were checked equal above.
	ByteBuffer bb_l2w = ByteBuffer.allocate(l2wInp.available());
	//get native byte order for memdump file.
	ByteOrder bo = ByteOrder.nativeOrder();
	bb_l2w.order(bo);
    
	int n = fci.read(bb_l2w);
	dbg(1, "Read " + n + " bytes from channel");

	// Rewound so the ints are read from the start of the bytes just loaded.
	bb_l2w.rewind();
	for (int i=0; i<(n/4); i++) {
	    L2W_ptr[i] = bb_l2w.getInt();
	    dbg(3, "L2W["+i+"]: "+L2W_ptr[i]);
	}
	fci.close();

	fci = tlbInp.getChannel();
	bb_l2w.rewind();
	n = fci.read(bb_l2w);
	dbg(1, "Read " + n + " bytes from channel");

	bb_l2w.rewind();
	for (int i=0; i<(n/4); i++) {
	    TLB_ptr[i] = bb_l2w.getInt();
	    dbg(3, "TLB["+i+"]: "+TLB_ptr[i]);
	}
	fci.close();

	try {
	    l2wInp.close();
	    tlbInp.close();
	} catch (IOException c) {
	    CloseLogAndExit("CWVLMT2011E");
	}

	for (int i=0; i<max_lexs; i++) {
	    TLF_ptr[i] = 0;
	}

	// Create Voc and SPE files to insert language baseforms of LMG
	//(including LM_Sent_Bndy_Num)
	int wrdnum = 0;
	int bsfnum = 0;
	int lex_idx = 0;
	// The highest word and lexeme numbers seen in the package; new entries are numbered after
	// them.
	int max_wrd_idx = -1;
	int max_lex_idx = -1;
	int vof_idx = 0;

	speFile = taskDir + sep + taskName + ".spe";
	tlfFile = taskDir + sep + taskName + ".tlf";
	tmcFile = taskDir + sep + taskName + ".tmc";
	tumFile = taskDir + sep + taskName + ".tum";
	smpFile = taskDir + sep + taskName + ".smp";

	PkgInfo info = new PkgInfo(pkgf);
    
	String[] fsgwords = info.words(15);
	HashMap Spell2Word = new HashMap();
	HashMap VocWords = new HashMap();
    	nwords = fsgwords.length;
  
	int word_idx = 0;

	dbg(1, "There are "+ nwords + " FSG words!");

	// one class per word: FSG words, embedded grammars, contexts, plus OOV, silence and boundary
	int classize = nwords + embeddedGrammars.size() + contexts.size() + 2 + 1;
	// Starts as the identity, each word its own class; -1 later marks words left out of the class
	// map (disfluencies and silence). E.g. 50 package words, 3 grammars and 2 contexts give 58
	// classes.
	short wrd2class[] = new short[classize];
	for (int i=0; i<classize; i++) {
	    wrd2class[i] = (short)i;
	}

	for (int i=0; i<nwords; i++) {
	    wrdnum = 0;
	    dbg(3, "FSG["+i+"]: "+fsgwords[i]);
	    // Each row is one pronunciation: baseform number, lexeme number and word number, in that
	    // order.
	    int[][] prons = info.lexemeNum(fsgwords[i]);
	    // A first baseform of -1 means the word has no pronunciation, which ends the build.
	    if (prons[0][0] == -1) {
		System.out.println("No baseform found for word '" + fsgwords[i] + "'");
		CloseLogAndExit("CWVLMT2014E");		    
	    }
	    if (prons.length > 0) {
		// The word number comes from the first pronunciation only.
		wrdnum = prons[0][2];
		word_idx = wrdnum;
	    }

	    if (word_idx > max_wrd_idx)
		max_wrd_idx = word_idx;
	    
	    // VocWords maps word number to spelling and is the source for the spe and smp files.
	    VocWords.put(new Integer(word_idx), fsgwords[i]);
	    Spell2Word.put(fsgwords[i], new Integer(word_idx));
	    int add_NTS = 0;
	    // A disfluency word gets class -1 and every one of its lexemes is flagged non-display,
	    // transparent and silence.
	    if (disfluencyWords.contains(fsgwords[i])) {
		add_NTS = 1;
		dbg(1, "Found disfluency word: "+fsgwords[i]);
		wrd2class[word_idx] = -1;
	    }

	    for (int i2=0; i2<prons.length; i2++) {
		bsfnum = prons[i2][0];
		int lexx = prons[i2][1];
		    
		dbg(3, "Word: "+fsgwords[i]+", pron: "+lexx+", bsf#: "+bsfnum+", wrd#: "+wrdnum);
		lex_idx = lexx;
		if (add_NTS == 1) {
		    TLF_ptr[lex_idx] = WORD_NONDISPLAY | WORD_LMTRANSPARENT | WORD_SILENCE;
		}	    
	    
		if (lex_idx > max_lex_idx)
		    max_lex_idx = lex_idx;
	    }
	}

	// New entries start just past the package's highest numbers, e.g. highest lexeme 997 and word
	// 49 give silence word 50, then the boundary word 51.
	lex_idx = max_lex_idx+1;
	word_idx = max_wrd_idx+1;

	// Word 0 is reserved for OOV.
	VocWords.put(new Integer(0), OOV);
	VocWords.put(new Integer(word_idx), SILENCE_WORD);

	// Silence is kept out of the class map like the disfluencies.
	wrd2class[word_idx] = -1;

	word_idx++;

	// remaining baseform lexemes are flagged as silence
	for (; lex_idx<max_bsfs; lex_idx++) {
	    // These lexemes keep the l2w and tlb values read from the package; only their flags are
	    // set.
	    TLF_ptr[lex_idx] = WORD_NONDISPLAY | WORD_LMTRANSPARENT | WORD_SILENCE;
	    dbg(3, "Flags for silence lexemes "+lex_idx+" are: "+Integer.toHexString(TLF_ptr[lex_idx]));
	    dbg(3, "TLB for silence lexemes "+lex_idx+" are: "+TLB_ptr[lex_idx]);
	}

	// The boundary gets a lexeme with only WORD_NONDISPLAY set (Integer.MIN_VALUE), no baseform
	// (-1) and an l2w entry pointing to its word number.
	VocWords.put(new Integer(word_idx), BNDY_WORD);
	int LM_Sent_Bndy_Num = word_idx;
	TLF_ptr[lex_idx] = Integer.MIN_VALUE;
	TLB_ptr[lex_idx] = -1;
	dbg(3, "TLB for TRM "+lex_idx+" is: "+TLB_ptr[lex_idx]);
	L2W_ptr[lex_idx] = word_idx;
	lex_idx++;
	word_idx++;
	
	// embedded grammar names
	String[] egs = new String[embeddedGrammars.size()];
	embeddedGrammars.toArray(egs);
	/* sort these words in alphabetical order */
	Arrays.sort(egs);
	// Sorted order here matches the .lmv list and the Default-Externals numbering in the .vid
	// file; each name gets one external lexeme with no baseform.
	for(int i=0; i<egs.length; i++) {
	    VocWords.put(new Integer(word_idx), egs[i]);
	    TLF_ptr[lex_idx] = WORD_EXTERNAL;
	    TLB_ptr[lex_idx] = -1;
	    dbg(3, "TLB for NEs "+lex_idx+" is: "+TLB_ptr[lex_idx]);
	    L2W_ptr[lex_idx] = word_idx;
	    lex_idx++;
	    word_idx++;	    
	}
	
	// context tokens
	String[] ctxts = new String[contexts.size()];
	contexts.toArray(ctxts);
	/* sort these words in alphabetical order */
	Arrays.sort(ctxts);
	// Contexts get word numbers but no lexemes.
	for(int i=0; i<ctxts.length; i++) {
	    VocWords.put(new Integer(word_idx), ctxts[i]);
	    word_idx++;
	}

	// Lexeme count for the l2w, tlb and tlf writes; word count for the tum and smp writes.
	int num_lexemes = lex_idx;
	int num_words = word_idx;

	dbg(3, "There are "+ num_words + " words and "+num_lexemes+" lexemes!");
    
	try {
	    File f = new File(speFile);
	    PKGfiles.put("spe", f.getAbsolutePath());
	    FileOutputStream fout = new FileOutputStream(speFile);	
	    speOut = new BufferedWriter(new OutputStreamWriter(fout, encoding(langKey) ));
	} catch (IOException speErr) {
	    System.out.println("Error opening output file " + speFile); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}

	int uniq_wrds = VocWords.size();
	// Filled by word number from 0 upward, so VOFwrds[n] is the spelling of word n.
	VOFwrds = new String[uniq_wrds];
	    
	for(int v=0; v<uniq_wrds; v++) {
	    VOFwrds[v] = (String)VocWords.get(new Integer(v));
	}

	    
	/* set up a comparator object */
	Integer[] sortMap = new Integer[uniq_wrds];
	// sortMap becomes word numbers in spelling order with word 0 (OOV) held at position 0; e.g.
	// {0:"<??>", 1:"yes", 2:"no"} gives [0, 2, 1].
	for(int sortIndex=0; sortIndex<uniq_wrds; sortIndex++) {
	    sortMap[sortIndex] = new Integer(sortIndex);
	}
	Comparator c = new Comparator() {
		public int compare(Object o1, Object o2) {
		    Integer int1 = (Integer)o1;
		    Integer int2 = (Integer)o2;
		    return VOFwrds[int1.intValue()].compareTo(VOFwrds[int2.intValue()]);
		} 
	    };
	/* sort the strings alphabetically */
	Integer[] sortMapN1 = new Integer[uniq_wrds-1];
	for(int sortIndexN1 = 0; sortIndexN1 < (uniq_wrds-1); sortIndexN1++) {
	    sortMapN1[sortIndexN1] = sortMap[sortIndexN1+1];
	}
	Arrays.sort(sortMapN1, c);

	for(int t = 1; t < uniq_wrds; t++) {
	    sortMap[t] = sortMapN1[t-1];
	    dbg(3, "sortMap[" + t + "]: " + sortMap[t]);
	}
	try {
	    for (int w = 0; w < uniq_wrds; w++) {
		// Spellings are written in word-number order, each ended by a NUL character, in the
		// language's table encoding.
		speOut.write(VocWords.get(new Integer(w)) + "" + (char)(0));
		dbg(3, "SPE[" + w + "]: " + VocWords.get(new Integer(w)));
	    }
	} catch (IOException speErr) {
	    System.out.println("Error writing to output file " + speFile); 
	    CloseLogAndExit("CWVLMT2016E"); 
	}  finally {
	    try {
		if (speOut != null) 
		    speOut.close();
	    } catch (IOException speErr) {
		System.out.println("Error closing output file " + speFile); 
		CloseLogAndExit("CWVLMT2017E"); 
	    }
	}
	    
	try {
	    // The extracted l2w file is overwritten in place with the extended table, so its PKGfiles
	    // path stays valid; tlb below is handled the same way.
	    File f = new File((String)PKGfiles.get("l2w"));
	    l2wOut = new FileOutputStream(f);
	} catch (IOException l2wErr) {
	    System.out.println("Error opening output file " + PKGfiles.get("l2w")); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}

	int nbytes = WriteIntegerFile(l2wOut, L2W_ptr, num_lexemes);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to L2W file.");
    
	try {
	    File f = new File((String)PKGfiles.get("tlb"));
	    tlbOut = new FileOutputStream(f);
	} catch (IOException tlbErr) {
	    System.out.println("Error opening output file " + PKGfiles.get("tlb")); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}
	nbytes = WriteIntegerFile(tlbOut, TLB_ptr, num_lexemes);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to TLB file.");
   
	try {
	    File f = new File(tlfFile);
	    tlfOut = new FileOutputStream(f);	
	    PKGfiles.put("tlf", f.getAbsolutePath());
	} catch (IOException tlfErr) {
	    System.out.println("Error opening output file " + tlfFile); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}
	       
	nbytes = WriteIntegerFile(tlfOut, TLF_ptr, num_lexemes);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to TLF file.");


	try {
	    File f = new File(tumFile);
	    tumOut = new FileOutputStream(f);	
	    PKGfiles.put("tum", f.getAbsolutePath());
	} catch (IOException tumErr) {
	    System.out.println("Error opening output file " + tumFile); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}
    
	/* Each of the space separated class entries in the LM file are 
	corresponding word numbers in sequence. The class number needs to be shifted/trimmed
	so to account for class zero <??>. */

	if (num_words != classize) {
	    System.out.println("Mismatch in writing TUM file! num_words = "+ num_words +" but classize = "+ classize);
	    CloseLogAndExit("CWVLMT2012E"); 
	}
	    
	// The class map is written as native-order 2-byte shorts, one per word.
	nbytes = WriteShortFile(tumOut, wrd2class, num_words);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to TUM file.");

	try {
	    File f = new File(smpFile);
	    smpOut = new FileOutputStream(f);	
	    PKGfiles.put("smp", f.getAbsolutePath());
	} catch (IOException smpErr) {
	    System.out.println("Error opening output file " + smpFile); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}
    
	// The spell map is written as one int per word, in the alphabetical order built above.
	int[] SMP = new int[num_words];
	for (int i=0; i<num_words; i++) {
	    SMP[i] = sortMap[i];
	}
    
	nbytes = WriteIntegerFile(smpOut, SMP, num_words);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to SMP file.");

	short class_size[] = new short[1];
	// The tmc file holds a single short of value 1.
	class_size[0] = 1;
	try {
	    File f = new File(tmcFile);
	    tmcOut = new FileOutputStream(f);	
	    PKGfiles.put("tmc", f.getAbsolutePath());
	} catch (IOException tmcErr) {
	    System.out.println("Error opening output file " + tmcFile); 
	    CloseLogAndExit("CWVLMT2015E"); 
	}
    
	nbytes = WriteShortFile(tmcOut, class_size, 1);
	dbg(1, "Wrote "+nbytes + " "+bo+" bytes to TMC file.");

	// Written after numbering so the boundary word number is known.
	CreateVIDfile(taskName, LM_Sent_Bndy_Num);

	try {
	    String pkgname;
	    // After the grammar packages, the .lst list names each table file by type in a fixed
	    // order; a type missing from PKGfiles is written as the text null.
	    pkgname = (String)PKGfiles.get("fsg");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("bof");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("fmc");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("l2w");
	    gram_list.write(pkgname+"\n");
	
	    pkgname = (String)PKGfiles.get("smp");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("tlb");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("tlf");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("lmc");
	    gram_list.write(pkgname+"\n");
		
	    pkgname = (String)PKGfiles.get("bgf");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("tum");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("tmc");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("lmg");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("lam");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("pbc");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("spe");
	    gram_list.write(pkgname+"\n");

	    pkgname = (String)PKGfiles.get("vid");
	    gram_list.write(pkgname+"\n");		
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2008E");
	} finally {
	    // Closing here makes the full list visible to makpkg, which runs next.
	    try {
		if (gram_list != null) 
		    gram_list.close();
	    } catch (IOException e) {
		System.out.println("Error closing grammar list file.");
		CloseLogAndExit("CWVLMT2017E");
	    }
	}
    }

    /**
     * A missing file, an entry named fsm, or a read failure each end the build with their own
     * code. ModelBuildException is unchecked, so it is not an IOException and passes through the
     * catch below.
     */
    private void CheckGrammarPkg(String pkgName) {
	if (!(new File(pkgName).exists())) {
	    System.out.println("Failed LM build: missing grammar package " + pkgName); 
	    CloseLogAndExit("CWVLMT2013E");
	}
	try {  
	    PkgFile _pkg = null;    
	    File pkgf = new File(pkgName);
	    PkgEntry nextEntry;		
	    _pkg = new PkgFile(pkgf);
	    while ((nextEntry = _pkg.getNextEntry()) != null) {
		String pkgTrunk = nextEntry.getName();
		if (pkgTrunk.compareTo("fsm") == 0) {
		    System.out.println("Failed LM build: incompatible grammar package " + pkgName + " found (Viterbi, instead of Stack)"); 
		    CloseLogAndExit("CWVLMT2022E");
		}
	    }
	    _pkg.close();
	} catch (IOException e) {	
	    System.out.println("Failed LM build: unable to open grammar package " + pkgName);
	    CloseLogAndExit("CWVLMT2023E");  
	}
    }

    /**
     * Writes the text descriptor that names each table by its bracketed entry type. The codepage
     * comes from the language table, the prefix and model names are cut to 8 characters, and
     * grammar names are numbered from 1 in sorted order.
     */
    private void CreateVIDfile(String vname, int bndy_num) {
        BufferedWriter vidOut = null;
	String vidFile = taskDir + sep + taskName + ".vid";
	try {
	    File f = new File(vidFile);
	    vidOut = new BufferedWriter(new FileWriter(f));	
	    PKGfiles.put("vid", f.getAbsolutePath());
	    
	    vidOut.write("Vocabulary:\n");
	    vidOut.write("\tVocabulary-Name = "+taskName+"\n");
	    vidOut.write("\tVocabulary-Type = command\n");
	    vidOut.write("\tCorrection-Limit = 3\n");
	    vidOut.write("\tNumber-Language-Models\t= 1\n");
	    if (taskName.length() > 8) {
		vidOut.write("\tLanguage-Models\t= "+taskName.substring(0,8)+"\n");
		vidOut.write("\tFile-Prefix\t= "+taskName.substring(0,8)+"\n");
	    } else {
		vidOut.write("\tLanguage-Models\t= "+taskName+"\n");
		vidOut.write("\tFile-Prefix\t= "+taskName+"\n");
	    }
	    vidOut.write("\tPhone-Type\t= Phonetic\n");
	    vidOut.write("\tCodepage\t= "+codepage(langKey)+"\n");
	    vidOut.write("\tBaseforms\t= [pbc]\n");
	    vidOut.write("\tOffsets\t= [bof]\n");
	    vidOut.write("\tWord-Spellings\t= [spe]\n");
	    vidOut.write("\tWord-SpellMap\t= [smp]\n");
	    vidOut.write("\tWord-Flags\t= [tlf]\n");
	    vidOut.write("\tLex-To-Word\t= [l2w]\n");
	    vidOut.write("\tBaseform-Nums\t= [tlb]\n");
	    vidOut.write("\tFM-Control\t= [fmc]\n");
	    vidOut.write("\tAlphabet\t= R\n");
	    vidOut.write("\n");
	    vidOut.write(taskName+":\n");
	    vidOut.write("\tLanguage-Model-Type\t= Trigram\n");
	    vidOut.write("\tLM-Model\t= 3-gram\n");
	    vidOut.write("\tLM-Lambdas\t= [lam]\n");
	    vidOut.write("\tLM-nGram-Index\t= [lmc]\n");
	    vidOut.write("\tLM-nGram-Data\t= [lmg]\n");
	    vidOut.write("\tLM Effective Size\t= 100\n");
	    // The word number given to the boundary token in buildVocabulary.
	    vidOut.write("\tLM Command Boundary Number\t= "+bndy_num+"\n");
	    vidOut.write("\tLM Out of Vocab Fraction\t= 0.001\n");
	    vidOut.write("\tLM Transparent Word Prob\t= 0.05\n");
	    vidOut.write("\tLM-Class-Size\t= [tmc]\n");
	    vidOut.write("\tLM-Class-of-Word\t= [tum]\n");
	    vidOut.write("\n");
	    vidOut.write("Default-Externals:\n");

	    String egs[] = new String[embeddedGrammars.size()];
	    embeddedGrammars.toArray(egs);
	    /* sort these words in alphabetical order */
	    Arrays.sort(egs);
	    for (int i=0; i<egs.length; i++) {
		vidOut.write("\t"+egs[i]+" = ["+(i+1)+"]\n");
	    }
	} catch (IOException vidErr) {
	    System.out.println("Error writing VID file " + vidFile); 
	    CloseLogAndExit("CWVLMT2016E");
	} finally {
	    try {
		if (vidOut != null) 
		    vidOut.close();
	    } catch (IOException vidErr) {
		System.out.println("Error closing VID file " + vidFile); 
		CloseLogAndExit("CWVLMT2017E");
	    }
	}
    }

    /**
     * Copy specified file to destination file.
     * @param from     name of source file
     * @param to       name of destination file
     * @exception java.io.IOException  an error occured during the IO operation
     */
    private static void copy(String from, String to) throws IOException {
        // Opens both files and hands them to the stream copy, which closes them when done.
        copy(new FileInputStream(from), new FileOutputStream(to));
    }

    /**
     * Copies in 8192-character chunks until the reader returns -1, then closes both ends.
     */
    private static void copy(Reader in, Writer out) throws IOException {
        char buf[] = new char[8192];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Same loop for bytes; both streams are closed only after a full copy.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte buf[] = new byte[8192];
        int read;
        while ((read = in.read(buf)) != -1) {
            out.write(buf, 0, read);
        }
        in.close();
        out.close();
    }

    /**
     * Return the file separator delimited entry at the end of input string.
     */
    private static String tail(String inFile) {
        // Returns the text after the last separator, e.g. "a/b/c.pkg" gives "c.pkg"; a path with
        // no separator, or one ending in a separator, comes back unchanged.
        int index;
        if ((index = inFile.lastIndexOf(File.separatorChar)) != -1) {
            if (index + 1 < inFile.length()) {
                inFile = inFile.substring(index + 1);
            }
        }
        return inFile;
    }

    /**
     * All calls use level 1 or higher, so level 0 silences everything. A failed log write is
     * ignored so logging can never stop a build.
     */
    private void dbg(int level, String message) {
	if (level <= debug_level) {
	    System.out.println(message);
	    if (logdata != null) {
		try {
		    logdata.write(message+"\n");
		} catch(IOException e) {
		    // ignore stream write errors
		}
	    }
	}
    }	
   
    /**
     * Writes the first num ints in native byte order, so num 1007 gives 4028 bytes. Closing the
     * channel also closes the stream, and a write failure throws through CloseLogAndExit.
     */
    private int WriteIntegerFile(FileOutputStream fs, int[] outData, int num) {
	int nbytes = 0;
	try {
	    FileChannel fc = fs.getChannel();
	    ByteBuffer bb_int = ByteBuffer.allocate(num*4);
	    //get native byte order for memdump file.
	    ByteOrder bo = ByteOrder.nativeOrder();
	    bb_int.order(bo);
	    for (int i=0; i<num; i++) {
		bb_int.putInt(outData[i]);
	    }
	    bb_int.rewind();
	    nbytes = fc.write(bb_int);
	    fc.close();
	    return nbytes;
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2016E");
	}
	return nbytes;
    }

    /**
     * Same as the int writer with 2-byte shorts, so num 58 gives 116 bytes.
     */
    private int WriteShortFile(FileOutputStream fs, short[] outData, int num) {
	int nbytes = 0;
	try {
	    FileChannel fc = fs.getChannel();
	    ByteBuffer bb_short = ByteBuffer.allocate(num*2);
	    //get native byte order for memdump file.
	    ByteOrder bo = ByteOrder.nativeOrder();
	    bb_short.order(bo);
	    for (int i=0; i<num; i++) {
		bb_short.putShort(outData[i]);
	    }
	    bb_short.rewind();
	    nbytes = fc.write(bb_short);
	    fc.close();
	    return nbytes;
	} catch (IOException e) {
	    CloseLogAndExit("CWVLMT2016E");
	}
	return nbytes;
    }

    /**
     * Closes the log but keeps the field, then always throws; despite the name it never exits the
     * process, so no code after a call to it runs.
     */
    private void CloseLogAndExit(String ErrNo) {
	if (logdata != null) {
	    try {
		logdata.close();
	    } catch(IOException e) {
		// ignore stream close errors
	    }
	}
        throw(new com.ibm.nlu.tools.ModelBuildException(ErrNo));
    }
}
