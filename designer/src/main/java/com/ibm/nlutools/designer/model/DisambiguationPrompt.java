package com.ibm.nlutools.designer.model;

import java.io.Serializable;

/**
 * This class represents each item in the DisambiguationPrompts Vector.  Contains the required information to form
 * a disambiguation prompt, and not much else
 */
public class DisambiguationPrompt implements Cloneable, Serializable{

    /**
     * Instance fields read these defaults only when an object is built, so changing one later
     * affects only prompts created afterwards.
     */
    public static int DEFAULT_RECO_THRESHOLD = 50;
    public static int DEFAULT_AC_THRESHOLD = 20;
    public static String DEFAULT_CONTEXT = ":MAINMENU :Disambiguation";
    public static String DEFAULT_PROMPT = "Do you want <Destination> or <Destination2>?";
    
    public String firstDestination = null;
    public String secondDestination = null;
    public String prompt = DEFAULT_PROMPT;
    public int recoThreshold = DEFAULT_RECO_THRESHOLD;
    public int actionThreshold = DEFAULT_AC_THRESHOLD;
    public String context = DEFAULT_CONTEXT;
    
    /**
     * Default Constructor
     */
    public DisambiguationPrompt() {
    }
    
    /**
     * Copy constructor for DisambiguationPrompt
     * @param disamb    DisambiguationPrompt to copy data from
     */
    public DisambiguationPrompt(DisambiguationPrompt disamb) {
        // Copies are shallow, but every copied field is a String or an int, so the new prompt
        // shares no mutable state with the source.
        this.firstDestination = disamb.firstDestination;
        this.secondDestination = disamb.secondDestination;
        this.prompt = disamb.prompt;
        this.recoThreshold = disamb.recoThreshold;
        this.actionThreshold = disamb.actionThreshold;
        this.context = disamb.context;
    }
    
    /**
     * Returns a new prompt holding a copy of this prompt's fields
     */
    protected Object clone() throws CloneNotSupportedException {
        // Built with the constructor rather than super.clone(), so no CloneNotSupportedException
        // is ever thrown and the result is always a DisambiguationPrompt.
        DisambiguationPrompt d = new DisambiguationPrompt();
        d.firstDestination = firstDestination;
        d.secondDestination = secondDestination;
        d.prompt = prompt;
        d.recoThreshold = recoThreshold;
        d.context = context;
        d.actionThreshold = actionThreshold;
        return d;
    }
    
}
