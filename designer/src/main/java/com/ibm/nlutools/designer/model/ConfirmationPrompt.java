/*
 * Holds one confirmation prompt's settings as public fields that start from the static defaults.
 * The copy constructor and clone both build a new instance and copy shortname, prompt, threshold
 * and context.
 */
package com.ibm.nlutools.designer.model;

import java.io.Serializable;

/**
 * A class to hold the properties of a confirmation prompt.
 */

public class ConfirmationPrompt implements Cloneable, Serializable
{
  public static int DEFAULT_THRESHOLD = 50;
  public static String DEFAULT_CONTEXT = ":MAINMENU :Confirmation";
  public static String DEFAULT_PROMPT = "Do you want <Destination>?";
  public static String DEFAULT_FOLLOWUP1 = "";
  public static String DEFAULT_FOLLOWUP2 = "";

  /**
   * ConfirmationPromptPropertySource lists a prompt whose shortname is null as DEFAULT.
   */
  public String shortname = null;
  public String prompt = DEFAULT_PROMPT;
  public String followupPrompt1 = DEFAULT_FOLLOWUP1;
  public String followupPrompt2 = DEFAULT_FOLLOWUP2;
  public int threshold = DEFAULT_THRESHOLD;
  public String context = DEFAULT_CONTEXT;

  public ConfirmationPrompt(ConfirmationPrompt p)
  {
    this.shortname = p.shortname;
    this.prompt = p.prompt;
    this.threshold = p.threshold;
    this.context = p.context;
  }

  public ConfirmationPrompt() 
  {
  }

  /**
   * Builds a fresh object instead of calling super.clone, so it never actually throws
   * CloneNotSupportedException.
   */
  protected Object clone() throws CloneNotSupportedException
  {
    ConfirmationPrompt n = new ConfirmationPrompt();
    
    n.shortname = shortname;
    n.prompt = prompt;
    n.threshold = threshold;
    n.context = context;
    return n;
  }
}
