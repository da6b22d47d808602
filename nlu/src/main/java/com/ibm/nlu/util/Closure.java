package com.ibm.nlu.util;

/**
 * A closure in its simplest form is a function with unresolved free variables.
 * A closure object represents a closure. The method call is invoked to run the
 * closure. An optional object parameter is used to resolve the free variables.
 * Closure objects are useful when other code is to invoke the closure, or when
 * the closure must not be re-entrant. This is also useful in callbacks.
 */
public interface Closure {
    /**
     * The parameter resolves the closure's free variables; its meaning depends on each
     * implementation.
     */
    public Object call(Object parameter) throws RuntimeException;
}
