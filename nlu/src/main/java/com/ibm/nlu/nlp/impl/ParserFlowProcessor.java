/*
 * Dispatches an SI to a child engine chosen by the name of its first target. init builds one
 * NLPConfig per configured target from that target's first engine element and fails on a target
 * with no name or no engine; process looks up the first target and runs that engine. The SI passed
 * in is returned rather than the child's return value, so it carries only changes the child makes
 * to that object.
 */
package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.XML;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Flow based on the first target
 */
public class ParserFlowProcessor extends AbstractFlowProcessor implements
    INLPEngine {

  private static Log log = LogFactory.create(ParserFlowProcessor.class);

  /**
   * Target name to child config; a repeated name keeps the last entry.
   */
  Map cfgs;

  public ParserFlowProcessor() {
    super();

    cfgs = new HashMap();
  }

  public void init(NLPConfig cfg) {
    Node[] nodes = cfg.getParamNodes("target");

    for (int i = 0; i < nodes.length; i++) {
      XML xnode = new XML(nodes[i]);

      XML[] xengines = xnode.get("engine");
      String tgt = xnode.getString("@name");
      // Targets are counted from one in the message.
      if (tgt.length() == 0)
        throw new RuntimeException("ParserFlow: no name for target " + (i + 1));

      if (xengines.length == 0)
        throw new RuntimeException("ParserFlow: no engine for target " + tgt);

      cfgs.put(tgt, new NLPConfig(xengines[0].node));
    }
  }

  public SI process(SI si, NLPConfig cfg) {

    SI.Target[] tgts = si.getTargets();

    if (tgts.length == 0) {
      log.warn("ParserFlowProcessor", "process",
          "unable to invoke the parser engine because no target has been specified");
    } else {
      NLPConfig c = (NLPConfig) cfgs.get(tgts[0].getName());

      if (c == null) {
        log
            .warn(
                "ParserFlowProcessor",
                "process",
                "unable to invoke the parser engine because the parser for target "
                    + tgts[0].getName() + " is not defined");
      } else {
        // The child's returned SI is discarded.
        c.getEngine().process(si, c);
      }
    }

    return si;
  }

}
