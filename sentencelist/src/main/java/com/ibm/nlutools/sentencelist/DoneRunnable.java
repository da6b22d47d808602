/*
 * Ends the expand-all progress task; it runs on the UI thread through syncExec.
 */
package com.ibm.nlutools.sentencelist;

class DoneRunnable implements Runnable
{
  private final ExpandAllRunnable runnable;
  
  DoneRunnable(final ExpandAllRunnable o)
  {
    runnable = o;
  }

  @Override
  public void run()
  {
    runnable.monitor.done();
  }
}
