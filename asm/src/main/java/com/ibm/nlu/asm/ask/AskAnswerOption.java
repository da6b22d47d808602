/*
 * Matches AV pairs against an answer option written as tokens separated by commas or plus signs.
 * Tokens are parsed once and upper-cased. Each pair is compared by its upper-cased attribute, or
 * by its value when the attribute is YES-NO. A '*' token makes the match open, needing only the
 * other tokens to appear among the pairs; without it, pairs and tokens must match one to one.
 * Results are cached per instance, keyed by the pairs' sorted contents.
 */
package com.ibm.nlu.asm.ask;

import com.ibm.nlu.asm.util.AV;
import com.ibm.nlu.util.Util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class AskAnswerOption implements AnswerOption {

    /**
     * Protected, so instances come from subclasses that set the option text.
     */
    protected AskAnswerOption() {}
    
    public boolean isAnsweredUsing(AV[] avPairs) {
        String avPairsHash = hash(avPairs);
        // Reuses the stored answer for the same set of attributes and values, given in any order.
        if (cache.containsKey(avPairsHash)) return ((Boolean)cache.get(avPairsHash)).booleanValue();
        
        boolean isAnswered = true;
        Set optionTokens = getOptionTokens();
        if (optionTokens.contains("*")) {
            Object[] optionStrings = optionTokens.toArray();
            String option;
            // Example: option "*,DATE" is answered by DATE and CITY pairs but not by CITY alone; a
            // lone "*" is answered by any pairs, even none.
            for (int i = 0; i < optionStrings.length && isAnswered; i++) {
            	option = (String)optionStrings[i];
                isAnswered = option.equals("*") ? isAnswered : false;
                for (int j = 0; j < avPairs.length && !isAnswered; j++) {
                    isAnswered = option.equals(getAttribute(avPairs[j]));
                }
            }
        } else {
            // The count check plus set membership means option "A,B" is answered by pairs B,A, and
            // also by A,A, since the tokens form a set.
            if (avPairs.length != optionTokens.size()) {
                return false; // not the same size
            } else {
                isAnswered = avPairs.length > 0; // if we don't have any pairs to check then we are not answering.
                String attribute;
                for (int i = 0; i < avPairs.length && isAnswered; i++) {
                    // if the attribute is YES-NO use its value instead.
                    attribute = avPairs[i].getAttribute().toUpperCase();
                    if (attribute.equals("YES-NO")) attribute = avPairs[i].getValue().toUpperCase();
                    
                    isAnswered = optionTokens.contains(attribute);
                }
            }
        }
        
        cache.put(avPairsHash, new Boolean(isAnswered));
        return isAnswered;
    }
    
    
    protected Set getOptionTokens() {
        if (optionTokens == null) {
            String delimChar = null;
            
            // A comma takes priority over a plus: "yes+date" gives YES and DATE, while "a,b+c"
            // gives A and B+C.
            if (getAnswerOption().indexOf(',') > -1) {
                delimChar = "," ;
            } else if (getAnswerOption().indexOf('+') > -1) {
                delimChar = "+" ;
            } else {
                delimChar = "," ;
            }

            optionTokens = new HashSet();

            for (int i=0; i < Util.segCount(getAnswerOption(), delimChar); i++) {
                optionTokens.add(Util.segStr(getAnswerOption(), delimChar, i).trim().toUpperCase());
            }
        }

        return optionTokens;
    }

    public String getAnswerOption() {
        return Util.removeWhitespaceCharacters(answerOption);
    }

    public void setAnswerOption(String answerOption) {
        this.answerOption = answerOption;
    }

    public boolean equals(Object other) {
        if (other instanceof AskAnswerOption) {

            AskAnswerOption otherOption = (AskAnswerOption) other;
            // Compares only the option text, so options of different subclasses with the same text
            // are equal.
            return otherOption.getAnswerOption().equals(this.getAnswerOption());
        } else
            return false;
    }

    public int getAnswerScore(AV[] avPairs) {
        if (this.isAnsweredUsing(avPairs)) {
            // if there is a sub-set match then increase score
            Set optionTokens = getOptionTokens();
            if(optionTokens.contains("*")) {
                // The score is 1 plus one for each pair matching a non-* token: "*,DATE" with DATE
                // and CITY pairs scores 2. An exact match always outranks this score.
                int score = 1; // set initial score to 1 for the match.
                Object[] options = optionTokens.toArray();
                for (int i = 0; i < options.length; i++) {
                    if (!options[i].equals("*")) {
                        for (int k = 0; k < avPairs.length; k++) {
                            if(options[i].equals(getAttribute(avPairs[k]))) score++;
                        }
                    }
                }
                return score;
            } else {
                return Integer.MAX_VALUE; // magic number indicating positive identity match.
            }
        } else {
            return 0;   
        }
    }

    public String getAttribute(AV av) {
        String attribute = av.getAttribute().toUpperCase();
        if (attribute.equals("YES-NO")) attribute = av.getValue().toUpperCase();
        return attribute;
    }

    protected String hash(AV[] avPairs) {
        // Sorting by attribute makes the key independent of pair order; a repeated attribute keeps
        // only its last value.
        SortedMap hashMap = new TreeMap();
        for (int i = 0; i < avPairs.length; i++) {
            hashMap.put(avPairs[i].getAttribute(), avPairs[i].getValue());
        }
        return hashMap.toString();
    }
    
    protected String answerOption;
    /**
     * Filled on the first call to getOptionTokens and not rebuilt afterwards.
     */
    protected Set optionTokens;
    protected Map cache = new HashMap();
}
