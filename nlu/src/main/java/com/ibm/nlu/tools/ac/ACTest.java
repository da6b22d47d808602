/*
 * Evaluates a saved AC model against a labelled test set from the command line. main loads the
 * model and walks the test sentences from SentenceList, classifying each one. It tallies hits in a
 * map of stats records keyed by the true label, both as plain counts and summed by sentence
 * weight. Misclassified sentences go to the output file with their ranked results. Per-label
 * accuracy goes only to standard output, and the overall totals go to both.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.engines.AC;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;
import com.ibm.nlu.util.StringList;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Driver for AC tester 
 */
public class ACTest {

  /**
   * Per-label tally: the fields ending in dup add up sentence weights, where the others count
   * sentences.
   */
  public static class stats {
      int n = 0;
      int correct = 0;
      int notsure = 0;
      int notsurecorrect = 0;
      int ndup = 0;
      int correctdup = 0;
      int notsuredup = 0;
      int notsurecorrectdup = 0;
  }

  
  /**
   * Usage: actest model testset outprefix
   */
  public static void main(String[] args) throws Exception {
    long t1, t2;
    t1 = System.currentTimeMillis();
    if (args.length < 3) {
      System.err.println("actest model testset outprefix");
      System.exit(-1);
    }
    String model = args[0];
    String test = args[1];
    String out = args[2];
    // The output file gets the misclassified sentences and the summary blocks; per-label lines are
    // printed only to standard output.
    PrintWriter of = new PrintWriter(new BufferedWriter(new FileWriter(out)));
    
    AC ac = new AC(model);
    t2 = System.currentTimeMillis();
    System.out.println("Loaded model, " + (t2-t1));

    SentenceList sl = new SentenceList(test);
    HashMap statmap = new HashMap();
    int total = 0;
    int totaldup = 0;
    int totalambiguous = 0;
    SentenceTree tree;
    while ((tree = sl.next()) != null) {
      // Only the first entry of the returned list is compared as the prediction below, so classify
      // must return at least one result.
      AC.ResultList rl = ac.classify(tree.getClassedText(), 4);
      StringList truth = tree.getActions();
      // Sentences with more than one true action are only counted in totalambiguous and take no
      // part in accuracy; the rest are scored against their single action.
      if (truth.size() > 1)
        totalambiguous++;
      else {
        total++;
        totaldup += tree.getWeight();
        
        // A stats record is created the first time a label appears as truth, so only labels that
        // occur in the test set get a report line.
        stats stat = (stats) statmap.get(truth.get(0));
        if (stat == null) {
            stat = new stats();
            statmap.put(truth.get(0), stat);
        }
        stat.n++;
        stat.ndup += tree.getWeight();
        if (rl.getResults()[0].getTarget().equals(truth.get(0))) {
            stat.correct++;
            stat.correctdup += tree.getWeight();
        }
        else {
            // The number printed is the running count of scored sentences, not the position in the
            // test file, because ambiguous sentences don't advance total.
            of.println(total + ": " + tree.getClassedText());
            of.println("Truth: " + truth.get(0));
            of.print("Compare Result:");
            for (int i = 0; i < rl.size(); i++)
                of.print(" " + rl.get(i).getTarget() + " " + rl.get(i).getScore());
            of.println("\n");
        }
      }
    }
    System.out.println("\n----------------------------------------------------------");
    System.out.println(" Results");
    System.out.println("----------------------------------------------------------\n");
    System.out.println("Total Sentences: " + total + "(" + totaldup + ")\n");
    of.println("\n----------------------------------------------------------");
    of.println(" Results");
    of.println("----------------------------------------------------------\n");
    of.println("Total Sentences: " + total + "(" + totaldup + ")\n");
    
    int scorrect = 0;
    int scorrectdup = 0;
    DecimalFormat df = new DecimalFormat("#.##");
    Iterator it = statmap.entrySet().iterator();
    while (it.hasNext()) {
        Map.Entry e = (Map.Entry) it.next();
        String tgt = e.getKey().toString();
        stats stat = (stats)e.getValue();
        
        // The int product is taken before the float division: 3 correct out of 4 gives 300 / 4.0 =
        // 75. The weighted figure uses the summed weights the same way.
        float pcorrect = (stat.correct * 100) / (float)stat.n;
        float pcorrectdup = (stat.correctdup * 100) / (float)stat.ndup;
        
        scorrect += stat.correct;
        scorrectdup += stat.correctdup;
        System.out.println("\n" + tgt + ": \n\t" 
                + df.format(pcorrect) + "(" + stat.correct + "/" + stat.n + "), "
                + df.format(pcorrectdup) + "(" + stat.correctdup + "/" + stat.ndup + ")");
    }
    System.out.println("\n----------------------------------------------------------");
    System.out.println(" Overall Results");
    System.out.println("----------------------------------------------------------\n");
    System.out.println("Total Sentences: " + total + " (" + totaldup + ")");
    of.println("\n----------------------------------------------------------");
    of.println(" Overall Results");
    of.println("----------------------------------------------------------\n");
    of.println("Total Sentences: " + total + " (" + totaldup + ")");
    
    // Overall accuracy divides by scored sentences only, so ambiguous ones are outside both
    // numerator and denominator.
    float pcorrect    = (scorrect * 100) / (float)total;
    float pcorrectdup = (scorrectdup * 100) / (float)totaldup;
    System.out.println("\n  Correct: " 
            + df.format(pcorrect) + "(" + scorrect + ")," + df.format(pcorrectdup) + "(" + scorrectdup + ")");
    of.println("\n  Correct: " 
            + df.format(pcorrect) + "(" + scorrect + ")," + df.format(pcorrectdup) + "(" + scorrectdup + ")");
    
    t2 = System.currentTimeMillis();
    // Reported in whole seconds, since the long division by 1000 truncates.
    System.err.println("Elapsed time = " + (t2-t1)/1000l);
    // Closing flushes the buffered writer; without it the tail of the file may never be written.
    of.close();
  }
}
