/*
 * Reparses the selected rows. Sentence groups are collected in a non-cancelable operation, then
 * ReparseWorker runs in a cancelable one and loads the parser models the groups name. The parser
 * model is unloaded in finally whatever the outcome.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.models.Parser;

import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.custom.TableTreeItem;

class ReparseAction extends Action {
	final SentenceList sentenceList;

	ReparseAction(SentenceList sentenceList, String text) {
		super(text);
		this.sentenceList = sentenceList;
	}

	@SuppressWarnings("rawtypes")
	public void run() {
		TableTreeItem[] items = this.sentenceList.tabletree.getSelection();

		if (null == items || items.length == 0)
			return;

		Vector sentenceGroups = new Vector();
		Vector results = new Vector();

		ReparseGroupCollector op = new ReparseGroupCollector(this, items, sentenceGroups);

		try {
			// A failure during collection is only printed. The worker still starts with the groups
			// gathered so far.
			sentenceList.getSite().getWorkbenchWindow().run(true, false, op);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ReparseWorker op1 = new ReparseWorker(this, sentenceGroups, results, items);

		try {
			sentenceList.getSite().getWorkbenchWindow().run(true, true, op1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even when the worker returned before loading any model.
			Parser.unloadModel();
		}
	}
}
