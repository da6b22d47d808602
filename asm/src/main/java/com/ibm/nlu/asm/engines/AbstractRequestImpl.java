package com.ibm.nlu.asm.engines;

import com.ibm.nlu.asm.context.NluContext;
import com.ibm.nlu.util.Util;

/**
 * Base class for engine requests that read their data from an NluContext.
 */
public abstract class AbstractRequestImpl {

    protected NluContext ctx;

    /**
     * Construct a request bound to the given context.
     * @param ctx the NLU context the request reads from
     */
    public AbstractRequestImpl(NluContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Subclasses must read the context through this accessor so that a missing context fails with
     * a clear IllegalStateException naming the required constructor.
     */
    protected final NluContext getNluContext() {
        Util.assertTrue(ctx != null, new IllegalStateException(
                "the class must be created with the constructor - " +
                this.getClass().getName() + "(" + NluContext.class.getName() + ")"));
        return ctx;
    }

}
