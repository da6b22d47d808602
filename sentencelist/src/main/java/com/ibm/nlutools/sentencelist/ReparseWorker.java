/*
 * Reparses each collected group with the parser model the group names. The first group's
 * PARSER_MODEL picks the initial model, and the model is swapped whenever a later group names a
 * different one. Each new tree replaces the group's PARSE_TREE, PARSE_TREE_STATUS becomes
 * UNVERIFIED, and the tree is stored at the group's index in results. On cancel, rows 0..i are
 * refreshed through ReparseCancelUpdate. Otherwise ReparseCompleteUpdate refreshes the table, and
 * both run synchronously on the display thread.
 */
package com.ibm.nlutools.sentencelist;

import com.ibm.nlutools.IdePlugin;
import com.ibm.nlutools.db.DataAccessException;
import com.ibm.nlutools.db.SentenceGroup;
import com.ibm.nlutools.models.Parser;
import com.ibm.nlutools.models.ParserResult;
import com.ibm.nlutools.util.Tree;

import java.lang.reflect.InvocationTargetException;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.custom.TableTreeItem;
import org.eclipse.swt.widgets.Display;

class ReparseWorker implements IRunnableWithProgress {
	private final Vector sentenceGroups;

	final Vector results;

	final TableTreeItem[] items;

	final ReparseAction action;

	ReparseWorker(ReparseAction action, Vector sentenceGroups, Vector results, TableTreeItem[] items) {
		this.action = action;
		this.sentenceGroups = sentenceGroups;
		this.results = results;
		this.items = items;
	}

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Fall back to a no-op monitor when none is supplied
		IProgressMonitor monitor2 = monitor;
		if (monitor2 == null)
			monitor2 = new NullProgressMonitor();

		SentenceGroup sg = (SentenceGroup)sentenceGroups.get(0);
		String query = null;
		Tree original = null;
		String modelName = null;
		boolean loaded = false;

		try {
			modelName = (String)sg.get("PARSER_MODEL"); //$NON-NLS-1$
			String parserModelLocation = IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-" + modelName); //$NON-NLS-1$
			loaded = Parser.loadModel(parserModelLocation);
			// When the first model fails to load, the method returns before beginTask. No UI
			// update runs, and done() is never called.
			if (loaded == false)
				return;
		} catch (Exception e) {
			// An exception here is only printed and loaded stays false. Groups that use the same
			// model name are then skipped by the loaded check below.
			e.printStackTrace();
		}

		monitor2.beginTask(Messages.getString("SentenceList.Running_selected_sentences_through_Parser_Model_148"), //$NON-NLS-1$
				sentenceGroups.size());

		for (int i = 0; i < sentenceGroups.size(); i++) {
			sg = (SentenceGroup)sentenceGroups.get(i);

			query = null;

			try {
				query = (String)sg.get("CONTEXT"); //$NON-NLS-1$
				original = (Tree)sg.get("PARSE_TREE"); //$NON-NLS-1$
				String currentModelName = (String)sg.get("PARSER_MODEL"); //$NON-NLS-1$
				// The model is swapped only when the name changes, ignoring case. For example,
				// groups using A, A, B, A cause three loads in total, including the initial one.
				if (!(currentModelName.equalsIgnoreCase(modelName))) {
					modelName = currentModelName;
					Parser.unloadModel();
					String parserModelLocation = IdePlugin.getProjectProperty(action.sentenceList.project, "parserLocation-" + modelName); //$NON-NLS-1$
					loaded = Parser.loadModel(parserModelLocation);
					if (loaded == false)
						continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A group that throws here, for example one with no PARSER_MODEL, is skipped
				// without advancing progress.
				continue;
			}

			// Only groups that already have a parse tree are reparsed, and only while a model is
			// loaded.
			if (original != null && loaded) {
				// The query is the CONTEXT text and the current tree's string form, joined by one
				// space.
				final Vector v = Parser.queryModel(query + " " + original.toString());
				Tree s = null;

				if (v != null && v.size() > 0) {
					s = ((ParserResult)v.get(0)).tree;
					try {
						sg.set("PARSE_TREE", s); //$NON-NLS-1$
						sg.set("PARSE_TREE_STATUS", "UNVERIFIED"); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (DataAccessException e) {
						e.printStackTrace();
					}

					//add result to list
					if (results.size() < i)
						results.setSize(i);
					// After padding with nulls, the tree lands at index i, so results lines up
					// with group order.
					results.add(i, s);
				}
			}

			monitor2.worked(1);

			if (monitor2.isCanceled()) {
				// Rows 0..i are refreshed, covering every group the loop has reached, including
				// skipped ones.
				TableTreeItem[] canceledItems = new TableTreeItem[i + 1];

				for (int j = 0; j <= i; j++) {
					canceledItems[j] = this.items[j];
				}

				Display.getDefault().syncExec(new ReparseCancelUpdate(this, canceledItems));

				break; // we have canceled the operation
			}
		}

		// only update if not canceled
		if (!monitor2.isCanceled()) {
			Display.getDefault().syncExec(new ReparseCompleteUpdate(this));
		}
		monitor2.done();
	}
}
