package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.nlp.util.ACConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The action classifier engine of the NLP pipeline (impl "builtin:ac"). It classifies the text
 * with the AC model of its configuration, set up by ACConfig, and adds the ranked targets and the
 * accept, reject or ambiguous status to the result. An ambiguous pair of top targets whose
 * ambiguous parameter names an accept target is accepted with that target first.
 */
public class ACNLProcessor implements INLPEngine {
  /**
   * At most four ranked targets per classification.
   */
  private static final int NBEST = 4;

  private AC ac;
  private Map selectmap = new HashMap();

  public void init(NLPConfig config) {
    // A relative model name resolves against the configuration's directory.
    String model = config.getResource(config.getModel()).getPath();
    try {
      ac = new AC(model);
    } catch (Exception e) {
      throw new RuntimeException("ACNLProcessor: unable to load AC model " + model, e);
    }
    ACConfig.setParams(config, ac, selectmap);
  }

  public SI process(SI input, NLPConfig config) {
    SI output = input.getResult();
    AC.ResultList rl = ac.classify(input.getString("text"), NBEST);
    AC.Result[] results = rl.getResults();

    // Accept is tested before reject; ambiguous is what remains.
    String status = rl.accept() ? "accept" : rl.reject() ? "reject" : "ambiguous";
    int first = 0;
    if (rl.ambiguous() && results.length > 1) {
      // The key is the top two targets in rank order joined by one space, e.g. "Pay Bill"; "Bill
      // Pay" is a different key.
      String accept = (String) selectmap.get(results[0].getTarget() + ' ' + results[1].getTarget());
      // Only the top two are compared; if the mapped target is neither, the status stays
      // ambiguous.
      for (int i = 0; accept != null && i < 2; i++)
        if (results[i].getTarget().equals(accept)) {
          status = "accept";
          first = i;
        }
    }
    // The chosen target goes first and the rest keep rank order, e.g. first=1 gives 1, 0, 2, 3.
    if (results.length > 0)
      output.addTarget(results[first].getTarget(), results[first].getScore());
    for (int i = 0; i < results.length; i++)
      if (i != first)
        output.addTarget(results[i].getTarget(), results[i].getScore());
    output.setStatus(status);
    return output;
  }
}
