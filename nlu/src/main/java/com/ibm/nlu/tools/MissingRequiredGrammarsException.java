/*
 * Carries a build failure message with a grammar directory and a list of missing FSG names; both
 * stay null until their setters run, and the inherited code is 0.
 */
package com.ibm.nlu.tools;

public class MissingRequiredGrammarsException extends ModelBuildException
{
    private String   grammarDir;
    private String[] missingFsg;

    public MissingRequiredGrammarsException(String msg)
    {
        super(msg);
    }

    public String getGrammarDir()
    {
        return grammarDir;
    }

    public String[] getMissingFsg()
    {
        return missingFsg;
    }

    public void setGrammarDir(String dir)
    {
        grammarDir = dir;
    }

    public void setMissingFsg(String[] fsgs)
    {
        missingFsg = fsgs;
    }
}
