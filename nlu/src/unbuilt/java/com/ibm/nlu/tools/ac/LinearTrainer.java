/*
 * Builds a linear AC model through a native library, reusing AC's extractor, target map and model
 * map. addSentence turns each sentence into features and gives every new n-gram and target a dense
 * integer id in order of first sight. It passes those ids and the feature weights to the native
 * trainer behind the actrain handle. train then writes the id-ordered n-gram and target lists to
 * files, runs the native build, reads the resulting weights back into the inherited model map and
 * saves it. The files and the weight parsing both index by these ids, so the two maps must stay as
 * built between adding sentences and training.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.adt.Int;
import com.ibm.nlu.engines.AC;
import com.ibm.nlu.engines.Feature;
import com.ibm.nlu.engines.LinearExtractor;
import com.ibm.nlu.lio.UTFWriter;
import com.ibm.nlu.tools.ModelBuildException;
import com.ibm.nlu.tools.SentenceList;
import com.ibm.nlu.tools.SentenceTree;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class LinearTrainer extends com.ibm.nlu.engines.AC implements Trainer {
    /**
     * N-gram text to Int id. Ids run from 0 to size-1 in insertion order, which writeDict and
     * reload use to invert the map into an array.
     */
    HashMap ngvoc;
    BufferedWriter data;
    int iters = 100;
    /**
     * Handle returned by the native init; every native call takes it, and 0 means allocation
     * failed.
     */
    long actrain;
    ArrayList listeners;


    static {
        // The native methods below resolve against this library, so it must be loadable from
        // java.library.path when the class is initialised.
        System.loadLibrary("jnilinear");
    }
    
    public LinearTrainer() throws Exception {
        ngvoc = new HashMap();
        actrain = init();
        if (actrain == 0) {
            throw new ModelBuildException("Unable to allocate trainer");
        }
        listeners = new ArrayList();
        extractor = new LinearExtractor();
        scaling = 1;
        ((LinearExtractor)extractor).setEnd("=");
    }
    
    public void addSentence(String text, String target, double weight) {
        Feature ng[] = extractor.extract(text);
        // The last extracted feature is left out, so only the first ng.length - 1 features reach
        // the vocabulary and the trainer.
        int nglen = ng.length - 1;
        int ngidx[] = new int[nglen];
        float ctidx[] = new float[nglen];

        // Add each unseen ngram to the vocabulary
        for (int i=0; i<nglen; i++) {
            if (!ngvoc.containsKey(ng[i].name)) {
                // The new id equals the current size, so the first n-gram gets 0, the second 1,
                // and so on; a repeated n-gram keeps its first id.
                ngvoc.put(ng[i].name, new Int(ngvoc.size()));
            }
        }
        
        // Targets get ids the same way, and that id is the class index passed to the native
        // trainer and written to the classname file.
        if (!targetMap.containsKey(target)) {
            targetMap.put(target, new Int(targetMap.size()));
        }
        
        // Collect ngram data and put into n packed arrays
        int ctr=0;
        for (int i=0; i<nglen; i++) {
            Feature f = ng[i];
            ngidx[i] = ((Int)ngvoc.get(f.name)).v;
            ctidx[i] = f.wt;
        }

        // Pass to the native trainer
        int tgt = ((Int)targetMap.get(target)).v;
        // ngidx and ctidx are parallel: entry i pairs the id of feature i with its weight.
        add(actrain, tgt, ngidx, ctidx, weight);
    }
    
    public void addSentence(SentenceData sentence) {
        addSentence(sentence.text, sentence.target, sentence.weight);
    }

    public void addSentence(SentenceData[] sentence) {
        for (int i=0; i<sentence.length; i++)
            addSentence(sentence[i]);
    }

    /**
     * The steps run in a fixed order. The dictionary and classname files go to the working
     * directory, then build runs natively and listeners hear the target count. reload then reads
     * linear.mdl from the working directory, so the build must have produced it first. Finally the
     * rebuilt model is saved to acfile. Returns this trainer, which is itself the AC model.
     */
    public AC train(String acfile) throws ModelBuildException {

        // Write dictionary
        try {
            writeDict("dictionary");
            writeClasses("classname");
        } catch (IOException e) {
            throw new ModelBuildException(0, "Unable to write dictionary or classname", e);
        }

        // Build
        build(actrain, acfile);
        callback(targetMap.size());

        try {
            reload();
            save(acfile);
        } catch (Exception e) {
            throw new ModelBuildException(0, "Unable to build finished model " + acfile, e);
        }
        return this;
    }
    
    /**
     * Returns the given model unchanged.
     */
    public AC trainIncremental(AC model) {
        return model;
    }
    
    public void setIterations(int iters) {
        this.iters = iters;
    }
    
    public int getIterations() {
        return iters;
    }

    public void addIterListener(TrainerListener listener) {
        listeners.add(listener);
    }
    
    /**
     * One more than the number of targets seen so far.
     */
    public int numSteps() {
        return targetMap.size()+1;
    }

    public List trainingReport() {
        return new ArrayList();
    }

    public void setSpeedVsAccuracy(double knob) {
    }
    
    public int getSpeedVsAccuracy() {
        return 0;
    }

    public void setParam(String name, String value) {
    }

    public void setParam(String name, double value) {
    }

    public void setParam(String name, int value) {
    }

    private native long init();
    private native void add(long actrain, int tgt, int[] ngidx, float[] ctidx, double weight);
    private native void build(long actrain, String acfile);

    /**
     * Passes the step number to every registered listener, in registration order.
     */
    private void callback(int steps) {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            TrainerListener l = (TrainerListener)it.next();
            l.next(steps);
        }
    }

    /**
     * Writes one n-gram per line ordered by id, so line k holds the n-gram whose id is k.
     */
    private void writeDict(String filename) throws IOException {
        UTFWriter dict = new UTFWriter(filename);
        String ngramlist[] = new String[ngvoc.size()];
        Iterator it = ngvoc.keySet().iterator();
        while (it.hasNext()) {
            String ngram = (String)it.next();
            int idx = ((Int)ngvoc.get(ngram)).v;
            ngramlist[idx] = ngram;
        }
        for (int i=0; i<ngramlist.length; i++) {
            dict.write(ngramlist[i] + "\n");
        }
        dict.close();
    }

    /**
     * Same layout as writeDict, for targets: line k names the target whose id is k.
     */
    private void writeClasses(String filename) throws IOException {
        UTFWriter dict = new UTFWriter(filename);
        String tgtlist[] = new String[targetMap.size()];
        Iterator it = targetMap.keySet().iterator();
        while (it.hasNext()) {
            String target = (String)it.next();
            int idx = ((Int)targetMap.get(target)).v;
            tgtlist[idx] = target;
        }
        for (int i=0; i<tgtlist.length; i++) {
            dict.write(tgtlist[i] + "\n");
        }
        dict.close();
    }

    /**
     * Rebuilds the inherited lookup tables from linear.mdl. targetList is indexed by target id,
     * and model maps each n-gram to a list of TargetWt, plus a "_BIAS_" entry holding one bias per
     * target. After a header line that is read and not otherwise used, the file holds two lines
     * per target in id order: a bias line, then a weight line.
     */
    private void reload() throws IOException {
    
        String tgts[] = new String[targetMap.size()];
        Iterator it = targetMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry)it.next();
            tgts[((Int)e.getValue()).v] = (String)e.getKey();
        }
        targetList = Arrays.asList(tgts);
        
        model.clear();
        String ng[] = new String[ngvoc.size()];
        Iterator it1 = ngvoc.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry e = (Map.Entry)it1.next();
            String ngram = (String)e.getKey();
            model.put(ngram, new ArrayList());
            int idx = ((Int)e.getValue()).v;
            ng[idx] = ngram;
        }
        ArrayList biaslist = new ArrayList(targetMap.size());
        model.put("_BIAS_", biaslist);

        BufferedReader in = new BufferedReader(new FileReader("linear.mdl"));
        try {
        String line = in.readLine();
        if (line == null) {
            throw new ModelBuildException("Failed to create intermediate model");
        }
        int ltype = 0;
        int tgtnum = 0;
        while ((line = in.readLine()) != null) {
            StringTokenizer tok = new StringTokenizer(line);
            if (ltype==0) {
                // The bias is the sixth token of the bias line; the first five are skipped.
                tok.nextToken();tok.nextToken();tok.nextToken();tok.nextToken();tok.nextToken();
                float bias = Float.parseFloat(tok.nextToken());
                biaslist.add(new TargetWt(tgtnum, bias));
                ltype = 1;
            }
            else {
                int num = Integer.parseInt(tok.nextToken());
                // A first token of -1 marks a dense line whose weights run over n-gram ids 0, 1, 2
                // in order. So "-1 0.5 0.2" gives n-gram 0 weight 0.5 and n-gram 1 weight 0.2 for
                // this target.
                if (num == -1) {
                    int ngidx=0;
                    while (tok.hasMoreTokens()) {
                        float v = Float.parseFloat(tok.nextToken());
                        ((List)model.get(ng[ngidx])).add(new TargetWt(tgtnum, v));
                        ngidx++;
                    }
                }
                else {
                    // Otherwise the rest of the line is read as id/weight pairs: "3 2 0.7" gives
                    // n-gram 2 weight 0.7, and the first token is not used further.
                    while (tok.hasMoreTokens()) {
                        int ngidx = Integer.parseInt(tok.nextToken());
                        float v = Float.parseFloat(tok.nextToken());
                        ((List)model.get(ng[ngidx])).add(new TargetWt(tgtnum, v));
                    }
                }
                // Each weight line finishes one target, so the next bias line belongs to the next
                // id.
                ltype = 0;
                tgtnum++;
            }
        }
        } finally {
            in.close();
        }
    }

    /**
     * Arguments are an output prefix followed by one or more training files. Each sentence is
     * trained on its first action with its weight, and the model is written to the prefix plus
     * ".acmod".
     */
    public static void main(String[] args) throws Exception {
        long t1, t2;
        t1 = System.currentTimeMillis();
        if (args.length < 2) {
            System.err.println("train outprefix doclist");
            System.exit(-1);
        }
        String out = args[0];

        LinearTrainer trainer = new LinearTrainer();
        class ml implements TrainerListener {
            public void next(int step) {
                System.out.println("Done with " + step);
            }
        }
        trainer.addIterListener(new ml());
        
        for (int i=1; i<args.length; i++) {
            String train = args[i];

            SentenceList sl = new SentenceList(train);
            SentenceTree tree;
            while ((tree = sl.next()) != null) {
                SentenceData s = new SentenceData(tree.getClassedText(), tree.getActions(0), tree.getWeight());
                trainer.addSentence(s);
            }
        }
        System.out.println("\nTraining ...");
        trainer.train(out+".acmod");
        
        t2 = System.currentTimeMillis();
        System.err.println("Elapsed time = " + (t2-t1)/1000l);
    }
}
