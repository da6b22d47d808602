/*
 * Classifies a phrase into one of a set of named targets, using a model that maps feature strings
 * to weighted targets. load picks one of several file readers from a 12-byte header. The readers
 * fill the model map, the target list with its index map, and in some formats a set of properties
 * from which handleProperties builds the extractor and scaling mode. classify runs preprocess,
 * then score, which sums feature weight times model weight per target, sorts and keeps the best
 * nbest; it then rescales, applies minimum-score thresholds and hands the list to postprocess,
 * which by default sets ACCEPT, REJECT or AMBIGUOUS. getAC caches one instance per path and
 * reloads it when the file's timestamp changes, and save writes text or binary that load reads
 * back.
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

/**
 * The AC n-gram classifier.
 * 
 */
public class AC{
  /**
   * Shared empty array used as the initial results and children slots of tree nodes; append always
   * builds a new array, so this instance is never written into.
   */
  private static final Object[] EOA = new Object[0];
  /**
   * When true, add and score use the tree form of the model: each first word maps to
   * Object[]{results, children}, and child nodes carry a third slot holding their interned word.
   * It is static, so it switches every instance at once.
   */
  static boolean newmodel = false;

  public static boolean debug = false;
  /**
   * Cache of instances keyed by file path; it is only touched inside the synchronized getAC.
   */
  protected static Map loadedModels = new HashMap();
  /**
   * Filled only by load1text and load1bin; the other readers leave it null, and handleProperties
   * then falls back to the default extractor and scaling 0.
   */
  protected Properties props = null;
  protected String modelFile = null;
  /**
   * File timestamp taken when load starts; getAC compares it with the file's current timestamp to
   * decide whether to reload.
   */
  protected long lastModified = 0;
  
  protected Extractor extractor;
  /**
   * Maps a feature string to a List of TargetWt in flat mode, or a first word to an Object[] tree
   * node when newmodel is set.
   */
  protected Map model = new HashMap();

  /**
   * Maps a target name to its Int position in targetList; addTarget keeps both in step so that
   * every TargetWt.id indexes targetList.
   */
  protected Map targetMap = new HashMap();
  protected List targetList = new ArrayList();
  /**
   * Selects the score transform in classify: 0 delta, 1 shifted to 0..100, 2 raw times 100, 3 raw;
   * other values leave scores equal to raw.
   */
  protected int scaling = 0;
  
  /**
   * The top result is rejected when its score, after scaling, is below this.
   */
  protected double min_score;
  /**
   * Default gap between neighbouring scores below which they count as ambiguous; check_mumble also
   * uses it as a floor for the top score when the runner-up is a reject target.
   */
  protected double min_diff_threshold;
  /**
   * Number of leading results whose neighbouring gaps check_ambiguous inspects; with span n it
   * compares at most n-1 pairs.
   */
  protected int rejectSpan;
  protected Set rejectTargets = new HashSet();
  /**
   * Per-target minimum top score, as Double, applied in classify on top of min_score.
   */
  protected Map targetThresholds = new HashMap();
  /**
   * Per-pair gap thresholds keyed by "higher lower" target names, as Double, overriding
   * min_diff_threshold.
   */
  protected Map targetDiffs = new HashMap();

  /**
   * Status codes stored in ResultList.status.
   */
  final static int ACCEPT = 0;
  final static int REJECT = 1;
  final static int AMBIGUOUS = 2;

  /**
   * One model entry: a target index into targetList and its weight. The double constructor narrows
   * to float, so 8-byte scores from the older formats lose precision.
   */
  protected static class TargetWt
    implements Comparable
  {
    public int id;
    public float wt;

    public TargetWt(int i, float w)
    {
      id = i;
      wt = w;
    }
    
    public TargetWt(int i, double w)
    {
      id = i;
      wt = (float)w;
    }
    
    public int compareTo(Object o)
    {
      TargetWt a = (TargetWt)o;
      // Ascending by weight: returns 1 when this weight is the larger one.
      return a.wt == wt ? 0 : a.wt < wt ? 1 : -1;
    }
    
    public String toString()
    {
      return "id=" + id + " wt="+wt;
    }
  }

