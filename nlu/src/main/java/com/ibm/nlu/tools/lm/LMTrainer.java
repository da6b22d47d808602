/*
 * Builds a speech-recognition task from training sentences by driving external tools over a
 * temporary tree under tmp/langs/<language>. The constructor opens a training data file in the
 * language's code page. Each addSentence call appends records to that file and collects context
 * tokens, vocabulary words and embedded-grammar tokens into sets. train() must come after all
 * sentences: it closes the data file, checks the inputs and writes the .lmv and .voc files from
 * the sets, then runs bldlmg. It next copies grammars, baseforms and the acoustic model, fills the
 * .tid and .vid templates and runs buildvid. Last, it moves the task into the output directory and
 * checks the expected files exist.
 */
package com.ibm.nlu.tools.lm;

import com.ibm.nlu.tools.MissingRequiredGrammarsException;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.util.IO;
import com.ibm.nlu.util.Run;
import com.ibm.nlu.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class LMTrainer {

	/**
	 * Parallel arrays: langs[i] uses code page cp[i], so "Zh_CN" maps to "936"; both "Ja_JP" and
	 * "ja_JP.sjis" map to "932".
	 */
	static String[] langs = {"Ja_JP", "Zh_CN", "Zh_TW", "Ko_KR", "ja_JP.sjis"};
	static String[] cp    = {"932", "936", "950", "949", "932"};
	/**
	 * Shared by all instances and filled once, by the first constructor call, under a lock on the
	 * map itself.
	 */
	static HashMap cptable = new HashMap();

	/**
	 * When true, train() also attempts a vvconv conversion of the output directory; any failure
	 * there is only logged.
	 */
	private boolean buildAix;

	private String taskName;
	/**
	 * Counts written copies rather than distinct sentences, so a sentence with weight 3 adds 3;
	 * train() demands at least 10.
	 */
	private int sentences;
	private String language;
	private String grammarDir;
	private String baseformFile;
	private String acousticModel;
	private String outputDir;
	private String templateDir;
	private String vvDir;
	private String taskDir;
	private String trainingDataFile;
	/**
	 * Open from the constructor until train() closes it, so every addSentence call must precede
	 * train().
	 */
	private BufferedWriter data;
	private HashSet contexts;
	private HashSet words;
	/**
	 * Filled by addSentence with tokens classified as embedded grammars; createVocs writes them
	 * with the -E marker.
	 */
	private HashSet embeddedGrammars;
	/**
	 * When non-empty, this set alone decides which sentence tokens count as embedded grammars.
	 */
	private HashSet grammarNames;
	/**
	 * Holds grammar names without the .fsg suffix; checkNamedEntityNames appends the suffix when
	 * it looks for them.
	 */
	protected HashSet requiredNamedEntityNames;
	
	/**
	 * Any language missing from the table falls back to "850"; callers prefix "cp", so "En_US"
	 * yields the charset name "cp850".
	 */
	private String codepage(String lang) {
		if (!cptable.containsKey(lang)) {
			return "850";
		} else {
			return (String) cptable.get(lang);
		}
	}

	public LMTrainer(String taskName) {
		this(taskName, "En_US", null, null, null, ".");
	}

	public LMTrainer(String taskName, String outputDir) {
		this(taskName, "En_US", null, null, null, outputDir);
	}
	
	public LMTrainer(String taskName, String grammarDir, String baseformFile, String acousticModel, String outputDir) {
		this(taskName, "En_US", grammarDir, baseformFile, acousticModel, outputDir);
	}

	public LMTrainer(String taskName, String language, String grammarDir, String baseformFile, String acousticModel, String outputDir) {

		synchronized (cptable) {
			if (cptable.isEmpty()) {
				for (int i = 0; i < langs.length; i++) {
					cptable.put(langs[i], cp[i]);
				}
			}
		}
		
		// Example: "weather" becomes "cweather" (8 chars, kept), while "forecasts" becomes
		// "cforecasts" and is then cut to "cforecas"; an empty name throws on charAt(0).
		if (taskName.charAt(0) != 'c') taskName = "c" + taskName; // make sure name begins with 'c'
		if (taskName.length() > 8) taskName = taskName.substring(0,8); // make sure task name cannot be more than 8 characters long
		this.taskName = taskName;
		this.language = language;
		// Holds only the bare file name here; it becomes a full path under vvDir once the tasks
		// directory exists.
		trainingDataFile = taskName + "Data.txt";
		this.grammarDir = grammarDir;
		this.baseformFile = baseformFile;
		// Both setters ignore null, leaving the field null, so train() rejects the instance until
		// a value is set.
		setAcousticModel(acousticModel);
		setOutputDir(outputDir);
		this.templateDir = ".";

		// These paths are relative to the working directory and fixed at construction; a later
		// setLanguage call changes the code page and template fills but never moves this tree.
		vvDir = IO.join("tmp", "langs", language);
		taskDir = IO.join(vvDir, "tasks", taskName);
		new File(taskDir).mkdirs();

		new File(vvDir, "models").mkdirs();
		
		try {
			// training data is written in the language's code page
			trainingDataFile = IO.join(vvDir, "tasks", trainingDataFile);
			// Example: language "Ja_JP" opens the data file with charset "cp932".
			data              = IO.writer(trainingDataFile, "cp" + codepage(language));
		} catch (IOException e) {

			dbg(1, "Error creating temporary data file " + IO.join(vvDir, "tasks", trainingDataFile));
			throw new ModelBuildException("Error creating temporary data file " + IO.join(vvDir, "tasks", trainingDataFile), e);

		}
		
		contexts  = new HashSet();
		words     = new HashSet();
		embeddedGrammars = new HashSet();
		grammarNames = new HashSet();
		
		requiredNamedEntityNames = new HashSet();
		
	}
	
	public void setLanguage(String language) {
		this.language = language;
	}
	
	public String getLanguage() {
		return language;
	}
	
	public void setGrammarDir(String grammarDir) {
		this.grammarDir = grammarDir;
	}
	
	public String getGrammarDir() {
		return grammarDir;
	}
	
	public void setBaseformFile(String baseformFile) {
		this.baseformFile = baseformFile;
	}

	public String getBaseformFile() {
		return baseformFile;
	}
		
	/**
	 * The path resolves against the working directory; a resolution failure leaves the field null,
	 * which train() then rejects.
	 */
	public void setAcousticModel(String acousticModel) {
		if (acousticModel == null) return;
		try {
			this.acousticModel = new File(acousticModel).getCanonicalPath();
		} catch (IOException e) {
			this.acousticModel = null;
		}
	}
	
	public String getAcousticModel() {
		return acousticModel;
	}

	public void setBuildAix(boolean b) {
		buildAix = b;
	}

	public boolean getBuildAix() {
		return buildAix;
	}
	
	/**
	 * The canonical path is stored before the existence check; a missing directory resets the
	 * field to null and prints a message instead of throwing.
	 */
	public void setOutputDir(String outputDir) {
		if (outputDir == null) return;
		try {
			File tmp = null;
			this.outputDir = (tmp = new File(outputDir)).getCanonicalPath();
			if (!tmp.exists()) {
				throw new FileNotFoundException(tmp.getCanonicalPath());
			}
		} catch (IOException e) {

			dbg(1, "Error while trying to set the output directory. Ensure that the path is correct and the output directory exists.");
			this.outputDir = null;
			
		}
	}

	public String getOutputDir() {
		return outputDir;
	}
	
	public void setTemplateDir(String templateDir) {
		this.templateDir = templateDir;
	}

	public String getTemplateDir() {
		return templateDir;
	}
	
	/**
	 * Replaces the set rather than adding to it; null leaves the set empty, which returns
	 * addSentence to its -E / EXT_ suffix and prefix rule.
	 */
	public void setGrammarNames(Collection names) {
		grammarNames.clear();
		if (names == null) return;
		grammarNames.addAll(names);
	}

	/**
	 * Returns the internal set itself, so later addSentence calls show up in it.
	 */
	public Set getVocab() {
		return words;
	}

	public void addSentence(String text) {
		addSentence(text, ":MAINMENU :MAYIHELPYOU", 1);
	}
	
	public void addSentence(String text, double weight) {
		addSentence(text, ":MAINMENU :MAYIHELPYOU", weight);
	}

	public void addSentence(String text, String context, double weight) {
		
		int i = 0;
		// A record is written while i < weight, so fractional weights round up: 2.5 writes 3
		// copies. A weight of 0 or less writes none, but the tokens are still collected below.
		while (i < weight) {
			try {
				// Each record is the context tokens, a space, the sentence text and then a blank
				// line.
				data.write(context + " " + text + "\n\n");
				sentences++;
				i++;				
			} catch (IOException e) {
				throw new ModelBuildException("Error writing to temporary data file", e);
			}
		}
		
		StringTokenizer st = new StringTokenizer(text);
		String s;

		while (st.hasMoreTokens()) {
			s = st.nextToken();
			// Example: with no grammar names set, "EXT_DATE" and "CITY-E" become embedded grammars
			// and "flights" becomes a word. With names {"CITY"} set, only "CITY" is treated as a
			// grammar.
			if (!(
					
					grammarNames.contains(s) || (grammarNames.isEmpty() && (s.endsWith("-E") || s.startsWith("EXT_"))))
					
				) {
				words.add(s);
			} else {
				// embedded grammars (e.g. grammars containing things like -E)
				
				embeddedGrammars.add(s);
			}
		}
		
		st = new StringTokenizer(context);
		while (st.hasMoreTokens()) {
			s = st.nextToken();
			// Context tokens are deduplicated, so the default ":MAINMENU :MAYIHELPYOU" contributes
			// two entries however many sentences use it.
			if (!contexts.contains(s)) contexts.add(s);
		}
			  
	}
	
	public void addSentence(SentenceData sentence) throws IOException {
		// The weighted overload repeats the sentence weight times.
		addSentence(sentence.text, sentence.context, sentence.weight);
	}
	
	public void addSentence(SentenceData[] sentences) throws IOException {
		// Each element goes through the weighted path, so every element's weight applies
		// separately.
		for (int i = 0; i < sentences.length; i++) {
			addSentence(sentences[i]);
		}
	}
	
	public void requireNamedEntity(String[] nes) {
		for (int i = 0; i < nes.length; i++) {
			requireNamedEntity(nes[i]);
		}
	}

	public void requireNamedEntity(String ne) {
		requiredNamedEntityNames.add(ne);
	}
	
	/**
	 * Builds the model for this task.
	 */
	public void train() throws InterruptedException, IOException {
		// templateDir is not checked here; it defaults to "." from the constructor.
		if (language == null ||
				grammarDir == null ||
				baseformFile == null ||
				acousticModel == null ||
				outputDir == null) throw new IllegalArgumentException(
						"One or more training parameters has not been correctly initialized.  Set them, then repeat training."
						);

			try {
				// Closing flushes buffered records to disk before bldlmg reads the file; any write
				// after this point fails.
				if (data != null) data.close();
			} catch (IOException e) {
				throw new ModelBuildException("Error closing temporary data file.", e);
			}

			// Because weighted copies count, five sentences of weight 2 are enough to pass this
			// check.
			if (sentences < 10) throw new ModelBuildException("Insufficient number of sentences to train a language model. Ensure that at least 10 sentences have been used.");
			
			// Runs before any file is generated, so a missing required grammar aborts without
			// starting a tool.
			checkNamedEntityNames();
				
			System.out.print("Creating vocabulary...");
			
			// createVocs must run before bldlmg, which is given the .lmv file written into
			// taskDir.
			createVocs();
			
			System.out.println("done");
			System.out.print("Building language model...");
			buildLanguageModel();
			System.out.println("done");
			System.out.print("Copying grammars baseforms, acoustic model, and tid/vid...");
			copyGrammars();
			copyBaseforms();
			copyAcousticModel();
			
			String[] TidTemplates = {"_NAME_", "_AMOD_", "_LANG_"};
			// tail() keeps the last path segment, so an acoustic model at /models/en_am fills
			// _AMOD_ with "en_am".
			String[] TidFills = {taskName, tail(acousticModel), language};
			
			// The .tid file is written beside the task directory rather than inside it; it is
			// renamed to dest + ".tid" below.
			fillTemplates(taskDir + ".tid", IO.join(templateDir, "template.tid"), TidTemplates, TidFills);
			
			String[] VidTemplates = {"_NAME_", "_AMOD_", "_VOCAB_", "_BF_", "_LMOD_", "_WEIGHTS_", "_CP_"};
			// _CP_ receives the bare code page number, for example "932", without the "cp" prefix
			// used for Java charsets.
			String[] VidFills = {taskName, tail(acousticModel), taskName + ".voc", taskName + ".pbsp", taskName, "0.8", codepage(language)};
			
			fillTemplates(IO.join(taskDir, taskName + ".vid"), IO.join(templateDir, "template.vid"), VidTemplates, VidFills);


			System.out.println("done");
			System.out.print("Building vocabulary...");
			
			buildVocabulary();
			System.out.println("done");
			
			// clean up
			String dest = IO.join(outputDir, taskName);
			
			// Removes any earlier task at the destination so the renames that follow can move the
			// new tree into place.
			IO.delete(dest, true);
			IO.rename(taskDir, dest);
			IO.rename(taskDir + ".tid", dest + ".tid");
			// The .pbsp file was written in vvDir, outside taskDir, so it is moved into the
			// destination directory on its own.
			IO.rename(getOutputBaseFormFile(), dest + sep + new File(getOutputBaseFormFile()).getName());
			
			// At debug level 3 or higher the tmp tree is kept for inspection.
			if (debug < 3) IO.delete("tmp", true);
			
			validate(dest, taskName);
			
			// Runs after validation and swallows every Throwable, so a failed AIX conversion never
			// fails train().
			buildAixVersion(dest);

			dbg(1, "Task assembled.  See " + IO.join(new File(outputDir).getCanonicalPath(), taskName) + " and " + taskName + ".tid for the deployable task.");
			
	}

	private void buildAixVersion(String dest) {
		// The millisecond timestamp gives each conversion its own scratch directory.
		String tmpDir = System.getProperty("java.io.tmpdir") + File.separator + "lm.aix." + System.currentTimeMillis();
		try {
			if (getBuildAix()) {
				dbg(3, "Building an AIX version of the language model");
				// lmDir is the parent of dest, that is, the output directory, so vvconv converts
				// that whole directory and the result is moved to lmDir/aix.
				String lmDir = new File(dest).getParentFile().getCanonicalPath();
				dbg(1, "vvconv " + lmDir + " " + tmpDir);
				Run.exec("vvconv " + lmDir + " " + tmpDir, null, null);
				
				IO.rename(tmpDir, lmDir + sep + "aix");
			}					
		} catch (Throwable t) {
			dbg(1, "Exception while creating an AIX version of the language model, details: " + Util.getStacktrace(t));
		}
	}

	private void checkNamedEntityNames() {
		Set available = new HashSet();
		// File.list returns null when the grammar directory is missing or unreadable; such a
		// directory holds no grammar, so every required one is reported missing below.
		String[] fsgs = new File(getGrammarDir()).list(new FilenameFilter() { 
						public boolean accept(File dir, String name) {
							return name.endsWith(".fsg");
						}
					} );
		if (fsgs != null) available.addAll(Arrays.asList(fsgs));
		// Entries are file names, for example required name "DATE" is reported as "DATE.fsg".
		List missing = new ArrayList();
		String fsg;
		for (Iterator i = requiredNamedEntityNames.iterator(); i.hasNext();) {
			if (!available.contains(fsg = i.next() + ".fsg")) missing.add(fsg);
		}
		if (missing.size() > 0) {
			MissingRequiredGrammarsException e = new MissingRequiredGrammarsException("missing required embedded grammar files");
			e.setGrammarDir(getGrammarDir());
			e.setMissingFsg((String[]) missing.toArray(new String[missing.size()]));
			throw e;
		}
	}

	/*
	 * Create the vocabulary that the new voice model will use
	 */
	private void createVocs() {
		// Writes the .lmv into taskDir with a header, then sorted contexts, embedded grammars and
		// words. It writes the .voc into vvDir with noise entries, then grammars tagged "-E
		// <NULL>" and then plain words. Both files use the language's code page.
		BufferedWriter lmv = null, voc = null;
		
		try {
			/*****************************************************
			 * keep a local copy of the lmv (vocabulary file)    *
			 *****************************************************/
			dbg(2, "Creating " + taskDir + sep + taskName + ".lmv");
			lmv   = IO.writer(taskDir + sep + taskName + ".lmv", "cp" + codepage(language));
			
			lmv.write("<??>\n");
			lmv.write(".(TRM) BOUNDARY_WORD\n");
			
			/*************************************************************
			 * create and populate the vocabulary file for the new model *
			 *************************************************************/
			dbg(2, "Creating " + vvDir + sep + taskName + ".voc");
			voc = IO.writer(vvDir + sep + taskName + ".voc", "cp" + codepage(language));
			
			// to start the .voc file
			voc.write("<??> <NULL>\n");
			voc.write(".(TRM) -N <NULL>\n");
			voc.write("<breath> -NTS\n");
			voc.write("<nnnn> -NTS\n");
			voc.write("<SILENCE> -NTS\n");
			voc.write("<silence> -NTS\n");
			voc.write("<smack> -NTS\n");
			voc.write("<uh> -NTS\n");
			voc.write("<um> -NTS\n");
	
			String[] ctxts = new String[contexts.size()];
			contexts.toArray(ctxts);
			// Sorting gives the same file contents for the same input, whatever order the HashSet
			// iterates in.
			Arrays.sort(ctxts);
			
			for (int i = 0; i < ctxts.length; i++) {
				lmv.write(ctxts[i] + "\n");
			}
			
			String[] egs = new String[embeddedGrammars.size()];
			embeddedGrammars.toArray(egs);
			Arrays.sort(egs);
			
			for (int i = 0; i < egs.length; i++) {
				lmv.write(egs[i] + "\n");
				voc.write(egs[i] + " -E <NULL>\n");
			}
			
			String[] wrds = new String[words.size()];
			words.toArray(wrds);
			Arrays.sort(wrds);
					
			for (int i = 0; i < wrds.length; i++) {
				lmv.write(wrds[i] + "\n");
				voc.write(wrds[i] + "\n");
			}
			
		} catch (IOException e) {
			throw new ModelBuildException("Error writing to vocabulary files.", e);
		} finally {
			try {
				if (lmv != null)   lmv.close();
				if (voc != null) voc.close();
				
				// keep a copy of the lmv next to the .voc file
				copy(taskDir + sep + taskName + ".lmv", vvDir + sep + taskName + ".lmv");
			} catch (IOException e) {
				throw new ModelBuildException("Error closing vocabulary files.", e);
			}
		}
	}
	
	/**
	 * Runs bldlmg in the task directory, feeding it the training data in trainingDataFile.
	 */
	private void buildLanguageModel() throws FileNotFoundException {
		
		dbg(1, "bldlmg " + taskName + " - -l -c " + taskName + ".lmv (" + taskDir + ")");
		// trainingDataFile is the full path set in the constructor; its stream is handed to
		// Run.exec together with taskDir.
		Run.exec("bldlmg " + taskName + " - -l -c " + taskName + ".lmv", null, taskDir, new FileInputStream(trainingDataFile));
				
	}	
	
	private void copyGrammars() {
	

		// A missing or unreadable grammar directory gives null, and then no grammar is copied and
		// no error is raised.
		String[] grammarFiles = new File(grammarDir).list();
		
		if (grammarFiles == null) return;
		
		for (int i = 0; i < grammarFiles.length; i++) {
			// The match has no leading dot, so any name ending in "fst" or "fsg" is copied.
			if (grammarFiles[i].endsWith("fst") || grammarFiles[i].endsWith("fsg")) {
				try {
					copy(grammarDir + sep + grammarFiles[i], taskDir + sep + grammarFiles[i]);
				} catch (IOException e) {
					throw new ModelBuildException("Error copying grammar files.", e);
				}
			}
		
		}
	
	}

	/**
	 * Pronunciations for the noise tokens that createVocs puts at the start of the .voc file.
	 */
	private void writeNoiseBaseforms(BufferedWriter out) throws IOException {

		out.write("<breath> X F X\n");
		out.write("<breath> X HH X\n");
		out.write("<nnnn> X N N N N X\n");
		out.write("<NULL>\n");
		out.write("<SILENCE> D$\n");
		out.write("<silence> X\n");
		out.write("<smack> X K X\n");
		out.write("<smack> X P X\n");
		out.write("<smack> X TD X\n");
		out.write("<uh> X AA X\n");
		out.write("<uh> X AO X\n");
		out.write("<uh> X AX X\n");
		out.write("<um> X AO M X\n");

	}
	
	private void copyBaseforms() {
		
		BufferedReader    inPbsp  = null;
		BufferedWriter    outPbsp = null;
		
		try {	
			System.out.println("LMTrainer.copyBaseforms() - baseform out - " + getOutputBaseFormFile());
			// Without a baseform file, the output holds only the noise baseforms; the return still
			// runs the finally block, which flushes and closes the writer.
			if (baseformFile == null || baseformFile.equals("")) { // no baseform file
				dbg(1, "No baseforms - creating empty pbsp");
				outPbsp = new BufferedWriter(new FileWriter(getOutputBaseFormFile()));
				writeNoiseBaseforms(outPbsp);
				return;
			}
			inPbsp 	= new BufferedReader(new FileReader(baseformFile));
			outPbsp = new BufferedWriter(new FileWriter(getOutputBaseFormFile()));
			
			String line = inPbsp.readLine();
			
			// Only the first line is inspected: if it contains "<breath>", the input is taken to
			// already include noise forms. An empty input file gets noise forms only.
			if (line == null || line.indexOf("<breath>") < 0) {
				// prepend the noise baseforms unless the file already starts with them
				writeNoiseBaseforms(outPbsp);
			}
			
			if (line != null) outPbsp.write(line + "\n"); 
			while ((line = inPbsp.readLine()) != null) {
				outPbsp.write(line + "\n");
			}
		} catch (FileNotFoundException e) {
			throw new ModelBuildException("Error reading baseform file " + baseformFile + ".", e);
		} catch (IOException e) {
			throw new ModelBuildException("Error reading copying baseform file", e);
		} finally {
			try {
				if (inPbsp != null)	inPbsp.close();
				if (outPbsp != null) {
					outPbsp.flush();
					outPbsp.close();
				}
			} catch (IOException e) {
				throw new ModelBuildException("Error closing baseform files.", e);
			}
		}
		
	}

	/**
	 * The same path is used by copyBaseforms to write the file and by train() to move it, so the
	 * two stay in step.
	 */
	private String getOutputBaseFormFile() {
		return vvDir + sep + taskName + ".pbsp";
	}
	
	private void copyAcousticModel() {
		
		String acousticModelName = tail(acousticModel);
		String amDir = IO.join(vvDir, "models", acousticModelName);
		new File(amDir).mkdirs();
		
		try {
			
			// The .aid file is read as a sibling of the model directory (acousticModel + ".aid")
			// and lands beside the copied model directory.
			copy(acousticModel + ".aid", amDir + ".aid");
			
			// A directory holding both the .pkg and .mnr files is copied as that pair. Otherwise
			// all 17 suffix files are required; the first missing one throws after the earlier
			// ones have already been copied.
			if (
					new File(acousticModel, acousticModelName + ".pkg").isFile() &&
					new File(acousticModel, acousticModelName + ".mnr").isFile()
				) {
					copy(
							acousticModel + sep + acousticModelName + ".pkg",
							amDir + sep + acousticModelName + ".pkg"
						);
					copy(
							acousticModel + sep + acousticModelName + ".mnr",
							amDir + sep + acousticModelName + ".mnr"
						);
			} else {
			
				String[] suffixes = {
						"a2a", "b0", "j0", "l0", "mat",
						"mnr", "n0", "p2a", "q0",
						"que", "qut", "rpr", "rta",
						"rtr", "smp", "spe", "tro"
				};
	
				for (int i = 0; i < suffixes.length; i++) {
					if (!new File(acousticModel, acousticModelName + "." + suffixes[i]).isFile()) {
						throw new ModelBuildException("Missing acoustic model file " + acousticModel + sep + acousticModelName + "." + suffixes[i]);
					}
					copy(
							acousticModel + sep + acousticModelName + "." + suffixes[i],
							amDir + sep + acousticModelName + "." + suffixes[i]
					);
				}
				
			}
			
		} catch (IOException e) {
			throw new ModelBuildException("Error copying acoustic model.", e);
		}
		
	}

	/**
	 * Each placeholder, in array order, is replaced at every occurrence in a line before the line
	 * is written with a "\n" ending.
	 */
	private void fillTemplates(String toFile, String fromFile, String[] templates, String[] fills) {
		
		BufferedReader in = null;
		BufferedWriter out = null;

		try {
			in = new BufferedReader(new FileReader(fromFile));
			out = new BufferedWriter(new FileWriter(toFile));
			String line;
			int index;
			while ((line = in.readLine()) != null) {
				
				for (int i = 0; i < templates.length; i++) {
				
					// Example: "NAME=_NAME_.x" with fill "cweather" finds index 5 and rebuilds the
					// line as "NAME=" + "cweather" + ".x".
					while ((index = line.indexOf(templates[i])) != -1) { 
						String temp = line;
						line = "";
						if (index > 0) line += temp.substring(0, index);
						line += fills[i];
						if (index + templates[i].length() < temp.length()) line += temp.substring(index + templates[i].length(), temp.length());
					}
					
				}
				
				out.write(line + "\n");
				
			}
		} catch (FileNotFoundException e) {
			throw new ModelBuildException("Error reading template file " + fromFile + ".", e);
		} catch (IOException e) {
			throw new ModelBuildException("Error reading copying template file", e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				throw new ModelBuildException("Error closing template files.", e);
			}
		}
		
	}

	/**
	 * Runs buildvid on the task's .vid file in the task directory.
	 */
	private void buildVocabulary() throws InterruptedException, IOException {
		
		dbg(1, "buildvid -l " + taskName + ".vid (" + IO.join(vvDir, "tasks", taskName) + ")");
		// This directory is the same path as taskDir, where the .vid file was written.
		Run.exec("buildvid -l " + taskName + ".vid", null, IO.join(vvDir, "tasks", taskName));

	}
	
	/**
	 * Checks to see if a successful training took place.  If it did not, a ModelBuildException is thrown. 
	 */
	private void validate(String dest, String taskName) {
		// Besides dest + ".tid", all 19 files dest/taskName + ext must exist; the first missing
		// one throws.
		String[] exts = { ".bof", ".fmc", ".l2w", ".lam", ".lmc", ".lmg", ".lmv", ".pbc", ".pbsp", ".pof", ".smp", ".sof", ".spe", ".tlb", ".tlf", ".tmc", ".tum", ".vid", ".vof" };
		String df = IO.join(dest, taskName);
		if (!new File(dest + ".tid").exists()) throw new ModelBuildException("Failed LM build: missing " + dest + ".tid");
		for (int i = 0; i < exts.length; i++) {
			if (!new File(df + exts[i]).exists()) throw new ModelBuildException("Failed LM build: missing " + df + exts[i]);
		}
	}

	
	private static void copy(String from, String to) throws IOException {
		// The stream overload closes both streams after copying the whole file.
		copy(new FileInputStream(from), new FileOutputStream(to));
	}
	
	private static void copy(Reader in, Writer out) throws IOException {
		char[] buf = new char[8192];
		int size;
		while ((size = in.read(buf)) != -1) out.write(buf, 0, size);
		in.close();
		out.close();
	}
	
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int size;
		while ((size = in.read(buf)) != -1) out.write(buf, 0, size);
		in.close();
		out.close();
	}
	
	/**
	 * Example: "/m/en_am" gives "en_am"; a path ending in the separator, such as "/m/", is
	 * returned unchanged.
	 */
	private static String tail(String inFile) {
		int index = inFile.lastIndexOf(File.separatorChar);
		if (index != -1 && index+1 < inFile.length()) return inFile.substring(index + 1);
		return inFile;
	}

	/**
	 * Prints only when level <= debug; with the default of 1, level 2 and 3 messages stay hidden.
	 */
	private void dbg(int level, String message) {
		if (level <= debug) {
			System.out.println(message);
		}
	}
	
	private static char sep = File.separatorChar;

	/**
	 * Static and public, so one setting applies to every instance; it also decides whether train()
	 * deletes the tmp tree.
	 */
	public static int debug = 1;
	
	public static void main(String[] args) throws InterruptedException, IOException {
		
		if (args.length < 5) {
			System.err.println("lmtrainer outdir templatedir grammardir baseformfile acousticmodel");
			System.exit(-1);
		}
		// The output directory is created first because setOutputDir rejects a directory that does
		// not exist.
		new File(args[0]).mkdirs();
		
		LMTrainer t = new LMTrainer("cempty", args[0]);
		
		t.setTemplateDir(args[1]);
		t.setGrammarDir(args[2]);
		t.setBaseformFile(args[3]);
		t.setAcousticModel(args[4]);
		
		// Ten single-token sentences with the default context and weight 1 meet exactly the
		// 10-sentence minimum that train() enforces.
		for (int i = 0; i < 10; i++) {
		  t.addSentence(i + "");
		}
				
		t.train();
		
	}
	
}
