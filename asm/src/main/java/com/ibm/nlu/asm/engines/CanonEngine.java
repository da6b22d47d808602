/*
 * Loads named .fst models through a native Canon engine and rewrites classed text by translating
 * the words inside each known class markup. init must run before translate: it loads the native
 * libraries, maps each model's base name to its file path and builds the Canon over all the files.
 * translate walks the tokens of the text and copies plain tokens. For a token that matches a model
 * name, it gathers the following tokens up to the same token again, translates them with that
 * model and writes the markup before and after the translation. The result comes back as a canon
 * element holding an utterance element.
 */
package com.ibm.nlu.asm.engines;

import com.ibm.nlu.engines.Canon;
import com.ibm.nlu.nlp.util.EngineInitializer;
import com.ibm.nlu.nlp.util.Initializable;
import com.ibm.nlu.util.Util;
import com.ibm.nlu.util.XML;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

/**
 * CanonEngine provides an encoder for applications that use slm capable of words
 * to phrases, and an inverse translation as well.
 */
public class CanonEngine implements Initializable {

    private static final String[] lib = {"vtbnfc31","libjnicanon"};

    private Map nameToFilename;

    private Canon c;

    /**
     * Constructions an instance.
     * @param fstdir the directory holding the .fst models used for translating.
     */
    public CanonEngine(String fstdir) {
        File dir = new File(fstdir);
        // When the path is not a directory, init is skipped, so no libraries or models are loaded
        // and the Canon is not built.
        if (dir.isDirectory()) {
            File[] fstFiles = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".fst");
                }
            });
            String[] fst = new String[fstFiles.length];
            for (int i=0; i<fst.length; i++) fst[i] = fstFiles[i].toString();
            init(fst);
        }
    }

    public CanonEngine(String[] fst) {
        init(fst);
    }

    private void init(String[] fst) {
        EngineInitializer.initializeEngineLibraries(this);
        for (int i=0; i<fst.length; i++) {
            int lastFileSeparator = fst[i].lastIndexOf(File.separator);
            String name = fst[i].substring(lastFileSeparator == fst[i].length() ? fst[i].length() : lastFileSeparator + 1);
            // The key is the file name with its directory and ".fst" removed, so a path ending in
            // DATE.fst maps the key DATE to that full path.
            name = name.substring(0,name.lastIndexOf(".fst"));
            getFstMap().put(name,fst[i]);
        }
        c = new Canon(fst,null);
    }

    /**
     * Takes classed text and translates the words enclosed by each known
     * class markup using the fst model of that class.
     */
    public XML translate(String classedText) {
        StringBuffer buf = new StringBuffer();
        String[] wordOrMarkup = Util.getWords(classedText);
        for (int i=0; i<wordOrMarkup.length; i++) {
            buf.append(wordOrMarkup[i]+" ");
            // A token equal to a model name opens a class, and the loop below consumes tokens
            // until that same token appears again as the closing markup.
            if (getFstMap().keySet().contains(wordOrMarkup[i])) {
                String markup;
                StringBuffer words = new StringBuffer();
                markup = wordOrMarkup[i++];
                while(!wordOrMarkup[i].equals(markup)) {
                    words.append(wordOrMarkup[i]);
                    i++;
                }
                buf.append(c.getTranslation(words.toString(), (String)getFstMap().get(markup))+" ");
                // The closing markup follows the translation, separated by a space.
                buf.append(markup+" ");
            }
        }
        StringBuffer r = new StringBuffer();
        r.append("<canon>");
        r.append("<utterance>");
        // Only &, < and > are escaped, which is enough for text placed as element content.
        r.append(escapeXml(buf.toString()));
        r.append("</utterance>");
        r.append("</canon>");
        return new XML(r.toString());
    }

    public String[] getEngineLibraries() {
        return lib;
    }

    private static String escapeXml(String s) {
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
            case '&': out.append("&amp;"); break;
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            default: out.append(ch);
            }
        }
        return out.toString();
    }


    public Map getFstMap() {
        if (nameToFilename==null) nameToFilename = new HashMap();
        return nameToFilename;
    }

}