  /**
   * One target's outcome. rawscore holds the summed feature weights; score starts equal to it and
   * is what classify rescales and what ranking and thresholds use.
   */
  public class Result
    implements Comparable
  {
    String target;
    double score;
    double rawscore;

    public int compareTo(Object o)
    {
      Result a = (Result)o;
      // Descending by score, so Arrays.sort in score puts the best result first.
      return score == a.score ? 0 : score > a.score ? -1 : 1;
    }
      
    public Result(String target, double score)
    {
      this.target = target;
      this.score = score;
    }
    
    public String getTarget()
    { 
      return target; 
    }

    public double getScore()
    { 
      return score; 
    }

    public void setScore(double s)
    { 
      score = s; 
    }

    /** Score before scaling. */
    public double getRawScore()
    { 
      return rawscore; 
    }

    /** Score before scaling. */
    public void setRawScore(double s)
    { 
      rawscore = s; 
    }

    /**
     * Matches on score and target name only; rawscore is not compared.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof Result) {
        Result result = (Result)obj;
        return result.score == score && result.target.equals(target);
      }
      return false;
    }

    public String toString()
    {
      return target+"="+score;
    }
  }

  /**
   * The ranked results plus a status; num_ambiguous is set by confidence.
   */
  public class ResultList
  {
    Result list[];
    /**
     * Stays ACCEPT until classify or confidence sets another value.
     */
    int status = ACCEPT;
    int num_ambiguous;

    public ResultList()
    {
    }

    public ResultList(Result[] r)
    {
      list = r;
    }

    public int size()
    {
      return list.length;
    }
    
    public boolean isEmpty()
    {
      return list.length == 0;
    }

    public void setStatus(int s)
    {
      status = s;
    }

    public int getStatus()
    {
      return status;
    }

    public Result get(int i)
    {
      return list[i];
    }

    public Result[] getResults()
    {
      return list;
    }

    public boolean accept()
    {
      return status == ACCEPT;
    }

    public boolean reject()
    {
      return status == REJECT;
    }

    public boolean ambiguous()
    {
      return status == AMBIGUOUS;
    }

    public int numAmbiguous()
    {
      return num_ambiguous;
    }
  }

  /**
   * Loads at once; any reader failure reaches the caller as the RuntimeException thrown by load.
   */
  public AC(String modelfile)
    throws Exception
  {
    load(modelfile);
  }

  public AC()
  {
  }

  public List getTargets()
  {
    return targetList;
  }

  /**
   * Every target gets a Result, so targets no feature touched keep score 0 and can still appear in
   * the returned list. nbest larger than the target count returns all targets; nbest must not be
   * negative, as it sizes the result array.
   */
  public Result[] score(String phrase, int nbest)
  {
    Feature[] features = extractor.extract(phrase);
    Result[] scores = new Result[targetList.size()];

    for (int i=0; i<scores.length; i++)
      scores[i] = new Result((String)targetList.get(i), 0);

    for (int i=0; i<features.length; i++) {
      Feature f = features[i];
      List row;
      // In tree mode the feature string is split on spaces and walked through the word tree; in
      // flat mode it is looked up directly.
      if (newmodel)
        row = ngramScore(f.name);
      else
        row = (List)model.get(f.name);
      if (row != null) {
        for (int j=0; j<row.size(); j++) {
          TargetWt weight = (TargetWt)row.get(j);
          // Example: feature weight 0.5 and a row entry (id 2, 0.4) add 0.2 to target 2's raw
          // score.
          scores[weight.id].rawscore += weight.wt * f.wt;
          // Keeps score equal to rawscore so the sort below ranks by the raw sum; classify
          // rewrites score afterwards.
          scores[weight.id].score = scores[weight.id].rawscore;
          if (debug) {
            System.out.println("score(): ngram="+f.name+" score="+weight.wt+" add="+(f.wt*weight.wt)+" tot="+scores[weight.id].rawscore+" target="+scores[weight.id].target);
          }
        }
      }
    }
    // Arrays.sort on objects is stable, so targets with equal scores stay in targetList order.
    Arrays.sort(scores);
    int subsize = scores.length > nbest ? nbest : scores.length ;
    Result[] result = new Result[subsize];
    System.arraycopy(scores, 0, result, 0, subsize);
    return result;
  }

  /**
   * Looks up the first word among the roots, then descends one child per remaining word; it
   * returns null as soon as a word has no node, and otherwise a list view of the final node's
   * results.
   */
  private List ngramScore(String ngram)
  {
    int spos = ngram.indexOf(' ');
    Object[] node = (Object[]) model.get(spos > -1 ? ngram.substring(0, spos) : ngram);
    if (node == null)
      return null;
    if (spos > -1)
      return ngramScore(node, ngram.substring(spos+1));
    return Arrays.asList((Object[]) node[0]);
  }
  private List ngramScore(Object[] node, String ngram)
  {
    int spos = ngram.indexOf(' ');
    // Interned because children are matched by reference with ==, which works only because add
    // interns node words too.
    String word = (spos > -1 ? ngram.substring(0, spos) : ngram).intern();
    Object[] child = null;

    Object[] children = (Object[]) node[1];

    // Scans all children without stopping early, so if two matched, the later one would win.
    for (int i=0; i<children.length; i++)
      if (((Object[]) children[i])[2] == word)
        child = (Object[]) children[i];
    if (child == null)
      return null;
    if (spos > -1)
      return ngramScore(child, ngram.substring(spos+1));
    return Arrays.asList((Object[]) child[0]);
  }

  /**
   * @return true if the result should be rejected as a mumble.
   */
  boolean check_mumble(ResultList result)
  {
    // An empty result list counts as a mumble.
    if (result.isEmpty())
      return true;

    // The best-scoring target is itself one of the reject targets.
    if (rejectTargets.contains(result.list[0].target))
      return true;
 
    // Accept single scored targets.
    if (result.size() < 2)
      return false;

    // Is the second target a mumble and the top score too small?
    if (rejectTargets.contains(result.list[1].target)
        && result.list[0].score < min_diff_threshold)
      return true;

    return false;
  }

  int check_ambiguous(ResultList result)
  {
    int count = 0;
    // Counts adjacent pairs from the top whose gap is under the threshold and stops at the first
    // clear gap. Example with threshold 10 and span 4: scores 900, 895, 880 give pair gaps 5
    // (count 1), then 15, so it stops at 1.
    for (int i=1; i<rejectSpan && i<result.size(); i++)
    {
      double a = result.list[i-1].score;
      double b = result.list[i].score;
      double thresh = min_diff_threshold;

      // The key puts the higher-ranked target first, matching addAmbiguousDiff(first, second).
      Double d = (Double)targetDiffs.get(result.list[i-1].target + " " + result.list[i].target);
      if (d != null)
        thresh = d.doubleValue();
      if (a - b < thresh)
        count++;
      else
        break;
    }
    return count;
  }

  /**
   * A REJECT already set by `classify` is kept.
   */
  ResultList confidence(ResultList result)
  {
    // Reject mumbles; otherwise the status depends on how many top scores
    // lie too close together.
    boolean mumble = check_mumble(result) || result.status == REJECT;

    // Computed even for rejected lists, so numAmbiguous is meaningful whatever the status.
    result.num_ambiguous = check_ambiguous(result);
    // Rejection takes precedence; any ambiguity otherwise gives AMBIGUOUS, and only a clear top
    // result is accepted.
    if (mumble || result.num_ambiguous > rejectSpan)
      result.status = REJECT;
    else if (result.num_ambiguous > 0)
      result.status = AMBIGUOUS;
    else
      result.status = ACCEPT;

    return result;
  }

  /**
   * Percentage drop of r2 below r1, with 0 when r1 is 0 to avoid dividing by zero. Example: r1 = 2
   * and r2 = 1.5 give 25.
   */
  private final double relative_score(double r1, double r2)
  {
    return r1 == 0 ? 0 : (r1-r2)*100.0/r1;
  }

  public ResultList classify(String phrase, int nbest)
  {
    phrase = preprocess(phrase);
    Result[] r = score(phrase, nbest);
    switch (scaling) {
    case 0:			// delta
      if (r.length == 0)
	break;
      // The top score is raw times 1000; each lower score is the previous scaled score minus the
      // percentage drop between neighbouring raw scores. Example: raw 0.8 and 0.6 give 800 and 800
      // - 25 = 775.
      r[0].score = r[0].rawscore * 1000.0;
      for (int i=1; i<r.length; i++)
	r[i].score = r[i-1].score - relative_score(r[i-1].rawscore, r[i].rawscore);
      break;
    case 1:			// shifted and scaled to 0..100
      for (int i=0; i<r.length; i++) {
	// Maps raw -1..1 onto 0..100 and clamps only below: raw 0.4 gives 70, raw -1.2 gives -10,
	// which becomes 0.
	r[i].score = (r[i].rawscore + 1)/2*100;
	if (r[i].score < 0)
	  r[i].score = 0;
      }
      break;
    case 2:			// straight raw, times 100
      for (int i=0; i<r.length; i++)
	r[i].score = r[i].rawscore*100;
      break;
    case 3:			// raw
      break;
    default:
    }
    ResultList result = new ResultList(r);
    // The thresholds here compare the scaled score, not rawscore. A REJECT set here survives
    // confidence, which keeps it.
    if (result.isEmpty() || result.list[0].getScore() < min_score)
      result.status = REJECT;
    else if (targetThresholds.containsKey(result.list[0].target)
             && result.list[0].getScore() < ((Double)targetThresholds.get(result.list[0].target)).doubleValue())
      result.status = REJECT;
    return postprocess(result, phrase);
  }

  /** Override in subclasses to implement custom processing before ac scoring. */
  protected String preprocess(String phrase)
  {
    return phrase;
  }

  /** Override in subclasses to implement custom processing after ac scoring. */
  protected ResultList postprocess(ResultList result, String phrase)
  {
    return confidence(result);
  }

  /**
   * Keeps one cached instance per path and serialises access. When the file's timestamp differs
   * from the one seen at load, a new instance is loaded and replaces the cached one, so holders of
   * the old one keep a whole model. A freshly built instance matches its timestamp, so it is not
   * loaded twice.
   */
  public static synchronized AC getAC(String filePath)
    throws Exception
  {
    // The first request for a path loads and caches an instance; its timestamp then matches, so
    // the check below does not load it again.
    AC ac = (AC)loadedModels.get(filePath);
    if (ac == null){
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }
    // A missing file reports timestamp 0, so a reload is attempted, and its exception reaches the
    // caller.
    if (ac.lastModified != new File(filePath).lastModified()){
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }
    return ac;
  }

  public void load(String filePath)
    throws Exception
  {
    // Fresh containers so that reloading an instance never mixes old rows or target indexes with
    // new ones.
    model = new HashMap();
    targetList = new ArrayList();
    targetMap = new HashMap();
    props = null;
    if (debug){
      System.out.println("AC: Loading: "+filePath);
    }
    InputStream is;
    byte buf[];
    File file = new File(filePath);

    if (debug)
      System.out.println("AC: Building ngram mapping table...");
    // The timestamp is taken before reading, and getAC compares against it.
    lastModified = file.lastModified();
    long fsize = file.length();
    is = new FileInputStream(file);

    try {
      buf = new byte[12];
      // The first 12 bytes hold an 8-byte tag and a 4-byte version or format word; shorter reads
      // are rejected.
      if (is.read(buf) != 12)
        throw new RuntimeException("Short ac model file "+file);

      // Figure out the format version.
      String header = new String(buf, 0, 8, "UTF8");
      // Big-endian int from bytes 8 to 11. saveBinary writes 0, 0, 1, 0 there, which gives 256 and
      // selects load1bin.
      int version = (buf[8] << 24) + (buf[9] << 16) + (buf[10] << 8) + buf[11];

      // Checks in order: a leading '{' means the brace text format; any other tag than "nluac   "
      // means the old binary format; "text" in bytes 8 to 11 means the versioned text format, as
      // written by saveText.
      if (header.charAt(0) == '{')
        loadTcl(is, buf);
      else if (!header.equals("nluac   "))
        loadOldBinary(is, buf, (int)fsize);
      else if (buf[8] == 't' && buf[9] == 'e' && buf[10] == 'x' && buf[11] == 't')
        loadtext(is);
      else if (version == 0)
        load0(is);
      else if (version == 256)
        load1bin(is);
        else
          throw new RuntimeException("Unknown AC model version "+version);
    }
    catch (Exception e){
      // Every failure inside the readers, including the RuntimeExceptions above, surfaces as this
      // one exception carrying only the path.
      throw new RuntimeException("Unable to load AC model " + filePath);
    }
    finally {
      try { if (is != null) is.close(); is = null; } 
      catch (IOException e) { System.out.println("AC: unable to close the input stream"); }
    }

    // Runs after the stream is closed; it builds the extractor and scaling from whatever
    // properties the chosen reader left.
    handleProperties(props);
  }

  /**
   * Records are a 4-byte big-endian length and UTF-8 n-gram, a 4-byte length and UTF-8 target,
   * then an 8-byte big-endian double; the 12 header bytes are skipped.
   */
  private void loadOldBinary(InputStream is, byte[] head, int fsize)
    throws IOException
  {
    // Read whole file into file buffer.
    byte[] buf = new byte[fsize];
    // The header bytes already read are copied in front so that positions in buf match file
    // offsets.
    System.arraycopy(head, 0, buf, 0, head.length);
    is.read(buf, head.length, fsize-head.length);
    int ngrams = 0;
    int pos = 12;

    // Read the model.
    while (pos < fsize-18) {
      int strlen = (buf[pos] << 24) + (buf[pos+1] << 16) + (buf[pos+2] << 8) + buf[pos+3];
      pos += 4;
      // Stops a corrupt length from reading past the end of the buffer.
      if (strlen > fsize-pos)
        throw new IOException();
      String ngram = new String(buf, pos, strlen, "UTF8");
      pos += strlen;

      strlen = (buf[pos] << 24) + (buf[pos+1] << 16) + (buf[pos+2] << 8) + buf[pos+3];
      pos += 4;
      if (strlen > fsize-pos)
        throw new IOException();
      String action = new String(buf, pos, strlen, "UTF8").intern();
      pos += strlen;

      long lscore = 0;
      for (int ii=0; ii<8; ii++) {
        lscore <<= 8;
        // Masking with 0xff stops a signed byte from sign-extending over the bits already shifted
        // in.
        lscore |= buf[pos+ii]&0xffL;
      }
      double score = Double.longBitsToDouble(lscore);
      pos += 8;

      add(ngram, new TargetWt(addTarget(action), score));
      ngrams++;
    }
    // Buffer should be fully consumed.
    if (pos != fsize)
      throw new IOException();
    if (debug)
      System.out.println("AC: Done. Loaded "+ngrams+" ngrams.");
  }

  /**
   * The rest of the header line after "nluac   text" is the version number: saveText writes "nluac
   * text1", so this line reads "1".
   */
  private void loadtext(InputStream is)
    throws IOException
  {
    UTFReader in = new UTFReader(is);
    String line = in.readLine();
    if (line == null)
      throw new RuntimeException("AC: Illegal model file header");
    int version = Integer.parseInt(line);
    if (version == 1)
      load1text(in);
    else
      throw new RuntimeException("AC: unsupported file format version "+version);
  }

  /**
   * Reads "name value" property lines up to the marker line; a "marker" property changes the
   * terminator for the lines after it. Lines without a space are skipped.
   */
  private void load1text(UTFReader in)
    throws IOException
  {
    StringTokenizer tok;
    String marker = "==";
    String line, s;
    int pos, pos2;
    props = new Properties();

    while (true) {
      line = in.readLine();
      if (line.equals(marker))
        break;
      if ((pos = line.indexOf(" ")) == -1)
        continue;
      String prop = line.substring(0, pos);
      // The value keeps any inner spaces; only the ends are trimmed.
      String val = line.substring(pos).trim();
      if (prop.equals("") || val.equals(""))
        throw new RuntimeException("AC: Bogus property "+line);
      props.setProperty(prop, val);
      if (prop.equals("marker"))
        marker = val;
    }

    // Each following line has the form "{feature} {target weight target weight ...}". The feature
    // is the text between the first '{' and the first '}', so a feature cannot contain '}'.
    targetList = new StringList();
    targetMap = new HashMap();
    model.clear();

    while ((s = in.readLine()) != null) {
      String line1 = s.trim();
      pos = line1.indexOf('{');
      pos2 = line1.indexOf('}');
      String feat = line1.substring(pos+1, pos2);
      List row = new ArrayList();
      model.put(feat, row);

      line1 = line1.substring(pos2+1);
      pos = line1.indexOf('{');
      pos2 = line1.indexOf('}');
      tok = new StringTokenizer(line1.substring(pos+1, pos2));
      while (tok.hasMoreTokens()) {
        String tgt = tok.nextToken().intern();
        int idx = addTarget(tgt);
        // Tokens must come in target and weight pairs; weights are parsed as float.
        float wt = Float.parseFloat(tok.nextToken());
        row.add(new TargetWt(idx, wt));
      }
    }
  }

  /**
   * Property pairs come first as two UTF strings each, up to the marker. Then come targetlen
   * target names in index order, then dictlen feature strings, then, for each feature in that same
   * order, a short count and that many (short id, float weight) pairs, as saveBinary writes them.
   */
  private void load1bin(InputStream is)
    throws Exception
  {
    String marker = "==";
    String prop, val, tgt;
    props = new Properties();
    DataInputStream dis = new DataInputStream(new BufferedInputStream(is));

    while (true) {
      prop = dis.readUTF();
      if (prop.equals(marker))
        break;
      val = dis.readUTF();
      props.setProperty(prop, val);
      if (prop.equals("marker"))
        marker = val;
    }

    String tl = props.getProperty("targetlen");
    if (tl == null)
      throw new RuntimeException("AC: missing targetlen property");
    int tgtlen = Integer.parseInt(tl);
    targetList = new StringList(tgtlen);
    targetMap = new HashMap(tgtlen);
    for (int i=0; i<tgtlen; i++) {
      tgt = dis.readUTF();
      targetList.add(tgt);
      // A target's index is its position in the file, and the ids in the rows refer to that order.
      targetMap.put(tgt, new Int(i));
    }

    String dl = props.getProperty("dictlen");
    if (dl == null)
      throw new RuntimeException("AC: missing dictlen property");
    int dictlen = Integer.parseInt(dl);
    String[] dict = new String[dictlen];
    for (int i=0; i<dictlen; i++) 
      dict[i] = dis.readUTF();

    model.clear();
    for (int i=0; i<dict.length; i++) {
      short numtgt = dis.readShort();
      // Each row count and target id must fit a signed short.
      TargetWt[] tgts = new TargetWt[numtgt];
      for (int j=0; j<numtgt; j++) {
        int tgt1 = dis.readShort();
        float score = dis.readFloat();
        tgts[j] = new TargetWt(tgt1, score);
      }
      // Arrays.asList gives a fixed-size list, so add cannot append to rows loaded here.
      model.put(dict[i], Arrays.asList(tgts));
    }
  }

  private void load0(InputStream is)
    throws IOException
  {
    DataInputStream dis = new DataInputStream(is);
    int ngramlen = 0; 
    int strlen = 0;
    double score = 0;

    // Each record is a short, a UTF n-gram, a short, a UTF target and a double; reading continues
    // while the stream reports more than 18 bytes available.
    while(dis.available() > 18) {
      ngramlen = dis.readShort();
      String ngram = dis.readUTF();
      strlen = dis.readShort();
      String action = dis.readUTF();
      score = dis.readDouble();
      add(ngram, new TargetWt(addTarget(action), score));
    }
  }

  private void loadOld(InputStream is)
  throws Exception
  {
    int ngrams = 0;
    int ngramlen = 0;
    int strlen = 0;
    double score = 0;
    byte[] intBuf = new byte[4];
    byte[] doubleBuf = new byte[8];
    byte[] sBuf = new byte[65536];

    while(true) {
    	intBuf = read(is, intBuf);
    	if (intBuf == null)
    		break;
    	ngramlen = intBuf[0] + (intBuf[1]>>8) + (intBuf[2]>>16) + (intBuf[3]>>24);
    	sBuf = read(is,sBuf, ngramlen);
    	String ngram = new String(sBuf, 0, ngramlen, "UTF8");

    	intBuf = read(is, intBuf);
    	strlen = intBuf[0] + (intBuf[1]>>8) + (intBuf[2]>>16) + (intBuf[3]>>24);
    	sBuf = read(is,sBuf, strlen);
    	String action = new String(sBuf, 0, strlen, "UTF8").intern();

    	doubleBuf = read(is, doubleBuf);
    	long l = 0;
    	for (int j=0; j<8; j++)
    		l = (l << 8) | (doubleBuf[7-j] & 0xFF);
    	score = Double.longBitsToDouble(l);
    	add(ngram, new TargetWt(addTarget(action), score));
    	action = null;
    	ngram = null;
    	ngrams++;
    }
  }

  /**
   * The 12 header bytes were already consumed, so they seed the first line, which is completed
   * before parsing. A brace group may span lines; lines are appended until the closing brace
   * appears.
   */
  private void loadTcl(InputStream is, byte[] buf)
    throws IOException
  {
    int ngrams = 0;
    int pos, p2;

    UTFReader in = new UTFReader(is);
    // The 12 header bytes are decoded and joined with the rest of the first line.
    String line = new String(buf, "UTF8");
    String rest = in.readLine();
    if (rest != null)
      line = line + rest;

    // Read the model.
    while (true) {
      // Lines without an opening brace are skipped until the input ends.
      if ((pos = line.indexOf('{')) == -1){
        if ((line = in.readLine()) == null)
          break;
        continue;
      }
      // We have an ngram
      int tail = pos+1;
      while ((p2 = line.indexOf('}', tail)) == -1){
        tail = line.length();
        // The feature group is joined across lines with no separator, while the target group below
        // joins with a space so tokens from adjacent lines stay apart.
        line = line + in.readLine();
      }
      String ngram = line.substring(pos+1, p2).intern();
      line = line.substring(p2+1);
      
      ngrams++;
      ArrayList row = new ArrayList(); 
      // A feature that appears twice keeps only the row from its later occurrence.
      model.put(ngram, row);

      // Find next '{'
      while ((pos = line.indexOf('{')) == -1)
        line = in.readLine();

      // Find matching '}'
      tail = pos+1;
      while ((p2 = line.indexOf('}', tail)) == -1){
        tail = line.length();
        line = line + " " + in.readLine();
      }
      
      StringTokenizer tok = new StringTokenizer(line.substring(pos+1,p2));
      line = line.substring(p2+1);

      while (tok.hasMoreTokens()) {
	String target = tok.nextToken();
	// Each target token must be followed by a numeric score.
	double score = Double.parseDouble(tok.nextToken());
	row.add(new TargetWt(addTarget(target.intern()), score));
      }
    }
  }

  public void save(String file)
    throws IOException
  {
    // Binary is the default format.
    save(file, false);
  }

  public void save(String file, boolean textmode)
    throws IOException
  {
    if (textmode)
      saveText(file);
    else
      saveBinary(file);
  }

  private void saveText(String file)
    throws IOException
  {
    // Writes the header that load recognises as the text format, then "name value" property lines,
    // the "==" marker and one brace line per feature in sorted order.
    PrintWriter out = new PrintWriter(new UTFWriter(new FileOutputStream(file)));
    out.print("nluac   text1");
    out.println();
    out.println("scale "+scaling);
    extractor.saveText(out);
    out.println("extract "+extractor.type());
    
    out.println("==");

    String feats[] = (String[])model.keySet().toArray(new String[0]);
    Arrays.sort(feats);
    for (int j=0; j<feats.length; j++) {
      out.print("{" + feats[j] + "} {");
      List actions = (List)model.get(feats[j]);
      String last = " ";
      for (int i=0; i<actions.size(); i++) {
	TargetWt tw = (TargetWt)actions.get(i);
        // Each entry is written as the target name, then its weight, then a space.
        out.print(targetList.get(tw.id).toString() + " " + tw.wt + last);
	if (i == actions.size()-1)
	  last = "";
      }
      out.println('}');
    }
    out.close();
  }
  
  private void writeProp(DataOutputStream out, String name, int val)
    throws IOException
  {
    // Properties are two UTF strings, name then value, which is the pair form load1bin reads.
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

  private void saveBinary(String file)
    throws IOException
  {
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));

    // The 8-byte tag, then 0, 0, 1, 0 as the version word, which load reads as 256.
    out.write("nluac   ".getBytes());
    out.writeShort(0);
    out.writeByte(1);
    out.writeByte(0);

    extractor.saveBinary(out);
    writeProp(out, "extract", extractor.type());
    writeProp(out, "scale", scaling);
    writeProp(out, "dictlen", model.size());
    writeProp(out, "targetlen", targetList.size());
    // The marker ends the property section, and load1bin expects "==" unless a "marker" property
    // changes it.
    out.writeUTF("==");

    // Targets
    for (int i=0; i<targetList.size(); i++) {
      out.writeUTF(targetList.get(i).toString());
    }

    Map ngmap = new HashMap(model.size());
    String ngidx[] = new String[model.size()];
    int idx = 0;
    // Fixes one order of features; their strings and then their rows are written in that same
    // order, so load1bin can pair them by position.
    for (Iterator it = model.keySet().iterator(); it.hasNext(); ) {
      String ngram = it.next().toString();
      ngmap.put(ngram, new Integer(idx));
      ngidx[idx] = ngram;
      idx++;
    }
    for (int i=0; i<ngidx.length; i++)
      out.writeUTF(ngidx[i]);

    for (int i=0; i<ngidx.length; i++) {
      List entries = (List)model.get(ngidx[i]);
      out.writeShort(entries.size());
      for (int j=0; j<entries.size(); j++) {
        TargetWt tw = (TargetWt)entries.get(j);
        // Target ids are written as shorts, matching load1bin's reads.
        out.writeShort((short)tw.id);
        out.writeFloat(tw.wt);
      }
    }

    out.close();
  }

