/*
 * Runs a decision-tree parser over an utterance's context and text, stores the best parse as an
 * attribute, and applies configured extraction rules to the parse tree. init must run before
 * process: it loads the parser through a static cache of soft references shared by all instances,
 * reads the result limit, and groups AVRule objects by the parse node name they apply to. process
 * passes the top parse to extractAV, which rebuilds the word list with entity names swapped for
 * their values, walks the tree depth-first so each rule sees its node's word offset, and then
 * removes entities at positions left marked in the consumed array.
 */
package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.engines.parser.DTParser;
import com.ibm.nlu.engines.parser.ParseResult;
import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Node;

public class NLPParser implements INLPEngine {

  public static final Log log = LogFactory.create(NLPParser.class);

  private String modelfile;
  private long lastModified;
  private DTParser parser;
  /**
   * Keyed by absolute model path; soft references let a parser be reclaimed under memory pressure,
   * after which loadModel builds it again. Access is synchronized on the map itself.
   */
  private static Map loadedModels;
  private Map rulemap;
  private int numresults;          // nbest

  static
  {
    loadedModels = new HashMap();
  }

  public NLPParser() {
    modelfile = "";
    parser = null;
    rulemap = new HashMap();
    numresults = 1;
  }

  public void init(NLPConfig config) {
    String modelURL = config.getModel();
    if (modelURL.equals(""))
    {
      log.error(this, "init", "NLPParser: No parser model specified");
      throw new RuntimeException("NLPParser: No parser model specified");
    }

    File model = config.getResource(modelURL);
    parser = loadModel(model);

    XML node = new XML(config.getParamNode("results"));
    // A null node means no results parameter was given, so the default of 1 stays.
    if (node.node != null)
    { numresults = node.get("maxnum",1); }

    Node[] rules = config.getParamNodes("extract");
    for (int i=0; i<rules.length; ++i)
    {
      XML xrule = new XML(rules[i]);
      String rname = xrule.get("name","");

      // Several extract rules may share a name; they are kept in config order in one list and all
      // run on nodes with that name.
      List rlist = (List) rulemap.get(rname);
      if (rlist == null)
      {
        rlist = new ArrayList();
        rulemap.put(rname, rlist);
      }
      rlist.add(new AVRule(xrule));
    }
  }

  public SI process(SI input, NLPConfig config) {
    SI output = input.getResult();

    // The context words come first, so word positions in the parse include them; extractAV
    // rebuilds the same string to keep indices aligned.
    String utt = input.getString("context") + " " + input.getString("text");
    // Only the best parse is used.
    ParseResult pr = parser.parse(utt, 1);
    // With no parse the result is returned without a parse attribute or any extracted values.
    if (pr.list.length == 0) return output;

    XML sent = new XML (pr.list[0].parse);
    XML parse = sent.getChildren()[0];
    output.addAV("parse", pr.list[0].parse);

    extractAV(output, parse);

    return output;
  }

  // ---------- Extract AVs from SI parse
  private void extractAV(SI si, XML parse)
  {
    SI.Entity[] entities = si.getEntities();

    String utt = si.getString("context") + " " + si.getString("text");
    StringTokenizer tok = new StringTokenizer(utt);
    int size = tok.countTokens();
    String[] canon = new String[size];
    int[] emap = new int[size];
    int eidx = 0;
    int idx = 0;
    while (tok.hasMoreTokens())
    {
      String word = tok.nextToken();
      // Entities are matched in order: a word counts as an entity only if it equals the name of
      // the next unmatched entity. Example: context "ctx", text "fly to CITY", one entity CITY
      // valued "Boston" gives canon ctx, fly, to, Boston and emap -1, -1, -1, 0.
      if (eidx<entities.length && word.equals(entities[eidx].getName()))
      {
        canon[idx] = entities[eidx].getValue();
        emap[idx] = eidx++;
      } else
      { canon[idx] = word; emap[idx] = -1; }

      ++idx;
    }
    // canon is the list of words with the entities replaced by their canonical values
    // emap is a mapping from word index to entity index

    boolean[] consumed = new boolean[size];
    Arrays.fill(consumed, false);
    extractAV2(si, parse, canon, consumed, 0);

    // Remove all entities that are consumed by the rules.
    for (int i=0; i<consumed.length; ++i)
    {
      // Only consumed words that stood for an entity lead to a removal; plain words have no entity
      // to remove.
      if (consumed[i] && emap[i] != -1)
      { si.removeEntity(entities[emap[i]]); }
    }
  }

  // Applies the rules depth-first to the parse tree; returns the number of words covered by the node
  private int extractAV2(SI si, XML parse, String[] canon, boolean[] consumed, int idx)
  {
    int wordcount = 0;
    XML[] kids = parse.getChildren();
    for (int i=0; i<kids.length; ++i)
    {
      // idx+wordcount gives each child the word offset where its earlier siblings end.
      int wct = extractAV2(si, kids[i], canon, consumed, idx+wordcount);
      wordcount += wct;
    }

    // Rules run after all children, so they see consumed flags already set by rules lower in the
    // tree.
    AVRule[] rules = getRules(parse.getNodeName());
    for (int i=0; i<rules.length; ++i)
    { rules[i].apply(si, parse, canon, consumed, idx); }

    // A leaf counts as one word; a node with two leaf children returns 2, and its next sibling
    // starts at idx+2.
    if (wordcount == 0) wordcount = 1;
    return wordcount;
  }

  private AVRule[] getRules(String nodeName)
  {
    List rules = (List) rulemap.get(nodeName);
    if (rules == null)
    { return new AVRule[0]; }
    else
    { return (AVRule[]) rules.toArray(new AVRule[rules.size()]); }
  }

  // ---------- load the model. Save reference to the most
  // recent model to avoid map lookup
  private DTParser loadModel(File mdlfile)
  {
    String filePath = mdlfile.getAbsolutePath();

    // Same file as this instance's last load skips the shared map and the modification-time check.
    if (parser != null && modelfile.equals(filePath))
    {
      return parser;
    }

    synchronized (loadedModels) {
      SoftReference ref = (SoftReference)loadedModels.get(filePath);
      if (ref != null) { parser = (DTParser)ref.get(); }

      // lastModified starts at zero on a new instance, so its first load builds a fresh parser
      // even when the map holds one, unless the file reports a time of zero.
      if (parser == null || lastModified != mdlfile.lastModified()) {
        try {
          parser = new DTParser(filePath);
        } catch (Exception e) {
          throw new RuntimeException("NLP Parser failed to create parser " + mdlfile, e);
        }

        lastModified = mdlfile.lastModified();
        modelfile = filePath;

        loadedModels.put(filePath, new SoftReference(parser));
      }

      return parser;
    }
  }

};
