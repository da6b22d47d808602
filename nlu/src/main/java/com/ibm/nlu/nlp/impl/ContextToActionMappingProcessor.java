package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Sets the target action based on the app context.
 */
public class ContextToActionMappingProcessor implements INLPEngine {

  private static Log log = LogFactory.create(ContextToActionMappingProcessor.class);

  private Map map;

  public ContextToActionMappingProcessor() {
    map = new HashMap();
  }

  /**
   * Initialize this object
   */
  public void init(NLPConfig cfg) {
    updateContextToActionMap(cfg.getParamNodes("map"));
  }

  /**
   * Action is based on context.
   * Input must contain a context.
   * If no mapping was found, SI is returned unmodified.
   *
   * @param input contains context
   * @param cfg This is unused
   */
  public SI process(SI input, NLPConfig cfg) {
    String context = input.getString("context");
    String target = null;

    // HashMap order is unspecified, so when several keys are substrings of the context, which
    // target wins can vary.
    Iterator i = map.keySet().iterator();
    while (i.hasNext()) {
      String s = (String) i.next();
      // Substring match, not equality: a key of "" matches every context.
      if (context.indexOf(s) > -1) {
        target = (String) map.get(s);
        break;
      }
    }

    if (target == null) {
      log.warn("ContextToActionMappingProcessor", "process",
          "unable to find a matching target for context " + context);
    } else {
      input = input.getResult();
      input.addTarget(target, 100.0);
    }

    return input;
  }

  private void updateContextToActionMap(Node[] maps) {
    // With no map nodes the previous mapping is kept rather than cleared.
    if (maps == null) {
      return;
    }
    map.clear();

    for (int i = 0; i < maps.length; i++) {
      XML mapNode = new XML(maps[i]);
      // Duplicate contexts keep only the last target.
      map.put(mapNode.get("context", ""), mapNode.get("target", ""));
    }
  }
}