  /**
   * Returns the index of a known target, or appends it. Example: "a", "b", "a" get 0, 1, 0, so
   * indexes follow first appearance.
   */
  private int addTarget(String target)
  {
    if (targetMap.containsKey(target))
      return ((Int)targetMap.get(target)).v;
    else {
      int idx = targetList.size();
      targetList.add(target);
      targetMap.put(target, new Int(idx));
      return idx;
    }
  }

  protected void add(String ngram, TargetWt entry)
  {
    // Flat mode appends the entry to the feature's row, creating the row on first use.
    if (!newmodel) {
      List row = (List)model.get(ngram);
      if (row == null){
        row = new ArrayList();
        model.put(ngram, row);
      }
      row.add(entry);
    }

    if (newmodel)
    {
      String word = null;
      int spos = ngram.indexOf(' ');

      // A single word sets spos to its own length, so the tree add below stores the entry on the
      // root node itself.
      if (spos < 0) {
        word = ngram.intern();
        spos = word.length();
      }
      else
        word = ngram.substring(0, spos);

      Object[] node = (Object[])model.get(word);

      if (node == null) {
        node = new Object[] {EOA, EOA};
        model.put(word, node);
      }
      // Example: "x y" finds or creates root "x", then child "y", and appends the entry to the
      // child's results.
      add(node, ngram, spos, entry);
    }
  }

