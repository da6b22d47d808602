/*
 * Expands every top-level row of the sentence table tree on a background thread, reporting one
 * unit of progress per row to the list's status progress monitor. Each widget change runs inside
 * Display.syncExec because SWT items may only be touched on the UI thread, while the loop runs off
 * it so the monitor can be cancelled between rows. When the list's level is 1 the children of each
 * root row are expanded too, and after the loop the level is raised by one.
 */
package com.ibm.nlutools.sentencelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

class ExpandRootItemsAction extends Action {

	final SentenceList list;

	ExpandRootItemsAction(SentenceList list) {
		super();
		this.list = list;
	}

	public void run() {
		final TableTreeItem[] items = list.tabletree.getItems();
		final IProgressMonitor progressMonitor = list.statusMgr.getProgressMonitor();
		// Total work equals the root item count, matching the single worked(1) sent for each row
		// in the loop.
		progressMonitor.beginTask(Messages.getString("SentenceList.Expand_All_Items_101"), list.tabletree.getItemCount()); //$NON-NLS-1$
		progressMonitor.setCanceled(false);
		new Thread(new Runnable() {
			public void run() {
			boolean cancelled = false;
			for (int i = 0; i < items.length && !cancelled; i++) {
				final TableTreeItem item = items[i];
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
					if (!item.getExpanded()) {
						item.setExpanded(true);
						// Expanding an item in code fires no Expand event, so one is sent by hand
						// for the tree's expand listeners.
						Event event = new Event();
						event.item = item;
						list.tabletree.notifyListeners(SWT.Expand, event);
						if (list.level == 1) {
							// at level 1 the children are expanded as well
							TableTreeItem[] children = item.getItems();
							for (int j = 0; j < children.length; j++) {
								if (!children[j].getExpanded()) {
									children[j].setExpanded(true);
									Event ev = new Event();
									ev.item = children[j];
									list.tabletree.notifyListeners(SWT.Expand, ev);
								}
							}
						}
					} else {
						if (list.level == 1) {
							// at level 1 the children are expanded as well
							TableTreeItem[] children = item.getItems();
							for (int j = 0; j < children.length; j++) {
								// In this already-expanded branch a child is expanded only when it
								// has items of its own.
								if (!children[j].getExpanded() && children[j].getItemCount() != 0) {
									children[j].setExpanded(true);
									Event ev = new Event();
									ev.item = children[j];
									list.tabletree.notifyListeners(SWT.Expand, ev);
								}
							}
						}						
					}
					}
				});
				// Cancellation is checked only after a row is fully processed, so the current row
				// always completes.
				if (progressMonitor.isCanceled())
					cancelled = true;
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						progressMonitor.worked(1);
					}
				});
				
			}
			list.level++; // we expand all items at the root level, so increment the used level
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					progressMonitor.done();
				}
			});
			}
		}).start();
	}
}
