/*
 * An unchecked build failure with an integer code, read through code(), that is 0 when a
 * constructor takes none; every constructor ends in the three-argument one, which stores the
 * message and code.
 */
package com.ibm.nlu.tools;

public class ModelBuildException extends RuntimeException
{
    private int rc;
    
    public ModelBuildException(String msg)
    {
        this(0, msg, null);
    }
    
    public ModelBuildException(String msg, Exception cause)
    {
        this(0, msg, cause);
    }
    
    public ModelBuildException(int rc)
    {
        // Passes an empty message, so only the code describes the failure.
        this(rc, "");
    }
    
    public ModelBuildException(int rc, String msg)
    {
        this(rc, msg, null);
    }
    
    public ModelBuildException(int rc, String msg, Exception cause)
    {
        super(msg);
        this.rc = rc;
    }
    
    public int code()
    {
        return rc;
    }
}
