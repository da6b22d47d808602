package com.ibm.nlutools.designer;

import com.ibm.nlutools.designer.nls.CallFlowResourceHandler;

import java.io.Serializable;
import java.util.Vector;

/**
 * The Macro class holds information about each call routing Macro
 */
public class Macro implements Serializable, Cloneable, Comparable

{
    /** Generated serial id for this class. */
    static final long serialVersionUID = 1L;

    /** Name of the Macro. */
    public String id;

    /**
     * The expire value of the Macro; -1 by default.
     */
    public int expire = -1;

    /**
     * Use on saves which branches will have this macro
     */
    public String useon;

    /**
     * Which level to reset this macro to, when it expires
     */
    public String rotate;

    /**
     * Vector containing the Prompt children of this Macro
     */
    public Vector children;

    public Macro(String id)
    {
        children = new Vector();
        this.id = id;
        // Every new Macro starts with one Prompt child holding the localized default text.
        children.add(new Prompt(CallFlowResourceHandler.getString("Macro.0")));
    }

    /**
     * Implement comparable interface so we can do alphabetical sort.
     * A null id sorts before any other id.
     */
    public int compareTo(Object rhs) throws ClassCastException 
    {
      // Null ids sort before all others; comparing with anything that is not a Macro throws.
      if (!(rhs instanceof Macro)) throw new ClassCastException();
      Macro rhsMacro = (Macro) rhs;
      if (id == null) {
        if (rhsMacro.id == null)
          return 0;
        else
          return -1;
      }
      else {
        if (rhsMacro.id == null)
          return 1;
        else
          return id.compareTo(rhsMacro.id);
      }
    }

}
