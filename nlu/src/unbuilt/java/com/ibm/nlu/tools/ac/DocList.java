/*
 * Reads a list of training files grouped under class names and hands back, one file at a time, the
 * weighted sentences each file contains. The constructor parses the list into acfile records. Each
 * call to next opens the following record's file and keeps the sentences whose property comments
 * match that record's key=value selectors, labelling them with the record's class. reset rewinds
 * the iterator so the same files can be read again.
 */
package com.ibm.nlu.tools.ac;

import com.ibm.nlu.util.StringList;
import com.ibm.nlu.util.WordUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

class DocList {
    ArrayList acfiles = new ArrayList();
    Iterator aciter;

    int fileIndex;
    ArrayList currentFiles;
    int curindex;
    String curClass;
    String curSentence;
    String nextSentence;
    boolean open;

    /**
     * One list entry: the class its sentences are labelled with, the full file path, and the
     * key=value selectors a sentence's properties must match.
     */
    class acfile {
        public String klass;
        public String file;
        public HashMap argmap;
        public acfile(String c, String f) {
            file = f;
            klass = c;
            argmap = new HashMap();
        }
    }
    
    public DocList(String filename) throws FileNotFoundException, IOException {
        read(filename);
    }

    /**
     * CLASS and PATH lines set state for every file line after them, and a later one replaces the
     * earlier for the lines that follow. Both must appear before the first file line, or an
     * IllegalArgumentException is thrown.
     */
    void read(String filename) throws FileNotFoundException, IOException {
        String root = "";
        String klass = null;
        String path = null;

        String line;
        BufferedReader fin = new BufferedReader(new FileReader(filename));
        while ((line = fin.readLine()) != null) {
            line = line.trim();
            int pos = line.indexOf('#');
            if (pos != -1) line = line.substring(0,pos);
            // Comments are cut before whitespace is collapsed, so "CLASS  a b # x" becomes "CLASS
            // a b" and the prefix tests below see single spaces.
            line = cleanSpace(line);
            if (line.length() == 0) continue;
            if (line.startsWith("ROOT ")) {
                root = line.substring(5);
            }
            else if (line.startsWith("CLASS ")) {
                klass = line.substring(6);
            }
            else if (line.startsWith("PATH ")) {
                path = line.substring(5);
            }
            else {
                if (klass == null)
                    throw new IllegalArgumentException("Class name not specified - CLASS <name>");
                if (path == null)
                    throw new IllegalArgumentException("Path not specified - PATH <name>");
                // Splits only at the first space: "f.txt type=q && src=x" gives the file name
                // "f.txt" and the selector text "type=q && src=x", which is then cut at "&&".
                String f[] = split(line," ",2);
                String nextFile = path + "/" + f[0];
                acfile acf = new acfile(klass, nextFile);
                String args[] = (f.length == 2) ? split(f[1],"&&") : new String[0];
                HashMap argmap = acf.argmap;
                for (int i=0; i<args.length; i++) {
                    pos = args[i].indexOf('=');
                    // Pieces without '=' are dropped; key and value are trimmed, and a repeated
                    // key keeps its last value.
                    if (pos != -1) {
                        argmap.put(args[i].substring(0,pos).trim(), args[i].substring(pos+1).trim());
                    }
                }
                acfiles.add(acf);
            }
        }
        fileIndex = 0;
        aciter = acfiles.iterator();
    }
    
    public void reset() {
        aciter = acfiles.iterator();
    }
    
    /**
     * Returns true when the sentence should be dropped: any selector key that is absent from the
     * sentence properties, or maps to a different value, rejects it. An empty selector map keeps
     * every sentence. With select {type=q}, props {type=q, src=x} are kept and {src=x} are
     * dropped.
     */
    boolean filter(HashMap sent, HashMap select) {
        Iterator it = select.keySet().iterator();
        while (it.hasNext()) {
            String type = (String)it.next();
            String val = (String)select.get(type);
            String sentval = (String)sent.get(type);
            if (sentval == null || !val.equals(sentval))
                return true;
        }
        return false;
    }
    
    /**
     * Returns null once every listed file has been read.
     */
    public SentenceData[] next() throws Exception {
        if (!aciter.hasNext())
            return null;
        acfile data = (acfile)aciter.next();

        ArrayList sentences = new ArrayList();
        String line;

        String sent;
        BufferedReader fin = new BufferedReader(new FileReader(data.file));
        HashMap sentprops = new HashMap();
        sent = null;
        while ((line = fin.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) continue;
            int pos = line.indexOf('#');
            // Any line holding '#' is a property comment of the form "a=b|c=d". Only the first
            // such comment after a sentence line is used; later ones are skipped while sentprops
            // is non-empty.
            if (pos != -1) {
                String propcomment = line.substring(pos+1);
                if (sentprops.size() > 0) continue;
                String[] props = split(propcomment,"|");
                for (int i=0; i<props.length; i++) {
                    String av[] = split(props[i], "=");
                    if (av.length == 2) {
                        sentprops.put(av[0].trim(), av[1].trim());
                    }
                }
            }
            else if (line.indexOf("(") == -1 && line.indexOf("*") == -1) {
                if (sent != null) {
                    if (!filter(sentprops, data.argmap)) {
                        pos = sent.indexOf(' ');
                        // A sentence line starts with its weight and one space: "2.5 turn on the
                        // light" gives weight 2.5 and text "turn on the light".
                        double weight = Double.parseDouble(sent.substring(0,pos));
                        sentences.add(new SentenceData(sent.substring(pos+1), data.klass, weight));
                    }
                    sentprops.clear();
                }
                sent = line;
            }
        }
        // The last sentence has no following sentence line to close it, so it is filtered and
        // added here.
        if (sent != null && sent.length() != 0) {
            if (!filter(sentprops, data.argmap)) {
                int pos = sent.indexOf(' ');
                double weight = Double.parseDouble(sent.substring(0,pos));
                sentences.add(new SentenceData(sent.substring(pos+1), data.klass, weight));
            }
        }
        System.out.println("\t\t" + data.file + ": " + sentences.size());

        fin.close();
        return (SentenceData[]) sentences.toArray(new SentenceData[sentences.size()]);
    }
    
    // Split String s by delimiter delim
    static String[] split(String s, String delim) {
        StringList tmp = new StringList();
        WordUtil.split(tmp, s, delim);
        return tmp.toStringArray();            
    }
    
    // Split limiting the number of pieces to num
    static String[] split(String s, String delim, int num) {
        StringList tmp = new StringList();
        int length = delim.length();
        int i = 0, j = 0;
        num--;
        while ((j = s.indexOf(delim, i)) != -1 && num > 0) {
            tmp.add(s.substring(i,j));
            i = j + length;
            num--;
        }
        tmp.add(s.substring(i,s.length()));
        return tmp.toStringArray();
    }

    /**
     * Collapses each run of spaces, tabs or line breaks to one space and trims the ends, since
     * StringTokenizer with default delimiters splits on all of them.
     */
    static String cleanSpace(String s) {
        StringTokenizer tok = new StringTokenizer(s);
        StringBuffer buf = new StringBuffer(s.length());
        char sep = ' ';
        while (tok.hasMoreTokens()) {
            buf.append(tok.nextToken() + sep);
        }
        return buf.toString().trim();
    }

}
