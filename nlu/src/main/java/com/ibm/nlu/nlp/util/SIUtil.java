/*
 * Builds an accepted SI from a string of the form "utterance;item,item". An item without "=" is a
 * "+"-joined list of target[:score] entries, where standard status names set the status instead.
 * An item with "=" becomes an attribute-value pair, or the confidence. Any items make the SI
 * final.
 */
package com.ibm.nlu.nlp.util;

import com.ibm.nlu.nlp.SI;
import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.Util;

public class SIUtil {

  /**
   * Convert an utterance/AV string into an SI.
   */
  public static SI parseUtterance(String utt, String context) {

    int pos;

    String av[];

    // Only the first semicolon splits, e.g. "yes please;confirm:80,city=Paris" gives the utterance
    // "yes please" and the items "confirm:80" and "city=Paris".
    if ((pos = utt.indexOf(';')) != -1) {
      av = new StringList(utt.substring(pos+1), ",").toStringArray();
      utt = utt.substring(0,pos);
    }
    else
      av = new String[0];

    SI si = new SI(utt, 1.0, context);

    si.setStatus("accept");

    String attr, value;
    String tvalue[];

    String target;

    // The leading and trailing commas make the lookup match whole names only, so "help" matches
    // but "elp" does not.
    String standardStatus = ",cancel,error,exit,help,repeat,nomatch,noinput,ambiguous,reject,unsure,";

    for (int i = 0; i < av.length; i++) {
      if (av[i].indexOf('=') < 0) {
         tvalue = new StringList(av[i], "+").toStringArray();
         for (int j = 0; j < tvalue.length; j++) {
           target = Util.segStr(tvalue[j],":",0).toLowerCase();

           if ( standardStatus.indexOf("," + target + ",")>=0)
             si.setStatus(target);
           else {
             String score2 = Util.segStr(tvalue[j],":",1);
             // A target with no score, such as "confirm", gets the default score of 50.
             si.addTarget(target,score2.length()==0 ? 50 : Double.parseDouble(score2));
           }
           // From the second entry on, the status becomes ambiguous, overriding any status set
           // earlier; "a+b" adds two targets and sets ambiguous.
           if (j > 0)
             si.setStatus("ambiguous");
         }
      }
      else {
        attr = Util.segStr(av[i],"=",0);
        value= Util.segStr(av[i],"=",1);
        if (attr.equalsIgnoreCase("confidence"))
           si.setConfidence(Double.parseDouble(value));
        else
           si.addAV(attr,value);
      }

      
    }

    if (av.length != 0)
      si.setFinal();

    return si;
  }
}
