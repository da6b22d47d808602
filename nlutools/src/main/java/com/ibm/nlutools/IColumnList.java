package com.ibm.nlutools;

/**
 * Interface for handling user configurable column list.
 */

public interface IColumnList
{
    /**
     * Returns the names of the columns to show, in display order.
     */
    public String[] getColumnList();
    public void setColumnList(String[] columnList);
}
