/*
 * Expands every top-level row of the sentence list on a background thread, making each widget
 * change through Display.syncExec. It reports one unit of progress per row to the status manager's
 * monitor. When the shared level is 1, a second level of rows is expanded as well. Level is raised
 * by one after the loop, so each run opens the tree one step deeper.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

class ExpandAllAction extends Action {

	final SentenceList sentenceList;

	ExpandAllAction(SentenceList sentenceList) {
		this.sentenceList = sentenceList;
	}

	public void run() {
		final TableTreeItem[] items = sentenceList.tabletree.getItems();

		final IProgressMonitor progressMonitor = sentenceList.statusMgr
				.getProgressMonitor();
		progressMonitor.beginTask(Messages
				.getString("SentenceList.Expand_All_Items_101"), //$NON-NLS-1$
				sentenceList.tabletree.getItemCount());
		// Clears any earlier cancel so the loop below starts fresh.
		progressMonitor.setCanceled(false);

		new Thread(new Runnable() {
			public void run() {
				boolean cancelled = false;
				for (int i = 0; (i < items.length) && !cancelled; i++) {
					final TableTreeItem item = items[i];

					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							if (!item.getExpanded()) {
								item.setExpanded(true);
								// setExpanded does not send an SWT.Expand event, so one is sent by
								// hand to let the tree's expand listeners react as if the user had
								// opened the row.
								Event tableTreeEvent = new Event();
								tableTreeEvent.item = item;
								sentenceList.tabletree
										.notifyListeners(SWT.Expand,
												tableTreeEvent);

								if (sentenceList.level == 1) {
									TableTreeItem[] subItems = item.getItems();
									for (int j = 0; j < subItems.length; j++) {
										if (!subItems[j].getExpanded()) {
											subItems[j].setExpanded(true);
											Event tabletreeEvent = new Event();
											tabletreeEvent.item = subItems[j];
											sentenceList.tabletree.notifyListeners(SWT.Expand,
															tabletreeEvent);
										}

									}
								}
							} else if (sentenceList.level == 1) {
								TableTreeItem[] subItems = item.getItems();
								for (int j = 0; j < subItems.length; j++) {
									// Only children that have rows of their own are expanded here.
									if (!subItems[j].getExpanded()
											&& subItems[j].getItemCount() != 0) {
										subItems[j].setExpanded(true);
										Event tabletreeEvent2 = new Event();
										tabletreeEvent2.item = subItems[j];
										sentenceList.tabletree
												.notifyListeners(SWT.Expand,
														tabletreeEvent2);
									}
								}
							}
						}
					});
					// Cancel is polled after each row, so the row in progress always finishes
					// first. Level is still raised after a cancelled loop.
					if (progressMonitor.isCanceled())
						cancelled = true;
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							progressMonitor.worked(1);
						}
					});
				}
				sentenceList.level++;
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						progressMonitor.done();
					}
				});
			}
		}).start();
	}
}
