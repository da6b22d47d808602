/*
 * Routes an SI to the engine configured for its first target and can force a final result. init
 * maps each target name to its first engine's config and sets term when a continue parameter is
 * present; process starts from a result with targets cleared.
 */
package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class TargetFlow implements INLPEngine {

  String mmid;

  String nonmmid;

  NLPConfig mm;

  NLPConfig nonmm;

  Map cfgs;

  /**
   * True when the continue parameter exists.
   */
  boolean term;

  public TargetFlow() {
    cfgs = new HashMap();
  }

  public void init(NLPConfig nlpConfig) {
    Node[] nodes = nlpConfig.getParamNodes("target");

    for (int i = 0; i < nodes.length; i++) {
      XML node = new XML(nodes[i]);

      String tgt = node.getString("@name");
      if (tgt.length() == 0) {
        throw new RuntimeException("Empty target specified");
      }

      XML[] xengines = node.get("engine");

      if (xengines.length == 0) {
        throw new RuntimeException("No engine specified for target " + tgt);
      }

      cfgs.put(tgt, new NLPConfig(xengines[0].node));
    }

    term = nlpConfig.getParamNode("continue") != null;
  }

  public SI process(SI input, NLPConfig nlpConfig) {
    // Targets are read before clearTargets, so routing uses the incoming first target while the
    // result starts with none.
    SI.Target[] tgts = input.getTargets();
    input = input.getResult();
    input.clearTargets();

    if (tgts.length == 0)
      return input;

    String tgt = tgts[0].getName();
    NLPConfig cfg = (NLPConfig) cfgs.get(tgt);

    if (cfg == null) {
      return input; // Since there is no engine for the target
    }

    SI si = cfg.getEngine().process(input, cfg);

    // With term set, any status other than accept, such as ambiguous, makes the result final.
    if (term && !si.getStatus("").equals("accept")) {
      si = si.getResult();
      si.setFinal();
    }

    return si;
  }

}
