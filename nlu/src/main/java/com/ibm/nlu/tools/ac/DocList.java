/*
 * Reads a list of training documents, then parses one named file per call to next into weighted,
 * class-labelled sentences. read runs from the constructor and fills acfiles; each CLASS and PATH
 * directive holds for every later file line until replaced. next advances the shared iterator
 * aciter and keeps only sentences whose properties match the file's selectors, and reset rewinds
 * it.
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
	
	/**
	 * One list entry: the class given to every sentence of the file, the path built from PATH, and
	 * the selectors that sentence properties must match.
	 */
	class acfile {
		public String klass;
		public String file;
		public HashMap argmap;
		public acfile(String c, String f) { file = f; klass = c; argmap = new HashMap(); }
	}

	ArrayList acfiles = new ArrayList();
	Iterator aciter;
	int fileIndex;
	ArrayList currentFiles;
	int curindex;

	// current information
	String curClass;
	String curSentence;
	String nextSentence;
	boolean open;

	public DocList(String filename) throws FileNotFoundException, IOException {
		read(filename);
	}

	void read(String filename) throws FileNotFoundException, IOException {

		String path;
		String klass;
		String root;

		String s, line;
		int pos;
		String [] f, args;

		root="";
		klass=null;
		path=null;
		BufferedReader fin = new BufferedReader(new FileReader(filename));

		while ((s = fin.readLine()) != null) {
			line = s.trim();
			// Text from '#' on is a comment, and cleanSpace leaves single spaces so the directive
			// prefixes below match; a bare keyword with nothing after it lacks that space and is
			// taken as a file name.
			pos = line.indexOf('#');
			if (pos != -1) line = line.substring(0,pos);
			line = cleanSpace(line);
			if (line.length() == 0) continue;
			
			// check for root/class/path 
			if (line.startsWith("ROOT ")) {
				root = line.substring(5);
				continue;
			}
			if (line.startsWith("CLASS ")) {
				klass = line.substring(6);
				continue;
			}
			if (line.startsWith("PATH ")) {
				path = line.substring(5);
				continue;
			}
			
			// its a filename - check above are done
			if (klass == null) throw new IllegalArgumentException ("Class name not specified - CLASS <name>");
			if (path  == null) throw new IllegalArgumentException ("Path not specified - PATH <name>");
			
			
			// Only the first space separates the file name from its selectors, so "a.txt lang=en
			// && src=web" gives PATH/a.txt with argmap {lang=en, src=web}; pieces without '=' are
			// dropped.
			f = split(line," ",2);
			String nextFile = path + "/" + f[0];
			acfile acf = new acfile(klass,nextFile);

			args = (f.length == 2) ? split (f[1],"&&") : new String[0];
			
			// process arguments for each file
			HashMap argmap = acf.argmap;
			for (int i=0;i<args.length; i++) {
				pos = args[i].indexOf('=');
				if (pos != -1) argmap.put (args[i].substring(0,pos).trim(), args[i].substring(pos+1).trim());
			}

			acfiles.add(acf);
			
		}

		fileIndex=0;		
		aciter = acfiles.iterator();
		
	}

	public void reset() {
		aciter = acfiles.iterator();
	}
	
	
	/**
	 * Returns true to reject: a sentence passes only if every selector key is in its properties
	 * with an equal value, so an empty selector map keeps every sentence.
	 */
	boolean filter (HashMap sent, HashMap select) {
		Iterator it = select.keySet().iterator();

		while (it.hasNext()) {
			String type = (String)it.next();
			String val  = (String)select.get(type);
			String sentval = (String)sent.get(type);
			if (sentval != null && val.equals(sentval)) continue;
			return true;
		}
		return false;
		
	}
	
	public SentenceData [] next() throws Exception {
	
		if (!aciter.hasNext()) return null;

		acfile data = (acfile)aciter.next();
		
		ArrayList sentences = new ArrayList();
		String sent;
	
		BufferedReader fin = new BufferedReader(new FileReader(data.file));
		
		String propcomment, line, s;
		int pos;
		
		
		HashMap sentprops = new HashMap();
		sent = null;
		double weight;
		
		
		// A non-empty line is a property comment, a skipped line containing '(' or '*', or a
		// sentence "weight text". The held sentence is emitted only when the next one arrives, so
		// comments after it, and any before the first sentence, set its properties; only the first
		// such comment counts.
		while ((s = fin.readLine()) != null) {
			line = s.trim();
			if (line.length() == 0) continue;
			pos = line.indexOf('#');
			if (pos != -1) {
				propcomment = line.substring(pos+1);
				if (sentprops.size() > 0) continue;  // only check first comment
				String [] props = split (propcomment,"|");
				for (int i=0; i<props.length;i++) {
					String [] av = split(props[i],"=");
					if (av.length == 2) sentprops.put(av[0].trim(), av[1].trim());					
				}
			} else if (line.indexOf("(") == -1 && line.indexOf("*") == -1) {
				if (sent != null) {
					if (!filter(sentprops, data.argmap)) {
						// The weight is the text before the first space; a sentence line with no
						// space makes substring throw.
						pos = sent.indexOf(' ');
						weight = Double.parseDouble(sent.substring(0,pos));
						sentences.add(new SentenceData (sent.substring(pos + 1), data.klass, weight));
					}
					sentprops.clear();
				}
				sent = line;
			}
		}
	
		// The last held sentence has no successor to trigger it.
		if (sent != null && sent.length() != 0) {
			if (!filter (sentprops, data.argmap)) {
				pos = sent.indexOf(' ');
				weight = Double.parseDouble(sent.substring(0,pos));
				sentences.add(new SentenceData (sent.substring(pos + 1), data.klass, weight));
			}
		}
			
		System.out.println ("\t\t" + data.file + ": " + sentences.size());

		fin.close();

		return (SentenceData []) sentences.toArray(new SentenceData[sentences.size()]);
		
	}
	

	static String [] split(String s, String delim) {
		StringList tmp = new StringList();
		WordUtil.split(tmp, s , delim);
		return tmp.toStringArray();
	}
	
	/**
	 * Splits into at most num pieces, the last keeping the rest: split("a b c", " ", 2) adds "a",
	 * stops with num at 0, then adds "b c"; num 1 returns the whole string.
	 */
	static String [] split (String s, String delim, int num) {
		StringList tmp = new StringList();
		int length = delim.length();
		int j,i;
		i = j = 0;
		for (num--;(j=s.indexOf(delim, i)) != -1 && num > 0; i = j + length, num--) {
			tmp.add(s.substring(i,j));
		}

		tmp.add(s.substring(i,s.length()));

		return tmp.toStringArray();
	}

	// Collapses runs of whitespace into single spaces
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
