package com.ibm.nlu.nlp.util;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Utilities for setting up an AC engine from NLP configuration parameters.
 */
public class ACConfig {

  /**
   * Set the configured parameters for an AC engine.
   */
  public static void setParams(NLPConfig cfg, AC ac) {
    Map dummy = new HashMap();
    // The accept values recorded in this throwaway map are discarded.
    setParams(cfg, ac, dummy);
  }

  /**
   * Set the configured parameters for an AC engine, recording the
   * accept value of each ambiguous target pair in selectmap.
   */
  public static void setParams(NLPConfig nlpConfig, AC ac, Map selectmap) {
    Node[] parms;
    XML parm;

    String tgt;
    double threshold;

    parms = nlpConfig.getParamNodes("reject");

    for (int i = 0; i < parms.length; i++) {
      parm = new XML(parms[i]);

      tgt = parm.get("target", "");
      threshold = parm.get("threshold", -1.0);

      // A reject node with no target sets the engine-wide minimum score; with a target but no
      // threshold the target is always rejected.
      if (tgt.equals(""))
        ac.setMinimumScore(threshold);
      else if (threshold == -1.0)
        ac.addRejectTarget(tgt);
      else
        ac.setTargetThreshold(tgt, threshold);
    }

    parms = nlpConfig.getParamNodes("ambiguous");

    for (int i = 0; i < parms.length; i++) {
      parm = new XML(parms[i]);

      double mindiff = parm.get("min-diff",-1.0);

      int maxnum = parm.get("maxnum", -1);

      String first  = parm.get("first","");   // default is "all" for both

      String second = parm.get("second","");
   
      // Pairs are unordered unless ordered is exactly "false" negated, so any value other than
      // "false", including "true", makes them ordered.
      boolean unordered = parm.get("ordered", "false").equals("false");

      String accept = parm.get("accept", null);

      // With no first target, maxnum and min-diff apply to the whole engine and second is ignored.
      if (first.equals("")) { // max-num & ambigdiff apply to whole engine
        if (maxnum != -1)
          ac.setRejectSpan(maxnum);

        if (mindiff != -1)
          ac.setMinimumRelativeScore(mindiff);
      }
      else if (mindiff != -1 && !(first.equals("*") && second.equals("*"))) {
        StringList tgt1, tgt2;

        if (first.equals("*"))
          tgt1 = (StringList) ac.getTargets();
        else {
          tgt1 = new StringList();
          tgt1.add(first);
        }

        if (second.equals("*"))
          tgt2 = (StringList) ac.getTargets();
        else {
          tgt2 = new StringList();
          tgt2.add(second);
        }

        // hook up all a b pairs for ordered parms

        for (int k = 0; k < tgt1.size(); k++) {
          for (int j = 0; j < tgt2.size(); j++) {
            ac.addAmbiguousDiff(tgt1.getString(k),tgt2.getString(j), mindiff);
            if (accept != null)
              selectmap.put(tgt1.getString(k) + ' ' + tgt2.getString(j),accept);
          }
        }


        // hook up all b a pairs for unordered parms

        if (unordered)
          for (int k = 0; k < tgt2.size(); k++) {
            for (int j = 0; j < tgt1.size(); j++) {
              ac.addAmbiguousDiff(tgt2.getString(k),tgt1.getString(j), mindiff);
              if (accept != null)
                selectmap.put(tgt2.getString(k) + ' ' + tgt1.getString(j),accept);
            }
          }

      }
    }
  }
}
