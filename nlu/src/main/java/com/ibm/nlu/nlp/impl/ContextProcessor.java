package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.XML;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Sets the initial target based on the context.
 */
public class ContextProcessor implements INLPEngine {

  private Set mainMenu;
  private String mmtarget;
  private String nonmmtarget;

  public ContextProcessor() {
    mainMenu = new HashSet();
    mmtarget = "";
  }

  /**
   * Initialize this object
   */
  public void init(NLPConfig cfg) {
    updateMainMenuFeedback(cfg.getParamNodes("mainMenu"));
  }

  /**
   * Sets the main menu target for main menu contexts; any other context
   * is passed on to the first child engine.
   * @param input contains the context
   * @param cfg supplies the child engine configurations
   */
  public SI process(SI input, NLPConfig cfg) {
    // Membership is an exact match on the whole context string; a null context matches only if a
    // mainMenu node had no context attribute.
    if (mainMenu.contains(input.getString("context"))) {
      input = input.getResult();
      input.addTarget(mmtarget, 100.0);
    } else {
      NLPConfig[] kids = cfg.getEngineConfigs();
      // Only the first child engine runs, so the config needs at least one child or this throws.
      input = kids[0].getEngine().process(input, kids[0]);
      input = input.getResult();
      // An ambiguous result from the child is replaced by the NonMM target.
      if (input.getStatus("").equals("ambiguous")) {
        input.clearTargets();
        input.addTarget("NonMM", 100.0);
      }
    }

    return input;
  }

  private void updateMainMenuFeedback(Node[] fb) {
    mainMenu.clear();

    for (int i = 0; i < fb.length; i++) {
      XML node = new XML(fb[i]);
      mainMenu.add(node.get("@context", ""));
      // Each node overwrites mmtarget, so every main menu context maps to the target of the last
      // node.
      mmtarget = node.getString("@target");
    }
  }
}
