/*
 * Runs a native classer model over feedback plus utterance and turns each scored word sequence
 * into a ClasserResultImpl. The constructor loads the native libraries and obtains the Classer
 * from EngineCache under the task directory plus encoding. If the directory is missing, the
 * classer stays null and process returns the response unchanged. For each result, process records
 * the cumulative score and the classed utterance without the feedback. It also stores a stripped
 * form, per-word scores and spellings, and class/words pairs found between matching class markers.
 * Markers are recognised by the postfix, or by the prefix when one is set.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.engines.Classer;
import com.ibm.nlu.engines.ClasserWord;
import com.ibm.nlu.nlp.util.EngineInitializer;
import com.ibm.nlu.nlp.util.Initializable;
import com.ibm.nlu.util.Closure;
import com.ibm.nlu.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ClasserEngineImpl implements ClasserEngine, Initializable {

  private String postfix;

  private String prefix;

  private static final String[] lib = {
    "libclasser",
    "libjniclasser"
  };

  private Classer classer;

  private Map classers = new HashMap();
  public ClasserEngineImpl(final String taskdir, final String enc, final String prefix, final String postfix) {
    classer = (Classer) classers.get(taskdir+enc+prefix+postfix);
    if (classer==null) {
        EngineInitializer.initializeEngineLibraries(this);
        if (taskdir != null && new File(taskdir).exists())
          classer = (Classer) EngineCache.get(taskdir+enc, new Closure() {
            public Object call(Object arg) {
              return new Classer(taskdir, null, enc);
            }
          }, null);
        else classer = null;
        classers.put(taskdir+enc+prefix+postfix, classer);
    }
    this.prefix = prefix;
    this.postfix = postfix;
  }

  public String[] getEngineLibraries() { return lib; }

  public ClasserResponse process(ClasserRequest req, ClasserResponseImpl resp) {
    if (classer==null) return resp;
    String feedback = req.getFeedback();
    String utterance = req.getUtterance();

    if(feedback == null || utterance == null)
        throw new NullPointerException("ill formed classer request, missing feedback or utterance information");

    // fbtags counts the space-separated feedback tokens so the word loops below can skip them; the
    // query itself is the trimmed feedback, a space, then the trimmed utterance.
    final String[] fbtags = Util.segBuildArray(feedback, " ");
    com.ibm.nlu.engines.ClasserResult[] results = classer.queryModel(feedback.trim()+" "+utterance.trim());
    resp.setFeedback(feedback);
    ClasserResultImpl[] resultImpls = new ClasserResultImpl[results.length];
    for (int i = 0; i < results.length; i++) {
        resultImpls[i] = new ClasserResultImpl();
        ClasserWord[] words = results[i].words;
        // The score of a whole sequence is the running score of its last word, or 0.0 when the
        // model returned no words.
        resultImpls[i].setCumilativeScore(words.length > 0 ? words[words.length-1].cum_score : 0.0);
        String utt = wordsToUtterance(words);
        // Drops as many leading characters as the feedback string holds, leaving the classed form
        // of the utterance.
        utt = utt.substring(feedback.length()).trim();
        resultImpls[i].setClassedUtterance(utt);
        if ((prefix == null) || (prefix.length() == 0))
            resultImpls[i].setStrippedClassedUtterance(Util.stripPostfixClasses(utt, postfix));
        else
            // A prefix class is its marker, its words and the marker again, e.g. "_DATE may third
            // _DATE"; only the marker is kept.
            resultImpls[i].setStrippedClassedUtterance(utt.replaceAll("(?<!\\S)(" + Pattern.quote(prefix) + "\\S*)\\s(.*?\\s)?\\1(?!\\S)", "$1"));
        for(int j = fbtags.length; j < words.length; j++) {
            // Word indexes are shifted to start at the first utterance word, so with two feedback
            // tags, model word 2 is stored at index 0.
            resultImpls[i].setWordScore(j-fbtags.length, words[j].score);
            resultImpls[i].setWordSpelling(j-fbtags.length, words[j].spelling);
            resultImpls[i].setWordRunningScore(j-fbtags.length, words[j].cum_score);
          }
          for (int j = fbtags.length; j < words.length; j++) {
            String spelling = words[j].spelling;
            // Without a prefix, a class marker is a spelling that ends in the postfix; with a
            // prefix, it is a spelling that starts with the prefix.
            if ((prefix == null || prefix.length()==0) ? (postfix != null && postfix.length() > 0 && spelling.endsWith(postfix)) : spelling.startsWith(prefix)) {
                String name = null;
                if (prefix==null) {
                    // With postfix "-E", "DATE-E" gives the class name "DATE"; in prefix mode,
                    // "_DATE" with prefix "_" gives the same name.
                    name = spelling.substring(0, spelling.lastIndexOf(postfix));
                } else {
                    name = spelling.substring(prefix.length());
                }
                StringBuffer buf = new StringBuffer();
                // Collects spellings up to the matching closing marker, so "DATE-E may third
                // DATE-E" yields the pair DATE / "may third". The outer loop then resumes after
                // the closing marker.
                for(j++; j < words.length; j++)
                    if(!words[j].spelling.equals(spelling))
                        buf.append(words[j].spelling+" ");
                    else
                        break;
                // Removes the trailing space added after the last collected word.
                String value = buf.substring(0, buf.length()-1);
                resultImpls[i].setClassWordsPair(name, value);
            }
          }
        } //end for each result
        resp.setResults(resultImpls);
        return resp;
    }

  protected String wordsToUtterance(ClasserWord[] words) {
    // Spellings are joined by single spaces, with none at the end; an empty array gives an empty
    // string.
    StringBuffer utterance = new StringBuffer();
    for (int j = 0; j < words.length - 1; j++)
      utterance.append(words[j].spelling+" ");
    if (words.length > 0)
      utterance.append(words[words.length-1].spelling);
    return utterance.toString();
  }

  public static void main(String[] args) {
    // Runs one sample request against a fixed task directory with UTF-8 and postfix "-E", then
    // prints the response.
    System.out.println(new ClasserEngineImpl("d:/workspace/sampleapp/WebContent/slmWin/cnlu", "UTF-8", null, "-E").process(new ClasserRequest() {
      public String getFeedback() { return ":MAINMENU :MAYIHELPYOU"; }
      public String getUtterance() { return "yes"; }
    }, new ClasserResponseImpl()));
  }

}
