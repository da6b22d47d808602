package com.ibm.nlu.asm;

import com.ibm.nlu.nlp.util.SIUtil;
import com.ibm.nlu.util.XML;

import java.io.IOException;

/**
 * A dialog manager driven by utterance text, as the call routing simulator and the regression
 * tools use it.
 */
public class RoutingDialogManager extends DialogManager
{
    /**
     * The application document this manager was loaded from, when it was loaded from a project.
     */
    protected XML basedom;

    public RoutingDialogManager(String project) throws IOException
    {
        super(project);
    }

    public RoutingDialogManager(ASM asm) throws IOException
    {
        super(asm);
    }

    public XML load(String projectPath) throws IOException
    {
        // The document is stored as well as returned, so it stays reachable after loading.
        basedom = super.load(projectPath);
        return basedom;
    }

    /**
     * Processes one turn: null is the opening turn, other text is read as SIUtil reads an
     * utterance in the current context.
     * 
     * @param utterance
     * 
     * @return
     */
    public XML processUtterance(String utterance)
    {
        // The context is read before parsing, so the text is interpreted against the state left by
        // the previous turn.
        return processUtterance(utterance == null ? null : SIUtil.parseUtterance(utterance, getContext()));
    }
}
