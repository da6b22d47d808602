package com.ibm.nlutools;

/**
 * What a view hands out, as an adapter, to the find actions and dialogs.
 */
public interface IFindTarget
{
    /**
     * @return whether a find can be run on the target now
     */
    public boolean canPerformFind();

    /**
     * @return whether the target's contents can be changed
     */
    public boolean isEditable();
}