  private void build()
  {
    Map map = new HashMap();
    for (Iterator i = model.keySet().iterator(); i.hasNext(); ) {
      String word = (String)i.next();
      word = (word.indexOf(' ')>0 ? word.substring(0, word.indexOf(' ')) : word).trim().intern();
      ArrayList actions = (ArrayList)model.get(word);
      actions.trimToSize();
      map.put(word, new Object[] {actions, new ArrayList(0)});
    }

    System.out.println(map.keySet().size() + " unigrams and first words in n-grams");

    System.out.println("total memory used after creating the bootstrap dictionary - " + Runtime.getRuntime().totalMemory());

    int count=0;
    int pos = 0;
    Object[] node = null;
    for (Iterator i = model.keySet().iterator(); i.hasNext(); ) {
      String ngram = (String)i.next();
      pos = ngram.indexOf(' ');
      if (pos > 0) {
        String word = ngram.substring(0, pos);
        node = (Object[])map.get(word);
        add(node, ngram, pos);
        word = null;
      }
      count++;
    }
    System.out.println("total memory used after creating the tree - " + Runtime.getRuntime().totalMemory());
  }
  
  private void add(Object[] node, String ngram, int pos, TargetWt result)
  {

    // pos is the index of the space before the next word; when it reaches the end of the string,
    // the current node is the n-gram's node.
    if (pos != ngram.length()) {
      int pos2 = ngram.indexOf(' ', pos+1);
      pos2 = pos2 < 0 ? ngram.length() : pos2;
      String word = ngram.substring(pos+1, pos2).intern();
      Object[] child = null;
      Object[] children = (Object[])node[1];

      for (int i=0; i<children.length; i++) {
        Object[] someChild = (Object[])children[i];
        // Reference comparison of interned words, the same test ngramScore uses.
        if (someChild[2] == word) {
          child = someChild;
          break;
        }
      }
      if (child == null){
        child = new Object[] {EOA, EOA, word};
        // append returns a new array, so the node's slot must be reassigned.
        node[1] = append(children, child);
      }
      add(child, ngram, pos2, result);
    }
    else 
      node[0] = append((Object[])node[0], result);
  }

