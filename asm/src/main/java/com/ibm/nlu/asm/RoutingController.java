package com.ibm.nlu.asm;

import java.io.IOException;

/**
 * The routing dialog manager in its role of controller of a web dialog (IController).
 */
public class RoutingController extends RoutingDialogManager
{
    public RoutingController(String project) throws IOException
    {
        super(project);
    }

    /**
     * Builds the controller around the given ASM instead of a project path.
     */
    public RoutingController(ASM asm) throws IOException
    {
        super(asm);
    }
}
