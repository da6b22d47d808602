/*
 * Runs a classer model over context plus text and copies each n-best classer result into a chain
 * of SI results, turning grammar-matched spans into entities. init records grammar names and
 * sources, then calls loadClasser, which reuses classers from a static map keyed by this class
 * name and model path and registers the grammars on the classer; process calls loadClasser again
 * on each call. transferResult skips leading words that repeat the context, rebuilds the text with
 * each span replaced by its grammar name, and, when the result carries a script, evaluates it with
 * Rhino to set entity values.
 */
package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.ClasserResult;
import com.ibm.nlu.engines.ClasserWord;
import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.JavaScriptException;
import org.mozilla.javascript.Scriptable;
import org.w3c.dom.Node;

/**
 * Wrapper for Classer.
 */
public class NamedEntityNLProcessor implements INLPEngine {
  /**
   * Logs under the Classer class name rather than this class.
   */
  public static final Log log = LogFactory.create(Classer.class);

  /**
   * Shared by all instances; entries stay for the life of the class.
   */
  private static Map classers = new HashMap();
  private static final String[] lib = new String[]{
    "libclasser", "libjniclasser"};
  /**
   * Grammar name to source URI as given in config; grfiles holds the resolved path first
   * registered for each name.
   */
  private Map grammars;
  private Map grfiles;

  public SI process(SI input, NLPConfig nlpConfig) {
    Classer classer;
    classer = loadClasser(nlpConfig);
    ClasserResult[] results = null;

    String context = input.getString("context");
    String rawUtterance = input.getString("text");
    results = classer.queryModel(context + " " + rawUtterance);

    StringList cwords = new StringList(context);

    SI res = input.getResult();
    // A null classer result yields one result with confidence 0 and no entities added.
    if (results == null) {
      res.setConfidence(0.0);
      return res;
    }

    transferResult(res, results[0], cwords);
    // res is reassigned to what addNBest returns, so the value returned is the one from the last
    // call.
    for (int i = 1; i < results.length; ++i) {
      res = res.addNBest();
      transferResult(res, results[i], cwords);
    }

    return res;
  }

  private void transferResult(SI si, ClasserResult res, StringList cwords) {

    ClasserWord[] words = res.words;
    double cumulativeScore = (words.length > 0) ?
        words[words.length - 1].cum_score : 0;
    // Adding 50 and dividing by 100 maps a cum_score of -50 to 0.0, 0 to 0.5 and 50 to 1.0.
    cumulativeScore = (cumulativeScore + 50.0) / 100.0;
    si.setConfidence(cumulativeScore);

    StringBuffer classedutt = new StringBuffer();
    boolean in_grammar = false;
    StringBuffer entitytext = null;
    ArrayList elist = new ArrayList();

    for (int j = 0; j < words.length; j++) {
      // A word equal to the context word at the same position is skipped so the context prefix
      // stays out of the rebuilt text; a mismatch is kept and later positions are still compared.
      if (j < cwords.size() &&
          words[j].spelling.equals(cwords.getString(j))) {
        continue;
      }

      // An input_index of -1 marks a span boundary: the opening marker starts a span and the
      // closing marker's spelling is the grammar name. Example: to, marker, new, york, marker CITY
      // gives entity CITY with text "new york" and text "to CITY".
      if (words[j].input_index == -1) {
        in_grammar = !in_grammar;
        if (in_grammar) {
          entitytext = new StringBuffer();
        } else {
          String grname = words[j].spelling;
          // substring(1) drops the leading space; a span with no words makes this throw
          // StringIndexOutOfBoundsException.
          String text = entitytext.substring(1);
          elist.add(si.addEntity(grname, text, text));
          classedutt.append(' ');
          classedutt.append(grname);
        }
      } else if (in_grammar) {
        entitytext.append(' ');
        entitytext.append(words[j].spelling);
      } else {
        classedutt.append(' ');
        classedutt.append(words[j].spelling);
      }
    }

    // Same trim of the leading space; empty when no word was appended.
    String utt = (classedutt.length() > 0) ? classedutt.substring(1) : "";
    si.setString("text", utt);
    si.setConfidence(cumulativeScore);

    // Execute the script
    if (res.siScript == null) return;
    try {
      Context cx = Context.enter();
      try {
        Scriptable scope = cx.initStandardObjects(null);
        Scriptable siObj = (Scriptable) cx.evaluateString(scope, res.siScript,
            "si", 1, null);
        SI.Entity[] entities = (SI.Entity[]) elist.toArray(new SI.Entity[elist.size()]);
        Scriptable emb = (Scriptable) siObj.get("emb", siObj);
        // Entities and script items are paired by position; a value is set only when the script's
        // name and text both match the entity.
        for (int i = 0; i < entities.length; i++) {
          Scriptable entity = (Scriptable) emb.get(i, emb);
          String name = Context.toString(entity.get("name", entity));
          String text = Context.toString(entity.get("text", entity));
          String interp = Context.toString(entity.get("si", entity));

          if (name.equals(entities[i].getName()) &&
              text.equals(entities[i].getText()))
            entities[i].setValue(interp);
        }
      } catch (JavaScriptException e) {
        log.warn(this, "transferResult",
            "Failed to execute javascript: " + res.siScript + "\n" + e.getMessage());
      } catch (Exception e) {
        log.error(this, "transferResult", e.getMessage());
        e.printStackTrace();
      } finally {
        Context.exit();
      }
    } catch (Throwable t) {
      log.error(this, "transferResult", "Unable to load javascript engine");
    }
  }

