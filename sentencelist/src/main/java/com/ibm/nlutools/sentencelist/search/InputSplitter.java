/*
 * Splits search input into terms, keeping quoted phrases whole and breaking the rest on
 * whitespace.
 */
package com.ibm.nlutools.sentencelist.search;

import java.util.ArrayList;
import java.util.regex.Pattern;

class InputSplitter
{
    String input = null;
    
    public InputSplitter(String t_input)
    {
        this.input = t_input;
    }
    
    public String[] split()
    {
	    String[] st = Pattern.compile("\"").split(input);
	    ArrayList parts = new ArrayList();
	    Pattern p = Pattern.compile("\\s");
	    // Odd parts lie between quotes and are kept whole; the rest split on whitespace
	    for (int i=0;i < st.length;i++)
	    {
	        // For the input a b "c d" e, the quote split gives "a b ", "c d" and " e", which
	        // become the terms a, b, c d and e.
	        if ((i % 2) == 1)
	        {
	            parts.add(st[i]);
	        }
	        else
	        {
	            // A blank even part still adds one empty term, so input that starts with a quote
	            // yields a leading empty string.
	            String[] x = p.split(st[i].trim());
	            for (int j=0;j < x.length;j++)
	            {
		            parts.add(x[j]);
		        }
	        }
	    }
	    return (String[])parts.toArray(new String[]{});
    }

}