  /**
   * Copies into an array one longer, so each addition costs a full copy.
   */
  private Object[] append(Object[] array, Object object)
  {
    Object[] resized = new Object[array.length+1];
    System.arraycopy(array, 0, resized, 0, array.length);
    resized[array.length] = object;
    return resized;
  }

  private void add(Object[] node, String ngram, int pos)
  {
    if (pos != ngram.length()) {
      int pos2 = ngram.indexOf(' ', pos+1);
      pos2 = pos2 < 0 ? ngram.length() : pos2;
      String word = ngram.substring(pos+1, pos2).intern();
      Object[] child = null;
      ArrayList children = (ArrayList)node[1];

      for (Iterator i = children.iterator(); i.hasNext(); ) {
        Object[] e = (Object[])i.next();
        if (e[2] == word) {
          child = e;
          break;
        }
      }
      if (child == null){
        child = new Object[] {new ArrayList(0), new ArrayList(0), word};
        children.add(child);
      }
      add(child, ngram, pos2);
    }
    else {
      ArrayList actions = (ArrayList)node[0];
      actions.addAll((List)model.get(ngram));
      actions.trimToSize();
    }
  }

  /**
   * Reads repeatedly until buf is full or the running total is no longer positive; it returns null
   * when nothing positive was read.
   */
  static byte[] read(InputStream is, byte[] buf) 
    throws IOException
  {
	  int read = 0;

	  do {
		  read += is.read(buf,read,buf.length-read);
	  } while (read!=buf.length && read > 0);
	  return (read > 0 ? buf : null);
  }