  private Classer loadClasser(NLPConfig nlpConfig) {
    Classer classer = null;
    File modelFile = nlpConfig.getResource(nlpConfig.getModel());
    String filePath = modelFile.getAbsolutePath();
    String key = this.getClass().getName() + ":" + filePath;
    try {
      classer = (Classer) classers.get(key);
      if (classer == null) {
        classer = new Classer(filePath);
        classers.put(key, classer);
      }
    } catch (Exception e) {
      // Construction failures are rethrown keeping only the message.
      throw new RuntimeException(e.getMessage());
    }

    // Load grammars
    Iterator it = grammars.keySet().iterator();
    while (it.hasNext()) {
      boolean reload = false;

      String grname = (String) it.next();
      String uri = (String) grammars.get(grname);
      File realfile = nlpConfig.getResource(uri);

      // Grammar filename cannot be changed.
      String grfile = (String) grfiles.get(grname);
      // Once a name is registered with one path, a different path for it is skipped; the same path
      // is passed to setGrammar again on each call.
      if (grfile != null && !grfile.equals(realfile.getPath())) {
        continue;
      }
      grfiles.put(grname, realfile.getPath());
      classer.setGrammar(grname, realfile.getPath());
    }
    return classer;
  }

  protected String wordsToUtterance(ClasserWord[] words) {
    StringBuffer utterance = new StringBuffer();

    // Joins spellings with single spaces; an empty array gives "".
    for (int j = 0; j < words.length - 1; j++) {
      utterance.append(words[j].spelling + " ");
    }
    if (words.length > 0) {
      utterance.append(words[words.length - 1].spelling);
    }
    return utterance.toString();
  }

  public String[] getEngineLibraries() {
    return lib;
  }

  public NamedEntityNLProcessor() {
    grammars = new HashMap();
    grfiles = new HashMap();
  }

  public void init(NLPConfig nlpConfig) {
    Node[] grlist = nlpConfig.getParamNodes("grammar");
    for (int i = 0; i < grlist.length; ++i) {
      XML gr = new XML(grlist[i]);
      String name = gr.get("name", "");
      String uri = gr.get("src", "");
      // Invalid entries are only warned about and are still stored.
      if (name.equals("") || uri.equals(""))
        log.warn(this, "init",
            "Invalid grammar name='" + name + "' uri='" + uri + "'");
      grammars.put(name, uri);
    }
    // Loading here makes model errors surface at init instead of on the first process call.
    loadClasser(nlpConfig);
  }
}
