/*
 * Adds one unit of work to the expand-all monitor on the UI thread.
 */
package com.ibm.nlutools.sentencelist;

class WorkedRunnable implements Runnable
{
  private final ExpandAllRunnable runnable;
  
  WorkedRunnable(final ExpandAllRunnable o)
  {
    runnable = o;
  }

  @Override
  public void run()
  {
    runnable.monitor.worked(1);
  }
}
