/*
 * Builds the table tree rows of the sentence list in the background, then creates the table
 * dependencies and refreshes which actions are enabled.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This Job constructs the data, i.e. creates/merges SGS/Items, into the Table.
 */
class ConstructTableItemsJob extends Job
{
  private final SentenceList sentenceList;

  ConstructTableItemsJob(final SentenceList sentenceList, final String name)
  {
    super(name);
    this.sentenceList = sentenceList;
  }

  @Override
  public IStatus run(final IProgressMonitor monitor)
  {
    // The task is declared as a single unit of work; only createTableTreeItems gets the monitor.
    // The job always returns OK, whatever these calls do.
    monitor.beginTask(Messages.getString("SentenceList.Background.SPM.ConstructingTableItems"), 1); //$NON-NLS-1$
    sentenceList.createTableTreeItems(monitor);
    sentenceList.createTableDependencies();
    sentenceList.setActionsEnablement();
    monitor.done();
    return Status.OK_STATUS;
  }
}