  /**
   * Same as the method above, but fills only the first len bytes of buf.
   */
  static byte[] read(InputStream is, byte[] buf, int len) 
    throws IOException
  {
	  int read = 0;

	  do {
		  read += is.read(buf,read,len-read);
	  } while (read!=len && read > 0);
	  return (read > 0 ? buf : null);
  }

  private void verify(String acm)
  {
    hash();
    System.out.println("ngrams - " + model.keySet().size());

    try {
      newmodel = false;
      AC ac = new AC(acm);
      if (ac.model.keySet().size() != model.keySet().size()) {
        System.err.println("FAIL: original # of ngrams - " + ac.model.keySet().size() + " vs " + model.keySet().size());
        return;
      }

      boolean failure = false;
      String ngram = null;
      for (Iterator i = ac.model.keySet().iterator(); i.hasNext(); ) {
        ngram = (String)i.next();
        if (!model.containsKey(ngram)) {
          failure = true;
          break;
        }
        ArrayList r1 = (ArrayList)ac.model.get(ngram);
        ArrayList r2 = (ArrayList)model.get(ngram);

        if (r1.size() != r2.size() || !r2.containsAll(r1)) {
          System.err.println("FAIL: contents dont match, original score " + r1 + " vs " + r2);
          failure = true;
          break;
        }
      }
      if (failure) {
        System.err.println("FAIL: " + ngram);
        return;
      }
      if (!failure)
        System.out.println("wow, managed not to fail!");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hash()
  {
    String word;
    for (Iterator i = model.keySet().iterator(); i.hasNext(); ) {
      word = (String)i.next();
      Object[] node = (Object[])model.get(word);
      Object[] results = (Object[])node[0];
      ArrayList list = new ArrayList(results.length);
      for (int j=0; j<results.length; j++){
        list.add(results[j]);
      }
      model.put(word, list);

      Object[] children = (Object[])node[1];
      for (int j=0; j<children.length; j++)
        hash((Object[])children[j], word);
    }    
  }

  private void hash(Object[] node, String ngram)
  {
    ngram = ngram + " " + node[2];
    Object[] results = (Object[])node[0];
    ArrayList list = new ArrayList(results.length);
    for (int j=0; j<results.length; j++){
      list.add(results[j]);
    }
    model.put(ngram, list);

    Object[] children = (Object[])node[1];
    for (int j=0; j<children.length; j++)
      hash((Object[])children[j], ngram);
  }

  private static Object[] find(Object[] node, String string)
  {
    Object[] child = null;
    Object[] children = (Object[])node[1];

    for (int i=0; i<children.length; i++){
      child = (Object[])children[i];
      if (((String)child[2]).equals(string))
        break;
      child = null;
    }
    return child;
  }

  private void count()
  {
    Set words = new HashSet();
    for (Iterator i = model.keySet().iterator(); i.hasNext(); ){
      String ngram = (String)i.next();
      String[] unigrams = Util.segBuildArray(ngram, " ");
      for (int j=0; j<unigrams.length; j++)
        words.add(unigrams[j].intern());
    }
    System.out.println(words.size());
  }

  /** Results whose top score is below this will be rejected. */
  public AC setMinimumRawScore(double score)
  {
    min_score = score;
    return this;
  }

  /**
   * Same as setMinimumRawScore; the threshold is compared against the scaled score in classify.
   */
  public AC setMinimumScore(double score)
  {
    return setMinimumRawScore(score);
  }

  /** Results whose top target is `target` and whose score is below this will be rejected. */
  public void setTargetThreshold(String target, double threshold)
  {
    targetThresholds.put(target, new Double(threshold));
  }

  /** Minimum difference in two scores before it is considered ambiguous. */
  public AC setMinimumRelativeScore(double score)
  {
    // Used as the default pair gap in check_ambiguous and as the top-score floor in check_mumble.
    min_diff_threshold = score;
    return this;
  }

  /**
   * Span into the result list that is checked for ambiguous scores.
   */
  public AC setMumbleSpan(int span)
  {
    rejectSpan = span;
    return this;
  }

  /**
   * Same as setMumbleSpan.
   */
  public AC setRejectSpan(int span)
  {
    return setMumbleSpan(span);
  }

  public void setRejectTargets(String[] reject)
  {
    // Replaces the whole set rather than adding to it.
    rejectTargets.clear();
    rejectTargets.addAll(Arrays.asList(reject));
  }

  public void addRejectTarget(String reject)
  {
    rejectTargets.add(reject);
  }

  public void setAmbiguousDiffs(Map diffs)
  {
    // Keys must be "higher lower" target pairs joined by one space for check_ambiguous to find
    // them.
    targetDiffs.clear();
    targetDiffs.putAll(diffs);
  }
  
  public void addAmbiguousDiff(String target, double threshold)
  {
    // The target argument is used as the whole key, so it must already be a "higher lower" pair.
    targetDiffs.put(target, new Double(threshold));
  }

  /** The threshold applies when `first` scores just above `second`. */
  public void addAmbiguousDiff(String first, String second, double threshold)
  {
    addAmbiguousDiff(first + " " + second, threshold);
  }

  private void handleProperties(Properties props)
  {
    if (props == null) {
      extractor = new Extractor();
      scaling = 0;
      return;
    }
    // Without an "extract" property the n-gram extractor is used, and scaling defaults to 0.
    String extractType = props.getProperty("extract", "ngram");
    props.getProperty("lang", "En-US");
    scaling = Integer.parseInt(props.getProperty("scale", "0"));

    if (extractType.equals("ngram"))
      extractor = new Extractor();
    else if (extractType.equals("linear"))
      extractor = new LinearExtractor();
    else
      extractor = null;
    extractor.handleProperties(props);
  }

  public static void main(String[] args)
    throws Exception
  {
    if (args.length < 1) {
      System.err.println("ac modeldir");
      System.exit(-1);
    }
    // Loads dir/pru.acmod, saves it as binary, reloads that copy and saves it again, taking two
    // binary round trips through the writer and reader.
    AC ac = AC.getAC(args[0] + "/pru.acmod");
    ac.save(args[0] + "/test.acmod", false);
    AC ac1 = AC.getAC(args[0] + "/test.acmod");
    ac1.save(args[0] + "/test1.acmod", false);
  }
}
