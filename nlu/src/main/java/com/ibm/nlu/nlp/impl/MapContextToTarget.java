package com.ibm.nlu.nlp.impl;

import com.ibm.nlu.nlp.INLPEngine;
import com.ibm.nlu.nlp.NLPConfig;
import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.Log;
import com.ibm.nlu.util.LogFactory;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Maps a context prefix to a target, with entries tried in model file order and the first match
 * winning.
 */
public class MapContextToTarget implements INLPEngine {

  public static final Log log = LogFactory.create(MapContextToTarget.class);

  private class targetItem {
    String context;
    String target;
  }

  private ArrayList targetList;

  public MapContextToTarget() {
    super();
    targetList = new ArrayList();
  }

  /**
   * Initialize the engine by loading the model data
   * @param config contains the reference to the model resource
   */
  public void init(NLPConfig config) {
    String modelURL = config.getModel();

    // The model file must hold the map entries; if it cannot be read, init fails.
    XML mapFile = new XML(Util.getFile(config.getResource(modelURL).toString()));
    XML[] nodes = mapFile.get("map");
    int nnodes = nodes.length;

    // Entries are appended, so calling init again adds duplicates after the earlier ones.
    for (int i=0;i<nodes.length;i++){
      XML xmap = nodes[i];
      targetItem ti = new targetItem();
      ti.context = xmap.get("context","");
      ti.target = xmap.get("target","");
      targetList.add(ti);
    }
  }

  /**
   * @param input The si contains the context to be used to find the
   *              target.
   *              input.getResult() is done first, further processing
   *              will apply target to the input si.
   * @param config the config property is not used
   */
  public SI process(SI input, NLPConfig config) {
    SI output = input.getResult();
    String context = input.getString("context");
    Iterator it = targetList.iterator();
    targetItem ti;
    boolean bDone = false;
    while (it.hasNext() && !bDone){
      ti = (targetItem)it.next();
      // An entry with an empty context matches everything, so it acts as a catch-all only when it
      // comes last.
      if (context.startsWith(ti.context)){
        bDone = true;
        // The target is added to the result copy with weight 1.0, not 100.0 as in the other
        // mapping engines.
        output.addTarget(ti.target,1.0);
      }
    }
    return output;
  }

}
