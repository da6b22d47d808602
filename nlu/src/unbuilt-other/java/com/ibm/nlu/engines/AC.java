/*
 * Classifies a phrase into scored targets by summing per-target weights of the phrase's n-grams,
 * which are looked up in a model loaded from a file. load picks a format from a 12-byte header and
 * fills either the flat ngramTable or, when the static newmodel flag is set, the word trie in map.
 * score reads whichever structure that flag selects, so scoring with the other flag value finds
 * nothing. classify turns the sorted sums into relative percentage gaps and sets an accept, reject
 * or ambiguous status from three thresholds set by the chained setters. getAC caches one instance
 * per path and reloads it when the file's timestamp changes, and save writes ngramTable back in
 * the binary or text layout that the loaders read.
 */
package com.ibm.nlu.engines;

import com.ibm.nlu.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class AC {

  /**
   * Shared empty array used as the initial actions and children of every trie node; append always
   * copies into a new array, so this instance is never written to.
   */
  private static final Object[] EOA = new Object[0]; 

  /**
   * Selects the trie in map over the flat ngramTable for both load and score; being static, it
   * applies to every instance at once, and verify sets it to false.
   */
  static boolean newmodel = false;
  public static boolean debug = false;

  /**
   * Cache of instances keyed by the model path string, read and written by the synchronized getAC.
   */
  protected static Map loadedModels = new HashMap();

  protected String modelFile = null;
  /**
   * File timestamp captured at load; getAC compares it with the file's current timestamp to decide
   * on a reload.
   */
  protected long lastModified = 0;

  // <ngram, [<target, score]>
  protected Map ngramTable; 

  // <unigram, [actions, [(unigram, [actions, (unigram...)])]

  protected Map map = new HashMap();
  /**
   * Minimum raw summed score the top target needs; classify rejects a lower one before any
   * relative scoring.
   */
  protected double min_score;
  /**
   * Threshold in percentage points, compared by check_mumble and check_ambiguous against the
   * relative scores computed in classify.
   */
  protected double min_diff_threshold;
  /**
   * Number of leading results that must all be at or below min_diff_threshold for check_mumble to
   * report a mumble.
   */
  protected int mumble_span;

  /**
   * Status codes stored in ResultList.status; a new ResultList starts at 0, which is ACCEPT.
   */
  final static int ACCEPT = 0;
  final static int REJECT = 1;
  final static int AMBIGUOUS = 2;

  /**
   * Target name with a score that first holds a raw sum and, after classify, a relative
   * percentage. Being an inner class, each instance is created through an AC.
   */
  public class Result implements Comparable {
    String target;
    double score;

    /**
     * This method must sort scores in a *descending* order.
     */
    public int compareTo(Object o) {
      Result other = (Result)o;
      // Ties compare as 0 whatever the targets, and Collections.sort is stable, so equal scores
      // keep the order they arrived in.
      return score == other.score ? 0 : ((score > other.score) ? -1 : 1);
    }

    public Result(String action, double score) {
      this.target = action;
      this.score = score;
    }

    public String getTarget() {return this.target;}
    public double getScore() {return this.score;}
    public void setScore(double value) {this.score = value;}

    public boolean equals(Object obj) {
      if (obj instanceof Result) {
        Result result = (Result)obj;
        // Equality needs both the exact score and the target; verify depends on this through
        // containsAll.
        return result.score == score && result.target.equals(target);
      }
      return false;
    }

    public String toString() {return this.target+"="+this.score;}
  }

  /**
   * Holds the sorted results of one classify call, its status and, from check_ambiguous, the count
   * of close leaders, which is 0, 2 or 3.
   */
  public class ResultList {
    Result[] list;    
    int status;
    int num_ambiguous;

    public ResultList() {}

    public ResultList(Result[] r) {list = r;}

    public int size() {return list.length;}
    public boolean isEmpty() {return list.length == 0;}
    public void setStatus(int s) {status = s;}
    public int getStatus() {return status;}
    public Result[] getResults() {return list;}
    public boolean accept() {return status == ACCEPT;}
    public boolean reject() {return status == REJECT;}
    public boolean ambiguous() {return status == AMBIGUOUS;}
    public int numAmbiguous() {return num_ambiguous;}
  }   

  public AC(String model) throws Exception {
    load(model);
  }
  
  public AC() {}

  /**
   * Returns every n-gram of the whitespace-separated words, longest first, after adding the
   * boundary words s and e at either end. Example: "a b" with order 4 gives words [s, a, b, e] and
   * ten grams: "s a b e", then "s a b" and "a b e", then three bigrams, then four unigrams
   * including s and e.
   */
  public List computeNGrams(String phrase, int order) {
    StringTokenizer tok = new StringTokenizer(phrase);
    // Two extra slots hold the boundary words, so an empty phrase yields just [s, e] and the grams
    // "s e", "s" and "e".
    String[] words = new String[tok.countTokens()+2];

    for (int i=1;i<words.length-1;i++) 
      words[i]=tok.nextToken();

    words[0]="s";
    words[words.length-1]="e";

    // Order is capped at the word count so a short phrase still yields its full-length gram; the
    // do-while then steps the order down to 1.
    order = order < words.length ? order
      : words.length;

    List ngrams = new ArrayList();
    
    do {
      for (int i=0;i<=words.length-order;i++) {
        StringBuffer tmp = new StringBuffer(words[i]);
        for (int j=1;j<order;j++) {
          tmp.append(" ").append(words[i+j]);
        }
        ngrams.add(tmp.toString());
      }
    } while (--order > 0);

    return ngrams;
  }

  /**
   * Sums each target's scores over all n-grams up to order 4, sorts the sums in descending order
   * and keeps at most nbest. A gram that occurs twice in the phrase counts twice, and grams
   * missing from the model add nothing.
   */
  public Result[] score(String phrase, int nbest){
    List ngrams = computeNGrams(phrase, 4);
    Map targetScoreMap = new java.util.HashMap();
    for (int i=0; i< ngrams.size(); i++){
      List targetScorePairs = null;
      // The lookup follows the newmodel flag, so it must match the flag used at load; the other
      // structure is empty and yields null for every gram.
      if (newmodel) {
        targetScorePairs = ngramScore(ngrams.get(i).toString());
      } else {
        targetScorePairs = (List)ngramTable.get(ngrams.get(i).toString());
      }

      for (int j=0; targetScorePairs != null && j<targetScorePairs.size(); j++) {
        Result targetScorePair = (Result)targetScorePairs.get(j);

        /* check to see if target is previously in the map */
        if (!targetScoreMap.containsKey(targetScorePair.target)){
          // A fresh accumulator per target leaves the model's own Result objects unchanged by the
          // summing below.
          targetScoreMap.put(targetScorePair.target, new Result(targetScorePair.target, 0));
        }

        Result accumulatedResult = (Result)targetScoreMap.get(targetScorePair.target);
        if (debug) System.out.println(
            new StringBuffer("score(): ngram=").append(ngrams.get(i).toString()).
            append(" score=").append(targetScorePair.score).
            append(" target=").append(targetScorePair.target));
        accumulatedResult.score += targetScorePair.score;
      }
    }

    ArrayList a = new ArrayList(targetScoreMap.values());
    Collections.sort(a);
    // Clamps to the number of distinct targets found, so an nbest larger than that returns them
    // all.
    int subsize = a.size() > nbest ? nbest
      : a.size();
    Result[] result = (Result[])
      a.subList(0,subsize).toArray(new Result[subsize]);
    return result;
  }

  /**
   * The first word selects a root in map and the rest of the gram is walked one word at a time; a
   * unigram returns the root's own actions. Returns null as soon as any word is absent.
   */
  private List ngramScore(String ngram) {
    int spos = ngram.indexOf(' ');    
    Object[] node = 
      (Object[])map.get(spos > -1 ? ngram.substring(0, spos)
             : ngram);
    if (node == null) return null;
    if (spos > -1)
      return ngramScore(node, ngram.substring(spos+1));
    return Arrays.asList((Object[])node[0]);
  }

  /**
   * Walks one word down from node. The word is interned because children are matched by identity
   * against the interned words that add stores at index 2.
   */
  private List ngramScore(Object[] node, String ngram) {
    int spos = ngram.indexOf(' ');
    String word  = (spos > -1 ? ngram.substring(0, spos)
                                                 : ngram).intern();
    Object[] child = null;
    Object[] children = (Object[])node[1];
    for (int i=0; i<children.length; i++) {
      if (((Object[])children[i])[2] == word) {
        child =  (Object[])children[i];
      }
    }
    if (child == null) return null;
    if (spos > -1) {
      /* look for longer gram */
      return ngramScore(child, ngram.substring(spos+1));
    }
    return Arrays.asList((Object[])child[0]);
  }

  /**
   * Total mumble threshold.
   */
  boolean check_mumble(ResultList result) {
    // Works on the relative scores set in classify and needs a non-empty list. Example with
    // min_diff_threshold 20 and mumble_span 2: scores 5, 10, 100 reach index 1 without exceeding
    // 20 and give true, while 5, 30, 100 give false at index 1.
    if (result.list[0].target.equals("MUMBLE"))             // if MUMBLE rules top guess
      return true;
    if (result.size() < 2) {                                // only one guess
      return false;
    }
    if (result.list[1].target.equals("MUMBLE") &&           // MUMBLE takes second place
        result.list[0].score < min_diff_threshold) {        // with a small lead
      return true;
    }
    // Mumbles only when the first mumble_span scores all stay at or below the threshold; a span of
    // 0, or one longer than the list, never reaches the return true and falls through to false.
    for (int i=0; i<result.size(); i++) {                   // maybe ambiguous, how far? 
      if (result.list[i].score > min_diff_threshold) {      // is this score above the mumble threshold,
        return false;                                       // if so, no mumble
      }
      if (i == mumble_span-1) {                             // if mumble goes to the mumble span spot
        return true;                                        // then mumble
      }
    }

    return false;
  }

  /**
   * Total ambiguous threshold.
   */
  int check_ambiguous(ResultList result) {
    // Works on relative scores, where 0 means the raw sum was 0 or tied with the next one. A third
    // entry that is last in the list has score 100, so it always counts as nonzero.
    if ((result.size() >= 3) && (result.list[2].score != 0) &&
        (result.list[0].score < min_diff_threshold) &&
        (result.list[1].score < min_diff_threshold) ) {
      // There is a third guess available
      // AND it has a non-zero score
      // AND the first guess has a score below the difference threshold
      // AND the second guess has a score below the difference threshold
      return 3;
    }

    if ((result.size() >= 2) && (result.list[1].score != 0) &&
        (result.list[0].score < min_diff_threshold)){
      // There is are at least two guesses
      // AND the second guess has a non-zero score
      // AND the first guess has a score below the difference threshold
      return 2;
    }
            
    return 0;       
  }

  /**
   * A mumble gives REJECT; otherwise close leaders give AMBIGUOUS and none give ACCEPT.
   * num_ambiguous is filled even when the result is rejected.
   */
  void confidence(ResultList result) {

    boolean rejected = check_mumble(result);
    if (rejected) {
      result.status = REJECT; 
    }

    result.num_ambiguous = check_ambiguous(result);
    if (rejected) {
      return;
    }
      
    if(result.num_ambiguous > 0){
      result.status = AMBIGUOUS;
    }else{
      result.status = ACCEPT;
    } 
  }

  /**
   * Runs preprocess, score, the relative rescoring, confidence and postprocess in that order. An
   * empty result or a top raw score below min_score is rejected without rescoring, so its scores
   * stay raw and confidence is not called.
   */
  public ResultList classify(String phrase, int nbest) {

    // pre-processing phrase
    phrase = preprocess(phrase);

    /* proposedScorePairs */
    ResultList result = new ResultList(score(phrase, nbest));
      
    if (result.isEmpty() || result.list[0].getScore() < min_score){
      result.status = REJECT;
    } else {
      /**
       * Compute a relative percentage difference metric against the next result:
       *   (x1 - x2) * 100 / x1
       *
       * NOTE: for the last result the score is defined as 100.
       */
      int i;
      for(i = 0; i < (result.size() - 1); i++){
        double rs = result.list[i].getScore();
        double rs1 = result.list[i+1].getScore();

        // Reads raw scores only, since entry i+1 is rewritten in the next step. Example: raw 10,
        // 6, 3 become 40 and 50, and the last is then set to 100; a raw 0 stays 0 rather than
        // dividing by zero.
        rs = rs == 0 ? 0 : (rs - rs1) * 100 / rs; 

        result.list[i].setScore(rs);
      }
      /* the last one has score of 100 */
      result.list[i].score = 100;

      confidence(result);
    }

    // post processing result
    return postprocess(result, phrase);
  }

  /**
   * Hooks for subclasses; here both return their input unchanged.
   */
  protected String preprocess(String phrase) {
    return phrase;
  }
  protected ResultList postprocess(ResultList result, String phrase) {
    return result;
  }

  /**
   * The cache key is the path string as given, so two spellings of one file get separate
   * instances.
   */
  public static synchronized AC getAC(String filePath) throws Exception {

    // Synchronized so that concurrent callers share one instance per path. A changed file is
    // loaded into a new instance that replaces the cached one; holders of the old one keep it.
    AC ac = (AC)loadedModels.get(filePath);
    if (ac == null) {
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }
    // File.lastModified gives 0 for a missing file, so deleting a cached model makes this differ
    // and the reload attempt throws.
    if (ac.lastModified != new File(filePath).lastModified()) {
      ac = new AC(filePath);
      loadedModels.put(filePath, ac);
    }
    return ac;
  }

  /**
   * Replaces the model from filePath. A file starting with the eight-character tag and four zero
   * bytes is read in the current record layout; anything else is taken as an older layout, and the
   * text layout starting with { is recognized only when newmodel is false.
   */
  public void load(String filePath) throws Exception {

    this.ngramTable  = new HashMap();

    if (debug) System.out.println("AC: Loading: " + filePath);

    File file = new File(filePath);

    if (debug) System.out.println("AC: Building ngram mapping table...");

    if (newmodel) {

      this.lastModified = file.lastModified();
      this.map = new HashMap();
      BufferedInputStream is = null;
      try {
        is = new BufferedInputStream(new FileInputStream(file),1024*1024);
        // The mark lets reset rewind to the first byte when the 12 bytes read next are not the
        // header; the limit of 100 covers those 12 bytes.
        is.mark(100);
        // old model does not have first 12 bytes as header, but the 12th byte will be != 0 (short string length)
        byte[] hBuf = new byte[12];
        hBuf = read(is, hBuf);
        String header = new String(hBuf, 0, 8, "UTF8");
        if (header.equals("nluac   ") && 
            hBuf[8] == 0 && hBuf[9] == 0 && 
            hBuf[10] == 0 && hBuf[11] == 0) {
          // ok
          load(is);
        } else {
          // old model
          is.reset();
          loadOld(is);
        }
      } catch (IOException e) {
        throw e;
      } finally {
        try {
          if (is != null) is.close();
          is = null;
        } catch (IOException e) {
          System.out.println("AC: unable to close the input stream");
        }
      }
      return;
    }

    // lastModified is recorded here for this path. The newmodel branch records it before reading,
    // so getAC() reloads only when the timestamp changes.
    this.lastModified = file.lastModified();
    // The whole file is read into one array, so its size must fit in an int.
    long fsize = file.length();
    byte[] buf = new byte[(int)fsize];
    new FileInputStream(file).read(buf);
    int pos = 0;
    int ngrams = 0;

    /* make sure it is not old model first */
    // old model does not have first 12 bytes as header, but the 12th byte will be != 0 (short string length)
    try {
      // A file shorter than 12 bytes makes these checks throw, and the catch below then hands it
      // to the older reader.
      String header = new String(buf, 0, 8, "UTF8");
      if (!header.equals("nluac   ") ||
          buf[8] != 0 || buf[9] != 0 || buf[10] != 0 || buf[11] != 0) {
        // this is old model
        if (header.charAt(0) == '{') loadOldTcl(buf);
        else loadOld(buf);
        return;
      }
      // file may be good
    } catch (Exception e) {
      // no readable header, treat as old model
      loadOld(buf);
      return;
    }

    // Records start after the header: a four-byte length and UTF-8 n-gram, a four-byte length and
    // UTF-8 target, then the eight bytes of a double, most significant byte first. This matches
    // save, whose writeShort(0) plus writeUTF give the four-byte lengths and whose writeDouble
    // gives the score. The loop runs while more than 18 bytes remain, and afterwards the position
    // must land exactly on the file's end or the load fails.
    pos = 12;
    while (pos < (fsize - 18)) { // hope that this is a safe stopping condition
      // read string
      int strlen = (buf[pos]   << 24) +
        (buf[pos+1] << 16) + 
        (buf[pos+2] <<  8) +
        (buf[pos+3]);
      pos += 4;
      // A length past the end of the data fails the load with IOException instead of reading
      // beyond the array.
      if (strlen > fsize-pos) throw new IOException();
      String ngram = new String(buf, pos, strlen, "UTF8");
      pos += strlen;
      // read string
      strlen = (buf[pos]   << 24) +
        (buf[pos+1] << 16) + 
        (buf[pos+2] <<  8) +
        (buf[pos+3]);
      pos += 4;
      if (strlen > fsize-pos) throw new IOException();
      String action = new String(buf, pos, strlen, "UTF8");
      pos += strlen;
      // read double
      long lscore = 0;
      for (int ii = 0; ii < 8; ++ii) {
        lscore <<= 8;
        lscore |= (((long)buf[pos+ii]) & 0x0ffL);
      }
      double score = Double.longBitsToDouble(lscore);
      pos += 8;

      // Entries for one n-gram accumulate in file order, so records that repeat an n-gram add to a
      // single list.
      List actions = (List)ngramTable.get(ngram);
      if (actions == null) {
        actions = new ArrayList();
        ngramTable.put(ngram, actions);
      }
      actions.add(new Result(action, score));
      ngrams++;
    }

    if (pos != fsize) {
      throw new IOException();
    }

    if (debug) System.out.println("AC: Done. Loaded " + ngrams + " ngrams.");
  }

  /**
   * Reads the same records as the array-based reader but from a stream already past the header,
   * filing each under the trie in map. The loop ends when reading a length finds the stream
   * exhausted and read returns null.
   */
  void load(InputStream is) throws Exception {
    int ngramlen = 0;
    int strlen = 0;
    double score = 0;
    byte[] intBuf = new byte[4];
    byte[] doubleBuf = new byte[8];
    byte[] sBuf = new byte[64*1024];

    while (true) {
      // read ngram length
      intBuf = read(is, intBuf);
      if (intBuf == null) break;
      // The length then sizes a read into the 64 KB sBuf, so it must not exceed that; lengths
      // written by writeUTF, at most 65535, fit.
      ngramlen = (intBuf[0]   << 24) +
        (intBuf[1] << 16) + 
        (intBuf[2] <<  8) +
        (intBuf[3]);
      // read ngram
      sBuf = read(is, sBuf, ngramlen);
      String ngram = new String(sBuf, 0, ngramlen, "UTF8");
      // read target length
      intBuf = read(is, intBuf);
      strlen = (intBuf[0]   << 24) +
        (intBuf[1] << 16) + 
        (intBuf[2] <<  8) +
        (intBuf[3]);
      // read target
      sBuf = read(is, sBuf, strlen);
      String action = new String(sBuf, 0, strlen, "UTF8");
      // read score
      doubleBuf = read(is, doubleBuf);
      // Assembles the double bits most significant byte first; masking each byte with 0xff stops
      // sign extension from spilling into higher bits.
      long lscore = (doubleBuf[7] & 0xffL) + ((doubleBuf[6] & 0xffL) << 8) + 
      ((doubleBuf[5] & 0xffL) << 16) + ((doubleBuf[4] & 0xffL) << 24) +
      ((doubleBuf[3] & 0xffL) << 32) + ((doubleBuf[2] & 0xffL) << 40) +
      ((doubleBuf[1] & 0xffL) << 48) + ((doubleBuf[0] & 0xffL) << 56);
      score = Double.longBitsToDouble(lscore);

      // check ngram
      int spos = ngram.indexOf(' ');
      // For a unigram the split point is the string's end, which add takes as the signal to store
      // the result at the root itself.
      spos = (spos < 0) ? ngram.length() : spos;

      String word  = ngram.substring(0, spos).intern();
      Object[] node = (Object[])map.get(word);
      if (node == null) {
        node = new Object[] { EOA, EOA };
        map.put(word, node);
      }
      add(node, ngram, spos, new Result(action, score));
    }    
  }

  /**
   * Stream reader for the headerless older layout: each length uses its own byte arithmetic and
   * the double is read least significant byte first. Records go into the same trie as
   * load(InputStream).
   */
  void loadOld(InputStream is) throws Exception {
    int ngrams = 0;
    int ngramlen = 0;
    int strlen = 0;
    double score = 0;
    byte[] intBuf = new byte[4];
    byte[] doubleBuf = new byte[8];
    byte[] sBuf = new byte[64*1024];

    while (true) {
      // read ngram length
      intBuf = read(is, intBuf);
      if (intBuf == null) break;
      // Right-shifting a byte leaves only 0 or -1, so for a length under 128 whose other three
      // bytes are zero this equals the first byte.
      ngramlen = intBuf[0] + (intBuf[1] >> 8) + (intBuf[2] >> 16) + (intBuf[3] >> 24);
      // read ngram
      sBuf = read(is, sBuf, ngramlen);
      String ngram = new String(sBuf, 0, ngramlen, "UTF8");
      // read target length
      intBuf = read(is, intBuf);
      strlen = intBuf[0] + (intBuf[1] >> 8) + (intBuf[2] >> 16) + (intBuf[3] >> 24);
      // read target
      sBuf = read(is, sBuf, strlen);
      String action = (new String(sBuf, 0, strlen, "UTF8")).intern();
      // read score
      doubleBuf = read(is, doubleBuf);
      long l = 0;
      for (int j = 0; j < 8; j++) {
        // Byte 7 ends up most significant, so the stored double is little-endian.
        l = (l << 8) | (doubleBuf[7-j] & 0xff);
      }
      score= Double.longBitsToDouble(l);

      // check ngram
      String word = null;
      int spos = ngram.indexOf(' ');
      if (spos < 0) {
        word = ngram.intern();
        spos = word.length();
      } else 
        word = ngram.substring(0, spos);

      Object[] node = (Object[])map.get(word);
      if (node == null) {
        node = new Object[] { EOA, EOA };
        map.put(word, node);
      }

      Result result = new Result(action, score);
      add(node, ngram, spos, result);

      // clean up
      action = ngram = word = null;
      result = null;
      ngrams++;
    }        
  }

  /**
   * Parses the text layout of save's text mode, one {ngram} {target score target score ...} entry
   * at a time, into ngramTable. The score scan stops only at a space, so each score must be
   * followed by one, as save writes after every pair.
   */
  void loadOldTcl(byte[] buf) throws Exception {
    int ngrams = 0;
    int startNgram = 0;
    while ((buf.length - startNgram) > 9)
    {
      while (buf[startNgram] != '{') ++startNgram;
      ++startNgram;
      int endNgram = startNgram;
      while (buf[endNgram] != '}') ++endNgram;
      String ngram = new String(buf, startNgram, endNgram - startNgram, "UTF8");
      ArrayList actions = (ArrayList)ngramTable.get(ngram);
      if (actions == null) {
        actions = new ArrayList();
        ngramTable.put(ngram, actions);
      }
      // read all actions
      int startTargets = endNgram + 2;
      // startTargets, two past the n-gram's closing brace, skips the space and lands on the
      // opening brace of the target list, which ends at the next closing brace.
      int endTargets = startTargets;
      while (buf[endTargets] != '}') ++endTargets;
      for (int i = startTargets; i < endTargets - 2; ) {
        // read action
        int startTarget = i;
        while (buf[startTarget] != '{' && buf[startTarget] != ' ') ++startTarget;
        // The scan above stops on the opening brace for the first target and on the space after
        // the previous score for later ones; this step moves past it.
        ++startTarget;
        int endTarget = startTarget; 
        while (buf[endTarget] != ' ' ) ++endTarget;
        String target = new String(buf, startTarget, endTarget - startTarget, "UTF8").intern();
        // read scores
        int startScore = endTarget;
        while (buf[startScore] != ' ' ) ++startScore;
        ++startScore;
        int endScore = startScore; 
        while (buf[endScore] != ' ' ) ++endScore;
        String scoreStr = new String(buf, startScore, endScore - startScore, "UTF8");
        i = endScore;
        // Double.parseDouble reads the decimal form that save prints for each score.
        double score = Double.parseDouble(scoreStr);
        // put action-score pair into actions
        actions.add(new Result(target.intern(), score));
      }

      startNgram = endTargets + 1;
      ngrams++;
    }    
    if (debug) System.out.println("AC: Done. Loaded " + ngrams + " ngrams.");
  }

  /**
   * Resets the table, records the timestamp and parses the whole file as the older headerless
   * layout, bypassing the header check in load.
   */
  void loadOld(String filePath) throws Exception{
    this.ngramTable  = new HashMap();

    if (debug) System.out.println("AC: Loading: " + filePath);

    lastModified = new File(filePath).lastModified();

    byte[] file = new byte[(int)(new File(filePath)).length()];

    (new FileInputStream(filePath)).read(file);

    loadOld(file);
  }

  /**
   * Array version of the older layout: the record order of load, with the length arithmetic and
   * little-endian double of the stream reader, filling ngramTable. As in load, the loop stops with
   * 18 or fewer bytes left and the position must then equal the array's length.
   */
  void loadOld(byte[] file) throws IOException, UnsupportedEncodingException {
    if (debug) System.out.println("AC: Building ngram mapping table...");

    int pos=0;
    int ngrams=0;
    while (pos < (file.length - 18)) { // hope that this is a safe stopping condition
      // read string
      int strlen = file[pos+0]+(file[pos+1]>>8)+(file[pos+2]>>16)+(file[pos+3]>>24);
      pos+=4;
      if (strlen > file.length-pos) throw new IOException();
      String ngram = new String(file, pos, strlen, "UTF8");
      pos+=strlen;
      // read string
      strlen = file[pos+0]+(file[pos+1]>>8)+(file[pos+2]>>16)+(file[pos+3]>>24);
      pos+=4;
      if (strlen > file.length-pos) throw new IOException();
      String action = (new String(file, pos, strlen, "UTF8")).intern();
      pos+=strlen;
      // read double
      long l = 0;
      for (int j = 0; j < 8; j++) {
        l = (l << 8) | (file[7-j+pos] & 0xff);
      }
      double score= Double.longBitsToDouble(l);
      pos+=8;

      ArrayList actions = (ArrayList)ngramTable.get(ngram);
      if (actions == null) {
        actions = new ArrayList();
        ngramTable.put(ngram, actions);
      }
      actions.add(new Result(action.intern(), score));
      ngrams++;
    }

    if (pos != file.length) {
      throw new IOException();
    }

    if (debug) System.out.println("AC: Done. Loaded " + ngrams + " ngrams.");
  }

  /**
   * Writes ngramTable, which stays empty when the model was loaded with newmodel set. Text mode
   * writes one line per n-gram; binary mode writes the header and then one record per target,
   * repeating the n-gram in each.
   */
  public void save(String file, boolean textmode) throws IOException {
    if (textmode) {
      // text mode -- bw compatible.
      PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));

      Iterator it = ngramTable.entrySet().iterator();
      while (it.hasNext()) {
        Map.Entry e = (Map.Entry)it.next();
        String ngram = (String)e.getKey();
        out.print("{" + ngram + "} {");
        ArrayList actions = (ArrayList)e.getValue();
        String last = " ";
        for (int i = 0; i< actions.size(); ++i){
          Result res = (Result)actions.get(i);
          out.print(res.target + " " + res.score + last);
          if (i == actions.size() - 1) last = "";
        }
        out.println('}');
      }
      out.close();

      return;
    }
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
        new FileOutputStream(file)));

    // write header
    // The 8-byte padded tag followed by a zero int forms the 12-byte header that load() checks,
    // with bytes 8 to 11 all zero.
    out.writeBytes("nluac   "); // 8 bytes, padded
    int version = 0;
    out.writeInt(version);
    // write actions
    Iterator it = ngramTable.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry e = (Map.Entry)it.next();
      String ngram = (String)e.getKey();
      ArrayList actions = (ArrayList)e.getValue();
      for (int i = 0; i< actions.size(); ++i){
        // A zero short before writeUTF's own two-byte length forms the four-byte length the
        // readers expect, which limits each string to 65535 encoded bytes.
        out.writeShort(0);
        out.writeUTF(ngram);
        Result res = (Result)actions.get(i);
        out.writeShort(0);
        out.writeUTF(res.target);
        out.writeDouble(res.score);
      }
    }

    out.close();
  }

  /**
   * Converts the plain ngram table to a trie-like structure.
   *
   * Structure:
   *   <map>     -> {<first word> -> <node>}
   *   <node>    -> [<actions>, [<child node>*]]
   *   <child>   -> [<actions>, [<child node>*], <word>]
   */
  private void build(){

    // Builds ArrayList-based nodes in a local map, unlike the array nodes of the loaders. The
    // first pass makes a root per first word holding that word's unigram list; the second adds
    // each multiword key below its root.
    Map map = new HashMap();

    Iterator i = ngramTable.keySet().iterator();
    while (i.hasNext()) {
      String word = (String)i.next();
      word = (word.indexOf(' ') > 0 ? word.substring(0, word.indexOf(' ')) :
          word).trim().intern();

      // The first word itself is looked up as a key, so every first word must also be present as a
      // unigram.
      ArrayList actions = (ArrayList)ngramTable.get(word);
      actions.trimToSize();
      map.put(word, new Object[] {actions, new ArrayList(0)});
    }
    System.out.println(map.keySet().size() + " unigrams and first words in n-grams");
    System.out.println("total memory used after creating the bootstrap dictionary - " +
        (Runtime.getRuntime().totalMemory()));
    int count = 0;
    int pos = 0;
    i = ngramTable.keySet().iterator();
    while (i.hasNext()) {
      String ngram = (String)i.next();

      pos = ngram.indexOf(' ');
      // Keys without a space are unigrams already placed by the first pass.
      if (pos > 0) {
        String word  = ngram.substring(0, pos);
        Object[] node = (Object[])map.get(word);
        add(node, ngram, pos);
        word = null;
      }
      count++;
    }
    System.out.println("total memory used after creating the tree - " +
        (Runtime.getRuntime().totalMemory()));
  }

  /**
   * Descends one word per call, with pos at the space before the next word or at the string's end.
   * Example: for "a b c" the caller passes the root of a and pos 1; the calls find or create
   * children b at pos 3 and c at pos 5, and since 5 is the length the result is appended to c's
   * actions.
   */
  private void add(Object[] node, String ngram, int pos, Result result) {
    if (pos != ngram.length()) {
      int pos2 = ngram.indexOf(' ', pos+1);
      pos2 = pos2 < 0 ? ngram.length() : pos2;
      String word  = ngram.substring(pos+1, pos2).intern();

      Object[] child = null;
      Object[] children = (Object[])node[1];
      for (int i=0; i<children.length; i++) {
        Object[] someChild = (Object[])children[i];
        if (someChild[2] == word) {
          child =  someChild;
          break;
        }
      }
      // Children are matched by identity with interned words; a new child is added by copying into
      // an array one longer, stored back in node[1].
      if (child == null)  {
        child = new Object[] {EOA, EOA, word};
        node[1] = append(children, child);
      }
      add(child, ngram, pos2, result);
      return;
    }

    node[0] = append((Object[])node[0], result);
  }

  /**
   * Returns a new array one longer with object at the end and leaves the input as it was, which
   * keeps the shared EOA empty.
   */
  private Object[] append(Object[] array, Object object) {
    Object[] resized = new Object[array.length+1];
    System.arraycopy(array, 0, resized, 0, array.length);
    resized[array.length] = object;
    return resized;
  }

  /**
   * ArrayList version used by build; at the last word it copies the whole ngramTable list for the
   * full n-gram into the node's actions.
   */
  private void add(Object[] node, String ngram, int pos){
    if (pos != ngram.length()) {
      int pos2 = ngram.indexOf(' ', pos+1);
      pos2 = pos2 < 0 ? ngram.length() : pos2;
      String word  = ngram.substring(pos+1, pos2).intern();

      Object[] child = null;
      ArrayList children = (ArrayList)node[1];
      for (Iterator i=children.iterator(); i.hasNext();) {
        Object[] e = (Object[])i.next();
        if (e[2] == word) {
          child =  e;
          break;
        }
      }
      if (child == null) {
        child = new Object[] {new ArrayList(0), new ArrayList(0), word};
        children.add(child);
      }
      add(child, ngram, pos2);
      return;
    }
    else{
      ArrayList actions = (ArrayList)node[0];
      actions.addAll((List)ngramTable.get(ngram));
      actions.trimToSize();
    }
  }

  /**
   * Fills buf with repeated reads and returns it, or null when the first read reports end of
   * stream; the stream loaders use that null to stop.
   */
  static byte[] read(InputStream is, byte[]buf) throws IOException {
    int read = 0;
    do {
      read+=is.read(buf, read, buf.length-read);
    } while (read != buf.length && read > 0);
    return read > 0 ? buf : null;
  }

  /**
   * Same as the read above but fills only the first len bytes, so len must not exceed buf.length.
   */
  static byte[] read(InputStream is, byte[] buf, int len) throws IOException {
    int read = 0;
    do {
      read+=is.read(buf, read, len-read);
    } while (read != len && read > 0);
    return read > 0 ? buf : null;
  }

  /**
   * Loads a model from a fixed path, prints load time and memory before and after a garbage
   * collection request, prints the distinct word count, then times ten classify calls and prints
   * the last result list.
   */
  public static void main(String[] args) throws Throwable{

    long a = System.currentTimeMillis();

    String acm = "c:/workspace/sampleapp/WebContent/acm/gm.acm";

    AC ac = new AC(acm);

    System.out.println("spent - " + (System.currentTimeMillis() - a) + 
        " ms loading the model");

    System.out.println("used memory - " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
        + " before garbage collection");
    System.gc();
    System.out.println("used memory - " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
        + " after garbage collection request; out of total " + Runtime.getRuntime().totalMemory());
    ac.count();
    a = System.currentTimeMillis();

    ResultList rl = null;

    for(int i=0; i<10; i++) rl = ac.classify("my hummer is a piece of junk", 4);

    System.out.println("spent - " + (System.currentTimeMillis() - a) + 
        " ms classifying");

    Result[] results = rl.getResults();

     for (int i = 0; i < results.length; i++) {
       System.err.println("target - " + results[i].getTarget() + 
           " score - " + results[i].getScore());
     }
  }

  /**
   * hash rebuilds ngramTable from map, then the same file is loaded with newmodel false; the two
   * tables must have the same keys and, per key, lists of the same size with every result of the
   * flat load present. It leaves the static newmodel false for every instance.
   */
  private void verify(String acm) {
    hash();
    System.out.println("ngrams - "+this.ngramTable.keySet().size());
    try {
      newmodel = false;
      AC ac = new AC(acm);
      if (ac.ngramTable.keySet().size() != this.ngramTable.keySet().size()) {
        System.err.println("FAIL: original # of ngrams - "+ac.ngramTable.keySet().size()+
            " vs "+this.ngramTable.keySet().size());
        return;
      }
      boolean failure = false;
      Iterator i = ac.ngramTable.keySet().iterator();
      String ngram = null;
      while (i.hasNext()) {
        ngram = (String)i.next();
        if (!this.ngramTable.containsKey(ngram)) {
          failure = true;
          break;
        }
        ArrayList r1 = (ArrayList)ac.ngramTable.get(ngram);
        ArrayList  r2 = (ArrayList)this.ngramTable.get(ngram);
        if (r1.size() != r2.size() || !r2.containsAll(r1)) {
          System.err.println("FAIL: contents dont match, original score "+r1+" vs "+r2);
          failure = true;
          break;
        }
      }
      if (failure) {
        System.err.println("FAIL: "+ngram);
        return;
      }
      if (!failure)System.out.println("wow, managed not to fail!");
      return;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Flattens the trie back into ngramTable: each root's actions go under its word and each
   * descendant's under the words on its path joined by single spaces.
   */
  private void hash() {
    Iterator i = map.keySet().iterator();
    while (i.hasNext()) {
      String word = (String)i.next();
      Object[] node = (Object[])map.get(word);
      Object[] results = (Object[])node[0];
      ArrayList list = new ArrayList(results.length);
      for (int j=0; j<results.length; j++) list.add(results[j]);
      this.ngramTable.put(word, list);

      Object[] children = (Object[])node[1];
      for (int j=0; j<children.length; j++)
        hash((Object[])children[j], word);
    }
  }



  /**
   * Extends the parent's key with this node's word, stores its actions, then recurses into its
   * children.
   */
  private void hash(Object[] node, String ngram) {
    ngram = new StringBuffer().append(ngram).append(" ").append(node[2]).toString();
    Object[] results = (Object[])node[0];
    ArrayList list = new ArrayList(results.length);
    for (int j=0; j<results.length; j++) list.add(results[j]);
    this.ngramTable.put(ngram, list);
    Object[] children = (Object[])node[1];
    for (int j=0; j<children.length; j++)
      hash((Object[])children[j], ngram);
  }

  /**
   * Linear search of node's children comparing words with equals, so the argument need not be
   * interned; returns null when none matches.
   */
  private static Object[] find(Object[] node, String string) {
    Object[] child = null;
    Object[] children = (Object[])node[1];
    for (int i=0; i<children.length; i++) {
      child =  (Object[])children[i];
      if (((String)child[2]).equals(string)) {break;}
      else child = null;
    }
    return child;
  }

  /**
   * Prints the number of distinct words among the segments of all ngramTable keys split with a
   * space; with newmodel set that table is empty after load and the count is 0.
   */
  private void count() {
    Set words = new HashSet();
    Iterator i = ngramTable.keySet().iterator();
    while (i.hasNext()) {
      String ngram = (String)i.next();
      String[] unigrams = Util.segBuildArray(ngram, " ");
      for (int j=0; j<unigrams.length; j++) {
        words.add(unigrams[j].intern());
      }
    }
    System.out.println(words.size());
  }

  /**
   * The setters return this so thresholds can be chained after construction; until set, all three
   * stay at 0.
   */
  public AC setMinimumRawScore(double score) {
    min_score = score;
    return this;
  }

  public AC setMinimumRelativeScore(double score) {
    min_diff_threshold = score;
    return this;
  }

  public AC setMumbleSpan(int span) {
    mumble_span = span;
    return this;
  }
}
