/*
 * Classifies a phrase by summing weighted evidence per target. The extractor turns the phrase into
 * weighted features. Each feature's row in the model lists target ids with weights, and these are
 * accumulated into one Result per target, sorted best first, cut to nbest and rescaled by the
 * scaling mode. Minimum-score, mumble and ambiguity checks then set a status of ACCEPT, REJECT or
 * AMBIGUOUS. Models are read from several file layouts chosen by a 12-byte header, then
 * handleProperties picks the extractor and scaling; they can be written back as text or binary,
 * and getAC caches one instance per path.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.adt.Int;
import com.ibm.nlu.lio.UTFReader;
import com.ibm.nlu.lio.UTFWriter;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

public class AC {
  /**
   * Empty array shared as the initial results and children of every tree node; append always
   * returns a new array, so sharing it never links two nodes.
   */
  private static final Object[] EOA = new Object[0];

  /**
   * Static, so it switches every instance at once: when true, add and score treat model values as
   * word-tree nodes (Object[] of results, children and, below the top level, the word) instead of
   * flat Lists of TargetWt.
   */
  static boolean newmodel = false; //turn this on to use the tree-structured ngram models

  //debugging flag
  public static boolean debug = false;
  //
  // model cache so we don't have to reload the same model all the time
  //
  protected static Map loadedModels = new HashMap();

  protected Properties props = null;
  protected String modelFile = null;
  protected long lastModified = 0L;

  protected Extractor extractor;

  /**
   * Feature name to its row of TargetWt entries in flat mode, or first word to a tree node when
   * newmodel is set.
   */
  protected Map model = new HashMap();
  /**
   * targetMap maps a target name to its Int index in targetList; TargetWt.id is that index, and
   * score() uses it to index its Result array, so the two structures must stay in step.
   */
  protected Map targetMap = new HashMap();
  protected List targetList = new ArrayList();

  /**
   * Selects the rescaling in classify: 0, 1 or 2; any other value leaves score equal to the raw
   * sum.
   */
  protected int scaling = 0;

  //conf parameters
  protected double min_score;          // min acceptable score (below this => reject)
  protected double min_diff_threshold; // min acceptable difference between successive scores
  protected int rejectSpan;            // min acceptable differences count
  /**
   * Targets that count as a mumble: check_mumble rejects when one of them wins, or when one is
   * second and the winner's score is low.
   */
  protected Set rejectTargets = new HashSet();
  protected List   targetThresholds;
  /**
   * Per-pair gap thresholds keyed "upper lower" by target name, each a Double that replaces
   * min_diff_threshold for that adjacent pair in check_ambiguous.
   */
  protected Map    targetDiffs = new HashMap();

  //
  // Constants
  //
  final static int ACCEPT = 0;
  /**
   * Values of ResultList.status.
   */
  final static int REJECT = 1;
  final static int AMBIGUOUS = 2;
  
  /**
   * One (target id, weight) cell of a model row; compareTo orders by ascending weight, e.g.
   * weights 0.2 and 0.7 sort 0.2 first.
   */
  public static class TargetWt implements Comparable {
    public int id;
    public float wt;
    public TargetWt(int i, float w) { id = i; wt = w; }
    /**
     * The weight is narrowed to float, so doubles read from older formats lose precision here.
     */
    public TargetWt(int i, double w) { id=i; wt=(float)w; }
    public int compareTo(Object o) { 
      TargetWt a = (TargetWt)o;
      return a.wt == wt ? 0 : a.wt < wt ? 1 : -1; 
    }
    public String toString() { 
      return new StringBuffer().append("id=").append(id).append(" wt=").append(wt).toString();
    } 
  }

  /**
   * compareTo is inverted so Arrays.sort puts the highest score first, e.g. scores 3.0 and 5.0
   * sort as 5.0, 3.0.
   */
  public class Result implements Comparable {
    String target;
    double score;
    /**
     * Unscaled sum from score(); classify derives score from it, so the two differ after scaling.
     */
    double rawscore;

    public int compareTo(Object o) { 
      Result a = (Result)o;

      return score == a.score ? 0 : (score > a.score ? -1 : 1);
    }
      
    public Result(String target, double score) {
      this.target = target;
      this.score = score;
    }
    
    public String getTarget() {
      return target;
    }
    
    public double getScore() {
      return score;
    }
    public void setScore(double s) {
      score = s;
    }
    public double getRawScore() {
      return rawscore;
    }
    public void setRawScore(double s) {
      rawscore = s;
    }
    public boolean equals(Object obj) {
      if (obj instanceof Result) {
        Result result = (Result)obj;
        return result.score == this.score && result.target.equals(this.target);
      }
      return false;
    }  

    public String toString() {
      return new StringBuffer().append(this.target).append("=").append(this.score).toString();
    }

  }

  /**
   * status starts as ACCEPT and is overwritten by classify and confidence; size, isEmpty and get
   * need the array constructor, since the no-argument one leaves list null.
   */
  public class ResultList {
    Result[] list;
    int status = ACCEPT;
    int num_ambiguous;

    public ResultList() {}

    public ResultList(Result[] r) {
      list = r;
    }

    public int size() {
      return list.length;
    }

    public boolean isEmpty() {
      return list.length == 0;
    }

    public void setStatus(int s) {
      status = s;
    }
    public int getStatus() {
      return status;
    }

    public Result get(int i) {
      return list[i];
    }

    public Result[] getResults() {
      return list;
    }

    public boolean accept() {
      return status == ACCEPT;
    }

    public boolean reject() {
      return status == REJECT;
    }

    public boolean ambiguous() {
      return status == AMBIGUOUS;
    }
    
    public int numAmbiguous() {
      return num_ambiguous;
    }
  }

  /**
   * Loading also applies the model's properties, so extractor and scaling are ready once this
   * returns.
   */
  public AC(String modelfile) throws Exception {
    load(modelfile);
  }

  // This constructor neither loads a model nor handles the properties,
  // so load() has to be called before classify() can be used.
  public AC() {}
  
  public List getTargets() {
    return targetList;
  }
  
  /**
   * Needs extractor set by load. Each feature's row adds weight times feature weight to its
   * target; e.g. feature weight 1.0 with row [(0,0.4),(2,0.1)] adds 0.4 to target 0 and 0.1 to
   * target 2. Targets no feature touches stay at 0.0 and still take part in the sort. If nbest
   * exceeds the target count, all are returned; nbest 0 gives an empty array.
   */
  public Result[] score(String phrase, int nbest) {
    Feature[] features = extractor.extract(phrase);

    //
    // target scores
    //
    Result[] scores = new Result[targetList.size()];
    for (int i=0; i<scores.length; i++) {
      // NOTE: this sets the string tag for each result object.
      scores[i] = new Result((String)targetList.get(i), 0.0D);
    }
    
    List row;
    for (int i=0; i<features.length; i++) {
      Feature f = features[i];
      
      if (newmodel)
        row = ngramScore(f.name);
      else
        row = (List)model.get(f.name);
      
      if (row != null) {
        for (int j=0; j<row.size(); j++) {
          TargetWt weight = (TargetWt)row.get(j);
          // rawscore and score grow identically here; classify later replaces score, which is why
          // the raw sum is kept apart.
          scores[weight.id].rawscore += weight.wt * f.wt;

          scores[weight.id].score += weight.wt * f.wt;

          if (debug)
            System.out.println(new StringBuffer().append("score(): ngram=").append(f.name).append(" score=").append(weight.wt).append(" add=").append(weight.wt * f.wt).append(" tot=").append(scores[weight.id].rawscore).append(" target=").append(scores[weight.id].target).toString());
        }
      }
    }
    
    // Sorting before the copy is what makes the first nbest entries the best ones.
    Arrays.sort(scores);

    int subsize = scores.length > nbest ? nbest : scores.length;
    Result[] result = new Result[subsize];
    System.arraycopy(scores, 0, result, 0, subsize);

    return result;
  }
  
  /**
   * Walks the word tree: the first word keys the top-level map and the remaining words descend
   * through children, e.g. "new york city" goes "new" then "york" then "city". The results come
   * from the last node reached, and a missing word gives null.
   */
  private List ngramScore(String ngram) {
    int spos = ngram.indexOf(' ');
    String word = spos > -1 ? ngram.substring(0,spos) : ngram;
  
    Object[] node = (Object[])model.get(word);
    if (node == null) return null;
  
    if (spos > -1) return ngramScore(node, ngram.substring(spos+1));
  
    return Arrays.asList((Object[])node[0]);
  }

  private List ngramScore(Object[] node, String ngram) {
    int spos = ngram.indexOf(' ');
    String word = (spos > -1 ? ngram.substring(0,spos) : ngram).intern();
  
    Object[] child = null;
  
    Object[] children = (Object[])node[1];
    // Identity comparison works because word was interned above and add() stores interned words at
    // index 2.
    for (int i = 0; i < children.length; i++) { if ( ((Object[]) children[i])[2] == word) child = (Object[])children[i]; }
  
    if (child == null) return null;
    if (spos > -1) return ngramScore(child, ngram.substring(spos+1));
  
    return Arrays.asList((Object[])child[0]); 
  }

  /**
  * compare scores
  */
  boolean check_mumble(ResultList result) {
    // Rejects when a reject target wins outright, or when one is runner-up and the winner's score
    // is below min_diff_threshold; e.g. with threshold 10, a winner at 8 ahead of a reject target
    // is rejected.
    if (rejectTargets.contains(result.list[0].target)) return true;
    if (result.size() < 2)                             return false;

    if (rejectTargets.contains(result.list[1].target) &&
        result.list[0].score < min_diff_threshold) return true;
    
    return false;
  }

  /**
   * Counts the leading run of adjacent pairs whose gap is under the threshold and stops at the
   * first wide gap, looking at no more than rejectSpan-1 pairs. E.g. scores 1000, 995, 990, 900
   * with threshold 10 and rejectSpan 5 give gaps 5, 5, 90 and a count of 2. A rejectSpan of 1 or
   * less gives 0.
   */
  int check_ambiguous(ResultList result) {
    int count = 0;
    for (int i=1; i<rejectSpan && i<result.size(); ++i) {
      double a = result.list[i-1].score;
      double b = result.list[i  ].score;
      double thresh = min_diff_threshold;
      // The key is ordered "higher lower", so a threshold set for "a b" does not apply when b
      // ranks above a.
      Double d = (Double) targetDiffs.get(new StringBuffer().append(result.list[i-1].target).append(" ").append(result.list[i].target).toString());
      if (d != null)
        thresh = d.doubleValue();
      if (a - b < thresh) {           // to be ambiguous, two scores must be this close...
        ++count;
      } else {
        break;
      }
    }
    return count;
  }

  ResultList confidence(ResultList result) {
    if (check_mumble(result))
      result.status = REJECT;

    // A REJECT already set, by check_mumble above or by the minimum score check, is kept;
    // otherwise the ambiguity count decides the status.
    result.num_ambiguous = check_ambiguous(result);

    // The count is at most rejectSpan-1, so the count alone never rejects; otherwise the outcome
    // is AMBIGUOUS or ACCEPT.
    if (result.status == REJECT || result.num_ambiguous > rejectSpan)
      result.status = REJECT;
    else if (result.num_ambiguous > 0)
      result.status = AMBIGUOUS;
    else 
      result.status = ACCEPT;

    return result;
  }

  /**
   * Percentage drop from r1 to r2, e.g. r1 2.0 and r2 1.5 give 25; a zero r1 gives 0 instead of
   * dividing by zero.
   */
  private final double relative_score(double r1, double r2) {
    if (r1 == 0) return 0;

    return ((r1 - r2) * 100) / r1;
  }

  /**
   * Runs preprocess, scoring and rescaling, sets an early REJECT when the top scaled score is
   * under min_score, then lets postprocess decide the final status.
   */
  public ResultList classify(String phrase, int nbest) {
    phrase = preprocess(phrase);
    Result[] r = score(phrase, nbest);

    switch (scaling) {
    case 0:
     if (r.length == 0) break;
      // Mode 0: the top score is raw times 1000, and each later score drops from the previous one
      // by the percentage fall in raw score. E.g. raw 0.8, 0.6, 0.3 give 800, then 800-25=775,
      // then 775-50=725.
      r[0].score = r[0].rawscore * 1000.0;
      for (int i=1; i<r.length; i++) {
        r[i].score = r[i-1].score - relative_score(r[i-1].rawscore, r[i].rawscore);
      }
      break;		  
    case 1:
      for (int i=0; i<r.length; i++) {
        // Mode 1 maps raw -1..1 onto 0..100 and clamps below at 0, e.g. raw 0.5 gives 75 and raw
        // -1.5 gives 0.
        r[i].score = ((r[i].rawscore + 1) / 2) * 100;
        if (r[i].score < 0) r[i].score = 0;
      }
      break;		      
    case 2:
      for (int i=0; i<r.length; i++) {
        // Mode 2 is the raw score as a percentage, e.g. 0.42 gives 42.
        r[i].score = r[i].rawscore * 100;
      }
      break;
    }

    ResultList result = new ResultList(r);
    // This early REJECT is kept only if postprocess does not reset it; the default confidence()
    // keeps it.
    if (result.isEmpty() || result.list[0].getScore() < min_score) {
          result.status = REJECT;
    }

    return postprocess(result, phrase);
    
  }

  /**
   * Hook for subclasses to rewrite the phrase before feature extraction; the default returns it
   * unchanged.
   */
  protected String preprocess(String phrase) {
    return phrase;
  }
  /**
   * Hook for subclasses; the default applies the mumble and ambiguity rules in confidence.
   */
  protected ResultList postprocess(ResultList result, String phrase) {
    return confidence(result);
  }

  /**
   * Synchronized so concurrent callers share one cache entry per path; a changed file is loaded
   * into a new instance that replaces the cached one, so holders of the old one keep scoring it.
   */
  public static synchronized AC getAC(String filePath) throws Exception {
    AC ac = (AC)loadedModels.get(filePath);

    if (ac == null) {
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }

    // A fresh entry carries the timestamp it was loaded with, so this reloads only when the file
    // has changed since.
    if (ac.lastModified != (new File(filePath)).lastModified()) {
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }

    return ac;
  }

  public void load(String filePath) throws Exception {
    // The model map and the targets are replaced, so targets of an earlier load do not persist.
    model = new HashMap();
    targetList = new ArrayList();
    targetMap = new HashMap();
    props = null;

    if (debug) System.out.println(new StringBuffer().append("AC: Loading: ").append(filePath).toString());
      
    File file = new File(filePath);
    if (debug) System.out.println("AC: Building ngram mapping table...");
    // Stored for getAC's change check and taken before reading.
    lastModified = file.lastModified();
    long fsize = file.length();

    InputStream is = new FileInputStream(file);
    try	{
      // The first 12 bytes decide the format: 8 header characters plus 4 version bytes.
      byte[] buf = new byte[12];
      if (is.read(buf) != 12)
        throw new RuntimeException(new StringBuffer().append("Short ac model file ").append(file).toString());

      String header = new String(buf, 0, 8, "UTF8");

      // Big-endian from bytes 8-11. saveBinary writes short 0, byte 1 and byte 0, which gives
      // 0x00000100 = 256, so those files go to load1bin.
      int version = (buf[8] << 24) + (buf[9] << 16) + (buf[10] << 8) + buf[11];
      
      // A leading '{' means the brace text format; any header other than "nluac   " is taken as
      // the old length-prefixed binary.
      if (header.charAt(0) == '{') {
        loadTcl(is, buf);
      } else if (!header.equals("nluac   ")) {
        loadOldBinary(is, buf, (int)fsize);
      } else if (buf[8] == 't' && buf[9] == 'e' && buf[10] == 'x' && buf[11] == 't') {
        loadtext(is);
      } else {
        if (version == 0)
          load0(is);
        else if (version == 256)
          load1bin(is);
        else
          throw new RuntimeException(new StringBuffer().append("Unknown AC model version ").append(version).toString());
      }
    } catch (Exception e) {
        // Any failure in a loader, including its own RuntimeExceptions, surfaces as this exception
        // naming the path, and handleProperties is then not reached.
        throw new RuntimeException(new StringBuffer().append("Unable to load AC model ").append(filePath).toString());
    } finally {
      try	{
          if (is != null)
              is.close();
          is = null;
      } catch (IOException e) {
          System.out.println("AC: unable to close the input stream");
      }
    }

    // props stays null for the brace, old binary and version-0 formats, which therefore get the
    // default Extractor and scaling 0.
    handleProperties(props);
  }
  
  /**
   * Reads the whole file into memory. Each record is a 4-byte big-endian length and UTF-8 ngram, a
   * 4-byte length and UTF-8 target, and an 8-byte big-endian double. A length larger than the
   * bytes left, or records that do not end exactly at the file size, raise IOException.
   */
  private void loadOldBinary(InputStream is, byte[] buf0, int fsize) throws IOException {
    byte[] buf = new byte[fsize];
    System.arraycopy(buf0, 0, buf, 0, buf0.length);
    is.read(buf, buf0.length, fsize - buf0.length);
    
    int ngrams = 0;

    int pos = 12;

    while (pos < fsize - 18) {
      int strlen = (buf[pos]<<24) + (buf[pos+1]<<16) + (buf[pos+2]<<8) + buf[pos+3];
      pos += 4;
      if (strlen > fsize - pos) throw new IOException();
      String ngram = new String(buf, pos, strlen, "UTF8");
      pos += strlen;

      strlen = (buf[pos]<<24) + (buf[pos+1]<<16) + (buf[pos+2]<<8) + buf[pos+3];
      pos += 4;
      if (strlen > fsize - pos) throw new IOException();
      String action = new String(buf, pos, strlen, "UTF8").intern();
      pos += strlen;
        
      long lscore = 0;
      // Masking with 0xFF stops sign extension of each byte, then the 64 bits are reinterpreted as
      // a double.
      for (int ii=0; ii<8; ii++) {
        lscore <<= 8;
        lscore |= buf[pos+ii] & 0xFF;
      }
      double score = Double.longBitsToDouble(lscore);
      pos += 8;

      add(ngram, new TargetWt(addTarget(action), score));
      ngrams++;
    }
    if (pos != fsize) throw new IOException();
    if (debug) System.out.println(new StringBuffer().append("AC: Done. Loaded ").append(ngrams).append(" ngrams.").toString());
  }
 
  private void loadtext(InputStream is) throws IOException {
      UTFReader in = new UTFReader(is);
      String line = in.readLine();
      if (line == null)
	  throw new RuntimeException("AC: Illegal model file header");
      // The rest of the first line is the version number; only 1 is supported.
      int version = Integer.parseInt(line);
      if (version == 1)
	  load1text(in);
      else
	  throw new RuntimeException(new StringBuffer().append("AC: unsupported file format version ").append(version).toString());
  }

  /**
   * Before the marker, each "name value" line becomes a property, and a "marker" property changes
   * the marker for the lines after it. After the marker, each line is "{feature} {target weight
   * target weight ...}". E.g. "{book flight} {travel 0.4 hotel 0.1}" maps "book flight" to
   * [(0,0.4),(1,0.1)] when both targets are new. Target ids follow first appearance.
   */
  private void load1text(UTFReader in) throws IOException {
      String marker = "==";
      // Read properties until the marker, then set up and process the dictionary.
      // Lines without a space before the marker are skipped.
	props = new Properties();
	while (true) {
	    String line = in.readLine();
	    if (line.equals(marker))
	    {
		// Fresh target tables restart id numbering at 0 for this file.
		targetList = new StringList();
		targetMap = new HashMap();
 	        model.clear();

		String line1;
		while ((line1 = in.readLine()) != null)
		{
		    line1 = line1.trim();

		    int pos = line1.indexOf('{');
		    int pos2 = line1.indexOf('}');
 		    String feat = line1.substring(pos+1, pos2).trim();
		    
		    List row = new ArrayList();
		    model.put(feat,row);

		    line1 = line1.substring(pos2+1);
		    pos = line1.indexOf('{');
		    pos2 = line1.indexOf('}');
		    StringTokenizer tok = new StringTokenizer(line1.substring(pos+1, pos2));
		    while (tok.hasMoreTokens())
		    {
			String tgt = tok.nextToken().intern();
			int idx = addTarget(tgt);
			float wt = Float.parseFloat(tok.nextToken());
 			row.add(new AC.TargetWt(idx,wt));
		    }
		}
		return;
	    }
	    else
	    {
		int pos = line.indexOf(" ");
		if (pos == -1)
		    continue;
		String prop = line.substring(0,pos);
		String val = line.substring(pos).trim();
		if (prop.equals("") || val.equals(""))
		    throw new RuntimeException(new StringBuffer().append("AC: Bogus property ").append(line).toString());
		props.setProperty(prop,val);
		if (prop.equals("marker"))
		{
		    marker = val;
		}
	    }
	}
  }

  /**
   * Reads name/value UTF pairs up to the marker, then targetlen target names in id order and
   * dictlen feature names. Last comes one row per feature in the same order: a short count
   * followed by (short id, float weight) pairs, the layout saveBinary writes. The targetlen and
   * dictlen properties are required.
   */
  private void load1bin(InputStream is) throws Exception {
      String marker = "==";
      String prop;

      props = new Properties();
      DataInputStream dis = new DataInputStream(new BufferedInputStream(is));
      while (true) {
	  prop = dis.readUTF();
	  if (prop.equals(marker) == true)
	      break;
	  String val = dis.readUTF();
	  props.setProperty(prop,val);
	  if (prop.equals("marker"))
	  {
	      marker = val;
	  }
      }
      //
      // 'prop' holds the marker here
      //
      if (prop.equals(marker))
      {
	  String tl = props.getProperty("targetlen");
	  if (tl == null)
	      throw new RuntimeException("AC: missing targetlen property");
	  int tgtlen = Integer.parseInt(tl);
	  targetList = new StringList(tgtlen);
	  targetMap = new HashMap(tgtlen);
	  for (int i=0; i<tgtlen; i++)
	  {
	      String tgt = dis.readUTF();
	      targetList.add(tgt);
	      targetMap.put(tgt,new Int(i));
	  }
	  String dl = props.getProperty("dictlen");
	  if (dl == null)
	      throw new RuntimeException("AC: missing dictlen property");
	  int dictlen = Integer.parseInt(dl);
	  String []dict = new String[dictlen];
	  for (int i=0; i<dictlen; i++)
	  {
	      dict[i] = dis.readUTF();
	  }
	  model.clear();
	  for (int i=0; i<dict.length; i++)
	  {
	      short numtgt = dis.readShort();
	      TargetWt tgts[] = new TargetWt[numtgt];
	      for (int j=0; j<numtgt; j++)
	      {
		  // Ids are read as signed shorts, so only ids up to 32767 round-trip.
		  int tgt = dis.readShort();
		  float score = dis.readFloat();
		  tgts[j] = new TargetWt(tgt,score);
	      }
	      // Arrays.asList gives a fixed-size row, so entries cannot later be appended to rows from
	      // this loader.
	      model.put(dict[i],Arrays.asList(tgts));
	  }
      }
  }

  /**
   * Each record has a short before each string that is read and dropped, besides readUTF's own
   * length prefix; reading stops once 18 or fewer bytes are reported available.
   */
  private void load0(InputStream is) throws IOException {
    DataInputStream dis = new DataInputStream(is);

    int ngramlen  = 0;
    int strlen  = 0;
    double score  = 0;

    while (dis.available() > 18) {
        dis.readShort();
        String ngram = dis.readUTF();

        dis.readShort();
        String action = dis.readUTF();
        score = dis.readDouble();

        add(ngram, new TargetWt(addTarget(action), score));
    }
  }
  
  
  private void loadOld(InputStream is) throws Exception {

     int ngrams  = 0;
     int ngramlen  = 0;
     int strlen  = 0;
     double score  = 0;

     byte[] intBuf = new byte[4];
     byte[] doubleBuf = new byte[8];
     byte[] sBuf = new byte[65536];

    while (true) {
        intBuf = read(is, intBuf);
        if (intBuf == null) return;
        ngramlen = intBuf[0] + (intBuf[1]>>8) + (intBuf[2]>>16) + (intBuf[3]>>24);
        
        sBuf = read(is, sBuf, ngramlen);
        String ngram = new String(sBuf, 0, ngramlen, "UTF8");

        intBuf = read(is, intBuf);
        strlen = intBuf[0] + (intBuf[1]>>8) + (intBuf[2]>>16) + (intBuf[3]>>24);

        sBuf = read(is, sBuf, strlen);
        String action = new String(sBuf, 0, strlen, "UTF8").intern();

        doubleBuf = read(is, doubleBuf);
        
        long l = 0;
        for (int j=0; j<8; j++) {
          l = (l<<8) | (doubleBuf[7-j] & 0xFF);
        }
        score = Double.longBitsToDouble(l);
        
        add(ngram, new TargetWt(addTarget(action), score));
        
        action = null;
        ngram = null;
        ngrams++;
    }
  }
  
  
  /**
   * Reads "{ngram} {target score ...}" blocks that may span lines or share one. The 12 header
   * bytes already read are put back in front of the first line, lines without '{' are skipped, and
   * input ending while a block start is sought ends the load.
   */
  private void loadTcl(InputStream is, byte[] buf) throws IOException {
      int ngrams  = 0;
      
      UTFReader in = new UTFReader(is);
      
      String line = new String(buf, "UTF8"), ngram;
      // The 12 bytes seed the first line, which is completed before parsing.
      String rest = in.readLine();
      if (rest != null)
          line = line + rest;

      int pos, p2;
      while (true) {
          if ((pos = line.indexOf('{')) == -1) {
              if ((line = in.readLine()) == null)
                  break;
              continue;
          }

          int tail = pos+1;
          
          while ((p2 = line.indexOf('}',tail)) == -1) {
              tail = line.length();
              // Lines are joined with no separator inside the ngram braces but with a space in the
              // distribution braces below, so score tokens from adjacent lines stay apart.
              line = new StringBuffer().append(line).append(in.readLine()).toString();
          }

          ngram = line.substring(pos+1, p2).intern();
          line = line.substring(p2+1);

          ngrams++;

        //
        // target distribution
        //
        ArrayList row = new ArrayList();
        model.put(ngram, row);
          
        while ((pos = line.indexOf('{')) == -1)
          line = in.readLine();

          tail = pos+1;
          
        while ((p2 = line.indexOf('}',tail)) == -1) {
            tail = line.length();
            line = new StringBuffer().append(line).append(" ").append(in.readLine()).toString();
        }
          
          StringTokenizer tok = new StringTokenizer(line.substring(pos+1, p2));
          // Cutting the line after '}' lets the next block on the same line be found on the next
          // pass.
          line = line.substring(p2+1);
          
        while (tok.hasMoreTokens()) {
            String target = tok.nextToken();
            double score = Double.parseDouble(tok.nextToken());
    
            row.add(new TargetWt(addTarget(target.intern()), score));
        }
    }
  }
  
  /**
   * Defaults to the binary layout read by load1bin.
   */
  public void save(String file) throws IOException {
    save(file, false);
  }
  
  public void save(String file, boolean textmode) throws IOException {
    if (textmode) {
	saveText(file);
    }
    else {
	saveBinary(file);
    }
  }
  /**
   * Writes the layout load1text reads: the "nluac   text1" header line, a scale property, the
   * extractor's own lines and its type, then "==" and one "{feature} {target weight ...}" line per
   * feature in sorted feature order.
   */
  private void saveText(String file) throws IOException
  {
      PrintWriter out = new PrintWriter(new UTFWriter(new FileOutputStream(file)));
      out.print("nluac   text1"); out.println();
      out.println(new StringBuffer().append("scale ").append(scaling).toString());
      extractor.saveText(out);
      out.println(new StringBuffer().append("extract ").append(extractor.type()).toString());
      out.println("==");
      String[] feats = (String [])model.keySet().toArray(new String[0]);
      Arrays.sort(feats);
      for (int j=0; j<feats.length; j++)
      {
	  out.print(new StringBuffer().append("{").append(feats[j]).append("} {").toString());
	  // Rows are read through List, since models from load1bin hold fixed-size lists from
	  // Arrays.asList.
	  List actions = (List)model.get(feats[j]);
	  String last = " ";
	  // Each pair is followed by a space, including the last; StringTokenizer in load1text ignores
	  // the extra one before '}'.
	  for (int i=0; i<actions.size(); i++)
	  {
	      TargetWt tw = (TargetWt)actions.get(i);
	      out.print(new StringBuffer().append(targetList.get(tw.id).toString()).append(" ").append(tw.wt).append(last).toString());
	      if (i == actions.size()-1) last = "";
	  }
	  out.println('}');
      }
      out.close();
  }

  /**
   * Values are written as strings so load1bin can keep them in Properties and parse them back with
   * Integer.parseInt.
   */
  private void writeProp(DataOutputStream out, String name, int val)
      throws IOException
  {
      out.writeUTF(name);
      out.writeUTF(Integer.toString(val));
  }
  private void writeProp(DataOutputStream out, String name, float val)
      throws IOException
  {
      out.writeUTF(name);
      out.writeUTF(Float.toString(val));
  }
  private void writeProp(DataOutputStream out, String name, String val)
      throws IOException
  {
      out.writeUTF(name);
      out.writeUTF(val);
  }
  /**
   * Writes "nluac   " and version bytes 0,0,1,0, which load reads as version 256, followed by the
   * extractor's data, the properties, "==", the target names in id order, the feature names, and
   * then the rows.
   */
  private void saveBinary(String file) throws IOException {
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
    
    out.write("nluac   ".getBytes());
    out.writeShort((short)0);
    out.writeByte(1);      // file format major version
    out.writeByte(0);      // file format minor version
    extractor.saveBinary(out);

    //
    // write request properties
    //
    writeProp(out, "extract", extractor.type());
    writeProp(out, "scale", scaling);
    writeProp(out, "dictlen", model.size());
    writeProp(out, "targetlen", targetList.size());
    out.writeUTF("==");			 

    for (int i=0; i<targetList.size(); i++) {
	out.writeUTF(targetList.get(i).toString());
    }
    
    Map ngmap = new HashMap(model.size());
    String[] ngidx = new String[model.size()];
    int idx = 0;

    // Names are written in key iteration order and the rows below follow the same ngidx order, so
    // the i-th row belongs to the i-th name, as load1bin expects.
    Iterator it = model.keySet().iterator();
    while (it.hasNext()) {
        String ngram = it.next().toString();
        ngmap.put(ngram, new Integer(idx));
        ngidx[idx] = ngram;
        ++idx;
    }
    
    for (int i=0; i<ngidx.length; i++) {
        out.writeUTF(ngidx[i]);
    }
    for (int i=0; i<ngidx.length; i++) {
        List entries = (List)model.get(ngidx[i]);
        
        out.writeShort(entries.size());
        for (int j=0; j<entries.size(); j++) {
            TargetWt tw = (TargetWt)entries.get(j);
            // The id is cut to a short, matching load1bin's readShort.
            out.writeShort((short)tw.id);
            out.writeFloat(tw.wt);
        }        
      }
    out.close();
  }
  
  /**
   * Returns the existing id or appends a new one, keeping targetMap and targetList in step; e.g.
   * "a", "b", "a" yield 0, 1, 0.
   */
  private int addTarget(String target) {
    if (targetMap.containsKey(target)) return ((Int)targetMap.get(target)).v;

    int idx = targetList.size();
    targetList.add(target);
    targetMap.put(target, new Int(idx));

    return idx;
  }
  
  /**
   * Flat mode appends the entry to the ngram's row, creating the row if needed. Tree mode keys the
   * first word in model and places the entry under the remaining words. A unigram sets spos to its
   * length, so the entry goes straight into that node's results.
   */
  private void add(String ngram, TargetWt entry) {
    if (newmodel == false)
    {
	List row = (List)model.get(ngram);
	if (row == null) {
	    row = new ArrayList();
	    model.put(ngram, row);
	}
	
	row.add(entry);
    }

    if (newmodel == true)
    {
	String word = null;
	int spos = ngram.indexOf(' ');
	if (spos<0)
	{
	    word = ngram.intern();
	    spos = word.length();
	}
	else
	{
	    word = ngram.substring(0,spos);
	}
	Object[] node = (Object[]) model.get(word);
	if (node == null)
	{
	    // Top-level nodes hold only results and children; child nodes made in the four-argument
	    // add also store their word at index 2.
	    node = new Object[] {EOA, EOA};
	    model.put(word, node);
	}
	add(node,ngram,spos,entry);
    }
  }
    
  private void build() {
    Map map = new HashMap();
    Iterator i = model.keySet().iterator();
    while (i.hasNext()) {
      String word = (String)i.next();
      word = ((word.indexOf(' ') > 0 ? word.substring(0, word.indexOf(' ')) : word).trim()).intern();
      ArrayList actions = (ArrayList)model.get(word);
      actions.trimToSize();

      map.put(word, new Object[] {actions, new ArrayList(0)});
    }
    System.out.println(new StringBuffer().append(map.keySet().size()).append(" unigrams and first words in n-grams").toString());
    System.out.println(new StringBuffer().append("total memory used after creating the bootstrap dictionary - ").append(Runtime.getRuntime().totalMemory()).toString());
    int count = 0; int pos = 0;
    i = model.keySet().iterator();

    while (i.hasNext()) {
      String ngram = (String)i.next();
      pos = ngram.indexOf(' ');
      if ( pos > 0) {
        String word = ngram.substring(0, pos);
        Object[] node = (Object[])map.get(word);
        add(node, ngram, pos);
        word = null;
      }
      count++;
    }
    System.out.println(new StringBuffer().append("total memory used after creating the tree - ").append(Runtime.getRuntime().totalMemory()).toString());
  }
  
  /**
   * pos points at the space before the next word, or equals the length when the path is complete.
   * E.g. "new york city" enters with pos 3, takes "york" up to 8, then "city" up to 13, and the
   * entry is appended to that node's results.
   */
  private void add(Object[] node, String ngram, int pos, TargetWt result) {
    if (pos == ngram.length()) {node[0] = append((Object[])node[0], result); return;}
    
    int pos2 = ngram.indexOf(' ', pos+1);
    pos2 = pos2 < 0 ? ngram.length() : pos2;
  
    String word = ngram.substring(pos+1, pos2).intern();
  
    Object[] child = null;
  
    Object[] children = (Object[])node[1];
    for (int i = 0; i < children.length; i++) { 
      Object[] someChild = ((Object[])children[i]);
      if ( someChild[2] == word) {
        child = someChild;
        break;
      }
    }
  
    if (child == null) {
      // The interned word is stored so the identity tests here and in ngramScore find this node
      // again.
      child = new Object[] {EOA, EOA, word};
      node[1] = append(children, child);
    }
  
    add(child, ngram, pos2, result);
  }

  /**
   * Copies into a new array one longer, so the given array, EOA included, is left untouched.
   */
  private Object[] append(Object[] array, Object object) {
    Object[] resized = new Object[array.length+1];
    System.arraycopy(array, 0, resized, 0, array.length);

    resized[array.length] = object;
    return resized;
  }

  private void add(Object[] node, String ngram, int pos) {
    if (pos == ngram.length()) {
      ArrayList actions = (ArrayList)node[0];
      actions.addAll((List)model.get(ngram));
      actions.trimToSize();
      return;
    }    
    
    int pos2 = ngram.indexOf(' ', pos+1);
    pos2 = pos2 < 0 ? ngram.length() : pos2;
    
    String word = ngram.substring(pos+1, pos2).intern();
    
    Object[] child = null;
    
    ArrayList children = (ArrayList)node[1];
    Iterator i = children.iterator();
    while (i.hasNext()) {
      Object[] e = (Object[])i.next();
      if (e[2] == word) {
        child = e;
        break;
      }
    }
    
    if (child == null) {
      child = new Object[] {new ArrayList(0), new ArrayList(0), word};
      children.add(child);
    }
    
    add(child, ngram, pos2);
  }
  
  /**
   * Repeats reads until buf is full, returning null when the first read finds end of stream.
   */
  static byte[] read(InputStream is, byte[] buf) throws IOException {
    int read = 0;
    
    do { read += is.read(buf, read, buf.length - read); }
    while ((read != buf.length) && (read > 0));
    
    return read > 0 ? buf : null;
  }
  
  /**
   * Same as above, but fills only the first len bytes of buf.
   */
  static byte[] read(InputStream is, byte[] buf, int len) throws IOException {
    int read = 0;
    
    do { read += is.read(buf, read, len - read); }
    while ((read != len) && (read > 0));
    
    return read > 0 ? buf : null;
  }


  private void verify(String acm) {
    hash();
    System.out.println(new StringBuffer().append("ngrams - ").append(model.keySet().size()).toString());
    try {
      newmodel = false;

      AC ac = new AC(acm);
      
      if (ac.model.keySet().size() != model.keySet().size()) {
        System.err.println(new StringBuffer().append("FAIL: original # of ngrams - ").append(ac.model.keySet().size()).append(" vs ").append(model.keySet().size()).toString());  
        return;
      }
      
      boolean failure = false;

      Iterator i = ac.model.keySet().iterator();
      
      String ngram = null;
      while (i.hasNext()) {
        ngram = (String)i.next();
        
        if (!model.containsKey(ngram)) {failure = true; break;}
        
        ArrayList r1 = (ArrayList)ac.model.get(ngram);
        ArrayList r2 = (ArrayList)model.get(ngram);
        
          if (r1.size() != r2.size() || !r2.containsAll(r1)) {
            System.err.println(new StringBuffer().append("FAIL: contents dont match, original score ").append(r1).append(" vs ").append(r2).toString());
          failure = true;
          break;
        }
      }
      
      if (failure) {
        System.err.println(new StringBuffer().append("FAIL: ").append(ngram).toString());
        return;
      }
      
      if (!failure) System.out.println("wow, managed not to fail!");
      
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void hash() {
    Iterator i = model.keySet().iterator();
    while (i.hasNext()) {
        String word = (String)i.next();
        
        Object[] node = (Object[])model.get(word);
        
        Object[] results = (Object[])node[0];
        ArrayList list = new ArrayList(results.length);
        for (int j = 0; j < results.length; j++) list.add(results[j]);
        model.put(word, list);
        
        Object[] children = (Object[])node[1];
        
        for (int j = 0; j < children.length; j++) hash((Object[])children[j], word);
    }
  }
  
  private void hash(Object[] node, String ngram) {
    ngram = new StringBuffer().append(ngram).append(" ").append(node[2]).toString();
    
    Object[] results = (Object[])node[0];
    ArrayList list = new ArrayList(results.length);
    for (int j = 0; j < results.length; j++) list.add(results[j]);
    model.put(ngram, list);
    
    Object[] children = (Object[])node[1];
    for (int j = 0; j < children.length; j++) hash((Object[])children[j], ngram);
    }
  
  private static Object[] find(Object[] node, String string) {
    Object[] child = null;
    
    Object[] children = (Object[])node[1];
    for (int i = 0; i < children.length; i++) { 
        child = ((Object[])children[i]);
        if (((String)child[2]).equals(string)) break;
        
        child = null;
        }
    
    return child;
    }
  
  private void count() {
    Set words = new HashSet();
    Iterator i = model.keySet().iterator();
    while (i.hasNext()) {
        String ngram = (String)i.next();
        
        String[] unigrams = Util.segBuildArray(ngram, " ");
        for (int j = 0; j < unigrams.length; j++) words.add(unigrams[j].intern());
        }
    System.out.println(words.size());
    }

  /**
   * The setters return this for chaining; min_score is checked against the scaled top score in
   * classify.
   */
  public AC setMinimumRawScore(double score) {
    min_score = score;
    return this;
  }
  /**
   * Used both as the default gap in check_ambiguous and as the score floor in check_mumble.
   */
  public AC setMinimumRelativeScore(double score) {
    min_diff_threshold = score;
    return this;
  }
  /**
   * check_ambiguous examines at most span-1 adjacent pairs.
   */
  public AC setMumbleSpan(int span) {
    rejectSpan = span;
    return this;
  }

  /**
   * Replaces the whole set, unlike addRejectTarget, which adds to it.
   */
  public void setRejectTargets(String[] reject) {
    rejectTargets.clear();
    rejectTargets.addAll(Arrays.asList(reject));
  }
  public void addRejectTarget(String reject) {
    rejectTargets.add(reject);
  }

  /**
   * Values must be Double, since check_ambiguous casts them; keys are "upper lower" target pairs.
   */
  public void setAmbiguousDiffs(Map diffs) {
    targetDiffs.clear();
    targetDiffs.putAll(diffs);
  }
  /**
   * The key must be the "upper lower" pair string for check_ambiguous to find it.
   */
  public void addAmbiguousDiff(String target, double threshold) {
    targetDiffs.put(target, new Double(threshold));
  }

  /**
   * Defaults are extract "ngram" and scale 0; the same Properties is then passed on to the chosen
   * extractor.
   */
  private void handleProperties(Properties props)
  {
    if (props == null)
    {
      extractor = new Extractor();
      scaling = 0;
    }
    else
    {
      String extractType = props.getProperty("extract", "ngram");
      props.getProperty("lang", "En-US");
      scaling = Integer.parseInt(props.getProperty("scale", "0"));
      if (extractType.equals("ngram"))
      {
	  extractor = new Extractor();	  
      }
      else if (extractType.equals("linear"))
      {
	  extractor = new LinearExtractor();
      }
      else
      {
	  // Unknown extractor type: no extractor available.
	  extractor = null;
      }
      extractor.handleProperties(props);
    }
  }
  /**
   * Round trip: loads a model through the cache and saves it as binary, then loads that copy and
   * saves it again.
   */
  public static void main(String[] args) throws Exception {
    AC ac = getAC("/home/someuser/nlu/pru/pru.acmod");
    ac.save("/home/someuser/nlu/pru/test.acmod", false);
    AC ac1 = getAC("/home/someuser/nlu/pru/test.acmod");
    ac1.save("/home/someuser/nlu/pru/test1.acmod", false);
  }

}
