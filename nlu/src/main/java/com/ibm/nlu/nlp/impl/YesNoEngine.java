/*
 * Tags an utterance as yes or no by finding configured phrases in it. init reads the model XML's
 * extract nodes, each with a value of yes or no, and collects their phrase texts into two lists.
 * process pads the utterance with spaces and searches for each phrase as a whole-word match.
 * Unless the no-edit parameter was set, it cuts each matched phrase out and writes the remaining
 * text back. Finding both yes and no rejects the input, and an empty remainder makes the result
 * final.
 */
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

public class YesNoEngine implements INLPEngine {

  public static final Log log = LogFactory.create(MapContextToTarget.class);

  private ArrayList yesList = new ArrayList();
  private ArrayList noList =  new ArrayList();
  /**
   * Cleared by a no-edit parameter; phrases are then only detected, not removed from the text.
   */
  private boolean editText = true;

  public void init(NLPConfig config) {

    String modelURL = config.getModel();

    if (config.getParamNode("no-edit") != null)
      editText = false;

    XML mapFile = new XML(Util.getFile(config.getResource(modelURL).toString()));

    XML[] nodes = mapFile.get("extract");

    for (int i = 0; i < nodes.length; i++) {

      // A missing value attribute counts as yes; any value other than yes or no skips the whole
      // node.
      String attr = nodes[i].get("value","yes");

      boolean bYes = false;

      if (attr.equalsIgnoreCase("yes"))
        bYes = true;
      else if (!attr.equalsIgnoreCase("no"))
        continue;

      XML phrases[] = nodes[i].get("phrase");

      for (int j = 0; j < phrases.length; j++) {
        phrases[j].get("text","");
        if (bYes)
          yesList.add(phrases[j].get("text",""));
        else
          noList.add(phrases[j].get("text",""));
      }
    }
  }

  public SI process(SI input, NLPConfig nlpConfig) {

    SI output = input.getResult();

    // add spaces to beginning and end so match means whole word

    String utterance = ' ' + input.getString("text") + ' ';
    String test;

    Iterator it = yesList.iterator();
    boolean bDone = false;
    boolean bYes  = false;
    boolean bNo   = false;
    int pos; 

    while (it.hasNext() && !bDone) {
      // Trimming and then padding the phrase gives whole-word matches: "ok" matches in " ok then "
      // but not in " okay ". Only the first occurrence is cut.
      test = ' ' + ((String)it.next()).trim() + ' ';
      
      if ((pos = utterance.indexOf(test)) != -1) {
        bYes = true;
        if (editText) {
          String utt1 = utterance.substring(0,pos);
          String utt2 = utterance.substring(pos+test.length());
          // Splicing in one space restores the separator used up by the removed phrase's padding,
          // e.g. " yes please " minus " yes " gives " please ".
          utterance = utt1 + ' ' + utt2;
        }
      }
    }

    // When editing, no phrases are searched in the text left after the yes phrases were removed.
    it = noList.iterator();
    while (it.hasNext() && !bDone) {
      test = ' ' + ((String)it.next()).trim() + ' ';
      if ((pos = utterance.indexOf(test)) != -1) {
        bNo = true;
        if (editText) {
          String utt1 = utterance.substring(0,pos);
          String utt2 = utterance.substring(pos+test.length());
          utterance = utt1 + ' ' + utt2;
        }
      }
    }

    if (editText) {
      utterance = utterance.trim();
      output.setString("text", utterance);
    }
    // When both are found, the result is rejected and made final without a YES-NO attribute; the
    // edited text has already been written.
    if (bYes && bNo) {
      output.setStatus("reject");

      output.setFinal();
      return output;
    }
    else if (bYes)
      output.setAV("YES-NO", "yes");
    else if (bNo)
      output.setAV("YES-NO", "no");

    // Without editing, the utterance keeps its padding and is never empty, so this only fires
    // after editing has removed everything.
    if (utterance.equals(""))
      output.setFinal();

    return output;
  }

}
